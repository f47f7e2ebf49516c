package storage;

import com.lb.library.AESUtil;

import java.io.File;

import app.storage.HiddenMediaHelper;
import util.FileUtils;

/**
 * Paths of hidden media. A hidden file lies in the hide folder under a folder named after its
 * original folder and a name made from its original name, both encoded with AESUtil, so the
 * original path can be read back from the hidden one.
 */
public final class PathHelper {

    private PathHelper() {
    }

    /**
     * The path the file at path gets when hidden. Makes sure the hide folder holds a .nomedia
     * file, so the system media scanner leaves hidden files out.
     */
    public static String getHiddenPath(String path) {
        // Done on every call, so the .nomedia file comes back if it is deleted.
        FileUtils.createFile(new File(HiddenMediaHelper.HIDE_DIR, ".nomedia").getAbsolutePath(), false);
        File file = new File(path);
        // The folder name is the encrypted parent path, so files from the same folder share one
        // hidden folder.
        File folder = new File(HiddenMediaHelper.HIDE_DIR, AESUtil.encrypt(file.getParent()));
        return new File(folder, AESUtil.encrypt(file.getName())).getAbsolutePath();
    }

    /**
     * The path a file hidden at hiddenPath had before it was hidden.
     */
    public static String getOriginalPath(String hiddenPath) {
        File file = new File(hiddenPath);
        // hiddenPath must include its folder: a bare file name has no parent file, and this line
        // would throw.
        String folder = AESUtil.decrypt(file.getParentFile().getName());
        return new File(folder, AESUtil.decrypt(file.getName())).getAbsolutePath();
    }
}
