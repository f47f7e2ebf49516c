/*
 * Compact player bar built on BaseMainControlFragment. It sets the icons and actions of the shared
 * buttons, shows each track's cover and favourite state, and seeks when the user drags the seek
 * bar. isOpertion drops the first user progress change after a track switch that happens while the
 * bar is pressed, and is reset when the touch ends.
 */
package app.ui.fragment;

import android.os.Bundle;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import app.image.CoverLoader;
import app.music.HapticFeedback;
import app.player4.AudioController;

import util.ObjectUtils;

public class MiniControlFragment extends BaseMainControlFragment {

    /**
     * True after a track change that happened while the seek bar was pressed, until one user
     * progress change or the end of tracking clears it.
     */
    private boolean isOpertion;

    public static MiniControlFragment newInstance() {
        MiniControlFragment fragment = new MiniControlFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void updateExtraViews(Music music) {
        CoverLoader.loadMusicCover(albumImage, music, R.drawable.vector_icon_music);
        leftButton.setSelected(music.isFavorite());
    }

    @Override
    protected void setupViews() {
        previousButton.setImageResource(R.drawable.vector_main_play_previous);
        playPauseButton.setImageResource(R.drawable.vector_play_pause_selector);
        nextButton.setImageResource(R.drawable.vector_main_play_next);
        leftButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
        // Haptic feedback fires only when toggleFavorite returns true.
        leftButton.setOnClickListener(view -> {
            if (AudioController.getInstance().toggleFavorite(musicField)) {
                HapticFeedback.getInstance().perform(view);
            }
        });
        rightButton.setImageResource(R.drawable.vector_queue_list);
        rightButton.setOnClickListener(view -> AndroidUtil.start(activity, ActivityMusicQueue.class));
        leftButton.setTag("favoriteIcon");
    }

    @Override
    public void onMusicChanged(Music music) {
        // Checked only on a real track change, so repeated callbacks for the same track leave the
        // flag alone.
        if (!ObjectUtils.equals(musicField, music)) {
            isOpertion = seekBar.isPressed();
        }
        super.onMusicChanged(music);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only for user changes on a track whose id is not -1; a change flagged by
        // isOpertion is skipped once instead of seeking.
        if (fromUser && musicField != null && musicField.getId() != -1) {
            if (!isOpertion) {
                AudioController.getInstance().seekTo(progress, false);
            } else {
                isOpertion = false;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isOpertion = false;
        // Resyncs the bar with the player's actual position once the drag ends.
        onPositionChanged(AudioController.getInstance().getPosition());
    }

}
