/*
 * Reacts to player state events. State 5 at position 0 reloads the position. States 1, 7 and 8
 * abandon audio focus and then share state 6's count tracking. When that count goes from 0 to 1,
 * it starts the media session, shake control, headset controller and scanner. When it goes from 1
 * to 0, it tears them down and pauses. Every event, of any state, then updates PlayStateTracker
 * and is passed on to PlaybackDispatcher.
 */
package app.player4;

import com.prisario.mediaplayer.player.module.HeadsetPlugController;
import com.prisario.music.service.MusicPlayService;

import app.music.MusicPreferences;

import state.PlayStateTracker;

import dispatch.PlaybackDispatcher;

import focus.AudioFocusManager;

import util.AppHolder;

import scanner.MusicScanner;

import audio.AudioSessionManager;

import app.widget.MediaSessionManager;

public class PlaybackStateListener implements AppHolder.StateListener {
    /**
     * The count seen at the previous tracked event, starting at 0.
     */
    private int headsetState;

    @Override
    public void onStateChanged(AppHolder.StateEvent event) {
        switch (event.getState()) {
            case 5 :
                if (event.getPosition() == 0) {
                    AudioController.getInstance().reloadPosition();
                }
                break;
            case 1 :
            case 7 :
            case 8 :
                AudioFocusManager.getInstance().abandonFocus();
                // fall through: these states also update the active count
            case 6 :
                boolean headsetPlugged = MusicPlayService.isRunning();
                // The event's headset count, plus one while MusicPlayService.isRunning() is true.
                int count = event.getHeadsetCount() + (headsetPlugged ? 1 : 0);
                // Only the exact steps 0 to 1 and 1 to 0 act: a jump from 0 to 2 registers
                // nothing, but it is stored, so a later drop from 2 to 0 releases nothing either.
                if (headsetState == 0 && count == 1) {
                    MediaSessionManager.getInstance().activate();
                    ShakeChangeMusicManager.getInstance().setEnabled(MusicPreferences.getInstance().isShakeChangeMusic());
                    HeadsetPlugController.getInstance().register();
                    MusicScanner.getInstance().register(AppHolder.getInstance().getApplication());
                } else if (headsetState == 1 && count == 0) {
                    ShakeChangeMusicManager.getInstance().setEnabled(false);
                    HeadsetPlugController.getInstance().unregister();
                    MediaSessionManager.getInstance().release();
                    MusicScanner.getInstance().unregister(AppHolder.getInstance().getApplication());
                    AudioSessionManager.getInstance().release();
                    AudioController.getInstance().pause();
                }
                headsetState = count;
                break;
        }
        // At start means a position below 1 with a known duration: position 0 with duration 1000
        // gives true, while duration 0 gives false.
        PlayStateTracker.getInstance().setAtStart((event.getPosition() < 1 && event.getDuration() > 0));
        PlaybackDispatcher.getInstance().dispatch(event);
    }
}
