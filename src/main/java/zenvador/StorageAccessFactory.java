/*
 * Picks a StorageAccess implementation from a permission mode and the running API level, and
 * reports whether a mode can be used. Mode 1 gives Api34StorageImpl on API 34 and later, and
 * ScopedStorageImpl on API 29 to 33. Mode 0, any other value, or mode 1 below API 29 gives
 * LegacyStorageImpl.
 */
package zenvador;

import android.os.Build;

import storageaccess.ScopedStorageImpl;
import storageaccess.Api34StorageImpl;
import storageaccess.LegacyStorageImpl;
import storageaccess.StorageAccess;

/**
 * 存储访问适配器工厂类.
 */
public abstract class StorageAccessFactory {

    /**
     * 根据系统版本创建合适的适配器
     *
     * @param permissionMode 权限模式
     * @return 存储访问适配器
     */
    public static StorageAccess createAdapter(int permissionMode) {
        // 模式1时按系统版本选择实现
        if (permissionMode == 1) {
            if (isAndroid14OrLater()) {
                return new Api34StorageImpl();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return new ScopedStorageImpl();
            }
        }
        return new LegacyStorageImpl();
    }

    /**
     * 检查当前系统是否支持指定权限模式
     *
     * @param permissionMode 权限模式
     * @return 是否支持
     */
    public static boolean isSupported(int permissionMode) {
        // Only modes 0 and 1 can be supported. Mode 1 needs API 29 (Q) or later, the same point at
        // which createAdapter stops falling back to the legacy implementation for that mode.
        if (permissionMode == 0) {
            return true; // 传统实现总是支持
        }
        if (permissionMode == 1) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
        return false;
    }

    /**
     * 检查系统是否是Android 14或更高版本
     *
     * @return 是否是Android 14+
     */
    public static boolean isAndroid14OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }
}
