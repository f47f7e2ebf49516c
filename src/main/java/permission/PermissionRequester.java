package permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.ezmusicplayer.demo.R;

import java.util.ArrayList;
import java.util.List;

import cache.AlertDialog;
import guide.DialogProvider;

/**
 * Runtime and special permissions. Runtime permissions go through ActivityCompat: request()
 * explains first when the request has a dialog, then opens the system prompt; the activity passes
 * its onRequestPermissionsResult to handleResult, which reports to its Callback. Special
 * permissions (16 home screen shortcuts, 32 notifications) are checked with checkState and asked
 * for with request(Activity, ShortcutState), which opens the system prompt or the matching
 * settings screen. The request code of a special permission is its type.
 */
public class PermissionRequester {
    /**
     * These are also the request codes of the special permissions. A runtime request under 16 or
     * 32 would come back indistinguishable from them.
     */
    public static final int TYPE_SHORTCUT = 16;
    public static final int TYPE_NOTIFICATION = 32;

    private static final String PREFS = "permission_requester";
    /**
     * Set once the notification prompt was shown. Later requests open settings unless the system
     * still allows a rationale.
     */
    private static final String KEY_NOTIFICATION_ASKED = "notification_asked";

    private static final PermissionRequester INSTANCE = new PermissionRequester();

    /**
     * Told of the outcome of a runtime request; the activity that asked implements it.
     */
    public interface Callback {
        /** Some or all of the permissions were granted (the granted ones). */
        default void onPermissionsGranted(int requestCode, List granted) {
        }

        /** Some or all were refused, or the explanation was cancelled (the refused ones). */
        default void onPermissionsDenied(int requestCode, List denied) {
        }

        /** Leads the user to the app's settings after a final refusal; the callback calls it. */
        default void showPermissionGuide(int requestCode, List denied) {
        }
    }

    private PermissionRequester() {
    }

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static List<String> getDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Asks for the permissions that are not held yet. When all are held the activity is told at
     * once; otherwise the request's dialog explains first (its again variant when the user
     * refused before) and allow opens the system prompt while cancel counts as a refusal.
     */
    public static void request(PermissionRequest request) {
        final Activity activity = request.getActivity();
        final int requestCode = request.getRequestCode();
        // Only the missing permissions are asked for and reported as denied; when none are
        // missing, the granted report lists all requested ones.
        final List<String> denied = getDenied(activity, request.getPermissions());
        if (denied.isEmpty()) {
            if (activity instanceof Callback) {
                ((Callback) activity).onPermissionsGranted(requestCode, toList(request.getPermissions()));
            }
            return;
        }
        // A snapshot of the missing ones; allow asks for exactly these.
        final String[] asked = denied.toArray(new String[0]);
        DialogInterface.OnClickListener allow = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, asked, requestCode);
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity instanceof Callback) {
                    ((Callback) activity).onPermissionsDenied(requestCode, denied);
                }
            }
        };
        DialogProvider provider = request.getDialogProvider();
        AlertDialog.AlertDialogBuilder builder = request.getDialogBuilder();
        if (provider != null) {
            // True when the user refused any of them before without a final refusal; the provider
            // shows its again variant for it.
            Dialog dialog = provider.createDialog(activity, shouldShowRationale(activity, asked), allow, cancel);
            // On a finishing activity the dialog is skipped, and no callback follows then.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else if (builder != null) {
            // Defaults fill only the texts the caller left null. The listeners are always replaced
            // so the buttons drive this request; the caller's builder is changed in place.
            if (builder.positiveText == null) {
                builder.positiveText = activity.getString(android.R.string.ok);
            }
            if (builder.negativeText == null) {
                builder.negativeText = activity.getString(android.R.string.cancel);
            }
            builder.positiveListener = allow;
            builder.negativeListener = cancel;
            AlertDialog.show(activity, builder);
        } else {
            // With nothing to explain, the system prompt opens directly.
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits a system result into granted and refused permissions and reports each non-empty
     * part. An interrupted request (empty arrays) reports nothing.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, Callback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The loop stops at the shorter array; an interrupted request has both empty and reports
        // nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    private static List<String> toList(String[] permissions) {
        List<String> list = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            list.add(permission);
        }
        return list;
    }

    /**
     * Shortcuts (16): below Android 8 they need the launcher's install permission; from 8 on
     * pinning works where the launcher supports it, but some systems keep a per-app switch the
     * app cannot read, so the state is unknown. Notifications (32): whether the app may post them.
     */
    public ShortcutState checkState(Activity activity, int type) {
        int status;
        String name;
        if (type == TYPE_NOTIFICATION) {
            name = activity.getString(R.string.permission_name_notification);
            status = NotificationManagerCompat.from(activity).areNotificationsEnabled()
                    ? ShortcutState.STATUS_GRANTED : ShortcutState.STATUS_DENIED;
        } else if (type == TYPE_SHORTCUT) {
            name = activity.getString(R.string.permission_name_shortcut);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Pinning support can be read, but not a vendor switch, so supported means unknown
                // and never granted.
                status = ShortcutManagerCompat.isRequestPinShortcutSupported(activity)
                        ? ShortcutState.STATUS_UNKNOWN : ShortcutState.STATUS_DENIED;
            } else {
                // The launcher's install permission, checked like a runtime permission.
                status = hasPermissions(activity, "com.android.launcher.permission.INSTALL_SHORTCUT")
                        ? ShortcutState.STATUS_GRANTED : ShortcutState.STATUS_DENIED;
            }
        } else {
            // Only the two special types are known; any other number throws.
            throw new IllegalArgumentException("Unknown permission type " + type);
        }
        return new ShortcutState(type, status, name);
    }

    /**
     * Notifications on Android 13 and up are first asked with the system prompt (request code
     * 32); after that, and for shortcuts, the settings screen where the user turns them on opens.
     */
    public void request(Activity activity, ShortcutState state) {
        if (state.getType() == TYPE_NOTIFICATION) {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // The first ask, and any ask while a rationale may still be shown, uses the system
            // prompt. After a final refusal the prompt would not appear, so settings open instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && (!prefs.getBoolean(KEY_NOTIFICATION_ASKED, false)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS))) {
                // Marked before asking; the flag stays even if the prompt is dismissed.
                prefs.edit().putBoolean(KEY_NOTIFICATION_ASKED, true).apply();
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, TYPE_NOTIFICATION);
                return;
            }
            // The per-app notification screen exists from Android 8. If nothing handles it, the
            // app details page below opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                if (startSettings(activity, intent, state.getType())) {
                    return;
                }
            }
        }
        // Shortcuts always land here; the result returns with the type as request code.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        startSettings(activity, intent, state.getType());
    }

    /**
     * Returns false instead of throwing when no activity handles the intent.
     */
    private static boolean startSettings(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
