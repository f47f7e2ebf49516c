package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadBusTest {
    private final List<Thread> threads = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        threads.add(Thread.currentThread());
        events.add(event);
    }

    @Test
    public void anEventPostedOffTheMainThreadReachesItsSubscriberOnTheMainThread() throws Exception {
        MainThreadBus bus = MainThreadBus.getInstance();
        bus.register(this);
        try {
            Thread poster = new Thread(() -> bus.post("from worker"));
            poster.start();
            poster.join();
            assertTrue(events.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("from worker"), events);
            assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        } finally {
            bus.unregister(this);
        }
    }
}
