/*
 * Grants audio-read permission, scans three 20-second WAV files (a by Ann, b by Bob, c by Cid)
 * from a fresh library folder and takes a restored player before each test. Most tests queue the
 * library, build the player screen, press its views and wait on the player's state or on what the
 * screen shows. Dialogs and sheets are reached through their fragments, and lyric state is read by
 * reflection from the lyric view's renderer. The artwork tests pass a generated picture through
 * the gallery, crop and save screens, handing each started activity's intent and result across by
 * hand.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.Screens.await;
import static com.prisario.music.activity.Screens.restoredPlayer;
import static com.prisario.music.activity.Screens.resetPlayer;
import static data.LibraryFixture.installMedia;
import static data.LibraryFixture.scan;
import static data.LibraryFixture.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.crop.CropActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;

import app.dialog3.LyricAdjustDialog;
import app.dialog3.LyricSettingDialog;
import app.dialog3.MusicMoreDialog;
import app.dialog3.SkinDialog;
import app.dialog3.TempoDialog;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.dialog3.AlbumArtworkDialog;
import app.music.MusicPreferences;
import app.player4.AudioController;
import app.ui.fragment.FullLyricFragment;
import data.MusicDataManager;
import playmode.ModeStyleUtil;
import playmode.PlayMode;
import stubs.media.PacedAudioTrack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The full player screen: its play/pause, next and play-mode buttons drive the player, and its
 * title, artist and times follow the song playing; a song's artwork is set from a picture, and a
 * long press on the cover saves the artwork to the pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class MusicPlayActivityTest {
    /**
     * Supplies the root folder for the songs, lyric files and pictures.
     */
    @Rule
    public Screens.FreshLibrary temp = new Screens.FreshLibrary();

    private AudioController player;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File folder = new File(temp.getRoot(), "Music");
        // The second argument is the length, which the screen shows as 00:20 below; artist, album
        // and genre follow.
        wav(folder, "a.wav", 20, "Ann", "One", "Pop");
        wav(folder, "b.wav", 20, "Bob", "Two", "Pop");
        wav(folder, "c.wav", 20, "Cid", "Six", "Pop");
        installMedia(temp.getRoot());
        scan();
        // The field keeps this instance; after a test resets the player it must use
        // AudioController.getInstance() instead.
        player = restoredPlayer();
    }

    @Test
    public void theButtonsDriveThePlayerAndTheScreenFollowsTheSong() {
        // MusicSet(-1) gives the library's song list, here all three songs; index 0 starts a.
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        // Waiting for 300 ms of playback means the screen opens on a song already under way.
        await("playing a", () -> player.isPlaying() && player.getPosition() > 300);
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        TextView title = screen.findViewById(R.id.music_play_title);
        TextView time = screen.findViewById(R.id.music_play_curr_time);
        ImageView playPause = screen.findViewById(R.id.music_play_play_pause);
        assertEquals("a", title.getText().toString());
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.music_play_artist)).getText().toString());
        assertEquals("00:20", ((TextView) screen.findViewById(R.id.music_play_total_time)).getText().toString());
        // The play/pause button's selected state stands for playing.
        assertTrue("shown playing", playPause.isSelected());
        // The current time moves on with playback.
        await("time at 00:02", () -> "00:02".equals(time.getText().toString()));

        playPause.performClick();
        // Each press toggles both the player and the button's selected state.
        await("paused and shown paused", () -> !player.isPlaying() && !playPause.isSelected());
        playPause.performClick();
        await("playing again and shown playing", () -> player.isPlaying() && playPause.isSelected());

        screen.findViewById(R.id.music_play_next).performClick();
        // Idling lets the screen update before the title and artist are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", player.getCurrentMusic().getTitle());
        assertEquals("b", title.getText().toString());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.music_play_artist)).getText().toString());
        // 00:01 rather than 00:02 shows that b started from zero instead of going on from a's
        // position.
        await("b playing from its start", () -> player.isPlaying() && "00:01".equals(time.getText().toString()));

        // The play-mode button moves the player to the next mode and shows that mode's icon.
        ImageView mode = screen.findViewById(R.id.music_play_mode);
        PlayMode before = player.getPlayMode();
        mode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayMode after = player.getPlayMode();
        // The styles run in a cycle: from the last style, the next one is 0.
        assertEquals((before.getStyle() + 1) % PlayMode.STYLE_COUNT, after.getStyle());
        // Compares the resource the button's drawable was created from with the icon for the new
        // mode.
        assertEquals(ModeStyleUtil.getModeIcon(after), shadowOf(mode.getDrawable()).getCreatedFromResId());
    }

    /** The view of the sheet or dialog of that type the screen shows. */
    private static View sheet(MusicPlayActivity screen, Class<? extends DialogFragment> type) {
        // Finds the showing fragment of that type and returns its dialog window's root view, so
        // rows can be looked up by id.
        return Screens.fragment(screen, type).getDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theSpeedButtonSetsThePlayersSpeedAndShowsItAgain() throws Exception {
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        screen.findViewById(R.id.music_play_tempo).performClick();
        View tempo = sheet(screen, TempoDialog.class);
        // No song is queued here; the tempo sheet opens on the player from setUp at normal speed
        // and pitch.
        assertEquals("Speed: 1.00 x", text(tempo, R.id.popup_text_speed));
        assertEquals("Pitch: 0", text(tempo, R.id.popup_text_pitch));

        // The fourth speed choice is 2x; pitch stays at 1.0 on the player, which the sheet shows
        // as 0.
        tempo.findViewById(R.id.popup_text_speed_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2.0f, player.getSpeed(), 0.001f);
        assertEquals(1.0f, player.getPitch(), 0.001f);
        assertEquals("Speed: 2.00 x", text(tempo, R.id.popup_text_speed));

        // A new player, as after a restart, plays at the chosen speed, and the dialog shows it.
        resetPlayer();
        // The chosen speed survives the player being rebuilt.
        assertEquals(2.0f, restoredPlayer().getSpeed(), 0.001f);
        // Dismissed and reopened, so the sheet reads the new player instead of showing its old
        // text.
        Screens.fragment(screen, TempoDialog.class).dismiss();
        screen.findViewById(R.id.music_play_tempo).performClick();
        tempo = sheet(screen, TempoDialog.class);
        assertEquals("Speed: 2.00 x", text(tempo, R.id.popup_text_speed));
        tempo.findViewById(R.id.popup_refresh_speed).performClick();
        // The new player, not the field, is the one this reset acts on.
        assertEquals(1.0f, AudioController.getInstance().getSpeed(), 0.001f);
    }

    @Test
    public void theMoreMenuHidesThePlayingSong() {
        // Index 1 makes b the playing song, the one the more sheet names and hides.
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 1);
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        screen.findViewById(R.id.music_play_more).performClick();
        View more = sheet(screen, MusicMoreDialog.class);
        assertEquals("b", text(more, R.id.bottom_main_text));
        Screens.row(more, R.id.menu_item_text, screen.getString(R.string.hide_music)).performClick();
        // Hiding takes b out of both the queue of three and the library list.
        await("b hidden and out of the queue", () -> player.getQueueSize() == 2
                && MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).size() == 2);
    }

    @Test
    public void theSkinButtonPreviewsASkinAndKeepsItOnOk() {
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        Object before = skin.ThemeManager.getInstance().getCurrentTheme();
        screen.findViewById(R.id.music_play_skin).performClick();
        View skins = sheet(screen, SkinDialog.class);
        RecyclerView list = skins.findViewById(R.id.recycler_view);
        await("skins listed", () -> list.getChildCount() > 1);
        // Taps the first skin unless it is the checked one, and then the second, so the tap picks
        // a skin other than the current one.
        list.getChildAt(list.getChildAt(0).findViewById(R.id.theme_check).isShown() ? 1 : 0).performClick();
        // The skin changes on the tap itself, before OK is pressed.
        await("skin previewed", () -> !before.equals(skin.ThemeManager.getInstance().getCurrentTheme()));
        Object chosen = skin.ThemeManager.getInstance().getCurrentTheme();
        skins.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK keeps the previewed skin rather than going back to the one from before.
        assertEquals(chosen, skin.ThemeManager.getInstance().getCurrentTheme());
    }

    @Test
    public void theEffectButtonOpensTheEffectGroups() {
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        screen.findViewById(R.id.music_play_effect_group).performClick();
        assertEquals(ActivityEffectGroup.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLyricPageOpensFullLyricsAndTheSettingsShiftATimedLyric() throws Exception {
        // A lyric file named after a.wav and placed beside it, with lines timed at 0.2 s and 2.5
        // s.
        Files.write(new File(temp.getRoot(), "Music/a.lrc").toPath(),
                "[00:00.20]First line\n[00:02.50]Second line\n".getBytes(StandardCharsets.UTF_8));
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        await("playing a", () -> player.isPlaying());
        // Pausing at 2000 ms fixes the lyric position, which falls on the first line.
        player.pause();
        player.seekTo(2000, false);
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        LyricView lyric = screen.findViewById(R.id.music_play_lrc);
        await("lyric loaded", lyric::hasLyric);
        int first = playingLine(lyric);
        assertEquals("First line", lyric.getLyric().getLyricLine(first).getLyricText());
        View cover = screen.findViewById(R.id.music_play_pager_item_image);
        cover.performClick();
        // The settings of a timed lyric offer its colour and offset, not auto-scroll.
        screen.findViewById(R.id.music_play_lrc_setting).performClick();
        View settings = sheet(screen, LyricSettingDialog.class);
        assertEquals(View.GONE, settings.findViewById(R.id.lyric_auto_scroll_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lyric_color_layout).getVisibility());
        settings.findViewById(R.id.lyric_adjust_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View forward = sheet(screen, LyricAdjustDialog.class).findViewById(R.id.lrc_time_forward);
        // Each down and up on the forward button moves the lyric by 100 ms, as the 600 ms offset
        // after six presses shows.
        for (int i = 0; i < 6; i++) {
            forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // 2.0 s played, shown 0.6 s later: the second line.
        assertEquals(600, player.getCurrentMusic().getLyricOffset());
        await("lyric on its second line", () -> playingLine(lyric) == first + 1);
        Screens.fragment(screen, LyricAdjustDialog.class).dismiss();

        // A tap on the lyrics opens them full screen; back returns to the player.
        lyric.performClick();
        FullLyricFragment full = Screens.fragment(screen, FullLyricFragment.class);
        LyricView fullLyric = full.getView().findViewById(R.id.full_lyric_view);
        await("full lyric loaded", fullLyric::hasLyric);
        full.getView().findViewById(R.id.full_lyric_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back leaves the full-lyric fragment removed or being removed, with the player screen
        // still open.
        assertTrue(full.isRemoving() || !full.isAdded());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void anUntimedLyricsSettingsTurnOnAutoScroll() throws Exception {
        StringBuilder text = new StringBuilder();
        // Eighty lines with no time tags make an untimed lyric.
        for (int i = 1; i <= 80; i++) {
            text.append("Line ").append(i).append('\n');
        }
        Files.write(new File(temp.getRoot(), "Music/a.lrc").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        MusicPlayActivity screen = playing();
        LyricView lyric = screen.findViewById(R.id.music_play_lrc);
        await("lyric loaded", lyric::hasLyric);
        screen.findViewById(R.id.music_play_pager_item_image).performClick();
        screen.findViewById(R.id.music_play_lrc_setting).performClick();
        View settings = sheet(screen, LyricSettingDialog.class);
        // An untimed lyric hides the offset adjustment, which only a timed one offers.
        assertEquals(View.GONE, settings.findViewById(R.id.lyric_adjust_settings).getVisibility());
        View autoScroll = settings.findViewById(R.id.lyric_auto_scroll_select);
        assertTrue(autoScroll.isShown());
        // scrollOffset is read by reflection from the view's renderer; falling more than 5 below
        // its start means the lines moved up on their own.
        float top = (float) Screens.field(lyric, "renderer", "scrollOffset");
        autoScroll.performClick();
        await("lines drifting up", () -> (float) Screens.field(lyric, "renderer", "scrollOffset") < top - 5);
        // Auto-scroll is kept in the preferences, so it is turned off again for later tests.
        MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", false);
    }

    /** The line the lyric view highlights. */
    private static int playingLine(LyricView view) {
        // Maps the renderer's play time, read by reflection, to the index of the lyric line it
        // falls in.
        return view.getLyric().findLineIndex((long) Screens.field(view, "renderer", "playTime"));
    }

    /** A 60 x 40 PNG picture, red on the left half and blue on the right. */
    private File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff0000);
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, 0xff0000ff);
            }
        }
        File file = new File(temp.getRoot(), "Pictures/cover.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Queues the library from a and waits for playback before building the screen, so the screen
     * opens on a playing song.
     */
    private MusicPlayActivity playing() {
        player.setMusicList(new ArrayList<>(MusicDataManager.getInstance().getMusicList(new MusicSet(-1))), 0);
        await("playing a", () -> player.isPlaying());
        return Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndSetAsTheSongsArtwork() throws Exception {
        MusicPlayActivity screen = playing();
        Music song = player.getCurrentMusic();
        // The gallery's answer: the picture's media store item.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture().getAbsolutePath());
        Uri picked = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Shown directly on the screen's fragment manager for the playing song.
        AlbumArtworkDialog.newInstance(ArtworkRequest.fromMusic(song)).show(screen.getSupportFragmentManager(), null);
        Screens.fragment(screen, AlbumArtworkDialog.class).getView().findViewById(R.id.album_from_gallery).performClick();
        ShadowActivity host = shadowOf(screen);
        // The first started activity is the gallery request; feeding it back with RESULT_OK and
        // the picture's Uri answers it.
        host.receiveResult(host.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropRequest = host.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropRequest.getComponent().getClassName());
        // The crop screen runs from the very intent the player sent and finishes by itself; its
        // result code and intent are then passed back to the player.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest).setup().get();
        await("cropped", crop::isFinishing);
        host.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        await("artwork set", () -> MusicDataManager.getInstance().getMusic(song.getId()).getArtwork() != null);
        Bitmap artwork = BitmapFactory.decodeFile(MusicDataManager.getInstance().getMusic(song.getId()).getArtwork());
        // A 60 x 40 picture comes back 40 x 40, a square whose side is the shorter edge.
        assertEquals(40, artwork.getWidth());
        assertEquals(40, artwork.getHeight());
    }

    @Test
    public void aLongPressOnTheCoverSavesTheArtworkToThePictures() throws Exception {
        Music song = MusicDataManager.getInstance().getMusicList(new MusicSet(-1)).get(0);
        File picture = picture();
        // The artwork is set before the screen opens, so the cover shows it from the start.
        MusicDataManager.getInstance().updateMusicArtwork(song, picture.getAbsolutePath());
        MusicPlayActivity screen = playing();
        ImageView cover = screen.findViewById(R.id.music_play_pager_item_image);
        await("cover shown", () -> cover.getDrawable() != null && app.glide.ImageUtils.hasImage(cover));

        View wave = screen.findViewById(R.id.mask_wave_view);
        long down = SystemClock.uptimeMillis();
        // A down, one second of main-looper time, then an up at the same point make a long press
        // on the wave view.
        wave.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wave.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The long press starts the album save screen, built here from that intent.
        ActivityAlbumSave save = Robolectric.buildActivity(ActivityAlbumSave.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        View progress = save.findViewById(R.id.album_save_progress);
        // The save screen hides its progress view once the picture has loaded.
        await("picture loaded", () -> progress.getVisibility() != View.VISIBLE);
        save.findViewById(R.id.album_save_button).performClick();

        File saved = new File(temp.getRoot(), "Pictures/AlbumArt");
        // Waits for exactly one file in Pictures/AlbumArt and for a toast.
        await("saved", () -> saved.list() != null && saved.list().length == 1 && ShadowToast.getLatestToast() != null);
        // The toast names the folder and a file whose name starts with album_, and the saved file
        // has the source picture's byte length.
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()
                .startsWith(save.getString(R.string.saved_to) + " Pictures/AlbumArt/album_"));
        assertEquals(picture.length(), saved.listFiles()[0].length());
    }
}
