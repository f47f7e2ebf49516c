package stubs.media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player for tests, as far as its playback parameters go: Robolectric's
 * media player drops the parameters set on it and answers null when asked for them, where a
 * device's player keeps them (speed and pitch 1 until set). This one keeps what is set and
 * returns it. Tests and the start harness load it with
 * {@code @Config(shadows = PlaybackParamsMediaPlayer.class)}.
 */
@Implements(MediaPlayer.class)
public class PlaybackParamsMediaPlayer extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().allowDefaults();

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        // This only stores the speed; unlike on a device, playback does not get faster or slower.
        this.params = params;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }
}
