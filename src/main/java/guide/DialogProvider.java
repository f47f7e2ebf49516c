package guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Makes the dialog that explains a permission before (or again after) it is asked for. The
 * dialog reports the choice through the listeners: allow with which = -1 (BUTTON_POSITIVE),
 * cancel with which = -2 (BUTTON_NEGATIVE); it is returned unshown.
 *
 * @see permission.PermissionRequest.PermissionRequestBuilder#setDialogProvider(DialogProvider)
 */
public interface DialogProvider {

    /**
     * @param again true when the permission was refused before, so the dialog asks again
     */
    Dialog createDialog(Activity activity, boolean again, DialogInterface.OnClickListener allow, DialogInterface.OnClickListener cancel);
}
