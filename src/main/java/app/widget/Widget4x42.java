/*
 * Renders the widget_4x4 layout, type 5 in WidgetUtils, and pushes it to all ids in appWidgetIds.
 * It follows the same order as the other widgets here: pick the style, bind click intents, bind
 * content, bind colors, then call AppWidgetManager. It has no queue index text and no cover
 * overlay. Its text and icon color depends only on the user's background setting, never on the
 * cover's dominant color.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.glide.BitmapPalette;
import util.Logger;

public class Widget4x42 extends BaseAppWidget2 {

    public Widget4x42(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Returns minWidth unchanged as the column count.
     */
    @Override
    protected int calcColumns(int minWidth) {
        return minWidth;
    }

    /**
     * Binds the same actions as the other widgets. The 5 passed to createSkinPendingIntent must
     * stay equal to the type key that updateWidget passes to createStyle and isLightStyle.
     */
    private void bindClickIntents(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, createActionPendingIntent(context, "music_action_play_pause"));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, createActionPendingIntent(context, "music_action_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, createActionPendingIntent(context, "music_action_next"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeRandom, createActionPendingIntent(context, "ACTION_MODE_RANDOM"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeLoop, createActionPendingIntent(context, "ACTION_MODE_LOOP"));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, createActionPendingIntent(context, "opraton_action_change_favourite"));
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, createSkinPendingIntent(context, 5));
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, createActivityPendingIntent(context));
    }

    private void bindContent(RemoteViews remoteViews, Music currentMusic, BitmapPalette bitmapPalette, WidgetUtils.WidgetStyle style) {
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle());
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, currentMusic.getArtist() + " \u2022 " + currentMusic.getAlbum());

        Bitmap bitmap = bitmapPalette.getBitmap();
        // A recycled or missing bitmap falls back to the type 5 default large album art at full
        // opacity. A real cover is dimmed by albumAlpha: background styles 1 and 4 have albumAlpha
        // 1, giving 255, while styles 0 and 3 have 0.7, giving 178.
        if (bitmap == null || bitmap.isRecycled()) {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, style.albumRes);
            remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", 255);
        } else {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", (int) (255 * style.albumAlpha));
        }
        remoteViews.setImageViewResource(R.id.btnModeRandom, WidgetUtils.getRandomModeIcon());
        remoteViews.setImageViewResource(R.id.btnModeLoop, WidgetUtils.getLoopModeIcon());
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetUtils.getPlayIcon());
    }

    private void bindColors(RemoteViews remoteViews, Music currentMusic, WidgetUtils.WidgetStyle style) {
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", style.linearColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, style.artistColor);
        remoteViews.setInt(R.id.btnPlay, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnPrevious, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnNext, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeRandom, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeLoop, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnSkin, "setColorFilter", style.iconTint);

        // An unselected favourite follows iconTint. A selected one uses a fixed color, so it looks
        // the same on light and dark styles. The early return keeps the two branches from
        // overwriting each other.
        if (!currentMusic.isFavorite()) {
            remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            remoteViews.setInt(R.id.btnFavourite, "setColorFilter", style.iconTint);
            return;
        }
        remoteViews.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
        remoteViews.setInt(R.id.btnFavourite, "setColorFilter", -42406);
    }

    @Override
    public void updateWidget(Music currentMusic, BitmapPalette bitmapPalette) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x4);
        // isLightStyle(5) is true only for background styles 0 and 1. Those styles get black text
        // and icons whatever the cover looks like, and all other styles get white.
        WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(5, WidgetUtils.isLightStyle(5));
        bindClickIntents(remoteViews);
        bindContent(remoteViews, currentMusic, bitmapPalette, style);
        bindColors(remoteViews, currentMusic, style);
        // Failures are only logged, and only when Logger.enabled, so the widget keeps whatever was
        // last pushed successfully.
        try {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            if (Logger.enabled) Log.e("BaseAppWidget", e.getMessage());
        }
    }
}
