package permission;

import android.app.Activity;

import cache.AlertDialog;
import guide.DialogProvider;

/**
 * A runtime permission request: the asking activity, the request code the result comes back
 * with, the permissions, and what to explain first: a guide dialog from a DialogProvider, or a
 * plain alert built from an AlertDialogBuilder (its message; the buttons are added). With
 * neither the system prompt opens directly. Made with PermissionRequestBuilder and run by
 * PermissionRequester.request.
 */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogProvider dialogProvider;
    private final AlertDialog.AlertDialogBuilder dialogBuilder;

    /**
     * This takes the builder's fields as they are at build(); later setter calls do not change a
     * built request.
     */
    private PermissionRequest(PermissionRequestBuilder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.dialogProvider = builder.dialogProvider;
        this.dialogBuilder = builder.dialogBuilder;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // Returns a copy, so callers cannot change the request's permissions.
        return permissions.clone();
    }

    public DialogProvider getDialogProvider() {
        return dialogProvider;
    }

    public AlertDialog.AlertDialogBuilder getDialogBuilder() {
        return dialogBuilder;
    }

    public static class PermissionRequestBuilder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogProvider dialogProvider;
        private AlertDialog.AlertDialogBuilder dialogBuilder;

        public PermissionRequestBuilder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            // Copied so later changes to the caller's array do not reach the request; a null array
            // throws here.
            this.permissions = permissions.clone();
        }

        /**
         * When both a provider and a builder are set, PermissionRequester.request uses the
         * provider.
         */
        public PermissionRequestBuilder setDialogProvider(DialogProvider dialogProvider) {
            this.dialogProvider = dialogProvider;
            return this;
        }

        /**
         * PermissionRequester.request replaces this builder's listeners and fills in only the
         * button texts left null.
         */
        public PermissionRequestBuilder setDialogBuilder(AlertDialog.AlertDialogBuilder dialogBuilder) {
            this.dialogBuilder = dialogBuilder;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
