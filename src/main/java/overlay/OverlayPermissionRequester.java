package overlay;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashSet;
import java.util.Set;

import permission.FloatWindowPermission;
import permission.PermissionCallback;

/**
 * Asks for the overlay permission through the activity result API and reports the outcome to
 * the callback: at once when it is already held, otherwise when the user comes back from the
 * system screen. A second request under the same code while one is open is ignored.
 */
public final class OverlayPermissionRequester {
    /**
     * Request codes with a registered launcher and no answer yet. A code leaves on result, on
     * destroy or on a failed launch, so it can be asked again.
     */
    private static final Set<Integer> PENDING = new HashSet<>();

    private OverlayPermissionRequester() {
    }

    public static void request(final ComponentActivity activity, final int requestCode, final PermissionCallback callback) {
        if (FloatWindowPermission.hasPermission(activity)) {
            callback.onResult(true);
            return;
        }
        // This is checked after the permission test, so a held permission still reports true while
        // a request under the same code is open.
        if (!PENDING.add(requestCode)) {
            return;
        }
        // One-element arrays let the result callback and the observer, each made before the other
        // exists, reach both objects.
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        final LifecycleEventObserver[] observer = new LifecycleEventObserver[1];
        launcher[0] = activity.getActivityResultRegistry().register("overlay_permission_" + requestCode,
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cleanup comes before the callback so the code is free again if the
                        // callback asks once more.
                        activity.getLifecycle().removeObserver(observer[0]);
                        launcher[0].unregister();
                        PENDING.remove(requestCode);
                        callback.onResult(FloatWindowPermission.hasPermission(activity));
                    }
                });
        observer[0] = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // A destroyed activity gets no result; the callback is not told.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    launcher[0].unregister();
                    PENDING.remove(requestCode);
                }
            }
        };
        activity.getLifecycle().addObserver(observer[0]);
        try {
            launcher[0].launch(FloatWindowPermission.createSettingsIntent(activity));
        } catch (ActivityNotFoundException e) {
            // No screen handles the intent: nothing was asked.
            activity.getLifecycle().removeObserver(observer[0]);
            launcher[0].unregister();
            PENDING.remove(requestCode);
            callback.onResult(false);
        }
    }
}
