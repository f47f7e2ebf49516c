package stubs.media;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output for tests: Robolectric's AudioTrack takes every byte at once and
 * reports it played, so a player runs through a whole song in an instant. This one plays at the
 * track's sample rate by the (test-controlled) system clock: the playback head moves only while
 * the track plays, and a write takes only what fits in the track's buffer, as the hardware does.
 * Tests enable it with {@code @Config(shadows = PacedAudioTrack.class)}.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;

    private long framesWritten;
    private long framesPlayed;
    private long lastUpdate = -1;

    private int frameSize() {
        int bytesPerSample;
        switch (track.getAudioFormat()) {
            case AudioFormat.ENCODING_PCM_8BIT:
                bytesPerSample = 1;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                bytesPerSample = 4;
                break;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                bytesPerSample = 3;
                break;
            default:
                bytesPerSample = 2;
                break;
        }
        return Math.max(1, track.getChannelCount()) * bytesPerSample;
    }

    private long capacityFrames() {
        int frames = track.getBufferSizeInFrames();
        return frames > 0 ? frames : Math.max(1, track.getSampleRate() / 2);
    }

    /**
     * Moves the head on by the time passed while playing, up to what was written.
     */
    private void advance() {
        long now = SystemClock.elapsedRealtime();
        if (lastUpdate >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            long frames = (now - lastUpdate) * track.getSampleRate() / 1000;
            framesPlayed = Math.min(framesWritten, framesPlayed + frames);
        }
        lastUpdate = now;
    }

    private int accept(int sizeInBytes) {
        advance();
        long free = (capacityFrames() - (framesWritten - framesPlayed)) * frameSize();
        int size = (int) Math.max(0, Math.min(sizeInBytes, free));
        return size - size % frameSize();
    }

    /**
     * Counts the frames a write took and returns its result.
     */
    private int wrote(int written) {
        framesWritten += Math.max(0, written) / frameSize();
        return written;
    }

    /**
     * A blocking write here still takes only what fits and returns the short count (0 when full),
     * where a device's blocking write waits until all of it is written.
     */
    @Implementation
    @Override
    protected int native_write_native_bytes(ByteBuffer buffer, int positionInBytes, int sizeInBytes, int format, boolean blocking) {
        int size = accept(sizeInBytes);
        return size == 0 ? 0 : wrote(super.native_write_native_bytes(buffer, positionInBytes, size, format, blocking));
    }

    @Implementation
    @Override
    protected int native_write_native_bytes(Object buffer, int positionInBytes, int sizeInBytes, int format, boolean blocking) {
        int size = accept(sizeInBytes);
        return size == 0 ? 0 : wrote(super.native_write_native_bytes(buffer, positionInBytes, size, format, blocking));
    }

    @Implementation
    @Override
    protected int native_write_byte(byte[] data, int offsetInBytes, int sizeInBytes, int format, boolean blocking) {
        int size = accept(sizeInBytes);
        return size == 0 ? 0 : wrote(super.native_write_byte(data, offsetInBytes, size, format, blocking));
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        advance();
        return (int) framesPlayed;
    }

    @Implementation
    @Override
    protected void play() {
        advance();
        super.play();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        framesWritten = framesPlayed;
    }
}
