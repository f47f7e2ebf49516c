package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable, underlined piece of text in the given colour. The text view needs
 * LinkMovementMethod for taps to arrive.
 */
public class LinkSpan extends ClickableSpan {

    private final int color;
    /**
     * With no listener set, a tap does nothing.
     */
    private View.OnClickListener clickListener;

    public LinkSpan(int color) {
        this.color = color;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Replaces the text view's link color, and the underline is always on.
        paint.setColor(color);
        paint.setUnderlineText(true);
    }
}
