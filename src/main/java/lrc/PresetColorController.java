package lrc;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.lrc.desk.DeskLrcUiController;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.list.ColorAdapter;
import app.music.MusicPreferences;

/**
 * The preset colour row of the desktop lyric: each preset paints the current line in one of the
 * preset colours and the other lines white. The chosen position is saved (-1 is kept for custom
 * colours), and the two custom colour bars are moved to show the same colours.
 */
public class PresetColorController {
    /**
     * Order and count must match the stops of the current-colour bar, which apply() derives from
     * them.
     */
    private static final int[] COLORS = DeskLrcUiController.presetColors;

    private final ColorAdapter adapter;
    private final LyricView lyricView;
    private final SeekBar currentColorBar;
    private final SeekBar normalColorBar;

    public PresetColorController(Context context, View recyclerView, LyricView lyricView,
                                 SeekBar currentColorBar, SeekBar normalColorBar) {
        this.lyricView = lyricView;
        this.currentColorBar = currentColorBar;
        this.normalColorBar = normalColorBar;
        adapter = new ColorAdapter(context, COLORS);
        adapter.setOnItemClickListener((item, view, position) -> {
            // position is the adapter position, an index into COLORS; it is saved before being
            // applied.
            MusicPreferences.getInstance().setDeskLrcPresetColorPosition(position);
            apply(position);
        });
        // recyclerView must be a RecyclerView, or this cast throws.
        RecyclerView list = (RecyclerView) recyclerView;
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /**
     * Applies the saved preset; a saved position outside the presets uses the first one.
     */
    public void updateSelection() {
        int position = MusicPreferences.getInstance().getDeskLrcPresetColorPosition();
        // -1 (custom colours) and stale positions fall back to the first preset.
        apply(position >= 0 && position < COLORS.length ? position : 0);
    }

    public void clearSelection() {
        // 0 is in no preset, so no dot stays checked.
        adapter.setSelectedColor(0);
    }

    private void apply(int position) {
        // position must be in range; both callers keep it there.
        int color = COLORS[position];
        adapter.setSelectedColor(color);
        lyricView.setCurrentTextColor(color);
        // The first colour of the normal bar is white, so its thumb goes to the start.
        lyricView.setNormalTextColor(DeskLrcUiController.normalColors[0]);
        // The presets are the stops of the current-colour bar, spaced evenly over 0..100.
        currentColorBar.setProgress(position * 100 / (COLORS.length - 1));
        currentColorBar.setThumbColor(color);
        // The normal bar's start is white, matching the normal colour set above.
        normalColorBar.setProgress(0);
        normalColorBar.setThumbColor(DeskLrcUiController.normalColors[0]);
    }
}
