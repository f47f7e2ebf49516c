/*
 * Checks that BackgroundTasks.postDelayed keeps one pending task per key on the main looper. A
 * second post under the same key replaces the first, and cancel drops a key's task before it runs.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

    @Test
    public void onlyTheLastTaskOfAQuickSeriesUnderAKeyRuns() {
        List<String> ran = new ArrayList<>();
        BackgroundTasks.postDelayed("save", () -> ran.add("first"), 1000);
        // This second post under "save" replaces the first one, so "first" never runs.
        BackgroundTasks.postDelayed("save", () -> ran.add("second"), 1000);
        BackgroundTasks.postDelayed("other", () -> ran.add("other"), 1000);
        BackgroundTasks.postDelayed("dropped", () -> ran.add("dropped"), 1000);
        BackgroundTasks.cancel("dropped");
        // Nothing runs at 999 ms, one millisecond short of the 1000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of(), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // At 1000 ms the two remaining tasks run in the order they were posted.
        assertEquals(List.of("second", "other"), ran);
    }
}
