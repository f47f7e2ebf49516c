package service;

import app.music.MusicPreferences;

import java.util.Locale;

/**
 * Conversions for the tempo controls. A control's position is a fraction from 0 to 1: for speed,
 * 0 is 0.5x, 0.5 is 1x and 1 is 2x (0.5x to 1x over the first half, 1x to 2x over the second);
 * for pitch, the fraction spans -12 to +12 semitones with 0.5 at the original pitch.
 */
public final class TempoHelper {
    private static final int SEMITONES = 12;

    private TempoHelper() {
    }

    public static float toSpeedValue(float fraction) {
        float f = clamp(fraction);
        // Fraction 0.25 gives 0.75x and 0.75 gives 1.5x; fractions outside 0 to 1 are clamped
        // first.
        return f <= 0.5f ? 0.5f + f : 1.0f + (f - 0.5f) * 2;
    }

    /**
     * The control fraction of a speed.
     */
    public static float firstOf(float speed) {
        // Inverse of toSpeedValue: 0.75x gives 0.25 and 1.5x gives 0.75. Speeds below 0.5x or
        // above 2x clamp to 0 or 1.
        return clamp(speed <= 1.0f ? speed - 0.5f : 0.5f + (speed - 1.0f) / 2);
    }

    public static float toPitchValue(float fraction) {
        // Factor 2^(n/12): fraction 0.75 is +6 semitones, about 1.414, and 0.5 is 1.
        return (float) Math.pow(2, (clamp(fraction) * 2 * SEMITONES - SEMITONES) / SEMITONES);
    }

    /**
     * The control fraction of a pitch factor.
     */
    public static float secondOf(float pitch) {
        // A factor of zero or less has no logarithm, so it falls back to the original pitch.
        if (pitch <= 0) {
            return 0.5f;
        }
        // A factor of 2 is 12 semitones and gives fraction 1; a factor of 1 gives 0.5.
        double semitones = SEMITONES * Math.log(pitch) / Math.log(2);
        return clamp((float) ((semitones + SEMITONES) / (2 * SEMITONES)));
    }

    /**
     * The speed as a number, e.g. "1.25".
     */
    public static String formatSpeed(float fraction) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.2f", toSpeedValue(fraction));
    }

    /**
     * The pitch in semitones, e.g. "+2", "0" or "-3".
     */
    public static String formatPitch(float fraction) {
        // Rounded to whole semitones: 0.6 is +2.4 and shows as "+2".
        int semitones = Math.round(clamp(fraction) * 2 * SEMITONES - SEMITONES);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /**
     * The saved speed and pitch, both reported as changed.
     */
    public static TempoState getCurrentState() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        return new TempoState(firstOf(preferences.getSpeed()), secondOf(preferences.getPitch()), TempoState.SPEED | TempoState.PITCH);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Speed and pitch as control fractions, sent to the player's listeners when either changes;
     * changed says which (SPEED, PITCH or both).
     */
    public static class TempoState {
        public static final int SPEED = 1;
        public static final int PITCH = 2;

        private final float speed;
        private final float pitch;
        private final int changed;

        public TempoState(float speed, float pitch, int changed) {
            this.speed = speed;
            this.pitch = pitch;
            this.changed = changed;
        }

        public float getSpeed() {
            return speed;
        }

        public float getPitch() {
            return pitch;
        }

        public boolean isSpeedChanged() {
            return (changed & SPEED) != 0;
        }

        public boolean isPitchChanged() {
            return (changed & PITCH) != 0;
        }
    }
}
