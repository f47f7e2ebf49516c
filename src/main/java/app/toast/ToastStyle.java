package app.toast;

/**
 * Look of a custom toast: background colour, corner radius and padding in px.
 */
public class ToastStyle {

    /**
     * Dark grey at alpha 0xe6. Radius and padding stay 0 until set.
     */
    int backgroundColor = 0xe6262626;
    int cornerRadius;
    int padding;

    public ToastStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToastStyle setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ToastStyle setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
