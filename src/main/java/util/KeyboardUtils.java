package util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Focuses the view and opens the keyboard for it. The request is posted, so it also works
     * while a dialog holding the view is still being shown.
     */
    public static void showKeyboard(final View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        // The keyboard is only shown for the focused view, so focus comes first.
        view.requestFocus();
        // Posting lets the view be attached and its window focused before the request.
        view.post(() -> manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT));
    }

    /** Closes the keyboard opened for the view's window. */
    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Flag 0 hides even a keyboard the user opened explicitly.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
