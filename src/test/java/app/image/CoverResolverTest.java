package app.image;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.ezmusicplayer.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A folder's default cover: folders off the primary storage (an SD card), as StoragePaths tells
 * them, get the card folder icon.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverResolverTest {

    @Test
    public void foldersOffThePrimaryStorageGetTheCardIcon() {
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(R.drawable.vector_icon_folder, CoverResolver.resolveFolderCover(primary + "/Music"));
        assertEquals(R.drawable.vector_icon_folder_extra, CoverResolver.resolveFolderCover("/storage/1A2B-3C4D/Music"));
    }
}
