/*
 * Drives the main play screen: a ViewFlipper that swaps between the pager of track pages and the
 * lyric page, a second flipper that picks among lyric load states, and buttons for lyric search,
 * lyric settings and the effect group. Playback callbacks from the base fragment fan out to the
 * LyricView, the LyricController and the MusicPagerManager. onViewReady builds these, then replays
 * the current session, playlist, track, play state, position and play mode from AudioController so
 * the screen starts in step with the player. Lyric touch follows whether the pager flipper shows
 * child 1, and that child index is kept across recreation in the saved state bundle.
 */
package app.ui.fragment;

import app.audioui.MusicPagerManager;

import audio.AudioSessionEvent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.ViewPager;

import app.dialog2.BaseThemeFragment;

import app.dialog3.LyricSearchDialog;
import app.dialog3.LyricSettingDialog;

import app.lyric.render.LyricGestureListener;

import event.LyricStyle;

import lyric.LyricBinder;
import lyric.LyricController;
import lyric.LyricStateController;
import event.MusicChangedEvent;

import app.music.MusicPreferences;

import skin.Theme;

import util.ColorUtils;
import util.ObjectUtils;
import util.ToastUtil;

import audio.AudioSessionManager;

import app.player4.AudioController;

public class MusicPlayFragment extends BaseThemeFragment implements View.OnClickListener {

    private MusicPagerManager pagerController;

    private ViewFlipper pagerFlipper, lyricFlipper;

    private Music music;
    private LyricView lyricView;
    private LyricController lyricController;
    /**
     * Path of the track last bound; onMusicChanged compares it to tell a new or changed track from
     * a repeated call.
     */
    private String lastMusicKey;

    public static MusicPlayFragment newInstance() {
        return new MusicPlayFragment();
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        super.onPlayingChanged(isPlaying);
        lyricController.setPlaying(isPlaying);
    }

    @Override
    public void onDataChanged(Object object) {
        super.onDataChanged(object);
        if (object instanceof LyricStyle) {
            applyStyle((LyricStyle) object);
        } else if (object instanceof MusicChangedEvent) {
            Music music = ((MusicChangedEvent) object).getMusic();
            // Only an event for the bound track updates the offset, on both the lyric view and the
            // pager pages.
            if (ObjectUtils.equals(music, this.music)) {
                if (lyricView != null) {
                    lyricView.setTimeOffset(music.getLyricOffset());
                }
                if (pagerController != null) {
                    pagerController.updateTimeOffset(music);
                }
            }
        }
    }

    @Override
    public void onPlayModeChanged() {
        pagerController.onPlayModeChanged();
    }

    @Override
    public void onPositionChanged(int current) {
        lyricView.setCurrentTime(current);
        if (pagerController != null) {
            pagerController.updateCurrentTime(current);
        }
    }

    @Override
    protected void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Cleared on each view build, so the first onMusicChanged after a rebuild resets the lyric
        // flipper even when the same track is still held in music, unless that track's path is
        // null.
        lastMusicKey = null;
        pagerFlipper = view.findViewById(R.id.music_play_flipper);
        pagerFlipper.findViewById(R.id.music_play_lrc_setting).setOnClickListener(this);
        pagerFlipper.findViewById(R.id.music_play_lrc_search).setOnClickListener(this);
        view.findViewById(R.id.music_play_effect_group).setOnClickListener(this);
        ViewPager viewPager = pagerFlipper.findViewById(R.id.fragment_content_pager);
        pagerController = new MusicPagerManager(activity, viewPager, this);
        lyricFlipper = view.findViewById(R.id.lyric_flipper);
        lyricFlipper.setOnClickListener(this);
        // The error icon and the error text both open the lyric search for the current track; with
        // no track, or one whose id is -1, a toast is shown instead.
        lyricFlipper.findViewById(R.id.lyric_error_icon).setOnClickListener(v -> {
            if (music == null || music.getId() == -1) {
                ToastUtil.show(activity, R.string.no_music_enqueue);
            } else {
                LyricSearchDialog.newInstance(music).show(getActivityFragmentManager(), null);
            }
        });
        lyricFlipper.findViewById(R.id.lyric_error_text).setOnClickListener(v -> {
            if (music == null || music.getId() == -1) {
                ToastUtil.show(activity, R.string.no_music_enqueue);
            } else {
                LyricSearchDialog.newInstance(music).show(getActivityFragmentManager(), null);
            }
        });
        lyricView = pagerFlipper.findViewById(R.id.music_play_lrc);
        lyricView.setOnClickListener(new LyricGestureListener() {

            @Override
            protected void onTap(View view) {
                // A tap closes the play screen only when lyrics are loaded, so taps on an empty
                // lyric view do nothing.
                if (lyricView.hasLyric()) {
                    ((MusicPlayActivity) activity).closeMusicPlay();
                }
            }

            @Override
            protected void onSwipe(View view) {
                // A swipe goes back one flipper child, then touch is enabled only if child 1 is
                // now shown.
                pagerFlipper.showPrevious();
                lyricController.setTouchable(pagerFlipper.getDisplayedChild() == 1);
            }
        });
        // Created before applyStyle, whose controller branch calls it without a null check.
        lyricController = new LyricController(activity, lyricView);

        applyStyle(new LyricStyle(true, true, false, true,true));


        // Replays the current player state through the same callbacks the base class calls later,
        // so no view waits for the first event.
        onDataChanged(new AudioSessionEvent(AudioSessionManager.getInstance().getSessionId()));
        onPlayListChanged();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayingChanged(AudioController.getInstance().isPlaying());
        onPositionChanged(AudioController.getInstance().getPosition());
        onPlayModeChanged();
        // On recreation the saved flipper child is restored after the replay and touch is synced
        // to it; without saved state the flipper stays on its first child.
        if (savedInstanceState != null) {
            pagerFlipper.setDisplayedChild(savedInstanceState.getInt("key_displayed_child", 0));
            lyricController.setTouchable(pagerFlipper.getDisplayedChild() == 1);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Example: a track equal to the held one but whose path differs from lastMusicKey fails
        // the second check, so the lyric flipper returns to child 0 just as for a different track.
        if (!ObjectUtils.equals(this.music, music) || !ObjectUtils.equals(music.getPath(), lastMusicKey)) {
            lyricFlipper.setDisplayedChild(0);
        }
        this.music = music;
        lastMusicKey = music.getPath();
        // stateListener receives the lyric load states that choose the lyric flipper page.
        lyricView.setTimeOffset(music.getLyricOffset());
        LyricBinder.setMusicWithListener(lyricView, music, stateListener);
        pagerController.setCurrentMusic(music);
    }

    @Override
    public void onPlayListChanged() {
        pagerController.reloadMusicList();
    }

    public void applyStyle(LyricStyle style) {
        if (lyricView != null) {
            if (style.isSizeChanged()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (style.isColorChanged()) {
                int lyricColor = MusicPreferences.getInstance().getLyricColor();
                lyricView.setCurrentTextColor(lyricColor);
                if (pagerController != null) {
                    pagerController.setLyricColor(lyricColor);
                }
            }
            // The controller gets the style only when its own flag is set, while a color change is
            // also pushed to the pager pages.
            if (style.isControllerChanged()) {
                lyricController.applyStyle(style);
            }
            if (style.isAlignChanged()) {
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (style.isStyleChanged()) {
                int style0 = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(style0);
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("effectGroupIcon".equals(tag)) {
            // Returns true for the effect group icon after tinting it with a state list built from
            // white and the theme color, and false for any other tag.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(Color.WHITE, theme.getThemeColor()));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The three pager item ids advance the flipper, and touch is enabled only when child 1
            // is now displayed.
            case R.id.item_play_pager:
            case R.id.music_play_item_lrc:
            case R.id.music_play_pager_item_image:
                pagerFlipper.showNext();
                lyricController.setTouchable(pagerFlipper.getDisplayedChild() == 1);
                break;
            case R.id.lyric_flipper:
                pagerFlipper.showPrevious();
                lyricController.setTouchable(pagerFlipper.getDisplayedChild() == 1);
                break;
            case R.id.music_play_lrc_search:
                if (music.getId() == -1) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                } else {
                    LyricSearchDialog.newInstance(music).show(getActivityFragmentManager(), null);
                }
                break;
            case R.id.music_play_lrc_setting:
                // The settings dialog is opened with the value refreshTimestampError computes for
                // the lyric now in the view.
                LyricSettingDialog.showDialog(activity, LyricSettingDialog.refreshTimestampError(activity, lyricView.getLyric()));
                break;
            case R.id.music_play_effect_group:
                ActivityEffectGroup.start(activity);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lyricController.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep-screen-on is decided only here, from the child shown at resume; flips in onClick
        // leave the window flag as it is until the next resume.
        if (pagerFlipper.getDisplayedChild() == 1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        lyricController.setActive(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key onViewReady reads back to restore the page.
        outState.putInt("key_displayed_child", pagerFlipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_play_music;
    }

    // Picks the lyric flipper page from the lyric load state
    private final LyricStateController.StateListener stateListener = new LyricStateController.StateListener() {
        @Override
        public void onStateChanged(int state) {
            // Example mapping: state 0 or 5 shows child 0, state 2 shows child 2, and any other
            // state, say 3, shows child 1.
            if (state != 5 && state != 0) {
                if (state == 2) {
                    lyricFlipper.setDisplayedChild(2);
                } else {
                    lyricFlipper.setDisplayedChild(1);
                }
            } else {
                lyricFlipper.setDisplayedChild(0);
            }
        }
    };
}
