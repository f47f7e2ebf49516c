package manager;

import executor.BackgroundExecutor;
import operation.OperationTask;

/**
 * Runs file operation tasks off the main thread on the shared background executor.
 */
public class OperationManager {

    /**
     * This is created with the class, so getInstance needs no locking.
     */
    private static final OperationManager INSTANCE = new OperationManager();

    public static OperationManager getInstance() {
        return INSTANCE;
    }

    private OperationManager() {
    }

    /**
     * This returns at once; the task reports through its own callbacks on the main thread.
     */
    public void execute(OperationTask task) {
        BackgroundExecutor.getExecutor().execute(task);
    }
}
