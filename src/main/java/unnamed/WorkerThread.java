/*
 * Runs queued Runnables on a background thread. enqueue adds a task and wakes the thread; run
 * takes tasks from the front one at a time and runs them outside the queue lock; halt ends the
 * loop. A static count caps unforced threads at 15 and drops when a thread's loop ends.
 */
package unnamed;

public final class WorkerThread extends Thread
{

	private volatile boolean running = true;
	private ObjectList taskQueue = new ObjectList(1);
	private volatile Runnable currentTask;
	private static int activeCount = 0;

	/**
	 * Always forces creation, so the cap never refuses it.
	 */
	public static WorkerThread startThread( int priority, boolean force) {
		WorkerThread wt = createThread(true, null);
		if(wt != null)
		{
			wt.setPriority(Thread.NORM_PRIORITY);
			wt.start();
		}
		return wt;
	}

	/**
	 * Never forced, so it returns null once 15 threads are counted; the given queue may serve
	 * several threads, since all access locks on it.
	 */
	public static WorkerThread startThreadWithQueue(int priority, boolean force, ObjectList queue) {
		WorkerThread wt = createThread(false, queue);
		if(wt != null)
		{
			wt.setPriority(priority);
			wt.start();
		}
		return wt;
	}
	
	private synchronized static WorkerThread createThread(boolean force, ObjectList queue)
	{
		if(activeCount >= 15 && force == false) 
			return null;
		activeCount++;
		WorkerThread wt = new WorkerThread();
		if(queue != null)
			wt.taskQueue = queue;
		return wt;
	}
	
	private synchronized static void releaseSlot() {
		activeCount--;
	}
	
	protected WorkerThread()
	{
		;
	}
	
	
	public final void enqueue(Runnable runnable)
	{
		synchronized (taskQueue) {
			taskQueue.add(runnable);
			taskQueue.notify();
		}
	}
	
	public final void halt()
	{
		running = false;
		synchronized (taskQueue) {
			taskQueue.notify();
		}
	}

	public final void run()
	{
		System.out.println("New Thread started!");
		while(running)
		{
			synchronized(taskQueue)
			{
				if (taskQueue.size() <= 0)
				{
					try {
						taskQueue.wait();
					} catch (InterruptedException e) {;}
					// halt notifies too, so a woken thread rechecks running before taking a task.
					continue; // re-check the running flag and the queue after waking up
				}
				currentTask = (Runnable)taskQueue.get(0);
				taskQueue.removeFirst(0);
			}
			
			if (currentTask != null)
			{
				try
				{
					// Exceptions from a task are swallowed, so one failure does not stop the
					// thread.
					currentTask.run();
				}
				catch(Exception e)
				{
				}
				finally
				{
					currentTask = null;//执行完之后，置空
				}
			}
			
			Thread.yield();
			
		}
		//stopped
		releaseSlot();

	}

	public final Runnable getCurrentTask()
	{
		return currentTask;
	}

	public final ObjectList snapshotQueue() 
	{
		synchronized (taskQueue) {
			// The copy holds the pending tasks with the running task first; the queue is then
			// emptied, while that task keeps running.
			ObjectList tq = new ObjectList(taskQueue);
			Runnable ct = this.currentTask;
			if(ct != null)
				tq.addFirst(0, ct);
			taskQueue.clear();
			return tq;
		}
	}
	
}
