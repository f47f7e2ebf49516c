/*
 * Runs tasks one at a time on a single worker thread, where a newly submitted task cancels work of
 * lower or equal priority. Plain runnables are wrapped as PriorityTask with priority 1. Before
 * queuing a task, execute drains the queue, drops and cancels queued tasks whose priority is at
 * most the new one, and requeues the rest in their order. It then cancels the running task under
 * the same rule. Cancellation is only a flag: run skips a cancelled task, and a task already
 * running sees it only by polling isCancelled.
 */
package app.executor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PriorityExecutor implements Executor {

    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

    private void interruptLowerPriority(PriorityTask task) {
        PriorityTask currentTask = PriorityTask.getCurrent();
        // Equal priority also cancels: a running priority-2 task is cancelled by a new priority-2
        // task, but not by a priority-1 one.
        if (currentTask == null || currentTask.priority == -1 || currentTask.priority > task.priority) {
            return;
        }
        currentTask.cancel();
    }

    private void replaceQueuedTasks(PriorityTask task) {
        List<Runnable> list = new ArrayList<>();
        executor.getQueue().drainTo(list);
        if (!list.isEmpty()) {
            Iterator<Runnable> it = list.iterator();
            while (it.hasNext()) {
                // The cast holds because execute is the only way into the private executor, and it
                // queues only PriorityTask.
                PriorityTask priorityTask = (PriorityTask) it.next();
                // Example: queued priorities 1, 3, -1 and a new task of 2 leave 3 and -1 requeued
                // in order, and the new task then goes last.
                if (priorityTask.priority != -1 && priorityTask.priority <= task.priority) {
                    priorityTask.cancel();
                    it.remove();
                }
            }
            for (Runnable r2 : list) {
                executor.execute(r2);
            }
        }
    }

    public void execute(Runnable command) {
        PriorityTask priorityTask = command instanceof PriorityTask ? (PriorityTask) command : new PriorityTask(1, command);
        // A priority of -1 neither cancels other tasks nor gets cancelled.
        if (priorityTask.priority != -1) {
            replaceQueuedTasks(priorityTask);
            interruptLowerPriority(priorityTask);
        }
        executor.execute(priorityTask);
    }

    public static class PriorityTask implements Runnable {
        /**
         * Static, so shared by every PriorityExecutor instance.
         */
        private static final AtomicReference currentTask = new AtomicReference();
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        final int priority;
        private Runnable task;

        static PriorityTask getCurrent() {
            return (PriorityTask) currentTask.get();
        }

        public void cancel() {
            cancelled.set(true);
            // Thread.interrupted clears the calling thread's interrupt status; it does not
            // interrupt the worker thread.
            Thread.interrupted();
        }

        protected void onTaskRun() {
        }

        public PriorityTask(int key) {
            this.priority = key;
        }

        public PriorityTask(int key, Runnable runnable) {
            this.priority = key;
            task = runnable;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isCancelled() {
            return cancelled.get();
        }

        public final void run() {
            if (!isCancelled()) {
                AtomicReference atomicReference = currentTask;
                atomicReference.set(this);
                try {
                    if (task != null) {
                        task.run();
                    }
                    onTaskRun();
                    atomicReference.set(null);
                } catch (Exception e) {
                    // An Exception from the task is printed and swallowed; any other Throwable
                    // clears currentTask and is rethrown.
                    e.printStackTrace();
                    atomicReference.set(null);
                } catch (Throwable th) {
                    currentTask.set(null);
                    throw th;
                }
            }
        }
    }

}
