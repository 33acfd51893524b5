/*
 * Static hub that routes ApiRequest objects to three lazily created Dispatchers by request mode
 * and holds the CometPoller client and the KeepAliveThread. dispatch wraps a request in an
 * ImageResource with a ConnectionHandler, sets headers for its mode, and picks retry count,
 * timeout and dispatcher; execute applies the proxy setting, links the handler to its dispatcher
 * and submits. Mode-1 requests are tracked in pending so flushPending can cancel them all, and
 * queueResponse removes one when done.
 */
package unnamed;

public final class NetworkManager
{
  public static CometPoller client = null;
  public static KeepAliveThread keepAlive = null;

  public static boolean uploading = false;

  /**
   * Guarded by synchronizing on itself; only mode-1 requests are added.
   */
  private static final ObjectList pending = new ObjectList();

  public static boolean useProxy = false;

  private static Dispatcher streamDispatcher = null;

  private static Dispatcher normalDispatcher = null;

  private static Dispatcher longDispatcher = null;

  public static void cancelNormal()
  {
    if (normalDispatcher != null)
      normalDispatcher.cancel();
  }

  public static void flushPending()
  {
    Object[] pendingArray;
    int i;
    // A snapshot is taken under the lock so the lock is not held while each request is cancelled.
    synchronized (pending) {
      pendingArray = pending.toArray();
      i = 0;
    }

    for (; i < pendingArray.length; i++) {
      HttpRequest httpRequest = (HttpRequest)pendingArray[i];
      httpRequest.cancel();
    }
  }

  public static void startKeepAlive() {
    if (keepAlive == null) {
      keepAlive = new KeepAliveThread();
      keepAlive.start();
    }
  }

  public static void stopKeepAlive() {
    if (keepAlive != null) {
      keepAlive.halt();
      keepAlive = null;
    }
  }

  public static void sendChatMessage(String to, String message)
  {
    CometPoller.sendChatMessage(to, message);
  }

  public static void touchKeepAlive() {
    if (keepAlive != null)
      keepAlive.touch();
  }

  public static void cancelStream()
  {
    if (streamDispatcher != null)
      streamDispatcher.cancel();
  }

  public static void dispatch(ApiRequest request)
  {
    // Requests without a listener are dropped, since execute reports failures through
    // request.listener.
    if ((request == null) || (request.listener == null)) {
      return;
    }

    ImageResource resource = new ImageResource(request.baseUrl, new ConnectionHandler(request));

    HttpHeaders headers = new HttpHeaders();

    int mode = request.getMode();
    // Modes 0, 1 and 3 send a form-encoded body with state 1; every other mode uses state 0, no
    // body and a broad Accept list.
    if ((mode == 1) || (mode == 3) || (mode == 0))
    {
      resource.setState(1);
      headers.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
      headers.setAccept("*/*");
      resource.setData(request.toBytes());
    } else {
      resource.setState(0);

      headers.setReferer("http://www.meltavex.com/");

      headers.setAccept("application/vnd.wap.wmlc, image/vnd.wap.wbmp, image/png, image/jpeg, image/gif, text/html, application/vnd.wap.xhtml+xml, text/vnd.wap.wml, image/bmp, application/xhtml+xml, application/vnd.wap.multipart.mixed, multipart/mixed, application/vnd.oma.drm.message, text/vnd.sun.j2me.app-descriptor, application/java-archive, */*");
    }

    resource.setHeaders(headers);

    switch (request.getMode())
    {
    // Mode 0 gets 10 retries and a 600000 ms (10 minute) timeout on its own dispatcher.
    case 0:
      resource.setRetryCount(10);
      resource.setTimeoutMs(600000L);

      if (longDispatcher == null) {
        longDispatcher = Dispatcher.create(3);
      }
      execute(longDispatcher, resource, request);
      break;
    case 1:
    case 3:
      resource.setRetryCount(10);

      // Mode 1 waits 90 seconds, mode 3 waits 120 seconds; both share the normal dispatcher.
      if (request.getMode() == 1)
        resource.setTimeoutMs(90000L);
      else {
        resource.setTimeoutMs(120000L);
      }

      if (normalDispatcher == null) {
        normalDispatcher = Dispatcher.create(2);
      }
      execute(normalDispatcher, resource, request);
      break;
    case 2:
      // Mode 2 tries once with a 120 second timeout; its dispatcher stores bytes through
      // ByteStoreAdapter and has retries turned off.
      resource.setRetryCount(1);
      resource.setTimeoutMs(120000L);
      resource.setLoaded(true);

      if (streamDispatcher == null) {
        streamDispatcher = Dispatcher.create(4);
        streamDispatcher.setStore(new ByteStoreAdapter());

        streamDispatcher.getSettings().setRetryEnabled(false);
      }

      execute(streamDispatcher, resource, request);
    }
  }

  protected static void execute(Dispatcher dispatcher, ImageResource imgResource, ApiRequest request)
  {
    dispatcher.getSettings().setUseProxy(useProxy); // the proxy option may change after login
    if ((imgResource.callback instanceof ConnectionHandler))
    {
      ConnectionHandler handler = 
        (ConnectionHandler)imgResource.callback;

      // The handler keeps the dispatcher that ran its request.
      handler.dispatcher = dispatcher;
    }

    try
    {
      HttpRequest httpRequest;
      if (request.getMode() == 1) {
        // Only mode-1 requests keep their HttpRequest so flushPending can cancel them.
        httpRequest = dispatcher.submit(imgResource);

        synchronized (pending)
        {
          pending.add(httpRequest);
        }
      }
      else {
        dispatcher.submit(imgResource);
      }
    } catch (Exception e) {
      DebugLog.log("Dispatch request exception.");

      // A failed submit is reported at once to the listener with code 2 and null data.
      request.listener.onResult(request, 2, null, null);
    }
  }

  /**
   * Drops a finished request from pending so a later flushPending no longer cancels it.
   */
  static void queueResponse(HttpRequest request) {
    synchronized (pending)
    {
      pending.remove(request);
    }
  }
}
