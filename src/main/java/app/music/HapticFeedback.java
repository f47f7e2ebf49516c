package app.music;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Gives the short haptic tick the music screens use to confirm a toggle (e.g. favourite).
 */
public final class HapticFeedback {
    private static final HapticFeedback INSTANCE = new HapticFeedback();

    private HapticFeedback() {
    }

    public static HapticFeedback getInstance() {
        return INSTANCE;
    }

    public void perform(View view) {
        // A null view is ignored, so callers need no check of their own.
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
