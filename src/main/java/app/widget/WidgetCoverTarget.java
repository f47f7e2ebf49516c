/*
 * Receives the result of an asynchronous Glide cover load for one track and redraws the holder's
 * widget with it. It redraws only while that track is still the player's current music, so a load
 * that finishes after the track has changed is dropped. On success the loaded BitmapPalette is
 * passed through. On clearing or failure an empty palette is passed, and the widgets then fall
 * back to their default album art.
 */
package app.widget;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.Music;
import com.prisario.music.widget.BaseAppWidget;

import app.glide.BitmapPalette;
import app.player4.AudioController;
import util.Logger;

public class WidgetCoverTarget extends CustomTarget {
    private final AppWidgetRenderer holder;
    private final Music music;

    /**
     * Glide's target size comes from the holder: getSpanCount is the width and getColumnCount the
     * height.
     */
    public WidgetCoverTarget(AppWidgetRenderer holder, Music music) {
        super(holder.getSpanCount(), holder.getColumnCount());
        this.holder = holder;
        this.music = music;
    }

    public void applyCover(BitmapPalette palette, Transition transition) {
        if (Logger.enabled) Log.e("BaseAppWidget", "onResourceReady");
        // The music comparison uses equals, so the current track has to compare equal to the one
        // captured at construction for the update to happen.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(this.holder);
            holder.updateWidget(music, palette);
        }
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The cast requires the Glide request to deliver a BitmapPalette; any other resource type
        // throws ClassCastException here.
        applyCover((BitmapPalette) resource, transition);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(holder);
            holder.updateWidget(music, BitmapPalette.getEmpty());
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(holder);
            holder.updateWidget(music, BitmapPalette.getEmpty());
        }
    }
}
