package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A long-poll thread for the chat channel. Most of its state is static, so every instance shares
 * one sid, password, message id, retry and failure counters, and one outbox. instanceCount limits
 * how many pollers can be live at once.
 */
public final class CometPoller extends Thread {
    private String pollUrl;
    private String loginUrl = AppConfig.talkServerUrl
                              + "/wap_comet_get?uid=";
    private String onlineFriendsUrl = AppConfig.talkServerUrl
                                      + "/wap_getonlinefriends.do?uid=";
    private String cometUrl = AppConfig.talkServerUrl +
                              "/wap_comet_get?uid=";
    private String broadcastUrl = AppConfig.talkServerUrl +
                                  "/wap_comet_broadcast?uid=";
    private HttpConnection connection = null;
    private String userId = null;
    protected static int instanceCount = 0;
    protected static String password = null;
    private static boolean firstRunFlag = true;
    private volatile boolean stopped = false;
    public boolean waiting = false;
    private static String messageId = "0";
    private static int retryCount = 3;
    private static int failCount = 0;
    private static String sid = null;
    private static Thread senderThread = null;
    private static Vector outbox = new Vector();

    /**
     * Returns null once ten pollers are counted. The count only drops when a poller's run loop
     * ends, so a thread that never finishes keeps its slot.
     */
    public static synchronized CometPoller create(String uid, String pwd) {
        if (CometPoller.instanceCount < 10) {
            ++CometPoller.instanceCount;
            return new CometPoller(uid, pwd);
        }
        return null;
    }

    /**
     * This only sets the flag. The loop sees it at its next check, which can come after a blocking
     * read or a 30 s sleep in handleResponseCode.
     */
    public final void halt() {
        this.stopped = true;
    }

    /**
     * Clears the shared session so the next login starts from scratch, and stops this poller. The
     * fields are static, so this also affects any other live poller.
     */
    public final void reset() {
        CometPoller.sid = null;
        CometPoller.password = null;
        CometPoller.firstRunFlag = true;
        this.stopped = true;
        this.userId = null;
        CometPoller.retryCount = 3;
        CometPoller.failCount = 0;
    }

    /**
     * The thread starts inside the constructor, so every field that run reads must be set before
     * start. pollUrl already holds the uid; the sid and mid are appended on each request.
     */
    private CometPoller(String uid, String pwd) {
        this.pollUrl = this.cometUrl + uid + "&sid=";
        System.out.println("sid" + CometPoller.sid);
        this.userId = uid;
        CometPoller.password = pwd;
        this.setPriority(Thread.NORM_PRIORITY);
        this.start();
    }

    /**
     * Queues one chat stanza and makes sure a sender thread is running. A null msg queues nothing
     * but still restarts a dead sender. escapeXml reads to's length, so to must not be null.
     */
    public static synchronized void sendChatMessage(String to, String msg) {
        if (msg != null) {
            String xml =
                    "<message type=\"chat\" from=\"" + AppConfig.currentUserId
                    + "@talk.xiaonei.com\" to=\"" + escapeXml(to)
                    + "@talk.xiaonei.com\">" + "<body>" + escapeXml(msg)
                    + "</body>"
                    + "</message>";
            CometPoller.outbox.addElement(xml);
        }
        // A finished sender is replaced, not restarted, because a Thread cannot be started twice.
        // The method is synchronized, so two callers cannot both start a sender.
        if (senderThread == null || !senderThread.isAlive()) {
            senderThread = new SendQueueThread();
            senderThread.start();
        }
    }

    // Text for the stanza: & < > " as entities
    private static String escapeXml(String text) {
        // Apostrophes are kept as they are, because the stanza quotes its attributes only with
        // double quotes. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public final void run() {
        // Only the first run since a reset loads the friend list up front. Login is tried before
        // the loop so the first poll can already carry a sid.
        if (CometPoller.firstRunFlag) {
            this.loadOnlineFriends();
            CometPoller.firstRunFlag = false;
        }
        if (CometPoller.sid == null) {
            this.login();
        }
        long clock1 = System.currentTimeMillis();
        while (!this.stopped) {
            long clock2 = System.currentTimeMillis();
            // Refreshes online friends every 360000 ms (6 minutes), but not while the game loop is
            // paused.
            if (clock2 - clock1 > 360000L) {
                clock1 = System.currentTimeMillis();
                if (!GameLoopThread.paused) {
                    this.loadOnlineFriends();
                }
            }
            try {
                if (CometPoller.sid == null) {
                    this.login();
                    // After a login attempt, wait 10 s so repeated failures do not spin.
                    Thread.sleep(10000L);
                } else {
                    try {
                        // mid tells the server the last message id seen; processMessages sets it
                        // after each batch.
                        this.openConnection(this.pollUrl + CometPoller.sid +
                                            "&mid=" +
                                            CometPoller.messageId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.handleError("write" + e.toString());
                    }
                    // readResponse always closes the connection, so each pass opens a new one.
                    String response = this.readResponse(this.connection);
                    if (response != null) {
                        this.processMessages(response);
                    }
                    if (GameLoopThread.paused) {
                        this.waiting = true;
                        // count is incremented in the test, so this sleeps at most 480 times,
                        // about 8 minutes. waiting is true for that span.
                        for (int count = 0;
                                         count++ < 480 &&
                                         GameLoopThread.paused; ) {
                            Thread.sleep(1000L);
                        }
                        this.waiting = false;
                    }
                }
            } catch (Exception e) {
                // Any failure in a pass stops this poller and hands recovery to
                // KeepAliveThread.reconnect.
                this.handleError("loop" + e);
            }
        }
        try {
            // create checks and increments the count under this same class lock, so the decrement
            // uses it too.
            synchronized (CometPoller.class) {
                CometPoller.instanceCount--;
            }
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception e) {
            this.handleError("exception in closing http");
        }
    }

    /**
     * Up to three tries. retryCount drops to 0 as soon as the answer parses as a JSON object, so
     * one good answer ends the loop even if reading the friends then fails. Only a non-object
     * answer or an exception uses up a try. A WAP page or a stop returns at once.
     */
    private void loadOnlineFriends() {
        CometPoller.retryCount = 3;
        for (; CometPoller.retryCount > 0; ) {
            try {
                AppController.getInstance().loadingIndicator.setVisible(true);
                this.openConnection(this.onlineFriendsUrl +
                                    AppConfig.currentUserId +
                                    "&t=" +
                                    AppConfig.ticket);
                if (this.stopped) {
                    return;
                }
                if (!this.isWapRedirect(this.connection)) {
                    String jsonString = this.readResponse(this.connection);
                    JsonValue jvalue = null;
                    if ((jvalue = JsonValue.parse(jsonString)) != null &&
                            jvalue instanceof JsonObject) {
                        AppController.getInstance().clearOnlineFriends();
                        AppController.getInstance().loadingIndicator.setVisible(false);
                        try {
                            CometPoller.retryCount = 0;
                            JsonObject js1 = (JsonObject)jvalue;
                            JsonArray friendsArray = js1.getArray("friends");
                            int count = (int)js1.getLong("onlineFriendsCount");
                            // The server's onlineFriendsCount decides emptiness: a count of 0
                            // shows the no-friends message even if the array has entries.
                            if (friendsArray == null || count <= 0) {
                                AppController.getInstance().loadingIndicator.setVisible(false);
                                AppController.getInstance().showMessage("没有在线好友");
                            } else {
                                JsonObject[] jse = new JsonObject[friendsArray.
                                        size()];
                                friendsArray.toArray(jse);
                                for (int i = 0; i < friendsArray.size(); i++) {
                                    // Each entry needs tiny, id, name, doing and status. The
                                    // initial is taken from the first character of name.
                                    String name = jse[i].getString("name");
                                    // After a stop, no more entries are added, but the loop still
                                    // runs to the end.
                                    if (!this.stopped) {
                                        AppController.getInstance().
                                                addOnlineFriend(jse[i].getString("tiny"),
                                                String.valueOf(jse[i].getLong("id")),
                                                name,
                                                jse[i].getString("doing"),
                                                String.valueOf(jse[i].getLong(
                                                        "status")),
                                                AppController.getInitial(name.
                                                substring(0, 1)));
                                    }
                                }
                            }
                        } catch (ApiException ex) {
                            AppController.getInstance().loadingIndicator.setVisible(false);
                            AppController.getInstance().showMessage("读取在线好友失败");
                            ex.printStackTrace();
                        }
                    } else {
                        --CometPoller.retryCount;
                        AppController.getInstance().loadingIndicator.setVisible(false);
                        AppController.getInstance().showMessage("读取在线好友失败");
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                --CometPoller.retryCount;
                this.handleError("get roseter" + e.toString());
            }
        }
    }

    private void login() {
        if (this.stopped) {
            return;
        }
        // failCount grows on every call and is cleared only by reset. The fifth call since a reset
        // resets the shared session, which sets stopped and clears userId, so no request is sent.
        // It also stops keep-alive.
        if (CometPoller.failCount > 3) {
            this.reset();
            if (NetworkManager.keepAlive != null) {
                NetworkManager.stopKeepAlive();
            }
        } else {
            ++CometPoller.failCount;
        }
        try {
            // Without a non-empty user id and a password nothing is sent, and sid stays null.
            if (this.userId != null && this.userId.length() != 0 &&
                CometPoller.password != null) {
                this.openConnection(this.loginUrl + this.userId + "&pw=" +
                                    CometPoller.password + "&mid=0");
                if (this.stopped) {
                    return;
                }
                if (!this.isWapRedirect(this.connection)) {
                    InputStream stream = this.connection.openInputStream();
                    // The sid is at most 50 bytes, and anything longer is cut off. Unfilled bytes
                    // stay 0, and trim removes them because it drops every char up to U+0020.
                    byte buffer[] = new byte[50];
                    try {
                        int n = 0, len;
                        // One read can return fewer bytes than asked, so keep reading until the
                        // buffer is full or the stream ends.
                        while (n < buffer.length &&
                               (len = stream.read(buffer, n, buffer.length - n)) > 0) {
                            n += len;
                        }
                    } finally {
                        stream.close();
                    }
                    CometPoller.sid = new String(buffer).trim();
                    this.connection.close();

                }
            }
        } catch (Exception e) {
            this.handleError("exception in login" + e.toString());
        }
    }

    private void openConnection(String url) {
        try {
            // When stopped, this returns without opening anything, and connection keeps its
            // previous value.
            if (this.stopped) {
                return;
            }
            if (NetworkManager.useProxy) {
                int pos = url.indexOf('/', 7);
                String newUrl = "http://10.0.0.172:80" + url.substring(pos);
                // Connector.open is serialized with other network code on ConnectionLock.lock.
                synchronized (ConnectionLock.lock) {
                    this.connection = (HttpConnection) Connector.open(newUrl, Connector.READ_WRITE,
                            false);
                }
                if (this.connection == null) {
                    throw new Exception("Exception connecting to server");
                }
                this.connection.setRequestProperty("X-Online-Host",
                        url.substring(7, pos));
                this.connection.setRequestProperty("User-Agent",
                                                   "KJAVA MIDP/2.0");
                this.connection.setRequestMethod("POST");
            } else {
                synchronized (ConnectionLock.lock) {
                    this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE,
                            false);
                }
                if (this.connection == null) {
                    throw new Exception("Exception connecting to server");
                }
                this.connection.setRequestMethod("POST");
            }
            this.connection.setRequestProperty("Content-Type",
                                               "text/plain;charset=UTF-8");
            // Every request is a POST with an empty body; all parameters travel in the query
            // string.
            this.connection.setRequestProperty("Content-Length", "0");
            this.connection.setRequestProperty("Referer",
                                               "http://www.meltavex.com");
            NetworkManager.touchKeepAlive();
            ++DebugLog.talkRequestCount;
            // Asking for the response code sends the request. The boolean result is ignored here;
            // only the side effects of handleResponseCode matter.
            this.handleResponseCode(this.connection.getResponseCode());
        } catch (SecurityException ess) {
            this.stopped = true;
            NetworkManager.stopKeepAlive();
        } catch (Exception ex) {
            this.handleError("connect" + ex);
        }
    }

    /**
     * Returns true only for 200 while not stopped. 403 waits 30 s, clears mid, logs in through the
     * API if credentials are known, resets the session and asks for a reconnect. 404 stops the
     * poller. 408 is ignored, so the loop simply polls again. Any other code waits 30 s and stops.
     * readResponse calls this again for the same code, and a stop set on the first call makes the
     * second return false at once.
     */
    private boolean handleResponseCode(int responseCode) {
        try {
            if (this.stopped) {
                return false;
            }
            switch (responseCode) {
                case HttpConnection.HTTP_OK:
                    return true;
                case HttpConnection.HTTP_FORBIDDEN:
                    Thread.sleep(30000L);
                    CometPoller.messageId = "0";
                    if (AppConfig.currentUserId.length() > 0 &&
                        AppConfig.password.length() > 0) {
                        ApiRequestHandler apir = new ApiRequestHandler();
                        apir.requestLogin();
                    }
                    this.reset();
                    KeepAliveThread.reconnect();
                    break;
                case HttpConnection.HTTP_NOT_FOUND:
                    this.stopped = true;
                    break;
                case HttpConnection.HTTP_CLIENT_TIMEOUT:
                    break;
                default:
                    Thread.sleep(30000L);
                    this.stopped = true;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.handleError("parse " + ex.toString());
        }
        return false;
    }

    /**
     * Returns the decoded body only for a 200 that is not a WAP page; otherwise it returns null.
     * The stream and conn are closed in every case, so the caller must not reuse conn.
     */
    private String readResponse(HttpConnection conn) {
        String response = null;
        if (this.stopped) {
            return null;
        }
        InputStream stream = null;
        try {
            if (this.handleResponseCode(conn.getResponseCode())) {
                if (this.isWapRedirect(conn)) {
                    return null;
                }
                stream = conn.openInputStream();
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // Reads in 4096-byte chunks until end of stream. totalBytes counts the raw bytes
                // as received, before any gzip decoding.
                while (stream != null) {
                    byte b[] = new byte[4096];
                    int len = stream.read(b);
                    if (len >= 0) {
                        Dispatcher.totalBytes += len;
                        bs.write(b, 0, len);
                    } else {
                        break;
                    }
                }
                byte[] resData = bs.toByteArray();
                bs.flush();
                bs.close();
                // The body is first read through GzipReader. If that throws, resData still holds
                // the raw bytes, which are then decoded as plain UTF-8.
                try {
                    byte buf[] = new byte[1024];
                    GzipReader gzip = new GzipReader(new ByteArrayInputStream(resData), 1024, 1, true);
                    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                    int len;
                    while ((len = gzip.read(buf, 0, 1024)) > 0) {
                        out.write(buf, 0, len);
                    }
                    resData = out.toByteArray();
                } catch (Exception e) {
                    DebugLog.log("gzip eeee" +
                                 new String(resData, 0, resData.length,
                            "UTF-8"));
                }
                response = new String(resData, 0, resData.length, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.handleError("read" + e.toString());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                this.handleError("reading" + e);
            }
        }
        return response;
    }

    /**
     * A WML content type means a WAP page came back instead of the requested data, so its
     * connection is closed. This also returns true when stopped or when the header cannot be read,
     * so callers skip reading.
     */
    private boolean isWapRedirect(HttpConnection c) {
        if (this.stopped) {
            return true;
        }
        String contentType = null;
        try {
            contentType = c.getHeaderField("Content-Type");
        } catch (Exception e) {
            e.printStackTrace();
            this.handleError("wait content type" + e.toString());
            return true;
        }
        if (contentType != null) {
            if (contentType.startsWith("text/vnd.wap.wml") ||
                contentType.startsWith("application/vnd.wap.wmlc")) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.handleError("checkcmcc" + ex.toString());
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only message children with ver "0.1" or empty are handled. The largest id among them becomes
     * the next mid. Each id must parse as an integer.
     */
    private void processMessages(String msg) {
        if (msg == null) {
            return;
        }
        TreeNode rootNode = null;
        try {
            rootNode = ApiRequest.parseXml(msg);
        } catch (Exception ex) {
            this.handleError("parse error" + ex.toString());
        }
        if (rootNode != null && !this.stopped) {
            int childrenCount = rootNode.children.size();
            // newId starts at 0, so a batch with no accepted message sets mid back to "0".
            int newId = 0;
            for (int i = 0; i < childrenCount; i++) {
                TreeNode nd = (TreeNode) rootNode.children.elementAt(i);
                if (nd != null && nd.tag.equals("message")) {
                    String type = nd.getAttribute("type");
                    int msgId = Integer.parseInt(nd.getAttribute("id"));
                    String ver = nd.getAttribute("ver");
                    if (ver.equals("0.1") || ver.equals("")) {
                        if (msgId > newId) {
                            newId = msgId;
                        }
                        if (type.equals("chat")) {
                            String from = nd.getAttribute("from");
                            // from must look like uid@host; the part before @ is used as the
                            // sender id.
                            from = from.substring(0, from.indexOf("@"));
                            String sname = nd.getAttribute("fname");
                            AppController.getInstance().
                                    showChatMessage(from,
                                                    nd.
                                                    getChild("body", 0).text,
                                                    sname);
                        } else if (type.equals("phone_notify")) {
                            int neighbourCount = nd.children.size();
                            for (int k = 0; k < neighbourCount; k++) {
                                TreeNode neighbourNode = (TreeNode)nd.
                                        children.
                                        elementAt(k);
                                if (neighbourNode.tag.equals("xfeed")) {
                                    int feedType = 0;
                                    String source = "";
                                    String fromId = "";
                                    String fromName = "";
                                    String likeId = "";
                                    String likeName = "";
                                    String likeInfo = "";
                                    String likeAdd = "";
                                    String likeTitle = "";
                                    String picId = "";
                                    String itemId = "";
                                    String timeStr = "";
                                    int likeCount = 0;
                                    // Fields missing from this node keep the defaults above: empty
                                    // strings and 0.
                                    int childrenSize = neighbourNode.children.
                                            size();
                                    for (int j = 0; j < childrenSize;
                                         ++j) {
                                        TreeNode child = (TreeNode)
                                                         neighbourNode.children.
                                                         elementAt(j);
                                        if (child.tag.equals("type")) {
                                            feedType = Integer.parseInt(child.
                                                    text);
                                        } else if (child.tag.equals("feedid")) {
                                            source = child.text;
                                        } else if (child.tag.equals("from")) {
                                            int count = child.children.size();
                                            for (int i1 = 0; i1 < count;
                                                 i1++) {
                                                TreeNode nnd = (TreeNode)child.
                                                        children.
                                                        elementAt(i1);
                                                if (nnd.tag.equals("id")) {
                                                    fromId = nnd.text;
                                                } else if (nnd.tag.equals(
                                                        "name")) {
                                                    fromName = nnd.text;
                                                }
                                            }
                                        } else if (child.tag.equals("friend")) {
                                            int count = child.children.size();
                                            for (int i1 = 0; i1 < count;
                                                 ++i1) {
                                                TreeNode nnd = (TreeNode)child.
                                                        children.
                                                        elementAt(i1);
                                                if (nnd.tag.equals("id")) {
                                                    likeId = nnd.text;
                                                } else if (nnd.tag.equals(
                                                        "name")) {
                                                    likeName = nnd.text;
                                                }
                                            }
                                        } else if (child.tag.equals("id")) {
                                            itemId = child.text;
                                        } else if (child.tag.equals("title")) {
                                            likeTitle = this.
                                                    convertRichText(child.text);
                                        } else if (child.tag.equals(
                                                "content")) {
                                            likeInfo = this.convertRichText(child.
                                                    text);
                                        } else if (child.tag.equals("picid")) {
                                            picId = child.text;
                                        } else if (child.tag.equals(
                                                "albumname")) {
                                            likeAdd = this.convertRichText(child.
                                                    text);
                                        } else if (child.tag.equals("name")) {
                                            likeAdd = child.text;
                                        } else if (child.tag.equals("count")) {
                                            likeCount = Integer.parseInt(child.
                                                    text);
                                        } else if (child.tag.equals("time")) {
                                            long time = Long.parseLong(child.
                                                    text);
                                            timeStr = Clock.formatDateTime(time);
                                        }
                                    }
                                    // Entries whose from id is the current user are skipped.
                                    if (!fromId.equals(AppConfig.currentUserId)) {
                                        MainScreen.getInstance().
                                                addEntry(feedType,
                                                         source,
                                                         fromId,
                                                         fromName,
                                                         likeId,
                                                         likeName,
                                                         likeTitle,
                                                         itemId,
                                                         likeInfo,
                                                         likeAdd,
                                                         picId, likeCount, 0,
                                                         timeStr, 0, true);
                                    }
                                } else if (neighbourNode.tag.equals("reply")) {
                                    int childrenSize = neighbourNode.children.
                                            size();
                                    int feedType = 0;
                                    String source = "";
                                    String fromId = "";
                                    String fromName = "";
                                    String likeId = "";
                                    String psource = "";
                                    String likeInfo = "";
                                    String timeStr = "";
                                    String picId = "";
                                    TreeNode child;
                                    for (int j = 0; j < childrenSize;
                                         ++j) {
                                        child = (TreeNode)neighbourNode.children.
                                                elementAt(j);
                                        if (child.tag.equals("type")) {
                                            feedType = Integer.parseInt(child.
                                                    text);
                                        } else if (child.tag.equals("source")) {
                                            source = child.text;
                                        } else if (child.tag.equals("fromid")) {
                                            fromId = child.text;
                                        } else if (child.tag.equals(
                                                "fromname")) {
                                            fromName = child.text;
                                        } else if (child.tag.equals("ownerid")) {
                                            likeId = child.text;
                                        } else if (child.tag.equals(
                                                "psource")) {
                                            psource = child.text;
                                        } else if (child.tag.equals("title")) {
                                            likeInfo = this.
                                                    convertRichText(child.text);
                                        } else if (child.tag.equals("time")) {
                                            // The time child's text is not parsed here; timeStr
                                            // comes from Clock.formatMonthDayTime().
                                            timeStr = Clock.formatMonthDayTime();
                                        }
                                    }
                                    FeedItem2 fitem = new FeedItem2
                                            (feedType, source, fromId, fromName,
                                             likeId, picId, psource, likeInfo,
                                             timeStr, 0);
                                    // feedType picks the list, newest first. 0x10 and 0x200 go to
                                    // messages; the six listed after them go to comments. Any
                                    // other type is only counted. incrementNoticeCount runs for
                                    // every reply, whatever its type.
                                    switch (feedType) {
                                        default:
                                            break;
                                        case 0x10:
                                        case 0x200:
                                            if (NotificationMenu.getInstance()
                                                != null &&
                                                NotificationMenu.getInstance().
                                                messages != null) {
                                                NotificationMenu.getInstance().
                                                        messages.
                                                        insertElementAt(fitem, 0);
                                                NotificationMenu.getInstance();
                                                NotificationMenu.getInstance().
                                                        messageCount++;
                                                NotificationMenu.getInstance().
                                                        setMessageCount
                                                        (NotificationMenu.
                                                         getInstance().
                                                         messageCount, true);
                                            }
                                            break;
                                        case 0x1:
                                        case 0x4:
                                        case 0x20:
                                        case 0x80:
                                        case 0x1000D:
                                        case 0x10010:
                                            if (NotificationMenu.getInstance()
                                                != null &&
                                                NotificationMenu.getInstance().
                                                comments != null) {
                                                NotificationMenu.getInstance().
                                                        comments.
                                                        insertElementAt(fitem,
                                                        0);
                                                NotificationMenu.getInstance();
                                                NotificationMenu.getInstance().
                                                        commentCount++;
                                                NotificationMenu.getInstance().
                                                        setCommentCount
                                                        (NotificationMenu.
                                                         getInstance().
                                                         commentCount, true);
                                            }
                                            break;
                                    }
                                    MainScreen.getInstance();
                                    ImageCarousel.incrementNoticeCount();
                                }
                            }
                        }
                    }
                }
            }
            // Stored even when it is lower than the previous mid.
            CometPoller.messageId = String.valueOf(newId);
        }
    }

    /**
     * Every error path stops this poller, blocks the calling thread for 5 s, then asks
     * KeepAliveThread to reconnect.
     */
    private void handleError(String errMsg) {
        this.stopped = true;
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        KeepAliveThread.reconnect();
    }

    /**
     * Turns a rich-text fragment into plain text. Single quotes become double quotes, and the
     * fragment is wrapped in <define> so it parses with one root. The root text comes first, then
     * each child in order: img adds its alt in parentheses and collects its src, while span, tags
     * ending in "a" and untagged nodes add their text. If parsing fails, "" is returned and the
     * poller stops.
     */
    private String convertRichText(String rich) {
        TreeNode rootNode = null;
        StringBuffer buffer = new StringBuffer("");
        Vector smileys = new Vector();
        try {
            String replacedstr = rich.replace('\'', '\"');
            String str = "<define>" + replacedstr + "</define>";
            rootNode = ApiRequest.parseXml(str);
        } catch (Exception ex) {
            this.handleError("parse error" + ex.toString());
        }
        if (rootNode != null) {
            buffer.append(rootNode.text);
            int rootChildSize = rootNode.children.size();
            for (int i = 0; i < rootChildSize; i++) {
                TreeNode nd = (TreeNode) rootNode.children.elementAt(i);
                if (nd.tag.equals("img")) {
                    int size = nd.attributes.size();
                    for (int j = 0; j < size; j++) {
                        StringPair sp = (StringPair) nd.attributes.elementAt(j);
                        if (sp.first.equals("src")) {
                            smileys.addElement(sp.second);
                        } else if (sp.first.equals("alt")) {
                            buffer.append("(" + sp.second + ")");
                        }
                    }
                } else if (nd.tag.equals("span")) {
                    buffer.append(nd.text);
                } else if (nd.tag.endsWith("a")) {
                    buffer.append(nd.text);
                } else if (nd.tag.equals("")) {
                    buffer.append(nd.text);
                }
            }
        }
        return buffer.toString();
    }

    static Vector getOutbox() {
        return CometPoller.outbox;
    }

    static String getSid() {
        return CometPoller.sid;
    }

    static String getBroadcastUrl(CometPoller cp) {
        return cp.broadcastUrl;
    }

    static boolean isStopped(CometPoller cp) {
        return cp.stopped;
    }

    /**
     * Runs login on the caller's thread, not on the poller's own thread.
     */
    static void relogin(CometPoller cp) {
        cp.login();
    }
}
