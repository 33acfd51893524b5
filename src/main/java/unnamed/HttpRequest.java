package unnamed;

/**
 * A request in a worker queue. It holds its ImageResource (url, method, headers, body,
 * timeout, retries, handler) and its response, and reports the end to the handler once:
 * code 1 ok, 2 cancelled, 3 failed, 4 timeout, 5 no worker thread, 6 security denied.
 * Phase: 0 new, 1 queued, 2 running, 5 finished.
 */
public abstract class HttpRequest implements Runnable {
    protected ViewBuilder builder;
    protected ImageResource resource;
    protected HttpResponse response;
    private volatile int phase;
    private int code;

    public final void setBuilder(ViewBuilder builder) {
        this.builder = builder;
    }

    public final void setResource(ImageResource resource) {
        this.resource = resource;
    }

    public final ImageResource getResource() {
        return resource;
    }

    public final HttpResponse getResponse() {
        return response;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    public final boolean isFinished() {
        return phase == 5;
    }

    public final void cancel() {
        setCode(2);
    }

    // Finishes the request with a code and calls the handler back; later calls are ignored
    public final void setCode(int code) {
        // Only the first code is kept, so a cancel racing a finishing attempt reports once. The
        // handler is called outside the lock.
        synchronized (this) {
            if (this.code != 0)
                return;
            this.code = code;
            phase = 5;
        }
        // Runs after phase is set to 5, so a worker whose read ends here already finds isFinished
        // true.
        abort();
        try {
            if (code == 1)
                resource.callback.handle(this);
            else
                resource.callback.handleWithCode(this, code);
        } catch (Exception e) {
            // A throwing handler is only logged. The code and phase stay set, and setCode returns
            // normally.
            DebugLog.log("Callback: " + e);
        }
    }

    // Drops what a running attempt holds, so a blocked read ends
    protected abstract void abort();
}
