/*
 * Holds one response's headers, status and body. The body is either set whole through setBody or
 * accumulated by startBuffering, writeChunk and closeBuffer, and both of these entry points act
 * only while collecting is true.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HttpResponse {
    private HttpHeaders headers = null;
    private int status;
    private ByteArrayOutputStream buffer = null;
    private byte[] body = null;
    private boolean collecting = true;

    public final HttpHeaders getHeaders() {
        return this.headers;
    }

    public final void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * A whole body set by setBody wins. Otherwise each call copies the buffered bytes into a new
     * array, and null means nothing was collected.
     */
    public final byte[] getBody() {
        if (this.body != null) {
            return body;
        }
        if (this.buffer != null) {
            return this.buffer.toByteArray();
        }
        return null;
    }

    final void setBody(byte[] body) {
        if (collecting) {
            this.body = body;
        }
    }

    final void startBuffering() {
        if (collecting) {
            this.buffer = new ByteArrayOutputStream();
        }
    }

    /**
     * Chunks written before startBuffering are dropped.
     */
    final void writeChunk(byte[] data, int len) {
        if (buffer != null) {
            this.buffer.write(data, 0, len);
        }
    }

    final void closeBuffer() {
        if (this.buffer != null) {
            try {
                this.buffer.close();
            } catch (IOException e) {
            }
        }
    }
}
