/*
 * Describes one client request and builds what goes on the wire: its URL, a query string and a
 * POST body, and it parses XML answers into TreeNode trees. Parameters are added as name/value
 * pairs, and buildQuery and toBytes read them in the order they were added. toBytes also adds any
 * JPEG upload and the current session parameters. The mode is fixed by the constructor, and
 * setUpload later changes it to the upload mode. parseXml and its helpers are static and stand
 * apart from the request state; they accept loose markup instead of rejecting it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One request of the client. Mode 1 REST read / login, 3 REST write (POST of toBytes()),
 * 2 image GET of baseUrl, 0 photo upload (POST with the JPEG as the "data" field).
 */
public final class ApiRequest {
    /**
     * Upper-case hex digits, used to percent-encode each upload byte in toBytes.
     */
    private static final byte[] HEX = "0123456789ABCDEF".getBytes();

    /**
     * Receives the answer; setBatch also writes here, so a batch request answers through its
     * BatchBody.
     */
    public Renderable listener;
    public String baseUrl;
    /**
     * 1 REST read, 3 REST write, 2 image GET, 0 upload; only setUpload changes it after
     * construction.
     */
    private int mode;
    /**
     * Flat list with names at even indexes and values at odd ones, so its size is always even.
     */
    private final Vector params = new Vector(); // name, value, name, value...
    private byte[] upload;

    public ApiRequest(String url, boolean write) {
        baseUrl = url;
        mode = write ? 3 : 1;
    }

    // Image: kind 0 avatar (id is a uid), 1 thumbnail, 2 large photo (id is ownerUid-pid-size)
    public ApiRequest(String idOrUrl, int kind, boolean isUrl) {
        // kind and id become two path segments; for example kind 1 with id "abc" gives
        // ".../1/abc".
        baseUrl = isUrl ? idOrUrl : "http://img.meltavex.com/" + kind + "/" + idOrUrl;
        mode = 2;
    }

    public final void putParam(String name, String value) {
        params.addElement(name);
        // A null value is stored as "", so buildQuery writes "name=" and never the text "null".
        params.addElement(value == null ? "" : value);
    }

    public final void putIntParam(String name, int value) {
        putParam(name, String.valueOf(value));
    }

    public final void putLongParam(String name, long value) {
        putParam(name, String.valueOf(value));
    }

    public final void setListener(Renderable listener) {
        this.listener = listener;
    }

    // A batch.run request answers through its BatchBody
    public final void setBatch(BatchBody body) {
        listener = body;
    }

    // Makes this a photo upload of the JPEG bytes
    public final void setUpload(byte[] jpeg) {
        upload = jpeg;
        // Overrides the read or write mode that the constructor set.
        mode = 0;
    }

    public final int getMode() {
        return mode;
    }

    // name=value&... in putParam order, values URL-encoded
    public final String buildQuery() {
        StringBuffer sb = new StringBuffer();
        // Steps by two to pair each name with its value. For example, ("a","x") then ("n",5) gives
        // "a=" + encodeUrl("x") + "&n=5". Names are not encoded.
        for (int i = 0; i < params.size(); i += 2) {
            if (i > 0)
                sb.append('&');
            sb.append(params.elementAt(i)).append('=').append(UrlCodec.encodeUrl((String) params.elementAt(i + 1)));
        }
        return sb.toString();
    }

    // POST body: the query, the upload as data=%XX..., then the session token
    public final byte[] toBytes() {
        try {
            // Each upload byte becomes three characters (%XX), so the buffer is sized at three
            // times the upload plus room for the query.
            ByteArrayOutputStream out = new ByteArrayOutputStream(upload == null ? 256 : upload.length * 3 + 256);
            out.write(buildQuery().getBytes("UTF-8"));
            if (upload != null) {
                out.write("&data=".getBytes());
                for (int i = 0; i < upload.length; i++) {
                    out.write('%');
                    // The & 15 cancels Java's sign extension. For example, byte 0xA7 is -89;
                    // shifting right by 4 gives -6, and -6 & 15 is 10, giving 'A'. The low nibble
                    // is 7, so the byte is written as "%A7".
                    out.write(HEX[(upload[i] >> 4) & 15]);
                    out.write(HEX[upload[i] & 15]);
                }
            }
            // Read at call time, so a body built after login carries the current session.
            String token = AppConfig.sessionParams;
            if (token != null && token.length() > 0) {
                if (out.size() > 0)
                    out.write('&');
                out.write(token.getBytes("UTF-8"));
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Callers get null when the UTF-8 conversion or a write fails.
            return null;
        }
    }

    /**
     * Parses XML into TreeNodes and returns the root element (null if none). Text before an
     * element's first child is its text; later text runs become children with tag "".
     * Entities and CDATA are decoded; an end tag also closes unclosed tags inside it;
     * img and br are empty elements.
     */
    public static TreeNode parseXml(String xml) {
        TreeNode root = null, cur = null;
        int n = xml.length(), i = 0;
        while (i < n) {
            // Position of the next tag; with no '<' left, the rest of the input is treated as
            // trailing text.
            int lt = xml.indexOf('<', i);
            if (lt < 0)
                lt = n;
            // Text is kept only inside an open element, so text before the root element is
            // dropped.
            if (cur != null && lt > i)
                addText(cur, decode(xml.substring(i, lt)));
            if (lt == n)
                break;
            if (xml.startsWith("<![CDATA[", lt) || xml.startsWith("<!--", lt)) {
                // "<![" marks CDATA and "<!-" marks a comment. 9 is the length of "<![CDATA[".
                // CDATA text is added without entity decoding.
                boolean cdata = xml.charAt(lt + 2) == '[';
                int e = xml.indexOf(cdata ? "]]>" : "-->", lt);
                if (e < 0)
                    e = n;
                if (cdata && cur != null)
                    addText(cur, xml.substring(lt + 9, e));
                // Both terminators are three characters long. When one is missing, e is n and i
                // goes past the end, which ends the loop.
                i = e + 3;
                continue;
            }
            int gt = tagEnd(xml, lt);
            i = gt + 1;
            String inner = xml.substring(lt + 1, gt);
            // Processing instructions and declarations such as <?xml?> and <!DOCTYPE> are skipped.
            if (inner.startsWith("?") || inner.startsWith("!"))
                continue;
            if (inner.startsWith("/")) {
                String tag = inner.substring(1).trim();
                // Climbs from the current element to the nearest open element with this tag. An
                // unmatched end tag is ignored, and closing the root returns at once.
                for (TreeNode p = cur; p != null; p = p.parent) {
                    if (p.tag.equals(tag)) {
                        cur = p.parent;
                        if (cur == null)
                            return root;
                        break;
                    }
                }
                continue;
            }
            boolean empty = inner.endsWith("/");
            // m excludes the trailing '/' of a self-closing tag. The tag name runs up to the first
            // whitespace character.
            int m = inner.length() - (empty ? 1 : 0), k = 0;
            while (k < m && inner.charAt(k) > ' ')
                k++;
            TreeNode node = new TreeNode();
            node.tag = inner.substring(0, k);
            while (true) {
                while (k < m && inner.charAt(k) <= ' ')
                    k++;
                if (k >= m)
                    break;
                int a = k;
                // An attribute name ends at '=' or whitespace. A name with no '=' after it is
                // still stored, and its value is left unset.
                while (k < m && inner.charAt(k) != '=' && inner.charAt(k) > ' ')
                    k++;
                StringPair pair = new StringPair();
                pair.first = inner.substring(a, k);
                while (k < m && inner.charAt(k) <= ' ')
                    k++;
                if (k < m && inner.charAt(k) == '=') {
                    k++;
                    while (k < m && inner.charAt(k) <= ' ')
                        k++;
                    char q = k < m ? inner.charAt(k) : ' ';
                    if (q == '"' || q == '\'') {
                        a = ++k;
                        // A quoted value runs to the same quote character, and the k++ in the next
                        // step skips past the closing quote. An unquoted value runs to the next
                        // whitespace.
                        k = inner.indexOf(q, k);
                        if (k < 0)
                            k = m;
                        pair.second = decode(inner.substring(a, k++));
                    } else {
                        for (a = k; k < m && inner.charAt(k) > ' ';)
                            k++;
                        pair.second = decode(inner.substring(a, k));
                    }
                }
                node.attributes.addElement(pair);
            }
            // Only the first element gets here with no open element, so it becomes root. Later
            // elements are added as children of the open element.
            if (cur == null)
                root = node;
            else
                cur.addChild(node);
            // Only elements that can hold content become current. If the root itself is empty,
            // parsing stops there.
            if (!empty && !node.tag.equals("img") && !node.tag.equals("br"))
                cur = node;
            else if (cur == null)
                break;
        }
        return root;
    }

    // Index of the '>' that ends the tag at i, skipping quoted values
    private static int tagEnd(String s, int i) {
        // Tracks the open quote character, so a '>' inside an attribute value does not end the
        // tag. With no '>' at all, the tag ends at s.length().
        char q = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (q != 0) {
                if (c == q)
                    q = 0;
            } else if (c == '"' || c == '\'') {
                q = c;
            } else if (c == '>') {
                return i;
            }
        }
        return i;
    }

    private static void addText(TreeNode node, String text) {
        // Text that comes before an element's first child joins its text. After that,
        // whitespace-only runs are dropped.
        if (node.children.size() == 0) {
            node.text += text;
        } else if (text.trim().length() > 0) {
            TreeNode t = new TreeNode();
            t.text = text;
            node.addChild(t);
        }
    }

    // Decodes &lt; &gt; &amp; &quot; &apos; &#n; &#xn;, keeps unknown ones as they are
    private static String decode(String s) {
        int a = s.indexOf('&');
        if (a < 0)
            return s;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // For example, "a&lt;b&#65;" becomes "a<bA", and "&#x41;" also gives 'A'. An '&' with no
        // ';' after it stops decoding, and the rest is copied unchanged.
        for (; a >= 0; a = s.indexOf('&', i)) {
            int e = s.indexOf(';', a);
            if (e < 0)
                break;
            sb.append(s.substring(i, a));
            String name = s.substring(a + 1, e);
            int c = name.equals("lt") ? '<' : name.equals("gt") ? '>' : name.equals("amp") ? '&'
                    : name.equals("quot") ? '"' : name.equals("apos") ? '\'' : -1;
            try {
                // "#x" is tested before "#" so hex references are not parsed as decimal. A bad
                // number leaves c at -1, and the entity is kept as written.
                if (name.startsWith("#x"))
                    c = Integer.parseInt(name.substring(2), 16);
                else if (name.startsWith("#"))
                    c = Integer.parseInt(name.substring(1));
            } catch (NumberFormatException x) {
            }
            if (c < 0)
                sb.append('&').append(name).append(';');
            else
                sb.append((char) c);
            i = e + 1;
        }
        return sb.append(s.substring(i)).toString();
    }
}
