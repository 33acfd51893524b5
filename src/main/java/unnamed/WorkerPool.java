/*
 * Runs ConnectionLock requests on a fixed number of WorkerThreads that are started on first use
 * and are all given the same pendingTasks list. The constructor hands the pool to TaskTimer as a
 * Runnable, and run checks each worker's current task against its resource's timeout, marking an
 * overdue task as timed out and putting a fresh thread in that slot.
 */
package unnamed;

/**
 * 维护一个 WorkerThread 池来执行请求，并替换执行超时的线程。
 */
public final class WorkerPool extends ViewBuilder implements Runnable {

    private final int poolSize;
    private WorkerThread[] workers;
    private ObjectList pendingTasks;

    public WorkerPool(int poolSize) {
        pendingTasks = new ObjectList(3);
        // A size of zero or less becomes 1, so there is always at least one slot.
        if (poolSize <= 0) {
            poolSize = 1;
        }
        this.poolSize = poolSize;
        workers = new WorkerThread[poolSize];
        TaskTimer.post(this);
    }

    protected HttpRequest createRequest() {
        return new ConnectionLock();
    }

    public void enqueue(HttpRequest request) {
        // Requests of any other type are ignored without any phase change.
        if (!(request instanceof ConnectionLock)) {
            return;
        }

        ConnectionLock task = (ConnectionLock) request;

        /* Drop a request cancelled before it was queued */
        if (task.isFinished()) {
            return;
        }

        /* Ensure all worker slots are initialized */
        WorkerThread thread = null;
        for (int i = 0; i < poolSize; i++) {
            WorkerThread w;
            if ((w = workers[i]) == null) {
                w = WorkerThread.startThreadWithQueue(
                        Thread.NORM_PRIORITY, false, pendingTasks);
                workers[i] = w;
            }
            if (w != null) {
                // After the loop this holds the last slot with a live thread, and the task is
                // handed to that worker.
                thread = w;
            }
        }

        if (thread != null) {
            task.setPhase(1); /* phase=1: queued */
            thread.enqueue(task);
        } else {
            // No thread could be started, so the task is finished at once with code 5.
            task.setPhase(5);
            task.setCode(5);
        }
    }

    /* Cancels every request in the workers' queues */
    public void cancelAll() {
        for (int i = 0; i < poolSize; i++) {
            WorkerThread w;
            if ((w = workers[i]) != null) {
                ObjectList tasks = w.snapshotQueue();
                for (int j = 0; j < tasks.size(); j++) {
                    ((HttpRequest) tasks.get(j)).cancel();
                }
            }
        }
    }

    public void run() {
        for (int i = 0; i < poolSize; i++) {
            WorkerThread w;
            if ((w = workers[i]) == null) {
                continue;
            }
            ConnectionLock task = (ConnectionLock) w.getCurrentTask();
            if (task == null) {
                continue;
            }
            long startTime = task.startedAt;
            if (startTime <= 0L) {
                continue;
            }
            long currentTime = System.currentTimeMillis();
            // Example: with a 30000 ms timeout, a task started 31000 ms ago and not yet finished
            // is expired with code 4.
            if (currentTime - startTime > task.getResource().getTimeoutMs()
                    && !task.isFinished()) {
                task.expired = true;
                task.setPhase(5);
                task.setCode(4); /* code=4: timeout */
                WorkerThread replacement = WorkerThread.startThreadWithQueue(
                        Thread.NORM_PRIORITY, false, pendingTasks);
                // The old thread is halted and replaced only if a new one started; otherwise the
                // task stays marked as timed out and the old worker keeps its slot.
                if (replacement != null) {
                    w.halt();
                    workers[i] = replacement;
                    DebugLog.log("Start a new thread.");
                }
            }
        }
    }

}
