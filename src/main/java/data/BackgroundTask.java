package data;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread for database work: tasks run one after another in the order they were
 * given, so writes never overlap and reads see the writes queued before them.
 */
public final class BackgroundTask {
    private static final ExecutorService EXECUTOR;

    static {
        // One core thread, one maximum thread and an unbounded queue, so tasks are never rejected
        // and never run in parallel.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The priority is set inside the new thread, because setThreadPriority
                        // applies to the thread that calls it.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        runnable.run();
                    }
                }, "db-task");
                // A daemon thread does not keep the process alive at exit.
                thread.setDaemon(true);
                return thread;
            }
        });
        // The thread ends after 30 s without work and is made again for the next task.
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    private BackgroundTask() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
