package unnamed;

/**
 * A request queue served by its own WorkerPool threads; NetworkManager keeps one for
 * each kind of traffic (REST, uploads, images).
 */
public final class Dispatcher {
    // Bytes sent and received this session (REST, images and the talk server)
    public static int totalBytes = 0;

    private final WorkerPool pool;
    private final Settings settings = new Settings();
    UserAgent store;

    private Dispatcher(int threads) {
        pool = new WorkerPool(threads);
    }

    public static Dispatcher create(int threads) {
        return new Dispatcher(threads);
    }

    public final Settings getSettings() {
        return settings;
    }

    // Store that keeps cacheable (ImageResource.isLoaded) answers
    public final void setStore(UserAgent store) {
        this.store = store;
    }

    public final HttpRequest submit(ImageResource resource) {
        // The pool creates ConnectionLock tasks.
        ConnectionLock request = (ConnectionLock) pool.newRequest(resource);
        // owner is set before enqueue, because run() reads its settings and store.
        request.owner = this;
        pool.enqueue(request);
        return request;
    }

    // Cancels the queued and running requests
    public final void cancel() {
        pool.cancelAll();
    }

    public static final class Settings {
        boolean useProxy = false;
        /**
         * Retries are on unless turned off.
         */
        boolean retryEnabled = true;

        // Send through the CMWAP proxy 10.0.0.172:80 with X-Online-Host
        public final void setUseProxy(boolean on) {
            useProxy = on;
        }

        public final void setRetryEnabled(boolean on) {
            retryEnabled = on;
        }
    }
}
