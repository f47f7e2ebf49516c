package replaygain;

/**
 * ReplayGain values read from a track's tags: gains in dB and peaks as linear amplitudes
 * (1 = full scale). A missing value is NaN.
 */
public class ReplayGainInfo {
    private final float trackGain;
    private final float trackPeak;
    private final float albumGain;
    private final float albumPeak;

    public ReplayGainInfo(float trackGain, float trackPeak, float albumGain, float albumPeak) {
        this.trackGain = trackGain;
        this.trackPeak = trackPeak;
        this.albumGain = albumGain;
        this.albumPeak = albumPeak;
    }

    /**
     * True when the track carries a track or album gain.
     */
    public boolean hasGain() {
        // Float.isNaN is needed because NaN never compares equal, even to itself.
        return !Float.isNaN(trackGain) || !Float.isNaN(albumGain);
    }

    /**
     * The track gain, or the album gain when the track has none, or 0.
     */
    public float getGain() {
        if (!Float.isNaN(trackGain)) {
            return trackGain;
        }
        // 0 dB leaves the level unchanged.
        return Float.isNaN(albumGain) ? 0f : albumGain;
    }

    /**
     * The peak that goes with getGain(), or NaN.
     */
    public float getPeak() {
        // With no track gain this returns the album peak, even when the album gain is missing too.
        return !Float.isNaN(trackGain) ? trackPeak : albumPeak;
    }

    @Override
    public String toString() {
        return "ReplayGainInfo{trackGain=" + trackGain + ", trackPeak=" + trackPeak
                + ", albumGain=" + albumGain + ", albumPeak=" + albumPeak + '}';
    }
}
