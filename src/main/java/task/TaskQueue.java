package task;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks held back until their owner (a fragment) is ready; runPending() runs them in the order
 * they were queued. Used on the main thread.
 */
public class TaskQueue {
    private final List<Task> pending = new ArrayList<>();

    /**
     * Queues the task. With replace set, a waiting task of the same name is dropped first, so only
     * the newest one runs.
     */
    public void enqueue(Task task, boolean replace) {
        // Tasks without a name are never replaced, even with replace set.
        if (replace && task.getName() != null) {
            // Walks backwards so removing does not skip the next entry; every task with the name
            // goes.
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (task.getName().equals(pending.get(i).getName())) {
                    pending.remove(i);
                }
            }
        }
        pending.add(task);
    }

    /**
     * Runs and removes every waiting task.
     */
    public void runPending() {
        if (pending.isEmpty()) {
            return;
        }
        // Copies, then clears, so a task queued while these run waits for the next runPending
        // instead of changing the list being walked.
        List<Task> tasks = new ArrayList<>(pending);
        pending.clear();
        for (Task task : tasks) {
            task.run();
        }
    }

    public void clear() {
        pending.clear();
    }

    /**
     * A queued piece of work with an optional name.
     */
    public abstract static class Task implements Runnable {
        private final String name;

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
