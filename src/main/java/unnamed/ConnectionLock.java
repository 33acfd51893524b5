/*
 * Performs a single HTTP request for a Dispatcher and records the outcome with setCode: 1 for a
 * status below 400, 3 for 400 to 499 or when retries run out, 6 on a SecurityException. Before
 * going to the network it tries the owner's store. An image answer of a cacheable resource is
 * saved back to that store. A status of 500 or more, or an I/O error, puts the request back on its
 * queue while retries remain. Whatever the outcome, the finally block closes the connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The request task a WorkerThread runs: one HTTP exchange over MIDP's HttpConnection,
 * answered from the owner's store when it holds the resource. Its static lock serialises
 * Connector.open for every thread (CometPoller and SendQueueThread use it too).
 */
public final class ConnectionLock extends HttpRequest {
    /**
     * Connections are opened one at a time: every caller of Connector.open synchronises on this
     * object.
     */
    public static final Object lock = new Object();
    /**
     * Built once and shared by every request.
     */
    private static final String AGENT = new UserAgent().getUserAgent();

    /**
     * Set by Dispatcher.submit before queueing; it supplies the settings and the store.
     */
    Dispatcher owner;
    /**
     * Reset on every run, retries included.
     */
    public long startedAt;
    public boolean expired; // set by WorkerPool when the run took longer than the timeout
    /**
     * Failed network runs so far. With a retry count of 3, the first and second failures requeue,
     * the third gives code 3: three runs in all.
     */
    private int attempts;
    private HttpConnection conn;

    public final void run() {
        // A request already finished or cancelled does nothing, not even change phase.
        if (isFinished())
            return;
        setPhase(2);
        startedAt = System.currentTimeMillis();
        ImageResource res = getResource();
        if (loadStored(res))
            return;
        try {
            int status = send(res);
            // Any answer below 500 is final and is not retried.
            if (status < 500) {
                setCode(status < 400 ? 1 : 3);
                return;
            }
        } catch (SecurityException e) {
            // Raised, for example, when MIDP refuses network permission; this is final and is not
            // retried.
            setCode(6);
            return;
        } catch (Exception e) {
            DebugLog.log("HTTP " + res.getName() + ": " + e);
        } finally {
            // Runs before every return above too, so the connection is always closed.
            abort();
        }
        // I/O error or server error: queue it again while retries are left
        if (owner.getSettings().retryEnabled && ++attempts < res.getRetryCount() && !isFinished())
            builder.enqueue(this);
        else
            setCode(3);
    }

    // Answers a cacheable resource from the store
    private boolean loadStored(ImageResource res) {
        byte[] data;
        // The store is used only for cacheable resources when the owner has a store. The
        // assignment inside the condition loads the data once.
        if (owner.store == null || !res.isLoaded() || (data = owner.store.loadImage(res.getName())) == null)
            return false;
        // A stored answer is presented as a 200 response with the stored bytes as its body.
        HttpResponse r = new HttpResponse();
        r.setStatus(200);
        r.setBody(data);
        response = r;
        setCode(1);
        return true;
    }

    private int send(ImageResource res) throws IOException {
        String url = res.getName();
        String host = null;
        if (owner.getSettings().useProxy) {
            // CMWAP gateway: the path goes to the proxy, the real host in X-Online-Host
            int p = url.indexOf('/', 7);
            if (p < 0) {
                p = url.length();
                url += "/";
            }
            host = url.substring(7, p);
            url = "http://10.0.0.172:80" + url.substring(p);
        }
        HttpConnection c;
        synchronized (lock) {
            c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        }
        conn = c;
        // Cancelled while the connection was opening: the exception reaches the finally block, and
        // the !isFinished() test prevents a retry.
        if (isFinished())
            throw new IOException("cancelled");
        // State 1 means a POST that carries res.data.
        boolean post = res.getState() == 1;
        c.setRequestMethod(post ? HttpConnection.POST : HttpConnection.GET);
        c.setRequestProperty("User-Agent", AGENT);
        if (host != null)
            c.setRequestProperty("X-Online-Host", host);
        HttpHeaders h = res.getHeaders();
        if (h != null) {
            for (Enumeration e = h.getHeaderNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                c.setRequestProperty(name, h.getHeader(name));
            }
        }
        if (post) {
            int n = res.data == null ? 0 : res.data.length;
            // Content-Length is set explicitly, even for an empty body; sent bytes count toward
            // totalBytes.
            c.setRequestProperty("Content-Length", String.valueOf(n));
            OutputStream out = c.openOutputStream();
            try {
                if (n > 0)
                    out.write(res.data);
            } finally {
                out.close();
            }
            Dispatcher.totalBytes += n;
        }
        int status = c.getResponseCode();
        HttpResponse r = new HttpResponse();
        r.setStatus(status);
        HttpHeaders rh = new HttpHeaders();
        String value;
        // Copies every response header until getHeaderField returns null.
        for (int i = 0; (value = c.getHeaderField(i)) != null; i++)
            rh.setHeader(c.getHeaderFieldKey(i), value);
        r.setHeaders(rh);
        // A body is read only for statuses below 400, in 1 KB chunks, with each chunk counted
        // toward totalBytes.
        if (status < 400) {
            InputStream in = c.openInputStream();
            byte[] buf = new byte[1024];
            int n;
            r.startBuffering();
            try {
                while ((n = in.read(buf)) != -1) {
                    r.writeChunk(buf, n);
                    Dispatcher.totalBytes += n;
                }
            } finally {
                in.close();
            }
            r.closeBuffer();
            response = r;
            String type = rh.getContentType();
            // Saved only when the status is 200 and the content type is an image type.
            if (owner.store != null && res.isLoaded() && status == 200 && type != null && type.startsWith("image/"))
                owner.store.saveImage(res.getName(), r.getBody());
        }
        return status;
    }

    protected final void abort() {
        // The field is cleared first, so a second call finds null and closes nothing; errors on
        // close are ignored.
        HttpConnection c = conn;
        conn = null;
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
