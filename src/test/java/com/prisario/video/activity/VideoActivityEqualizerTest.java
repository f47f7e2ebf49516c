/*
 * Checks which options a long-press on a preset offers in the video equalizer screen, and that
 * deleting a saved preset removes it from the stored effects. A preset is saved straight through
 * EffectDao, the screen is opened, and longPress finds the preset's row in the popup and returns
 * the list of the dialog it opens. A second test checks that dragging the volume bar keeps the
 * scroll view from taking the gesture.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.activity.Screens;

import app.db.EffectDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The video equalizer's preset list: a preset the user saved can be deleted, a built-in one not. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityEqualizerTest {

    @Before
    public void setUp() throws Exception {
        // A new database, so only the built-in presets are stored when each test starts.
        VideoPlayActivityTest.freshLibrary();
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Every stored effect's name, read from the database rather than the screen.
        for (Object effect : EffectDao.getAllEffects()) {
            names.add(((Effect) effect).getName());
        }
        return names;
    }

    /** Long-presses the named preset in the screen's preset list; the options it offers. */
    private static ListView longPress(VideoActivityEqualizer screen, String name) {
        // The tap opens the preset popup, whose content is a ListView.
        screen.findViewById(R.id.equalizer_type_layout).performClick();
        ListView presets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int position = -1;
        // The last row whose item equals the name is used; the position stays -1 when no row
        // matches.
        for (int i = 0; i < presets.getAdapter().getCount(); i++) {
            if (name.equals(presets.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // The listener is called directly, with no row view, as a long-press on that row would.
        presets.getOnItemLongClickListener().onItemLongClick(presets, null, position, 0);
        // Runs the posted work that shows the options dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return find(ShadowDialog.getLatestDialog());
    }

    /**
     * Breadth-first search of the dialog's view tree: children are appended to the list being
     * walked, and the first ListView met is returned.
     */
    private static ListView find(Dialog dialog) {
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ListView) {
                return (ListView) view;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no list in the dialog");
    }

    @Test
    public void aSavedPresetCanBeDeletedAndABuiltInOneOnlyRenamed() {
        // The "Flat" levels saved under a new name, as the screen's save dialog does: it follows
        // the 22 built-in presets.
        Effect mine = EffectDao.getEffect(5).copy();
        mine.setName("Mine");
        // insertEffect must report success before the saved index is checked.
        assertTrue(EffectDao.insertEffect(mine));
        // The index comes from the insert.
        assertEquals(24, mine.getPresetIndex());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivityEqualizer.class);
        VideoActivityEqualizer screen = Robolectric.buildActivity(VideoActivityEqualizer.class, intent).setup().get();

        // A built-in preset offers a single option.
        assertEquals(1, longPress(screen, "R&B").getAdapter().getCount());
        // Closes that dialog, so the next long-press opens a fresh one.
        ShadowDialog.getLatestDialog().dismiss();

        ListView options = longPress(screen, "Mine");
        assertEquals(2, options.getAdapter().getCount());
        // The second option is the delete entry, identified by its text.
        assertEquals(screen.getString(R.string.video_equalizer_edit_delete), options.getAdapter().getItem(1));
        // Deletes Mine through the dialog's own list click.
        options.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Checked in the database, so the deletion is stored and not only hidden from the popup.
        assertFalse(names().contains("Mine"));
        assertEquals(23, names().size());
    }

    @Test
    public void theVolumeBarKeepsTheScreenStillWhileDragged() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivityEqualizer.class);
        VideoActivityEqualizer screen = Robolectric.buildActivity(VideoActivityEqualizer.class, intent).setup().get();
        // False means the volume bar asked the scroll view not to intercept, so dragging the bar
        // does not scroll the screen.
        assertFalse(Screens.scrollerMayTakeTheDrag(screen.findViewById(R.id.equalizer_volume_progress),
                screen.findViewById(R.id.equalizer_scroll_view)));
    }
}
