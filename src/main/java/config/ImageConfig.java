package config;

/**
 * Sizes in pixels used when album artwork is loaded and passed on.
 */
public final class ImageConfig {
    /** Side of full-size artwork as the cover loader decodes it. */
    public static final int artworkSize = 500;
    /** Side of the small copy of full-size artwork that the colour palette is taken from. */
    public static final int blurSize = 100;
    /** Largest side of artwork handed to the media session; larger art is left out. */
    public static final int maxArtSize = 500;

    /**
     * The class holds only constants; the private constructor keeps it from being instantiated.
     */
    private ImageConfig() {
    }
}
