/*
 * Shows the current track's lyrics on a full page with touch enabled and a back button, driven by
 * the playback callbacks the base fragment delivers. onMusicChanged binds the track to the
 * LyricView and keeps it in music, onPositionChanged moves the lyric time, and onPlayingChanged
 * together with onPause and onResume tell the LyricController whether to run. onDataChanged
 * restyles on a LyricStyle and, for a MusicChangedEvent about the kept track, reapplies its lyric
 * offset.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.dialog2.BaseThemeFragment;

import event.LyricStyle;

import lyric.LyricBinder;
import lyric.LyricController;
import event.MusicChangedEvent;

import app.music.MusicPreferences;

import util.ObjectUtils;

import app.player4.AudioController;

public class FullLyricFragment extends BaseThemeFragment {

    private LyricView lyricView;
    private LyricController lyricController;

    private Music music;

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        lyricController.setPlaying(isPlaying);
    }

    @Override
    public void onDataChanged(Object object) {
        super.onDataChanged(object);
        if (object instanceof LyricStyle) {
            applyStyle((LyricStyle) object);
        } else if (object instanceof MusicChangedEvent) {
            Music music=((MusicChangedEvent) object).getMusic();
            // Events for any other track are ignored; the comparison is against the track last
            // passed to onMusicChanged.
            if (ObjectUtils.equals(this.music,music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }

    }

    @Override
    public void onPositionChanged(int current) {
        lyricView.setCurrentTime(current);
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {

        view.findViewById(R.id.full_lyric_back).setOnClickListener(v -> goBack());
        lyricView = view.findViewById(R.id.full_lyric_view);
        // The controller must exist before the applyStyle call below, which forwards the style to
        // it only when it is non-null.
        lyricController = new LyricController(activity, lyricView);
        lyricController.setTouchable(true);

        // Pulls the saved lyric settings from MusicPreferences into the view at startup instead of
        // waiting for a LyricStyle event.
        applyStyle(new LyricStyle(true, true, false, true,true));
        onPlayingChanged(AudioController.getInstance().isPlaying());
    }

    public void applyStyle(LyricStyle style) {
        if (lyricView != null) {
            if (style.isSizeChanged()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (style.isColorChanged()) {
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (style.isAlignChanged()) {
                // Alignment and typeface are stored as ints under "lyric_align" (default 1) and
                // "lyric_style" (default 0).
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (style.isStyleChanged()) {
                int style0 = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style0);
            }
        }
        // Unlike the view settings above, the controller gets the style whatever flags it carries.
        if (lyricController != null) {
            lyricController.applyStyle(style);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        this.music=music;
        LyricBinder.setMusic(lyricView, music);
    }

    @Override
    public void onPause() {
        super.onPause();
        lyricController.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricController.setActive(true);
        // Moves the lyrics to the player's position at once instead of waiting for the next
        // position callback.
        onPositionChanged(AudioController.getInstance().getPosition());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_play_full_lyric;
    }

}
