package effect;

import replaygain.ReplayGainInfo;

/**
 * The music player's volume state that the volume rules edit: the fade volume, and the ReplayGain
 * setting with its two preamps (for tracks with and without a ReplayGain tag) and the gain read
 * from the current track. The player reads the resulting volume from here.
 */
public class MusicPredicate {
    /**
     * Starts at full fade volume, so the gain factor alone sets the level until a fade rule runs.
     */
    private float volume = 1.0f;
    private boolean replayGainEnabled;
    private float preampWithTag;
    private float preampWithoutTag;
    private ReplayGainInfo replayGain;

    public boolean isReplayGainEnabled() {
        return replayGainEnabled;
    }

    /**
     * Returns whether the value changed.
     */
    public boolean setReplayGainEnabled(boolean enabled) {
        if (replayGainEnabled == enabled) {
            return false;
        }
        replayGainEnabled = enabled;
        return true;
    }

    public ReplayGainInfo getReplayGain() {
        return replayGain;
    }

    public void setReplayGain(ReplayGainInfo replayGain) {
        this.replayGain = replayGain;
    }

    /**
     * Preamp in dB for tracks with a ReplayGain tag; returns whether it changed.
     */
    public boolean applyPreampWithTag(float db) {
        // Float.compare, not ==, so NaN counts as unchanged while 0.0 and -0.0 count as different.
        if (Float.compare(preampWithTag, db) == 0) {
            return false;
        }
        preampWithTag = db;
        return true;
    }

    /**
     * Preamp in dB for tracks without a ReplayGain tag; returns whether it changed.
     */
    public boolean applyPreampWithoutTag(float db) {
        if (Float.compare(preampWithoutTag, db) == 0) {
            return false;
        }
        preampWithoutTag = db;
        return true;
    }

    /**
     * The fade volume, 0 to 1; returns whether it changed.
     */
    public boolean setVolume(float volume) {
        // Clamped before comparing, so setting 1.5 while already at 1 reports no change.
        float clamped = Math.max(0f, Math.min(1f, volume));
        if (Float.compare(this.volume, clamped) == 0) {
            return false;
        }
        this.volume = clamped;
        return true;
    }

    /**
     * True when ReplayGain is on and changes the track's level.
     */
    public boolean isGainEnabled() {
        // A factor of exactly 1 counts as off, e.g. 0 dB gain and preamp, or a factor clamped to
        // 1.
        return replayGainEnabled && getGainVolume() != 1.0f;
    }

    /**
     * The ReplayGain factor for the current track: its gain plus the matching preamp, held below
     * the level where the track's peak would clip, and at most 1 (the player cannot amplify).
     * 1 while ReplayGain is off.
     */
    public float getGainVolume() {
        if (!replayGainEnabled) {
            return 1.0f;
        }
        boolean tagged = replayGain != null && replayGain.hasGain();
        float db = tagged ? replayGain.getGain() + preampWithTag : preampWithoutTag;
        // dB to amplitude: -6 dB gives about 0.5 and +6 dB about 2, before the clamp below.
        float factor = (float) Math.pow(10, db / 20);
        if (tagged) {
            float peak = replayGain.getPeak();
            if (!Float.isNaN(peak) && peak > 0) {
                // Example: peak 1.25 caps the factor at 0.8, so the loudest sample stays at full
                // scale. Untagged tracks get no peak cap.
                factor = Math.min(factor, 1.0f / peak);
            }
        }
        return Math.max(0f, Math.min(1f, factor));
    }

    /**
     * The volume the player plays at: the fade volume times the ReplayGain factor.
     */
    public float getVolume() {
        return volume * getGainVolume();
    }
}
