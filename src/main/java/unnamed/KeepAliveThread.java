/*
 * Background thread that keeps a CometPoller connection alive. Every 3 seconds it recreates the
 * client when CometPoller.instanceCount is below 1. After 45 seconds without touch, if the client
 * is not waiting, it halts and recreates the client while under retryCount instances, then resets
 * the idle clock. The constructor creates the first client from AppConfig.ticket; halt ends the
 * loop after the current pass.
 */
package unnamed;

public final class KeepAliveThread extends Thread
{
  private volatile boolean running = false;
  private long lastActivity = -1L;
  private long idleTime = -1L;
  /**
   * Static, so the limit is shared by every instance of this thread and survives restarts.
   */
  private static int retryCount = 10;
  
  public KeepAliveThread()
  {
    this.running = true;
    this.lastActivity = System.currentTimeMillis();
    CometPoller.password = AppConfig.ticket;
    NetworkManager.client = CometPoller.create(AppConfig.currentUserId, CometPoller.password);
  }
  
  public final void halt()
  {
    this.running = false;
  }
  
  public final void touch()
  {
    this.lastActivity = System.currentTimeMillis();
  }
  
  public final void run()
  {
    while (this.running)
    {
      try
      {
        sleep(3000L);
        if (CometPoller.instanceCount < 1) {
          NetworkManager.client = CometPoller.create(AppConfig.currentUserId, CometPoller.password);
        }
        this.idleTime = (
          System.currentTimeMillis() - this.lastActivity);

        if (this.idleTime > 45000L)
        {
          if (!NetworkManager.client.waiting)
          {
            if (CometPoller.instanceCount < retryCount)
            {
              // last retry before backing off for five minutes
              if (CometPoller.instanceCount == retryCount - 1)
              {
                sleep(300000L);
                retryCount += 1;
              }

              if (CometPoller.instanceCount > 0) {
                NetworkManager.client.halt();
              }
              NetworkManager.client
                = CometPoller.create(AppConfig.currentUserId, CometPoller.password);
            }
            this.lastActivity = System.currentTimeMillis();
          }
          if (CometPoller.instanceCount < 1) {
            NetworkManager.client =
              CometPoller.create(AppConfig.currentUserId, CometPoller.password);
          }
        }
      }
      catch (Exception localException) {}
    }
  }
  
  public static void reconnect() {
      NetworkManager.client = CometPoller.create(AppConfig.currentUserId, CometPoller.password);
  }
}
