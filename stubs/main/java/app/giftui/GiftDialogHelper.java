package app.giftui;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

/**
 * Stand-in for the gift wall's gift dialog, which is not part of this build. It does nothing but
 * let the project's code run: no dialog is shown, and the action the dialog would have been
 * shown before runs at once.
 */
public final class GiftDialogHelper {

    private GiftDialogHelper() {
    }

    public static void showGiftDialog(Activity activity, GiftEntity gift, Runnable action) {
        action.run();
    }
}
