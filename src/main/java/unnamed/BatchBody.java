package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Listener of a batch.run request: element i of the JSON array answer goes to sub-request
 * i's listener as its body. A failure status, or an answer that is not an array (an error
 * object), goes to every sub-request.
 */
public final class BatchBody implements Renderable {
    private final ApiRequest[] requests;

    public BatchBody(ApiRequest[] requests) {
        this.requests = requests;
    }

    public final boolean onResult(ApiRequest batch, int status, String body, Image image) {
        String[] parts = status == 1 && body != null ? split(body) : null;
        for (int i = 0; i < requests.length; i++) {
            ApiRequest r = requests[i];
            if (r.listener == null)
                continue;
            try {
                if (status != 1 || parts == null)
                    r.listener.onResult(r, status, body, null);
                else if (i < parts.length)
                    r.listener.onResult(r, 1, parts[i], null);
                else
                    r.listener.onResult(r, 2, null, null);
            } catch (Exception e) {
                DebugLog.log("Batch: " + e);
            }
        }
        return true;
    }

    // The top-level elements of a JSON array as text; null when the text is not an array
    private static String[] split(String s) {
        s = s.trim();
        if (!s.startsWith("["))
            return null;
        Vector parts = new Vector();
        boolean inString = false;
        for (int i = 1, depth = 0, start = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\')
                    i++;
                else if (c == '"')
                    inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (depth > 0) {
                if (c == '}' || c == ']')
                    depth--;
            } else if (c == ',' || c == ']') {
                String part = s.substring(start, i).trim();
                if (part.length() > 0)
                    parts.addElement(part);
                start = i + 1;
                if (c == ']')
                    break;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
