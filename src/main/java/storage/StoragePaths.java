/*
 * Finds storage roots and tests which one a path falls under. The volume list from
 * FileUtils.getStoragePaths is cached in a static field and fetched again only while null or
 * empty. getSecondaryStoragePath picks the first volume not under
 * Environment.getExternalStorageDirectory. The prefix checks and getRelativeParentPath build on
 * these two roots.
 */
package storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储路径工具类
 */
public abstract class StoragePaths {

    /**
     * Shared by all callers and not refreshed once it holds entries, so volumes listed later are
     * not seen.
     */
    private static List storageVolumes;

    /**
     * 从getStorageVolumes方法过滤出不是外置存储的路径
     * 
     * @return 存储路径或空串
     */
    public static String getSecondaryStoragePath(Context context) {
        List volumes = getStorageVolumes(context);
        // Fewer than two volumes gives "" without checking any path.
        if (volumes.isEmpty() || volumes.size() < 2) {
            return "";
        }
        File externalFile = Environment.getExternalStorageDirectory();
        // Without an external directory, external is "" and every path starts with "", so the loop
        // returns nothing and the result is "".
        String external = externalFile != null ? externalFile.getAbsolutePath() : "";
        for (Object volume : volumes) {
            String path = (String) volume;
            // The first volume in list order that is not under the external root wins; with
            // ["/storage/emulated/0", "/storage/ABCD-1234"] the second is returned.
            if (!path.startsWith(external)) {
                return path;
            }
        }
        return "";
    }

    /**
     * 获取外置存储路径
     * 
     * @return 外置存储路径
     */
    public static String getExternalStoragePath() {
        File externalFile = Environment.getExternalStorageDirectory();
        return externalFile != null ? externalFile.getAbsolutePath() : "/storage/emulated/0";
    }

    public static List getStorageVolumes(Context context) {
        if (storageVolumes == null || storageVolumes.isEmpty()) {
            storageVolumes = new ArrayList();
            storageVolumes.addAll(FileUtils.getStoragePaths(context));
        }
        return storageVolumes;
    }

    /**
     * 判断是否是非外置存储
     */
    public static boolean isInSecondaryStorage(Context context, String path) {
        String secondaryPath = getSecondaryStoragePath(context);
        // An empty secondary path gives false, rather than letting startsWith("") match every
        // path.
        return TextUtils.isEmpty(secondaryPath) ? false : path.startsWith(secondaryPath);
    }

    /**
     * 判断是否是外置存储
     */
    public static boolean isInPrimaryStorage(String path) {
        String primaryPath = getExternalStoragePath();
        return TextUtils.isEmpty(primaryPath) ? false : path.startsWith(primaryPath);
    }

    /**
     * 计算父目录相对路径
     */
    public static String getRelativeParentPath(Context context, String fullPath) {
        // Empty input gives the Downloads directory name constant instead of a parent path.
        if (TextUtils.isEmpty(fullPath))
            return Environment.DIRECTORY_DOWNLOADS;
        if (isInPrimaryStorage(fullPath)) {
            // Strips the root and separator, then takes the parent:
            // "/storage/emulated/0/Movies/a.mp4" becomes "Movies/a.mp4", whose parent is "Movies".
            // A file directly under the root gives null.
            fullPath = fullPath.replace(getExternalStoragePath() + File.separator, "");
        } else {
            fullPath = fullPath.replace(getSecondaryStoragePath(context) + File.separator, "");
        }
        return new File(fullPath).getParent();
    }
}
