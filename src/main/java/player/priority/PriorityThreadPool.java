/*
 * Executor that runs every task in posting order on one HandlerThread named PlayerThread, started
 * on first use. Plain Runnables are wrapped with priority -1, and that value never cancels a task
 * and is never cancelled. A prioritized task cancels the waiting prioritized tasks whose priority
 * is not above its own. For example, with 5 and 8 queued, submitting 6 cancels the 5; the 8 still
 * runs, then the 6. Runners remove themselves from the queue through onFinished when they end.
 */
package player.priority;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class PriorityThreadPool implements Executor, PriorityRunnable.FinishListener {
    /**
     * Separate locks, so starting the thread never holds up queue updates.
     */
    private final byte[] handlerLock = new byte[0];
    private final byte[] queueLock = new byte[0];
    /**
     * volatile so the double-checked creation in getHandler publishes a fully built Handler.
     */
    private volatile Handler handler;

    /**
     * Holds submitted runners until they finish; it is used only to find the ones to cancel.
     */
    private final List queue = new LinkedList();

    @Override
    public void onFinished(PriorityRunnable runnable) {
        synchronized (queueLock) {
            queue.remove(runnable);
        }
    }

    public Handler getHandler() {
        if (this.handler == null) {
            synchronized (this.handlerLock) {
                if (this.handler == null) {
                    HandlerThread thread = new HandlerThread("PlayerThread", -19) {
                        @Override
                        public void run() {
                            if (Logger.enabled) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": start");
                            }
                            super.run();
                            if (Logger.enabled) {
                                Log.d("PriorityThreadPool", "PlayerThread " + Thread.currentThread().getId() + ": end");
                            }
                        }
                    };
                    // getLooper blocks until the started thread has created its Looper, so the
                    // Handler below is bound to a running loop.
                    thread.start();

                    synchronized (this.handlerLock) {
                        Handler handler = new Handler(thread.getLooper());
                        this.handler = handler;
                    }
                }
            }
        }
        return this.handler;
    }

    @Override
    public void execute(Runnable runnable) {
        // A bare Runnable gets -1, the value that takes no part in cancelling.
        PriorityRunnable runner = runnable instanceof PriorityRunnable ? (PriorityRunnable) runnable : new PriorityRunnable(-1, runnable);
        runner.setListener(this);
        synchronized (queueLock) {
            // A prioritized task cancels every queued prioritized task whose priority is not higher
            if (runner.getPriority() != -1) {
                for (PriorityRunnable waitRunner : (List<PriorityRunnable>) queue) {
                    if (waitRunner.getPriority() != -1) {
                        if (waitRunner.getPriority() <= runner.getPriority()) {
                            waitRunner.cancel();
                        }
                    }
                }
            }
            queue.add(runner);
        }
        Handler handler = getHandler();
        // A cancelled runner still reaches run() in its turn, where it only notifies this pool.
        handler.post(runner);
    }
}
