/*
 * Renders the list widget, type 6 in WidgetUtils, with the current track on top and a collection
 * view below, and pushes it to all ids in appWidgetIds. updateWidget picks a WidgetStyle, binds
 * the clicks (including the list's adapter intent and item click template), the content and the
 * colors. It then updates the widgets and tells AppWidgetManager that the list data changed, so
 * the rows are fetched again. Unlike the 4x4 widget, the top area is tinted with the cover's
 * dominant color.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.glide.BitmapPalette;
import util.Logger;

public class WidgetList2 extends BaseAppWidget2 {

    public WidgetList2(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Divides the width by 4 with integer division. For example, minWidth 320 gives 80 and 322
     * also gives 80.
     */
    @Override
    protected int calcColumns(int minWidth) {
        return minWidth / 4;
    }

    private void bindClickIntents(RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, createActionPendingIntent(context, "music_action_play_pause"));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, createActionPendingIntent(context, "music_action_previous"));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, createActionPendingIntent(context, "music_action_next"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeRandom, createActionPendingIntent(context, "ACTION_MODE_RANDOM"));
        remoteViews.setOnClickPendingIntent(R.id.btnModeLoop, createActionPendingIntent(context, "ACTION_MODE_LOOP"));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, createActionPendingIntent(context, "opraton_action_change_favourite"));
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, createSkinPendingIntent(context, 6));
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, createActivityPendingIntent(context));
        // The list's rows come from the adapter behind this service intent, built for these ids.
        // Rows inside a collection view use the pending intent template set on the next line, and
        // a row's fill-in intent completes that template.
        remoteViews.setRemoteAdapter(R.id.widget_listview, createServiceIntent(context, appWidgetIds));
        remoteViews.setPendingIntentTemplate(R.id.widget_listview, createClickPendingIntent(context));
    }

    private void bindContent(RemoteViews remoteViews, Music currentMusic, BitmapPalette bitmapPalette, WidgetUtils.WidgetStyle style) {
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle());
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, currentMusic.getArtist() + " \u2022 " + currentMusic.getAlbum());
        remoteViews.setTextViewText(R.id.widget_tv_small_music_index, WidgetUtils.getPositionText());

        Bitmap bitmap = bitmapPalette.getBitmap();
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
        // When the adapter has no rows, widget_listview_empty is shown in place of the list. Its
        // text follows artistColor, and its image is picked by style.dark so that it matches the
        // text color.
        remoteViews.setEmptyView(R.id.widget_listview, R.id.widget_listview_empty);
        remoteViews.setTextColor(R.id.list_empty_text, style.artistColor);
        remoteViews.setImageViewResource(R.id.image_empty, style.dark ? R.drawable.widget_music_empty_image_black : R.drawable.widget_music_empty_image);
    }

    private void bindColors(RemoteViews remoteViews, Music currentMusic, BitmapPalette bitmapPalette, WidgetUtils.WidgetStyle style) {
        remoteViews.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        // The top strip takes the cover's dominant color with an alpha of at least 102 out of 255,
        // about 40 percent. The alpha is the larger of 102 and the background's own alpha. Style 3
        // (0x80000000) gives 128, the default branch (0x0D000000) gives 102, and style 1 gives
        // 255.
        int topAlpha = Math.max(102, Color.alpha(style.backgroundColor));
        remoteViews.setInt(R.id.widget_top_layout, "setBackgroundColor", androidx.core.graphics.ColorUtils.setAlphaComponent(bitmapPalette.getDominantColor(), topAlpha));
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, style.artistColor);
        remoteViews.setInt(R.id.btnPlay, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnPrevious, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnNext, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeRandom, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnModeLoop, "setColorFilter", style.iconTint);
        remoteViews.setInt(R.id.btnSkin, "setColorFilter", style.iconTint);

        // A selected favourite uses a fixed color instead of iconTint. The early return stops the
        // selected drawable from replacing the unselected one.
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
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        boolean lightStyle = WidgetUtils.isLightStyle(6);
        // Follows the same rule as the 4x2 large widget. Black text is used only when the
        // background style is light and the cover's dominant color is light too. Without a bitmap,
        // white text is used.
        boolean hasLightColor = bitmapPalette.hasBitmap() && util.MusicFileChecker.isLightColor(bitmapPalette.getDominantColor());
        WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(6, lightStyle && hasLightColor);
        bindClickIntents(remoteViews);
        bindContent(remoteViews, currentMusic, bitmapPalette, style);
        bindColors(remoteViews, currentMusic, bitmapPalette, style);

        try {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
            // This call comes after updateAppWidget so the list adapter fetches its rows again.
            // Both calls share one try block, so if the first call throws, the list is not
            // refreshed.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
        } catch (Exception e) {
            if (Logger.enabled) Log.e("BaseAppWidget", e.getMessage());
        }
    }
}
