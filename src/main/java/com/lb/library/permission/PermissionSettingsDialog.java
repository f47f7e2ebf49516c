package com.lb.library.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import guide.DialogProvider;

/**
 * The guide shown once a permission was refused for good: it explains how to turn the permission
 * on in the app's settings screen. Open starts that screen for a result under the request code,
 * so the activity checks the permission again in onActivityResult; cancel only closes the guide.
 * The dialog comes from a DialogProvider, asked for its again variant since the user refused
 * before; without one the settings screen opens at once.
 */
public class PermissionSettingsDialog {
    private final Activity activity;
    private final DialogProvider dialogProvider;
    private final int requestCode;

    private PermissionSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.dialogProvider = builder.dialogProvider;
        this.requestCode = builder.requestCode;
    }

    public void show() {
        // A finishing activity can no longer show a dialog or start a screen for a result.
        if (activity.isFinishing()) {
            return;
        }
        if (dialogProvider == null) {
            // With no provider there is no guide, and the settings screen opens at once.
            openSettings();
            return;
        }
        DialogInterface.OnClickListener open = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closed first, so the guide is gone when the user comes back from settings.
                dialog.dismiss();
                openSettings();
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        Dialog dialog = dialogProvider.createDialog(activity, true, open, cancel);
        // The provider must return a dialog; a null one fails here.
        dialog.show();
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            // The request code is 0 unless setRequestCode was called. onActivityResult gets it
            // back.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // A system without the app settings screen: the guide just closes.
        }
    }

    public static class Builder {
        private final Activity activity;
        private DialogProvider dialogProvider;
        private int requestCode;

        /**
         * The activity must not be null: show uses it without a check.
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogProvider(DialogProvider dialogProvider) {
            this.dialogProvider = dialogProvider;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
