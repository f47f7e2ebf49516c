/*
 * Stores advertising and rating settings in one lazily created PreferenceStore and exposes them
 * through static getters and setters. saveConfig writes a whole AdConfig in a single putAll. It
 * uses the same key shapes the getters read: "interval_" plus name plus "main" or "extra",
 * "interstitial_" plus name plus "flags", and "banner_" plus name. The max click count is cached
 * in a static field, and saveConfig resets that cache so the next read picks up the new value.
 */
package app.advert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.IntervalConfig;
import util.BitFlags;
import util.ObjectUtils;
import adconfig.AdConfig;
import prefs.PreferenceStore;

public abstract class AdSettings {
    private static PreferenceStore preferences;
    /**
     * -1 means not loaded yet, so a stored value of -1 is read from the store again on every call.
     */
    private static int cachedMaxClickCount = -1;

    public static boolean isAdvRateEnabled() {
        return getPreferences().getBoolean("preference_key_adv_rate", true);
    }

    public static int getAppOpenCount() {
        return getPreferences().getInt("app_open_count", 0);
    }

    /**
     * An absent key yields defaultValue, but a present key whose string is null yields false. The
     * stored string is split on runs of non-digits and each piece is parsed, so "21,23 28" with
     * androidVersion 23 returns true, while 24 returns false.
     */
    public static boolean isBannerEnabledFor(String bannerType, int androidVersion, boolean defaultValue) {
        String key = "banner_" + bannerType;
        PreferenceStore store = getPreferences();
        boolean contains = store.contains(key);
        if (!contains) {
            return defaultValue;
        }
        String value = store.getString(key, null);
        if (value != null) {
            String[] versions = value.split("\\D+");
            for (String v : versions) {
                if (androidVersion == ObjectUtils.parseIntOrDefault(v, -1)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getGiftDialogIntervalCount() {
        return getPreferences().getInt("gift_dialog_interval_count", 0);
    }

    /**
     * With placement "main" or "extra" and an adType equal to an IntervalConfig name, this reads
     * the values saveConfig writes.
     */
    public static int getIntervalCount(String adType, String placement, int defaultValue) {
        return getPreferences().getInt("interval_" + adType + placement, defaultValue);
    }

    public static int getMaxClickCount() {
        if (cachedMaxClickCount == -1) {
            cachedMaxClickCount = getPreferences().getInt("max_click_count", 3);
        }
        return cachedMaxClickCount;
    }

    private static PreferenceStore getPreferences() {
        // The store is built once; the second null check inside the lock stops two threads that
        // both saw null from each constructing one.
        if (preferences == null) {
            synchronized (AdSettings.class) {
                if (preferences == null) {
                    preferences = new PreferenceStore("preference_advertisement");
                    preferences.registerKeys("preference_key_adv_rate_again", "preference_key_rate_dialog_count", "rate_reset_count");
                }
            }
        }
        return preferences;
    }

    public static boolean isFirstStart() {
        return getPreferences().getBoolean("preference_key_adv_first_start", true);
    }

    public static boolean isInterstitialEnabled(String placement, boolean defaultValue) {
        // -1 stands for an unset entry, and any negative value falls back to defaultValue;
        // otherwise the flags are tested against 1.
        int flags = getPreferences().getInt("interstitial_" + placement + "flags", -1);
        if (flags >= 0) {
            return BitFlags.hasFlag(flags, 1);
        }
        return defaultValue;
    }

    public static void setAppOpenCount(int count) {
        getPreferences().putInt("app_open_count", count);
    }

    public static void setAdvRateEnabled(boolean enabled) {
        getPreferences().putBoolean("preference_key_adv_rate", enabled);
    }

    public static void setFirstStart(boolean firstStart) {
        getPreferences().putBoolean("preference_key_adv_first_start", firstStart);
    }

    public static void saveConfig(AdConfig config) {
        List<IntervalConfig> intervals = config.getIntervals();
        Map<String, Object> map = new HashMap<>();
        for (IntervalConfig item : intervals) {
            map.put("interval_" + item.getName() + "main", item.getMainInterval());
            map.put("interval_" + item.getName() + "extra", item.getExtraInterval());
            map.put("interstitial_" + item.getName() + "flags", item.getFlags());
            map.put("banner_" + item.getName(), item.getBanner());
        }
        // A negative gift count leaves any previously stored value in place, while max_click_count
        // is always overwritten.
        if (config.getGiftDialogIntervalCount() >= 0) {
            map.put("gift_dialog_interval_count", config.getGiftDialogIntervalCount());
        }
        map.put("max_click_count", config.getMaxClickCount());
        getPreferences().putAll(map);
        // Clearing the cache after putAll makes getMaxClickCount read the value just saved.
        cachedMaxClickCount = -1;
    }
}
