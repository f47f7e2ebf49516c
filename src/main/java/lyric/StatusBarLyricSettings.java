package lyric;

import android.view.Gravity;

/**
 * The status-bar lyric settings. Position, width, font size and alpha are fractions of their
 * ranges (0 to 1); gravity is a Gravity value; content type 0 shows the lyric line and 1 the song
 * title. Changed only through StatusBarLyricManager, which saves them.
 */
public class StatusBarLyricSettings {
    /**
     * The fields are package-private, so only the manager in this package writes them. Everyone
     * else reads through the getters.
     */
    boolean enabled;
    boolean clickable;
    float x;
    float y;
    float width;
    float fontSize;
    float alpha;
    int color;
    int gravity;
    int contentType;

    StatusBarLyricSettings() {
        reset();
    }

    /**
     * The defaults: off, not clickable, top left, half the screen wide, white text.
     */
    void reset() {
        enabled = false;
        clickable = false;
        x = 0f;
        y = 0f;
        width = 0.5f;
        fontSize = 0.3f;
        alpha = 1f;
        // Opaque white.
        color = 0xffffffff;
        // The text sits at the start edge and is centred in a row at least one status bar high.
        gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        contentType = 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public int getGravity() {
        return gravity;
    }

    public int getContentType() {
        return contentType;
    }
}
