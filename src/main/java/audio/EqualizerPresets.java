package audio;

import app.music.MusicPreferences;

/**
 * Band layout of the music equalizer and its gain scale. The equalizer has five bands, or ten
 * when the ten-band type is chosen; a band's gain is kept in millibels, from -1500 to 1500.
 */
public class EqualizerPresets {

    static final String KEY_BAND_TYPE = "music_equalizer_band_type";

    /**
     * Band type of the ten-band layout; 0 is the five-band one.
     */
    public static final int BAND_TYPE_TEN = 1;

    static final int MAX_GAIN = 1500;

    private static final int[] FIVE_BANDS = {60, 230, 910, 3600, 14000};
    private static final int[] TEN_BANDS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /**
     * The center frequencies, in Hz, of the bands of the current equalizer type; one entry per
     * band.
     */
    public static int[] getPresets() {
        return getBands(MusicPreferences.getInstance().getInt(KEY_BAND_TYPE, 0));
    }

    static int[] getBands(int bandType) {
        return (bandType == BAND_TYPE_TEN ? TEN_BANDS : FIVE_BANDS).clone();
    }

    /**
     * The gain of a band bar's position 0..1, with 0.5 flat; e.g. 0.75 gives 750 millibels.
     */
    public static int toBandGain(float ratio) {
        float clamped = Math.max(0f, Math.min(1f, ratio));
        return Math.round((clamped - 0.5f) * 2f * MAX_GAIN);
    }

    /**
     * The bar position 0..1 of a gain in millibels; the reverse of toBandGain.
     */
    public static float toRatio(int gain) {
        return Math.max(0f, Math.min(1f, gain / (2f * MAX_GAIN) + 0.5f));
    }

    /**
     * The level, of levels set at the frequencies bands, of the band nearest to frequency on a
     * log scale.
     */
    static int levelAt(int[] bands, int[] levels, float frequency) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        double target = Math.log(Math.max(1f, frequency));
        for (int i = 0; i < bands.length && i < levels.length; i++) {
            double distance = Math.abs(Math.log(bands[i]) - target);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return levels.length == 0 ? 0 : levels[best];
    }
}
