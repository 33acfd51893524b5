package unnamed;

/**
 * A single thread, started when the class is first loaded. Every posted action runs once per tick,
 * and nothing here removes it.
 */
public final class TaskTimer extends Thread {
    private static volatile boolean running = true;
    private static ObjectList tasks = new ObjectList(1);

    static {
        new TaskTimer();
    }

    private TaskTimer() {
        start();
    }

    // Adds an action to the list run on every tick
    public static void post(Runnable action) {
        // Uses the same lock as the snapshot taken in run.
        synchronized (tasks) {
            tasks.add(action);
        }
    }
    
    public final void run() {
    	System.out.println("Timer thread start at " + System.currentTimeMillis());
    	
        while (running) {
            long start = System.currentTimeMillis();
            Object[] taskArray;
            
            // Copy current task list atomically
            synchronized (tasks) {
                // Actions run on a snapshot outside the lock, so an action may call post without
                // blocking. A newly posted action first runs on the next tick.
                taskArray = tasks.toArray();
            }

            // Execute all pending tasks
            for (int i = 0, l = taskArray.length; i < l; ++i) {
                // An action that throws an Exception is skipped for this tick only. An Error is
                // not caught and ends the thread.
                try {
                    Runnable task = (Runnable)taskArray[i];
                    task.run(); // Run the task
                } catch (Exception runError) {
                    // Ignore errors in timer tasks
                }
            }
              
            // Handle frame rate timing
            long elapsed = System.currentTimeMillis() - start;
            
            if (elapsed < 80L) { // Run at approximately 12.5 FPS (1000ms / 80ms)
                try {
                    Thread.sleep(80L - elapsed);
                } catch (InterruptedException e) {
                    // Ignore interruption
                }
            } else {
                // An overlong tick skips the sleep, so the next tick starts right away.
                Thread.yield(); // Yield to other threads
            }
        }
        
		System.out.println("Timer thread end at " + System.currentTimeMillis());
    }
}
