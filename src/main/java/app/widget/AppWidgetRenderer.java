/*
 * Contract for widget renderers: report column counts, initialize with a Context, then redraw for
 * a song.
 */
package app.widget;

import android.content.Context;

import app.glide.BitmapPalette;

import com.prisario.music.entity.Music;

public interface AppWidgetRenderer {
    int getSpanCount();

    int getColumnCount();

    void initialize(Context context);

    void updateWidget(Music music, BitmapPalette palette);
}
