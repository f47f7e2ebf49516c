package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects that cannot go into a Bundle (dialogs and screens put their data
 * here before they are recreated and take it back afterwards), plus the PendingIntent flags used
 * across the app.
 */
public final class DialogDataStore {
    /**
     * Entries live as long as the process and are gone after it is killed. An entry that is never
     * taken back stays until it is replaced or removed.
     */
    private static final Map<String, Object> DATA = new HashMap<>();

    private DialogDataStore() {
    }

    /**
     * Stores the value under the key, replacing an earlier one; a null value removes the key.
     */
    public static void put(String key, Object value) {
        // The map is shared by every caller, so each access locks it.
        synchronized (DATA) {
            if (value == null) {
                DATA.remove(key);
            } else {
                DATA.put(key, value);
            }
        }
    }

    /**
     * The value stored under the key, or null; with remove set the entry is taken out.
     */
    public static Object get(String key, boolean remove) {
        synchronized (DATA) {
            return remove ? DATA.remove(key) : DATA.get(key);
        }
    }

    /**
     * Flags for a PendingIntent nobody fills in: immutable from Android 6.0.
     */
    public static int getPendingIntentFlags() {
        // FLAG_IMMUTABLE exists only from Android 6.0; earlier releases get no flags.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * The given flags for a PendingIntent that takes fill-in data (such as a list item template):
     * marked mutable from Android 12, where the mutability must be stated.
     */
    public static int getFlags(int flags) {
        // FLAG_MUTABLE exists only from Android 12, which makes every PendingIntent name its
        // mutability.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_MUTABLE : flags;
    }
}
