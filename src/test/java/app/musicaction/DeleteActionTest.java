package app.musicaction;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.fragment;
import static com.prisario.music.activity.Screens.row;
import static com.prisario.music.activity.Screens.texts;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.Screens;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog3.CommonDialog;
import data.MusicDataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deleting songs as the edit screen and the set menus do it: the delete confirm dialog either
 * deletes the files too (the songs leave the library for good) or only moves the songs to the
 * deleted-music bin.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteActionTest {
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    private MusicDataManager manager;
    private File a;
    private ActivityEdit screen;
    private View root;

    @Before
    public void setUp() throws Exception {
        File jazz = new File(temp.getRoot(), "Music/Jazz");
        a = wav(jazz, "a.wav", 10, "Ann", "Blue", "Jazz");
        wav(jazz, "b.wav", 10, "Ann", "Blue", "Jazz");
        wav(jazz, "c.wav", 10, "Bob", "Red", "Jazz");
        installMedia(temp.getRoot());
        scan();
        manager = MusicDataManager.getInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("KEY_MUSIC_SET", new MusicSet(-1));
        screen = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        root = screen.getWindow().getDecorView();
        await("songs listed", () -> texts(root, R.id.music_item_title).size() == 3);
    }

    private CommonDialog deleteSelected(String title) {
        row(root, R.id.music_item_title, title).performClick();
        screen.findViewById(R.id.main_info_delete).performClick();
        return fragment(screen, CommonDialog.class);
    }

    private List<String> titles(int setId) {
        List<String> titles = new ArrayList<>();
        for (Music m : manager.getMusicList(new MusicSet(setId))) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void deletingWithTheFileOptionRemovesTheFileAndTheSong() throws Exception {
        CommonDialog dialog = deleteSelected("a");
        View extra = dialog.getView().findViewById(R.id.dialog_commen_extra_layout);
        assertEquals(View.VISIBLE, extra.getVisibility());
        extra.performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();

        await("the screen lists b and c", () -> texts(root, R.id.music_item_title).equals(List.of("b", "c")));
        assertFalse(a.exists());
        assertEquals(List.of("b", "c"), titles(-1));
        assertTrue(titles(-15).isEmpty());
        assertEquals(-1, manager.getMusicIdByPath(a.getAbsolutePath()));
    }

    @Test
    public void deletingWithoutTheFileMovesTheSongToTheBin() throws Exception {
        deleteSelected("a").getView().findViewById(R.id.dialog_button_ok).performClick();

        await("the screen lists b and c", () -> texts(root, R.id.music_item_title).equals(List.of("b", "c")));
        assertTrue(a.exists());
        assertEquals(List.of("b", "c"), titles(-1));
        assertEquals(List.of("a"), titles(-15));
    }

    @Test
    public void deletingAnAlbumMovesAllItsSongsToTheBin() throws Exception {
        // What an album's menu opens: mode 3 with a set that is not a playlist deletes its songs.
        CommonDialog.newInstanceWithData(3, new MusicSelection().setMusicSet(manager.findMusicSet(-5, "Blue")))
                .show(screen.getSupportFragmentManager(), null);
        fragment(screen, CommonDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();

        await("a and b in the bin", () -> titles(-15).size() == 2);
        assertEquals(List.of("c"), titles(-1));
    }
}
