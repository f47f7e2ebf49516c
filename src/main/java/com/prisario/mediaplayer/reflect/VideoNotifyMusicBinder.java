/*
 * Supplies notification content and actions for video playback through MusicNotifyBinder. Callers
 * store the current item, artwork bitmap and playing flag through setters, and the getters read
 * them back. The title, the duration shown on the artist line and the default image all
 * dereference the stored item, so setMediaItem must be called before them. The four control
 * intents send action strings to VideoPlayService, and getVideoPlayIntent opens VideoPlayActivity.
 */
package com.prisario.mediaplayer.reflect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.prisario.video.activity.VideoPlayActivity;

import helper.TimeFormatter;

import util.DialogDataStore;

import notification.MusicNotifyBinder;

@Keep
public class VideoNotifyMusicBinder implements MusicNotifyBinder {
    private MediaItem mMediaItem;
    private Bitmap mBitmap;
    private boolean mPlaying;

    public VideoNotifyMusicBinder() {
    }

    @Override
    public int getSmallIconRes() {
        return R.drawable.notify_icon;
    }

    @Override
    public int getImageDefaultResource(int type) {
        // Needs a media item to be set; both music and video items get video_ic_notify_default,
        // and type is not read.
        if (mMediaItem.isMusic()) {
            return R.drawable.video_ic_notify_default;
        } else {
            return R.drawable.video_ic_notify_default;
        }

    }

    @Override
    public Bitmap getImageBitmap(int type) {
        // Null until setBitmap is called; type is not read.
        return mBitmap;
    }

    @Override
    public void setMediaItem(MediaItem item) {
        this.mMediaItem = item;
    }

    @Override
    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    @Override
    public String getTitle() {
        return mMediaItem.getTitle();
    }

    public String getArtist() {
        // The artist line shows the duration.
        return TimeFormatter.formatTime(mMediaItem.getDuration());
    }

    @Override
    public String getAlbum() {
        // Empty because the artist line already carries the duration and there is no album for a
        // video.
        return "";
    }

    @Override
    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        // Each action intent is bound to this package and targets VideoPlayService, which tells
        // the actions apart by the action string.
        Intent nextIntent = new Intent(context, VideoPlayService.class);
        nextIntent.setAction("music_action_next");
        nextIntent.setPackage(context.getPackageName());
        nextIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The current time cast to int is the request code, which keeps only the low 32 bits of
        // the milliseconds; the flags come from DialogDataStore.
        return PendingIntent.getService(context, (int) System.currentTimeMillis(), nextIntent, DialogDataStore.getPendingIntentFlags());
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent previousIntent = new Intent(context, VideoPlayService.class);
        previousIntent.setAction("music_action_previous");
        previousIntent.setPackage(context.getPackageName());
        previousIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getService(context, (int) System.currentTimeMillis(), previousIntent, DialogDataStore.getPendingIntentFlags());
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent playIntent = new Intent(context, VideoPlayService.class);
        playIntent.setAction("music_action_play_pause");
        playIntent.setPackage(context.getPackageName());
        playIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getService(context, (int) System.currentTimeMillis(), playIntent, DialogDataStore.getPendingIntentFlags());
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent stopIntent = new Intent(context, VideoPlayService.class);
        stopIntent.setAction("music_action_stop");
        stopIntent.setPackage(context.getPackageName());
        stopIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getService(context, (int) System.currentTimeMillis(), stopIntent, DialogDataStore.getPendingIntentFlags());
    }

    public PendingIntent getVideoPlayIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // Asks the activity not to start playback on its own when opened from the notification.
        intent.putExtra("KEY_AUTO_PLAY", false);
        // NEW_TASK is required because the context here need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, DialogDataStore.getPendingIntentFlags());
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }
}
