/*
 * Draws the 4x2 player widget for style 3. updateWidget fills a fresh RemoteViews in three passes
 * (click targets, content, colors) and pushes it to every id in appWidgetIds. Compared with the
 * 4x1 widget, it adds a separate artist/album line, a position text from
 * WidgetUtils.getPositionText, and an inner panel that gets its own background color. The mode,
 * play and favourite buttons behave as in the 4x1 widget. initialize must run first, because the
 * passes read the context field.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import util.Logger;

import app.glide.BitmapPalette;

public class WidgetFourByTwo extends BaseAppWidget2 {

    public WidgetFourByTwo(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int calcColumns(int screenWidth) {
        // Quarter of the screen width, e.g. 1440 gives 360.
        return screenWidth / 4;
    }

    private void bindActions(RemoteViews remoteViews) {
        // Each button sends its own action string, so the receiver can tell the taps apart.
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, createActionPendingIntent(context, "music_action_play_pause"));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, createActionPendingIntent(context, "music_action_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, createActionPendingIntent(context, "music_action_next"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeRandom, createActionPendingIntent(context, "ACTION_MODE_RANDOM"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeLoop, createActionPendingIntent(context, "ACTION_MODE_LOOP"));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, createActionPendingIntent(context, "opraton_action_change_favourite"));
        // Skin type 3 matches the style id used in updateWidget.
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, createSkinPendingIntent(context, 3));
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, createActivityPendingIntent(context));
    }

    private void bindContent(RemoteViews remoteViews, Music music, BitmapPalette bitmapPalette, WidgetUtils.WidgetStyle style) {
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist() + " \u2022 " + music.getAlbum());
        // The index text comes straight from WidgetUtils, with nothing from the music argument.
        remoteViews.setTextViewText(R.id.widget_tv_small_music_index, WidgetUtils.getPositionText());

        Bitmap bitmap = bitmapPalette.getBitmap();
        // The real bitmap gets the style alpha scaled to 0 to 255 (0.5 gives 127 after
        // truncation); the placeholder is always fully opaque.
        if (bitmap != null && !bitmap.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", (int) (style.albumAlpha * 255));
        } else {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, style.albumRes);
            remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", 255);
        }

        // Random, loop and play icons are refreshed from WidgetUtils on every update.
        remoteViews.setImageViewResource(R.id.btnModeRandom, WidgetUtils.getRandomModeIcon());
        remoteViews.setImageViewResource(R.id.btnModeLoop, WidgetUtils.getLoopModeIcon());
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetUtils.getPlayIcon());
    }

    private void bindStyle(RemoteViews remoteViews, Music music, WidgetUtils.WidgetStyle style) {
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        // The inner panel has its own color, style.linearColor, separate from the outer
        // background.
        remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", style.linearColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, style.artistColor);
        // The index text shares the artist color.
        remoteViews.setTextColor(R.id.widget_tv_small_music_index, style.artistColor);
        remoteViews.setInt(R.id.btnPlay, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnPrevious, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnNext, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeRandom, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeLoop, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnSkin, "setColorFilter", style.iconTint);
        // The unselected favourite icon follows the style tint; a favorite always gets the
        // selected icon in 0xFFFF5A5A.
        if (!music.isFavorite()) {
            remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            remoteViews.setInt(R.id.btnFavourite, "setColorFilter", style.iconTint);
        } else {
            remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
            remoteViews.setInt(R.id.btnFavourite, "setColorFilter", 0xFFFF5A5A);
        }
    }

    @Override
    public void updateWidget(Music music, BitmapPalette bitmapPalette) {
        // A complete RemoteViews is built from the 4x2 layout on each update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
        // Style id 3 is used for both the light check and the style.
        WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(3, WidgetUtils.isLightStyle(3));
        bindActions(remoteViews);
        bindContent(remoteViews, music, bitmapPalette, style);
        bindStyle(remoteViews, music, style);
        try {
            // All ids are updated together; failures are caught and logged only when
            // Logger.enabled is set.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            if (Logger.enabled)
                Log.e("BaseAppWidget", e.getMessage());
        }
    }
}
