package executor;

import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pool for work that must stay off the main thread. Results go back to the main
 * thread through util.MainHandler.
 */
public final class BackgroundExecutor {
    /**
     * Two to four threads: 8 cores give 4, and 1 core still gives 2.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));

    private static final ExecutorService EXECUTOR;

    static {
        // Core size equals max with an unbounded queue, so the pool never grows past POOL_SIZE;
        // extra tasks wait.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new BackgroundThreadFactory());
        // Idle threads end after 30 s, so the pool costs nothing while the app does no work.
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    private BackgroundExecutor() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static final class BackgroundThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set inside the new thread, since setThreadPriority acts on the calling
                    // thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            }, "background-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
