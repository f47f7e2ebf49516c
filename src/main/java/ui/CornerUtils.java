package ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips views to rounded corners.
 */
public final class CornerUtils {

    private CornerUtils() {
    }

    /** Clips the view and its children to its bounds with corners rounded by radius pixels. */
    public static void setCornerRadius(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Uses the size at the moment the outline is requested, so the rounding follows
                // later resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this the outline only shapes the shadow; nothing is clipped.
        view.setClipToOutline(true);
    }
}
