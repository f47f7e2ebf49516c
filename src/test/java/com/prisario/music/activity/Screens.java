package com.prisario.music.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.player4.AudioController;
import data.BackgroundTask;
import data.LibraryFixture;

import org.junit.rules.TemporaryFolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: waiting for the database thread and the main looper, a fresh or
 * restored player and library, finding list rows on a screen by the text of one of their views,
 * and reading a player's inner state.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Lets the database thread, the app executors and the main looper run until the condition
     * holds; the clock moves in 10 ms steps, so players paced by it play on meanwhile.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for: " + what);
                }
                CountDownLatch done = new CountDownLatch(1);
                BackgroundTask.execute(done::countDown);
                done.await(5, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The player, once it has restored its saved queue, as it does on every start. */
    public static AudioController restoredPlayer() throws Exception {
        AudioController player = AudioController.getInstance();
        await("queue restored", () -> (boolean) field(player, "prepared"));
        return player;
    }

    /** Moves the clock past the double-tap guard and runs what is due on the main looper. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown texts of the views with that id, top to bottom. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The list row (the RecyclerView's child) holding a view with that id and text. */
    public static View row(View root, int id, String text) {
        for (View v : views(root, id)) {
            if (text.contentEquals(((TextView) v).getText())) {
                View item = v;
                while (!(item.getParent() instanceof RecyclerView)) {
                    item = (View) item.getParent();
                }
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The dialog's last clickable text with that label: a title may carry the same word. */
    public static View button(Dialog dialog, String label) {
        View found = find(dialog.getWindow().getDecorView(), label, null);
        if (found == null) {
            throw new AssertionError("no button " + label);
        }
        return found;
    }

    private static View find(View v, String label, View last) {
        if (v instanceof TextView && v.hasOnClickListeners() && label.contentEquals(((TextView) v).getText())) {
            last = v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                last = find(g.getChildAt(i), label, last);
            }
        }
        return last;
    }

    /** A new player, since the screens tell the player singleton about changed songs. */
    public static void resetPlayer() throws Exception {
        Field field = AudioController.class.getDeclaredField("instance");
        field.setAccessible(true);
        AudioController previous = (AudioController) field.get(null);
        if (previous != null) {
            previous.release();
        }
        field.set(null, null);
    }

    /**
     * A test's folder for its files, with a new empty library and a new player before the test
     * and a new player after it, released before the folder goes.
     */
    public static class FreshLibrary extends TemporaryFolder {
        @Override
        protected void before() throws Throwable {
            super.before();
            LibraryFixture.resetLibrary();
            resetPlayer();
        }

        @Override
        protected void after() {
            try {
                resetPlayer();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            super.after();
        }
    }

    /**
     * Presses bar at its middle, as a finger starting a drag does, and says whether scroller may
     * still take the gesture over: a request that it not intercept stays in its group flags
     * (FLAG_DISALLOW_INTERCEPT) until the next press. The finger then lifts.
     */
    public static boolean scrollerMayTakeTheDrag(View bar, ViewGroup scroller) {
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        boolean mayTake;
        try {
            Field flags = ViewGroup.class.getDeclaredField("mGroupFlags");
            flags.setAccessible(true);
            mayTake = (flags.getInt(scroller) & 0x80000) == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return mayTake;
    }

    /** The value at the end of a chain of fields, each found on the class of the value before. */
    public static Object field(Object from, String... names) {
        try {
            for (String name : names) {
                Field field = from.getClass().getDeclaredField(name);
                field.setAccessible(true);
                from = field.get(from);
            }
            return from;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }
}
