/*
 * Renders the 4x2 large widget, which WidgetUtils treats as type 4, into a RemoteViews and pushes
 * it to every id in appWidgetIds. updateWidget first picks a WidgetStyle. It then runs
 * bindClickIntents, bindContent and bindColors on the same fresh RemoteViews, each setting its own
 * views or properties, and finally hands the whole tree to AppWidgetManager. The cover bitmap and
 * its dominant color arrive together in one BitmapPalette. Because a new RemoteViews is built on
 * every call, each view property has to be set again on every update, even one that rarely
 * changes.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.glide.BitmapPalette;
import util.MusicFileChecker;
import util.Logger;

public class Widget4x2Large2 extends BaseAppWidget2 {

    public Widget4x2Large2(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Returns the width unchanged, so for this widget minWidth itself is the column count.
     */
    @Override
    protected int calcColumns(int minWidth) {
        return minWidth;
    }

    /**
     * Wires each button to a PendingIntent. The action strings must match exactly what the
     * receiving side handles. The 4 passed to createSkinPendingIntent is the same type key that
     * updateWidget passes to WidgetUtils, so the two must stay equal. A tap anywhere else on
     * widget_layout opens the activity.
     */
    private void bindClickIntents(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, createActionPendingIntent(context, "music_action_play_pause"));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, createActionPendingIntent(context, "music_action_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, createActionPendingIntent(context, "music_action_next"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeRandom, createActionPendingIntent(context, "ACTION_MODE_RANDOM"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeLoop, createActionPendingIntent(context, "ACTION_MODE_LOOP"));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, createActionPendingIntent(context, "opraton_action_change_favourite"));
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, createSkinPendingIntent(context, 4));
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, createActivityPendingIntent(context));
    }

    /**
     * Writes the track text, the queue position, the cover and the play, random and loop icons.
     * The position and icons are read fresh from AudioController through WidgetUtils at the time
     * of this call.
     */
    private void bindContent(RemoteViews remoteViews, Music currentMusic, BitmapPalette bitmapPalette, WidgetUtils.WidgetStyle style) {
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle());
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, currentMusic.getArtist() + " \u2022 " + currentMusic.getAlbum());
        remoteViews.setTextViewText(R.id.widget_tv_small_music_index, WidgetUtils.getPositionText());

        Bitmap bitmap = bitmapPalette.getBitmap();
        // A missing or recycled bitmap can't be drawn, so this branch uses the style's default
        // album drawable at full opacity with the normal overlay, also at full opacity.
        if (bitmap == null || bitmap.isRecycled()) {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, style.albumRes);
            remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", 255);
            remoteViews.setInt(R.id.widget_iv_album_overlay, "setImageResource", R.drawable.shape_widget_overlay_bg);
            remoteViews.setInt(R.id.widget_iv_album_overlay, "setImageAlpha", 255);
        } else {
            // With a real cover, both the image and the stronger overlay are dimmed by albumAlpha.
            // For example, albumAlpha 0.7 gives 255 * 0.7 = 178.5, which the cast truncates to
            // 178.
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            remoteViews.setInt(R.id.widget_iv_album_pic, "setImageAlpha", (int) (255 * style.albumAlpha));
            remoteViews.setInt(R.id.widget_iv_album_overlay, "setImageResource", R.drawable.shape_widget_overlay_bg_stronge);
            remoteViews.setInt(R.id.widget_iv_album_overlay, "setImageAlpha", (int) (255 * style.albumAlpha));
        }
        remoteViews.setImageViewResource(R.id.btnModeRandom, WidgetUtils.getRandomModeIcon());
        remoteViews.setImageViewResource(R.id.btnModeLoop, WidgetUtils.getLoopModeIcon());
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetUtils.getPlayIcon());
    }

    /**
     * Applies the style's background, text colors and icon tints. The favourite button comes last
     * because it returns early. An unselected favourite takes iconTint, while a selected one gets
     * a fixed color that doesn't change between the light and dark styles.
     */
    private void bindColors(RemoteViews remoteViews, Music currentMusic, WidgetUtils.WidgetStyle style) {
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", style.linearColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, style.artistColor);
        // The index text reuses artistColor, so it reads as secondary text next to the artist
        // line.
        remoteViews.setTextColor(R.id.widget_tv_small_music_index, style.artistColor);
        remoteViews.setInt(R.id.btnPlay, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnPrevious, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnNext, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeRandom, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeLoop, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnSkin, "setColorFilter", style.iconTint);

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
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2_large);
        boolean lightStyle = WidgetUtils.isLightStyle(4);
        // Black text and icons are chosen only when both of these hold: the user's background
        // style is light (0 or 1), and the cover's dominant color is light. With no bitmap,
        // hasLightColor is false, so a light background with no cover still gets white text.
        boolean hasLightColor = bitmapPalette.hasBitmap() && MusicFileChecker.isLightColor(bitmapPalette.getDominantColor());
        WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(4, lightStyle && hasLightColor);
        bindClickIntents(remoteViews);
        bindContent(remoteViews, currentMusic, bitmapPalette, style);
        bindColors(remoteViews, currentMusic, style);
        // Any exception from the push is caught here and is logged only when Logger.enabled. It is
        // not retried, so the next update call is the next chance to redraw.
        try {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            if (Logger.enabled) Log.e("BaseAppWidget", e.getMessage());
        }
    }
}
