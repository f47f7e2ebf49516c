/*
 * Shows a mini control bar for video playing as audio: a frame thumbnail, the title and folder
 * name, a progress bar, play/pause, next and a list button. It reads state from the
 * VideoController singleton. onViewCreated seeds the views by calling the three bus handlers with
 * events built from the controller's current item, position and playing flag, and later bus events
 * update the same views. Every button first checks that the controller's queue is not empty.
 */
package app.video.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.dialog.VideoToAudioDialog;

import app.wrapper.MediaItemHolder;

import app.sheet.BaseFragment;


import image.ImageLoader;
import image.ImageRequest;

import app.playback.VideoController;

import playerevent.PlayStatusEvent;
import playerevent.RepeatEvent;

import skin.Theme;

import app.player.SurfaceOutput;

import util.DrawableUtils;
import util.ToastUtil;

import app.storage.ClickThrottle;
import app.storage.VideoPlayUtils;
import app.storage.VideoResources;

import java.io.File;

public class VideoToAudioControlFragment extends BaseFragment implements View.OnClickListener {

    private ImageView playPauseImage;
    private ImageView frameImage;
    private TextView titleText;
    private TextView folderNameText;
    private SeekBar progressBar;

    /**
     * Uses the name of the file's parent directory; a bare name like "clip.mp4" has no parent, so
     * the unknown string is returned.
     */
    private String getFolderName(MediaItem item) {
        File file = new File(item.getPath()).getParentFile();
        return file != null ? file.getName() : ((BaseActivity) activity).getString(R.string.video_unknown);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_fragment_video_to_audio_control;
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        folderNameText = view.findViewById(R.id.video_to_audio_folder_name);
        playPauseImage = view.findViewById(R.id.video_to_audio_play_pause);
        progressBar = view.findViewById(R.id.video_to_audio_progress);
        frameImage = view.findViewById(R.id.video_to_audio_frame);
        titleText = view.findViewById(R.id.video_to_audio_title);
        view.findViewById(R.id.video_to_audio_info_layout).setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        view.findViewById(R.id.video_to_audio_next).setOnClickListener(this);
        view.findViewById(R.id.video_to_audio_list).setOnClickListener(this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The seek bar tagged "videoItemProgress" gets a progress drawable with a translucent
        // black track on light themes, or translucent white otherwise, and the theme colour for
        // the fill. Other tags fall back to the base class.
        if ("videoItemProgress".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(
                        DrawableUtils.createProgressDrawable(
                                theme.isLightTheme() ? 0x33000000 : 0x33ffffff,
                                theme.getThemeColor(), 10));
                return true;
            }
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // An empty queue blocks every button, including the info area and the list, and shows a
        // toast.
        if (VideoController.getInstance().getQueueSize() == 0) {
            ToastUtil.show(activity, R.string.list_is_empty);
            return;
        }
        int id = v.getId();
        if (id == R.id.video_to_audio_next || id == R.id.video_to_audio_play_pause ) {
            if (id == R.id.video_to_audio_next) {
                VideoController.getInstance().playNext();
            } else {
                VideoController.getInstance().togglePlayPause();
            }
        } else if (id == R.id.video_to_audio_info_layout) {
            // Before the full player opens, the controller is given a surface output created with
            // null.
            VideoController.getInstance().applyPlayerState(SurfaceOutput.createSurface(null));
            VideoPlayActivity.start(activity, false);
        } else {
            if (id == R.id.video_to_audio_list) {
                // Only the list button is throttled against repeated taps, so two dialogs cannot
                // stack.
                if (!ClickThrottle.isClickAllowed()) {
                    return;
                }
                VideoToAudioDialog videoListDialog = VideoToAudioDialog.newInstance();
                videoListDialog.show(getActivityFragmentManager(), null);
            }
        }
    }

    @Subscribe
    public void onVideoChanged(MediaItemHolder eventVideoChange) {
        MediaItem item = eventVideoChange.getItem();
        titleText.setText(VideoPlayUtils.getDisplayName(item));
        folderNameText.setText(getFolderName(item));
        // An item id of -1 zeroes and disables the bar, and onVideoProgressChanged skips updates
        // while it is disabled.
        if (item.getId() == -1) {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
        } else {
            progressBar.setEnabled(true);
        }
        // The bar's maximum is the item's duration, so progress events have to use the same units
        // as getDuration.
        progressBar.setMax(item.getDuration());
        ImageLoader.load(frameImage, new ImageRequest(item)
                .placeholder(VideoResources.getDefaultThumbnail(false, true)));
    }

    @Subscribe
    public void onVideoProgressChanged(PlayStatusEvent eventVideoProgress) {
        if (progressBar.isEnabled()) {
            progressBar.setProgress(eventVideoProgress.getProgress());
        }
    }

    @Subscribe
    public void onVideoStateChanged(RepeatEvent eventVideoState) {
        // The selected state of the play/pause image shows whether playback is running.
        playPauseImage.setSelected(eventVideoState.isPlaying());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These calls dereference the fields set in onViewReady, so those views must already be
        // found at this point.
        onVideoChanged(MediaItemHolder.create(VideoController.getInstance().getCurrentItem()));
        onVideoProgressChanged(PlayStatusEvent.create(VideoController.getInstance().getPosition()));
        onVideoStateChanged(RepeatEvent.create(VideoController.getInstance().isPlaying()));
    }
}
