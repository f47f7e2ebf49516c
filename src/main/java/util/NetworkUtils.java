/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager, using
 * the active network's capabilities on Android 6.0 and later and the older active network info
 * before that.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network state checks. Needs the ACCESS_NETWORK_STATE permission.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True if the device has an active network that offers internet access.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // A missing active network or missing capabilities counts as offline, so both nulls give
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = manager.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Before Android 6.0 there is no capability query, so a connected active network is taken
        // as online.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
