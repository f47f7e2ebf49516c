package equalizer;

/**
 * Labels of the five equalizer bands: the centre frequencies of the platform's 5-band equalizer.
 */
public final class BandLabel {
    private static final String[] LABELS = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};

    private BandLabel() {
    }

    public static String getLabel(int band) {
        // Band must be 0 to 4; other values throw ArrayIndexOutOfBoundsException.
        return LABELS[band];
    }
}
