package manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.prisario.music.entity.Music;

import java.util.concurrent.atomic.AtomicBoolean;

import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.player4.AudioController;
import app.player4.ScreenOnManager;
import desklyric.DeskLyricManager;
import executor.BackgroundExecutor;
import lyric.StatusBarLyricManager;
import scanner.MusicScanner;
import service.VolumeKeyController;
import util.AppHolder;
import util.KeyboardUtils;

/**
 * The music side's process setup, and the hooks every music screen passes its intents and
 * touches through. init runs once per process, however often it is called: it starts the lock
 * screen's screen-on receiver when the lock screen is on, shows the status-bar and desktop lyrics
 * that are on, and marks the resume prompt for the first music screen when a last played song was
 * saved and the user did not turn the prompt off.
 * handleIntent plays an audio file another app opens or shares with a music screen. dispatchTouch
 * closes the soft keyboard when a touch lands outside the text field that has the focus.
 */
public final class MusicInitializer {

    /** Set on an intent once its file is played, so a recreated screen does not play it again. */
    private static final String EXTRA_HANDLED = "music_initializer_handled";

    private static final AtomicBoolean initialized = new AtomicBoolean();

    private MusicInitializer() {
    }

    public static void init(Context context) {
        // Only the first caller gets past compareAndSet, even when two threads call at once; every
        // later call returns here.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        ScreenOnManager.getInstance().start();
        MusicPreferences preferences = MusicPreferences.getInstance();
        // The lyric windows that were on come back: the status-bar one shows when it is made.
        StatusBarLyricManager.getInstance();
        if (preferences.isShowDesktopLyrics()) {
            DeskLyricManager.getInstance().setShown(true);
        }
        // ResumePlayDialog stores false under this key when the user ticks "don't ask again".
        if (preferences.getBoolean("resume_play_dialog", true) && preferences.getMusicProgress()[0] != -1) {
            // A first progress value of -1 means no last played song was saved. The pending flag
            // makes the first music screen offer to resume it.
            VolumeKeyController.getInstance().setDialogPending(true);
        }
    }

    /**
     * A view or share intent with an audio file: the file is read into the library off the main
     * thread and played with all tracks as the queue. Intents reopened from the recents list and
     * intents already handled are left alone.
     */
    public static void handleIntent(Intent intent) {
        // A screen reopened from the recents list gets its old intent again, and the extra marks
        // an intent already played; both are skipped.
        if (intent == null || intent.getBooleanExtra(EXTRA_HANDLED, false)
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        final Uri uri;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // A shared file comes as EXTRA_STREAM, not as the intent's data.
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else {
            return;
        }
        String type = intent.getType();
        // A missing type is let through; only a type that is given and not audio is refused.
        if (uri == null || (type != null && !type.startsWith("audio/"))) {
            return;
        }
        // This is marked before the background work starts, so a screen recreated in the meantime
        // does not queue the file twice.
        intent.putExtra(EXTRA_HANDLED, true);
        final Context context = AppHolder.getInstance().getContext();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Reading the URI into the library stays off the main thread. A null result plays
                // nothing.
                Music music = MusicScanner.getInstance().scanUri(context, uri);
                if (music != null) {
                    AudioController.getInstance().setMusicWithList(MusicSetUtil.createTracksSet(context), null, music, 5);
                }
            }
        });
    }

    /**
     * Called with every touch the screen gets, before its views: a press outside the focused text
     * field closes the keyboard.
     */
    public static void dispatchTouch(Activity activity, MotionEvent event) {
        // Only a press counts, so a drag that starts in the field and moves out does not close the
        // keyboard.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (!(focus instanceof EditText)) {
            return;
        }
        Rect bounds = new Rect();
        focus.getGlobalVisibleRect(bounds);
        // Raw coordinates are screen-wide, matching the global visible rect; the view-local getX
        // and getY would not.
        if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            KeyboardUtils.hideKeyboard(focus, activity);
        }
    }
}
