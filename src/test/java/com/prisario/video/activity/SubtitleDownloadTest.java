/*
 * Drives a subtitle download end to end under Robolectric, reusing VideoMainActivityTest's setUp
 * and its static helpers video, row, texts and await. It writes one video and five SRT files and
 * installs MediaStoreStub and SubtitleServiceStub over them. It grants storage access so the home
 * scans, then opens the folder and starts the player from the video row. While the player exists,
 * it goes through that row's menu to Subtitles and then Download, tries an empty keyword,
 * searches, picks the first result and confirms. It then waits until the player's SubtitleView
 * holds the cue text and compares the saved file with the written bytes.
 */
package com.prisario.video.activity;

import static com.prisario.music.activity.Screens.fragment;
import static com.prisario.video.activity.VideoMainActivityTest.await;
import static com.prisario.video.activity.VideoMainActivityTest.row;
import static com.prisario.video.activity.VideoMainActivityTest.texts;
import static com.prisario.video.activity.VideoMainActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import app.dialog.SubtitleDownloadDialog;
import app.dialog.SubtitleSearchResultDialog;
import app.dialog.SubtitleSettingDialog;
import common.StorageDirs;
import permission.PermissionUtils;
import stubs.media.MediaStoreStub;
import stubs.media.PlaybackParamsMediaPlayer;
import stubs.subtitles.SubtitleServiceStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Subtitle download from a video's Subtitles menu, against the subtitle service stand-in: a
 * keyword search lists the matching subtitles in the chosen language, the chosen one is saved
 * under the storage root's Subtitles folder and shows on the playing video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackParamsMediaPlayer.class)
public class SubtitleDownloadTest {
    /**
     * The temporary root holds both the media tree and the subtitles folder, and JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * VideoMainActivityTest.setUp touches no TemporaryFolder, so calling it on a plain new
     * instance, whose rule never runs, is enough.
     */
    @Before
    public void setUp() throws Exception {
        // A fresh video library on mounted storage, as the video home test starts from.
        new VideoMainActivityTest().setUp();
    }

    /**
     * The player is built before the download starts, so the cue can only reach the screen through
     * the already running player's SubtitleView.
     */
    @Test
    public void aKeywordSearchListsMatchingSubtitlesAndTheChosenOneShowsOnThePlayingVideo() throws Exception {
        // The media root installed below is temp/media, so the folder the home lists is named
        // Movies.
        File movies = new File(temp.getRoot(), "media/Movies");
        // The video is 200 KB, which is above the size floor the scan applies in the home test.
        video(movies, "Night Ferry.mp4", 200);
        File subtitles = temp.newFolder("subtitles");
        // This is a single CRLF-separated SRT cue covering the first ten minutes, so it is due
        // from the very start of playback.
        String cue = "1\r\n00:00:00,000 --> 00:10:00,000\r\nThe ferry leaves at midnight.\r\n";
        // The test expects only two of these five to match: the English files whose names hold
        // both keywords. The French file, the other title and the file with no language tag are
        // left out.
        for (String name : Arrays.asList("Night.Ferry.2019.en.srt", "night_ferry.extended.en.srt",
                "Night.Ferry.2019.fr.srt", "Harbour.Lights.en.srt", "Night.Ferry.srt")) {
            // Every file gets the same cue bytes, so the saved copy can later be compared byte for
            // byte with cue.
            Files.write(new File(subtitles, name).toPath(), cue.getBytes(StandardCharsets.UTF_8));
        }
        // This is installed before the home activity is built, so the scan that follows the grant
        // finds Night Ferry.mp4.
        MediaStoreStub.install(new File(temp.getRoot(), "media"));
        // Subtitle searches are answered from the files in the subtitles folder written above.
        SubtitleServiceStub.install(subtitles);

        // Videos -> the folder -> the video plays.
        VideoMainActivity home = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        // grantPermissions only changes what permission checks return. The callback is then called
        // by hand with every result granted, so the scan starts as it would after a real grant.
        String[] permissions = PermissionUtils.getPermissions(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(12300, permissions, granted);
        View homeRoot = home.getWindow().getDecorView();
        // await keeps draining the background tasks and the main looper until the scan's results
        // are on screen.
        await("folders listed", () -> row(homeRoot, R.id.video_folder_item_name, "Movies") != null);
        row(homeRoot, R.id.video_folder_item_name, "Movies").performClick();
        // Robolectric only records the intent the click started, so the folder activity is built
        // from that intent.
        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The row is kept because its menu button is clicked later, while the player is running.
        View folderRoot = folder.getWindow().getDecorView();
        await("video listed", () -> row(folderRoot, R.id.tv_video_name, "Night Ferry") != null);
        View videoRow = row(folderRoot, R.id.tv_video_name, "Night Ferry");
        videoRow.performClick();
        // The intent the row click started becomes the player, and the player's SubtitleView is
        // where the downloaded cue must appear.
        Intent playIntent = shadowOf(folder).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, playIntent).setup().get();
        SubtitleView subtitleView = player.findViewById(R.id.player_subtitle_view);

        // While it plays: the video's menu in the folder list -> Subtitles -> Download.
        videoRow.findViewById(R.id.image_more).performClick();
        // This is the popup that the menu button click just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) find(menu.getContentView(), "Subtitles").getParent()).performClick();
        // fragment finds the dialog that is shown in the folder activity's fragment manager.
        fragment(folder, SubtitleSettingDialog.class).getView().findViewById(R.id.subtitle_download).performClick();
        SubtitleDownloadDialog search = fragment(folder, SubtitleDownloadDialog.class);
        EditText keyword = search.getView().findViewById(R.id.subtitle_edit);

        // An empty keyword is refused and the dialog stays.
        keyword.setText("  ");
        // The keyword is whitespace only, so the confirm click must give the input-error toast and
        // leave the search dialog added.
        search.getView().findViewById(R.id.subtitle_confirm).performClick();
        assertEquals(folder.getString(R.string.video_equize_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isAdded());

        // A real keyword is searched, and the result dialog is added asynchronously, so the test
        // waits for it among the fragments.
        keyword.setText("night ferry");
        search.getView().findViewById(R.id.subtitle_confirm).performClick();
        await("results listed", () -> folder.getSupportFragmentManager().getFragments().stream()
                .anyMatch(SubtitleSearchResultDialog.class::isInstance));
        View results = fragment(folder, SubtitleSearchResultDialog.class).getView();
        List<String> names = texts(results, R.id.search_result_item_name);
        // Only two of the five files are expected in the result list.
        assertEquals(2, names.size());
        // startsWith is used because each row text is the file name, then the language, then
        // further text.
        assertTrue(names.get(0), names.get(0).startsWith("Night.Ferry.2019.en.srt English"));
        assertTrue(names.get(1), names.get(1).startsWith("night_ferry.extended.en.srt English"));

        // row maps the first name to its list row; clicking that row picks it before confirming.
        row(results, R.id.search_result_item_name, names.get(0)).performClick();
        results.findViewById(R.id.subtitle_confirm).performClick();
        // The chosen file is expected under StorageDirs.ROOT in Subtitles, keeping its original
        // name.
        File saved = new File(StorageDirs.ROOT, "Subtitles/Night.Ferry.2019.en.srt");
        // Waiting on the shown text also covers the download and the save, which complete before
        // the cue can display.
        await("subtitle shown", () -> "The ferry leaves at midnight.".equals(shownText(subtitleView)));
        // The saved bytes must equal the cue exactly, so the download stores the file unchanged.
        assertEquals(cue, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * This is a depth-first search that returns the first TextView whose text equals the given
     * string, or null if there is none. contentEquals compares any CharSequence, including styled
     * text.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // The instanceof check in the loop condition stops the recursion at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * This reads SubtitleView's private text field by reflection. String.valueOf turns a null
     * field into "null", so the await keeps polling instead of throwing.
     */
    private static String shownText(SubtitleView view) {
        try {
            Field text = SubtitleView.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(view));
        } catch (ReflectiveOperationException e) {
            // If the field is missing or cannot be read, the test fails with an assertion error
            // rather than a checked exception.
            throw new AssertionError(e);
        }
    }
}
