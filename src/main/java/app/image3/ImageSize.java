package app.image3;

/**
 * Width and height of a loaded image, in pixels.
 */
public final class ImageSize {
    /**
     * Both sides are set once at construction.
     */
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
