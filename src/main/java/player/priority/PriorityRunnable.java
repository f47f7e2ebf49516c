/*
 * Wraps a task for PriorityThreadPool with an integer priority and a cancel flag. A cancelled
 * runnable still goes through run() but skips the task and onRun, and it notifies its finish
 * listener either way, so the pool can drop it from its queue. The pool gives plain tasks priority
 * -1.
 */
package player.priority;

import android.util.Log;

import util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class PriorityRunnable implements Runnable {

    private final int priority;
    private final Runnable task;
    private FinishListener listener;
    /**
     * Atomic because cancel is called on the submitting thread, while run reads the flag on the
     * player thread.
     */
    private final AtomicBoolean cancelled;

    interface FinishListener {
        void onFinished(PriorityRunnable runnable);
    }

    public PriorityRunnable(int priority) {
        this(priority, null);
    }

    public PriorityRunnable(int priority, Runnable task) {
        this.priority = priority;
        this.task = task;
        this.cancelled = new AtomicBoolean(false);
    }

    public void cancel() {
        cancelled.set(true);
    }

    // Runs after the wrapped task unless the runnable was cancelled
    public void onRun() {

    }

    public int getPriority() {
        return priority;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (!isCancelled()) {
            if (task != null) {
                task.run();
            }
            onRun();
        }
        // Called whether or not the runnable was cancelled, so the pool's queue does not keep a
        // runnable that was skipped.
        if (listener != null) {
            listener.onFinished(this);
        }
        if (Logger.enabled) {
            Log.d("PriorityRunnable", "PlayerThread " + Thread.currentThread().getId() + ": priority " + priority + " end");
        }
    }
}
