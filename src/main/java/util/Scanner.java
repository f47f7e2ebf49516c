package util;

/**
 * Marks one run of a background scan. The starter keeps it and cancels it when a newer scan
 * starts or the screen goes away; the scan checks it between steps and stops once it is
 * cancelled. Safe to use across threads.
 */
public class Scanner {
    /**
     * volatile, so a cancel from one thread is seen by the scanning thread; it is never reset.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
