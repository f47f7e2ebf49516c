package com.prisario.video.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ezmusicplayer.demo.R;

import app.db.MediaScanner;
import app.dialog.VisualPermissionDialog;
import skin.Theme;
import util.DensityUtil;

/**
 * A banner over the video list shown while the app may read only the videos the user picked
 * (partial media access, Android 14 and later). A tap asks for the video permission again, which
 * lets the user allow all videos or change the pick; if access is still partial afterwards, a
 * guide explains how to allow all in the app's settings. The host passes its permission results
 * on to {@link #onRequestPermissionsResult(int)}.
 */
public class VideoVisualPermissionTipView extends LinearLayout implements View.OnClickListener {

    /**
     * Results with any other code are ignored, so the host must pass on the code it receives
     * unchanged.
     */
    private static final int REQUEST_CODE = 12307;

    private final TextView messageView;

    public VideoVisualPermissionTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = DensityUtil.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageView.setText(context.getString(R.string.video_visual_permission_tip,
                context.getString(R.string.video_visual_permission_key)));
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    /** Shows the banner while video access is partial, hides it otherwise. */
    public void updateVisibility() {
        // This is not run on its own; the host calls it, for example when returning to the screen.
        setVisibility(isAccessPartial(getContext()) ? VISIBLE : GONE);
    }

    /**
     * Handles the result of the request made by a tap: refreshes the banner, rescans (the videos
     * picked may have changed) and, if access is still partial, shows the settings guide.
     */
    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The banner is refreshed before anything else so it hides at once if all videos were
        // allowed. The rescan picks up a changed selection.
        updateVisibility();
        MediaScanner.getInstance().rescan();
        final Activity activity = findActivity();
        // Without an activity in the context chain, no guide is shown.
        if (activity != null && isAccessPartial(activity)) {
            Dialog dialog = new VisualPermissionDialog().createDialog(activity, true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // This opens this app's details page in system settings, where the
                            // video permission can be set to allow all.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    public void applyTheme(Theme theme) {
        messageView.setTextColor(theme.getTextColor());
        // This keeps the RGB of the theme colour and sets its alpha to 0x26, about 15%. 0xff2196f3
        // becomes 0x262196f3.
        setBackgroundColor((theme.getThemeColor() & 0x00ffffff) | 0x26000000);
    }

    @Override
    public void onClick(View v) {
        Activity activity = findActivity();
        // Both permissions are asked together so the system offers both allowing all videos and
        // picking some. Below Android 14 a tap does nothing; the banner is hidden there anyway.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}, REQUEST_CODE);
        }
    }

    /** True when only user-picked videos may be read (Android 14 and later). */
    private static boolean isAccessPartial(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return false;
        }
        // Partial access means the full video permission is denied but the user-selected one is
        // granted. With neither granted this is false, so the banner is hidden.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
    }

    private Activity findActivity() {
        Context context = getContext();
        // This unwraps wrapper contexts until an Activity is found. A base that is not a wrapper
        // ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
