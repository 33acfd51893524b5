/*
 * Builds and sends the client's REST API calls, then turns their JSON replies into screen updates
 * and shared AppConfig state. Most request methods fill an ApiRequest with a method name and
 * parameters, make this handler its listener and keep it in a per-kind field. Each request is then
 * either dispatched at once or put in a static queue that flushPendingRequests sends as one
 * batch.run call. onResult finds the matching branch by comparing the returned request with those
 * fields, parses the body and runs it through checkError or an explicit error_code test. It then
 * writes into the host Screen or AppConfig, and its finally block stops the host's loading
 * indicators.
 */
package unnamed;

import com.meltavex.login.LoginMenu;
import com.meltavex.login.Renren2009;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One instance serves one host Screen. The request methods read the host's page and pageSize for
 * paging, and onResult writes the results back into it, often after casting host to a concrete
 * screen class such as MainScreen, ProfileScreen or BlogList. A handler must therefore be built
 * with the kind of screen that each reply branch it triggers expects, or the cast fails when the
 * reply arrives.
 */
public final class ApiRequestHandler implements Renderable {
    /**
     * May be null when the no-argument constructor is used. The four loading helpers test for
     * null, but request methods that read host.page, host.pageSize or host.titleBar directly, and
     * the onResult branches that update the host, need it set.
     */
    private Screen host;
    /**
     * Shared by every instance. checkError stores a reply's error_code here and sets it back to 0
     * after showing the message. The login-timeout and update-info branches of onResult leave
     * other values in it, and because the field is public other classes can read them.
     */
    public static int errorCode;
    /**
     * Each ApiRequest field like this one holds the latest request of one kind. onResult compares
     * the incoming request with these fields by reference. Once a newer call replaces a field, a
     * late reply to the older request no longer matches its branch and falls through to the checks
     * at the end of onResult.
     */
    private ApiRequest updateInfoRequest;
    private ApiRequest loginRequest;
    private ApiRequest homeRequest;
    private ApiRequest feedListRequest;
    private ApiRequest friendRequestListRequest;
    private ApiRequest dealFriendRequestRequest;
    /**
     * Public and static, so one counter is shared by all handler instances. onResult lowers it
     * once for every reply whose request mode is 0, whatever its status.
     */
    public static int pendingUploads = 0;
    /**
     * Not read by onResult. It is written and read only through the static setActiveRequest and
     * getActiveRequest accessors at the bottom of the class.
     */
    private ApiRequest activeRequest;
    private ApiRequest profileRequest;
    private ApiRequest gossipWallRequest;
    private ApiRequest postGossipRequest;
    private ApiRequest sendFriendRequestRequest;
    /**
     * Holds the text passed to setStatus so the success branch can push it to the profile screen.
     * A second setStatus call before the first reply overwrites both this and setStatusRequest, so
     * the first reply is then unmatched.
     */
    private String statusText;
    private ApiRequest statusListRequest;
    private ApiRequest setStatusRequest;
    private ApiRequest statusReplyListRequest;
    private ApiRequest replyStatusRequest;
    private ApiRequest messagesRequest;
    private ApiRequest oneMessageRequest;
    private ApiRequest sendMessageRequest;
    private ApiRequest blogListRequest;
    private ApiRequest blogDetailRequest;
    private ApiRequest addBlogCommentRequest;
    private ApiRequest deleteBlogRequest;
    private ApiRequest shareRequest;
    private ApiRequest albumListRequest;
    private ApiRequest photoListRequest;
    private ApiRequest photoDetailRequest;
    private ApiRequest deletePhotosRequest;
    private ApiRequest addPhotoCommentRequest;
    /**
     * Static batch queue shared by all handler instances. Every read and write happens inside a
     * synchronized block on the Vector itself. queueRequest flushes before adding once ten are
     * waiting, so the queue never holds more than ten requests.
     */
    private static Vector pendingRequests = new Vector();

    /**
     * Binds the handler to the screen whose page counters the request methods read and whose items
     * onResult rewrites.
     */
    public ApiRequestHandler(Screen screen) {
        host = screen;
    }

    /**
     * Leaves host null. This suits requests whose sending and reply handling never touch host,
     * such as login or the update check, because the loading helpers skip a null host.
     */
    public ApiRequestHandler() {
    }

    /**
     * Puts a request on the shared queue instead of sending it; a null request is ignored. When
     * ten requests are already waiting, they are flushed first while this lock is still held; Java
     * monitors are reentrant, so flushPendingRequests can lock the same Vector again. An eleventh
     * request therefore starts a fresh queue of one. Nothing queued leaves until
     * flushPendingRequests runs.
     */
    private static void queueRequest(ApiRequest request) {
        if (request == null)
            return;
        synchronized (pendingRequests) {
            if (pendingRequests.size() >= 10) {
                flushPendingRequests();
            }
            pendingRequests.addElement(request);
        }
    }

    // Sends all queued requests together as one batch.run call.
    public static void flushPendingRequests() {
        // The queue is copied and cleared inside the lock, with each request turned into its query
        // string by buildQuery in queue order. Requests queued while this batch is being built and
        // sent wait for the next flush. An empty queue returns here without sending anything.
        JsonArray jsonArray = new JsonArray();
        ApiRequest[] apiRequests;
        synchronized (pendingRequests) {
            int requestCount;
            if ((requestCount = pendingRequests.size()) == 0)
                return;
            apiRequests = new ApiRequest[requestCount];
            pendingRequests.copyInto(apiRequests);
            for (int i = 0; i < requestCount; ++i) {
                jsonArray.add(new JsonString(apiRequests[i].buildQuery()));
            }
            pendingRequests.removeAllElements();
        }
        // The batch is a single request to the REST server. It carries method batch.run, the JSON
        // array of query strings as method_feed, and a BatchBody wrapping the original ApiRequest
        // objects in the same order as the array. No listener is set on the batch request in this
        // method.
        ApiRequest request = new ApiRequest(AppConfig.restServerUrl, false);
        request.putParam("method", "batch.run");
        request.putParam("method_feed", jsonArray.toString());
        request.setBatch(new BatchBody(apiRequests));
        NetworkManager.dispatch(request);
    }

    /**
     * Sends phoneclient.activeClient at once, with data set to a one-element JSON array whose
     * object has type 1 and num 1. The request is not kept in a field, so onResult cannot match it
     * by reference, and its reply goes through the mode check and generic branch at the end of
     * onResult.
     */
    public final void activateClient() {
        JsonArray array = new JsonArray();
        JsonObject jo = new JsonObject();
        array.add(jo);
        jo.put("type", 1L);
        jo.put("num", 1L);

        ApiRequest request = new ApiRequest(AppConfig.restServerUrl, true);
        request.putParam("method", "phoneclient.activeClient");
        request.putLongParam("from", 9001601L);
        request.putParam("data", array.toString());
        request.setListener(this);
        NetworkManager.dispatch(request);
        System.out.println("------------------------openClient request-----------------------------");
    }

    /**
     * Starts a login. The configured password is passed through Hasher.hash and lowercased before
     * it is sent as the password parameter. The request is dispatched at once rather than queued,
     * so it never waits for a batch flush. Its reply is handled in the loginRequest branch of
     * onResult, which stores the session and clears LoginMenu.loggingIn.
     */
    public final void requestLogin() {
        System.out.println("------------------------login request-----------------------------");
        String hash = Hasher.hash(AppConfig.password).toLowerCase();
        loginRequest = new ApiRequest(AppConfig.loginUrl, false);
        loginRequest.putLongParam("check", 0L);
        loginRequest.putParam("clientName", "renren");
        loginRequest.putParam("model", AppConfig.deviceModel);
        loginRequest.putParam("version", AppConfig.buildNumber);
        loginRequest.putParam("user", AppConfig.loginAccount);
        loginRequest.putParam("password", hash);
        JsonObject jo = new JsonObject();
        String cid;
        // The four device-specific cell ID properties are tried in order, stopping at the first
        // one that is set. When none is set the value becomes the string "0", so login_info always
        // carries a cellid entry.
        if ((cid = System.getProperty("com.nokia.mid.cellid")) == null && (cid = System.getProperty("Cell-ID")) == null && (cid = System.getProperty("CellID")) == null)
            cid = System.getProperty("com.sonyericsson.net.cellid");
        if (cid == null) {
            cid = "0";
        }
        jo.put("cellid", cid);
        jo.put("ver", AppConfig.appVersion);
        jo.put("from", 9001601L);
        loginRequest.putParam("login_info", jo.toString());
        loginRequest.setListener(this);
        NetworkManager.dispatch(loginRequest);
    }

    /**
     * Fetches the home summary: user basics, feeds, notification items and birthdays. The request
     * is queued, not dispatched, so it leaves only with a later flushPendingRequests call or when
     * the queue fills. Its reply fills MainScreen and flushes the queue again for the follow-up
     * requests it adds.
     */
    public final void requestHome(int feedsLimit, int fanglesLimit, boolean batched) {
        System.out.println("------------------------getHome request-----------------------------");
        // A host with a title bar gets the title-bar animation; otherwise a host with an image
        // strip gets its busy bar. onResult's finally block turns both off, so whichever one was
        // started stops when any reply reaches this handler.
        if (host.titleBar != null)
            showLoading();
        else if (host.imageStrip != null)
            setBusyOn();
        homeRequest = new ApiRequest(AppConfig.restServerUrl, false);
        homeRequest.putParam("v", "1.2");
        homeRequest.putParam("method", "phoneclient.getHome");
        homeRequest.putIntParam("feeds_limit", 30);
        homeRequest.putIntParam("fangles_limit", 99);
        homeRequest.putParam("feilds", "basic,feed,fangle,birthday");
        homeRequest.setListener(this);
        queueRequest(homeRequest);
    }

    /**
     * Asks the server about a newer client, sending the build number as pubdate and auto as given.
     * With batched true the request joins the shared queue. The home reply uses that path with
     * auto 1, so the check travels in the same batch that is flushed at the end of home handling.
     */
    public final void requestUpdateInfo(int auto, boolean batched) {
        showLoading();
        updateInfoRequest = new ApiRequest(AppConfig.restServerUrl, true);
        updateInfoRequest.putParam("method", "phoneclient.getUpdateInfo");
        updateInfoRequest.putLongParam("softid", 11002L);
        updateInfoRequest.putParam("pubdate", AppConfig.buildNumber);
        updateInfoRequest.putIntParam("auto", auto);
        updateInfoRequest.setListener(this);
        if (batched)
            queueRequest(updateInfoRequest);
        else
            NetworkManager.dispatch(updateInfoRequest);
    }

    /**
     * Loads one page of pending friend requests, with page and count taken from the host. The
     * reply may be a JSON array of requests or a JSON object carrying an error, and the matching
     * onResult branch handles both shapes.
     */
    public final void requestFriendRequests() {
        showLoading();
        friendRequestListRequest = new ApiRequest(AppConfig.restServerUrl, false);
        friendRequestListRequest.putParam("method", "phoneclient.getFriendRequestInfo");
        friendRequestListRequest.putParam("v", "1.1");
        friendRequestListRequest.putIntParam("page", host.page);
        friendRequestListRequest.putIntParam("count", host.pageSize);
        friendRequestListRequest.setListener(this);
        NetworkManager.dispatch(friendRequestListRequest);
    }

    /**
     * Sends the given type and user ID to requests.dealFriendRequest unchanged. When the reply's
     * result is 1, the branch removes the selected row from the FriendRequestScreen host; any
     * other result shows a failure box and leaves the list as it was.
     */
    public final void dealFriendRequest(String type, String userId) {
        showLoading();
        dealFriendRequestRequest = new ApiRequest(AppConfig.restServerUrl, true);
        dealFriendRequestRequest.putParam("method", "requests.dealFriendRequest");
        dealFriendRequestRequest.putParam("v", "1.1");
        dealFriendRequestRequest.putParam("type", type);
        dealFriendRequestRequest.putParam("uid", userId);
        dealFriendRequestRequest.setListener(this);
        NetworkManager.dispatch(dealFriendRequestRequest);
    }

    /**
     * Pages through the news feed. host.page is sent as offset, not as a page number:
     * addLoadMoreFeedEntry advances it by pageSize, and the reply branch treats 0 as the first
     * page. The host must be MainScreen, because the reply casts it to that class for every entry.
     */
    public final void requestFeedList() {
        if (host.titleBar != null)
            showLoading();
        else if (host.imageStrip != null)
            setBusyOn();
        feedListRequest = new ApiRequest(AppConfig.restServerUrl, false);
        feedListRequest.putParam("method", "phoneclient.getFeedList");
        feedListRequest.putParam("v", "1.2");
        feedListRequest.putIntParam("offset", host.page);
        feedListRequest.putIntParam("limit", host.pageSize);
        feedListRequest.setListener(this);
        NetworkManager.dispatch(feedListRequest);
    }

    /**
     * Reports one feed ID with type 0 and shows no loading indicator. The request is not stored in
     * a field, so its reply only passes through the generic checks at the end of onResult.
     */
    public final void readFeed(String feedId) {
        ApiRequest apirequest;
        (apirequest = new ApiRequest(AppConfig.restServerUrl, true)).putParam("method", "feed.read");
        apirequest.putParam("v", "1.1");
        apirequest.putLongParam("type", 0L);
        apirequest.putParam("fid", feedId);
        apirequest.setListener(this);
        NetworkManager.dispatch(apirequest);
    }

    /**
     * Loads a profile with basic, feed, visitor and gossip fields for the given user ID. The reply
     * clears and rebuilds the host, which must be a ProfileScreen.
     */
    public final void requestProfile(String userId) {
        if (host.titleBar != null)
            showLoading();
        else if (host.imageStrip != null)
            setBusyOn();
        profileRequest = new ApiRequest(AppConfig.restServerUrl, false);
        profileRequest.putParam("method", "phoneclient.getProfile");
        profileRequest.putParam("v", "1.2");
        profileRequest.putParam("uid", userId);
        profileRequest.putParam("feilds", "basic,feed,visitor,gossip");
        profileRequest.setListener(this);
        NetworkManager.dispatch(profileRequest);
    }

    /**
     * Loads one page of a user's message wall using host.page and host.pageSize. On page 1 the
     * reply rebuilds the GossipList host from scratch with its write prompt on top.
     */
    public final void requestGossipWall(String userId) {
        showLoading();
        gossipWallRequest = new ApiRequest(AppConfig.restServerUrl, false);
        gossipWallRequest.putParam("method", "phoneclient.getGossipWall");
        gossipWallRequest.putParam("v", "1.1");
        gossipWallRequest.putIntParam("page", host.page);
        gossipWallRequest.putIntParam("count", host.pageSize);
        gossipWallRequest.putParam("uid", userId);
        gossipWallRequest.setListener(this);
        NetworkManager.dispatch(gossipWallRequest);
    }

    /**
     * Posts a wall message with the given type, reply ID, content and target user. When the
     * reply's result is 1, the branch calls host.onRefresh to reload the host and shows a short
     * success box.
     */
    public final void postGossip(String userId, String replyId, String content, int type) {
        showLoading();
        postGossipRequest = new ApiRequest(AppConfig.restServerUrl, true);
        postGossipRequest.putParam("method", "phoneclient.postGossip");
        postGossipRequest.putParam("v", "1.1");
        postGossipRequest.putIntParam("type", type);
        postGossipRequest.putParam("r_id", replyId);
        postGossipRequest.putParam("content", content);
        postGossipRequest.putParam("uid", userId);
        postGossipRequest.setListener(this);
        NetworkManager.dispatch(postGossipRequest);
    }

    /**
     * Loads one page of a user's status updates. The reply fills a StatusList host and saves the
     * owner's first page to the local store.
     */
    public final void requestStatus(String userId) {
        showLoading();
        statusListRequest = new ApiRequest(AppConfig.restServerUrl, false);
        statusListRequest.putParam("method", "phoneclient.getStatus");
        statusListRequest.putParam("v", "1.1");
        statusListRequest.putIntParam("page", host.page);
        statusListRequest.putIntParam("count", host.pageSize);
        statusListRequest.putParam("uid", userId);
        statusListRequest.setListener(this);
        NetworkManager.dispatch(statusListRequest);
    }

    /**
     * statusText is stored before dispatch so the success branch can show exactly this text on the
     * profile, since the reply itself does not carry it.
     */
    public final void setStatus(String status) {
        if (host.titleBar != null)
            showLoading();
        else if (host.imageStrip != null)
            setBusyOn();
        statusText = status;
        setStatusRequest = new ApiRequest(AppConfig.restServerUrl, true);
        setStatusRequest.putParam("method", "users.setStatus");
        setStatusRequest.putParam("v", "1.1");
        setStatusRequest.putLongParam("type", 1L);
        setStatusRequest.putParam("status", status);
        setStatusRequest.setListener(this);
        NetworkManager.dispatch(setStatusRequest);
    }

    /**
     * statusId goes out as doingId, and page and count come from the host. The host must be a
     * ReplyPanel for first-page replies, because that branch casts it to clear the earlier
     * replies.
     */
    public final void requestStatusReply(String userId, String statusId) {
        showLoading();
        statusReplyListRequest = new ApiRequest(AppConfig.restServerUrl, false);
        statusReplyListRequest.putParam("method", "phoneclient.getStatusReply");
        statusReplyListRequest.putParam("v", "1.1");
        statusReplyListRequest.putParam("doingId", statusId);
        statusReplyListRequest.putIntParam("page", host.page);
        statusReplyListRequest.putIntParam("count", host.pageSize);
        statusReplyListRequest.putParam("uid", userId);
        statusReplyListRequest.setListener(this);
        NetworkManager.dispatch(statusReplyListRequest);
    }

    /**
     * statusId is not used here: doingId goes out as status_id. On success the reply branch
     * updates whichever host issued it. A ReplyPanel reloads, while MainScreen, StatusList or
     * FreshNewsScreen only bump their comment count.
     */
    public final void replyStatus(String rId, String userId, String doingId, String content) {
        if (host.titleBar != null)
            showLoading();
        else if (host.imageStrip != null)
            setBusyOn();
        replyStatusRequest = new ApiRequest(AppConfig.restServerUrl, true);
        replyStatusRequest.putParam("method", "users.replyStatus");
        replyStatusRequest.putParam("v", "1.1");
        replyStatusRequest.putParam("status_id", doingId);
        replyStatusRequest.putParam("r_id", rId);
        replyStatusRequest.putParam("content", content);
        replyStatusRequest.putParam("uid", userId);
        replyStatusRequest.setListener(this);
        NetworkManager.dispatch(replyStatusRequest);
    }

    /**
     * Loads the whole friend list as a single page of up to 5000 entries, type 0. The listener
     * comes from the caller and the request is not stored here, so this handler's onResult handles
     * the reply only if the caller passes this handler in.
     */
    public final void requestFriendList(Renderable listener) {
        showLoading();
        ApiRequest apirequest;
        (apirequest = new ApiRequest(AppConfig.restServerUrl, false)).putParam("method", "phoneclient.getFriendList");
        apirequest.putParam("v", "1.1");
        apirequest.putLongParam("type", 0L);
        apirequest.putLongParam("page", 1L);
        apirequest.putLongParam("count", 5000L);
        apirequest.setListener(listener);
        NetworkManager.dispatch(apirequest);
    }

    /**
     * Loads one page of in-site letters into a MessageMenu host. The first page clears the host
     * before the rows are added.
     */
    public final void requestMessages() {
        if (host.titleBar != null)
            showLoading();
        else if (host.imageStrip != null)
            setBusyOn();
        messagesRequest = new ApiRequest(AppConfig.restServerUrl, false);
        messagesRequest.putParam("method", "phoneclient.getMessages");
        messagesRequest.putParam("v", "1.1");
        messagesRequest.putIntParam("page", host.page);
        messagesRequest.putIntParam("count", host.pageSize);
        messagesRequest.setListener(this);
        NetworkManager.dispatch(messagesRequest);
    }

    /**
     * Loads one letter thread by ID. The reply fills a MessageScreen host with the participants,
     * the message bodies and a reply prompt.
     */
    public final void requestOneMessage(String messageId) {
        showLoading();
        oneMessageRequest = new ApiRequest(AppConfig.restServerUrl, false);
        oneMessageRequest.putParam("method", "phoneclient.getOneMessage");
        oneMessageRequest.putParam("v", "1.1");
        oneMessageRequest.putParam("mid", messageId);
        oneMessageRequest.setListener(this);
        NetworkManager.dispatch(oneMessageRequest);
    }

    /**
     * Sends or replies to a letter, with recipients given as one to_ids string. On result 1 the
     * branch reloads the host through onRefresh.
     */
    public final void sendMessage(String senderId, String replyId, String content, String toIds, String title) {
        showLoading();
        sendMessageRequest = new ApiRequest(AppConfig.restServerUrl, true);
        sendMessageRequest.putParam("method", "phoneclient.sendMessage");
        sendMessageRequest.putParam("v", "1.1");
        sendMessageRequest.putParam("r_id", replyId);
        sendMessageRequest.putParam("s_id", senderId);
        sendMessageRequest.putParam("to_ids", toIds);
        sendMessageRequest.putParam("title", title);
        sendMessageRequest.putParam("content", content);
        sendMessageRequest.setListener(this);
        NetworkManager.dispatch(sendMessageRequest);
    }

    /**
     * Loads one page of a user's blog posts into a BlogList host. The owner's first page is saved
     * to the local store.
     */
    public final void requestBlogs(String userId) {
        showLoading();
        blogListRequest = new ApiRequest(AppConfig.restServerUrl, false);
        blogListRequest.putParam("method", "phoneclient.getBlogs");
        blogListRequest.putParam("v", "1.1");
        blogListRequest.putIntParam("page", host.page);
        blogListRequest.putIntParam("count", host.pageSize);
        blogListRequest.putParam("uid", userId);
        blogListRequest.setListener(this);
        NetworkManager.dispatch(blogListRequest);
    }

    /**
     * Deletes one blog post by ID. On result 1 the branch reloads the host and shows a success
     * box.
     */
    public final void deleteBlog(String blogId) {
        showLoading();
        deleteBlogRequest = new ApiRequest(AppConfig.restServerUrl, true);
        deleteBlogRequest.putParam("method", "blog.delete");
        deleteBlogRequest.putParam("v", "1.1");
        deleteBlogRequest.putParam("id", blogId);
        deleteBlogRequest.setListener(this);
        NetworkManager.dispatch(deleteBlogRequest);
    }

    /**
     * Loads a blog post with one page of its comments. Unlike the list loaders, page and count
     * come from the arguments rather than the host. The password is sent along, and a reply with
     * code 10312 makes a CommentScreen host ask for one.
     */
    public final void requestBlogDetail(String type, String userId, String blogId, int page, int count, String password, int commentOrder, int commentsLimit) {
        showLoading();
        blogDetailRequest = new ApiRequest(AppConfig.restServerUrl, false);
        blogDetailRequest.putParam("method", "phoneclient.getBlogAbout");
        blogDetailRequest.putParam("v", "1.2");
        blogDetailRequest.putParam("type", type);
        blogDetailRequest.putParam("uid", userId);
        blogDetailRequest.putParam("bid", blogId);
        blogDetailRequest.putIntParam("page", page);
        blogDetailRequest.putIntParam("count", count);
        blogDetailRequest.putParam("password", password);
        blogDetailRequest.putLongParam("comment_order", commentOrder);
        blogDetailRequest.putIntParam("comments_limit", commentsLimit);
        blogDetailRequest.setListener(this);
        NetworkManager.dispatch(blogDetailRequest);
    }

    /**
     * Adds a comment or reply to a blog post. On result 1 the branch reloads the host and shows a
     * success box.
     */
    public final void addBlogComment(String userId, String blogId, String rId, String content, int type) {
        showLoading();
        addBlogCommentRequest = new ApiRequest(AppConfig.restServerUrl, true);
        addBlogCommentRequest.putParam("method", "phoneclient.addBlogComment");
        addBlogCommentRequest.putParam("v", "1.1");
        addBlogCommentRequest.putIntParam("type", type);
        addBlogCommentRequest.putParam("uid", userId);
        addBlogCommentRequest.putParam("bid", blogId);
        addBlogCommentRequest.putParam("rid", rId);
        addBlogCommentRequest.putParam("content", content);
        addBlogCommentRequest.setListener(this);
        NetworkManager.dispatch(addBlogCommentRequest);
    }

    /**
     * Shares the item with the given type and ID. The reply only shows a success or failure box
     * and leaves the host unchanged.
     */
    public final void share(int type, String id, String userId, String content, int auth) {
        showLoading();
        shareRequest = new ApiRequest(AppConfig.restServerUrl, true);
        shareRequest.putParam("method", "phoneclient.share");
        shareRequest.putParam("v", "1.1");
        shareRequest.putIntParam("type", type);
        shareRequest.putParam("id", id);
        shareRequest.putParam("uid", userId);
        shareRequest.putParam("content", content);
        shareRequest.putIntParam("auth", 99);
        shareRequest.setListener(this);
        NetworkManager.dispatch(shareRequest);
    }

    /**
     * Loads one page of a user's albums into an AlbumListScreen host. Page and count are taken
     * from the host.
     */
    public final void requestAlbums(String userId) {
        showLoading();
        albumListRequest = new ApiRequest(AppConfig.restServerUrl, false);
        albumListRequest.putParam("method", "phoneclient.getAlbums");
        albumListRequest.putIntParam("page", host.page);
        albumListRequest.putIntParam("count", host.pageSize);
        albumListRequest.putParam("uid", userId);
        albumListRequest.setListener(this);
        NetworkManager.dispatch(albumListRequest);
    }

    /**
     * Loads one page of photos in an album, with paging and the optional password passed in by the
     * caller. Every exit of the matching reply branch returns false.
     */
    public final void requestPhotos(String albumId, String userId, int page, int count, String password) {
        showLoading();
        photoListRequest = new ApiRequest(AppConfig.restServerUrl, false);
        photoListRequest.putParam("method", "phoneclient.getPhotos");
        photoListRequest.putParam("v", "1.2");
        photoListRequest.putIntParam("page", page);
        photoListRequest.putIntParam("count", count);
        photoListRequest.putParam("aid", albumId);
        photoListRequest.putParam("password", password);
        photoListRequest.putParam("uid", userId);
        photoListRequest.setListener(this);
        NetworkManager.dispatch(photoListRequest);
    }

    /**
     * Loads a photo's comments with type 1. Page, count, password and comment order come from the
     * caller. The reply branch sends the host back to the previous view on codes 200, 10516 and
     * 10508.
     */
    public final void requestPhotoDetail(String uid, String pid, int page, int count, String password, int commentOrder) {
        showLoading();
        photoDetailRequest = new ApiRequest(AppConfig.restServerUrl, false);
        photoDetailRequest.putParam("method", "phoneclient.getPhotoAbout");
        photoDetailRequest.putParam("v", "1.2");
        photoDetailRequest.putLongParam("type", 1L);
        photoDetailRequest.putIntParam("page", page);
        photoDetailRequest.putIntParam("count", count);
        photoDetailRequest.putParam("pid", pid);
        photoDetailRequest.putParam("uid", uid);
        photoDetailRequest.putParam("password", password);
        photoDetailRequest.putIntParam("comment_order", commentOrder);
        photoDetailRequest.setListener(this);
        NetworkManager.dispatch(photoDetailRequest);
    }

    /**
     * photoIds is passed as a single ids string with type 0. On success the reply only shows a box
     * and does not refresh the host.
     */
    public final void deletePhotos(String photoIds) {
        showLoading();
        deletePhotosRequest = new ApiRequest(AppConfig.restServerUrl, true);
        deletePhotosRequest.putParam("method", "photos.delete");
        deletePhotosRequest.putParam("v", "1.1");
        deletePhotosRequest.putLongParam("type", 0L);
        deletePhotosRequest.putParam("ids", photoIds);
        deletePhotosRequest.setListener(this);
        NetworkManager.dispatch(deletePhotosRequest);
    }

    /**
     * Adds a comment or reply to a photo. On result 1 the branch reloads the host and shows a
     * success box.
     */
    public final void addPhotoComment(String userId, String photoId, String replyId, String content, int type) {
        showLoading();
        addPhotoCommentRequest = new ApiRequest(AppConfig.restServerUrl, true);
        addPhotoCommentRequest.putParam("method", "phoneclient.addCommentOfPic");
        addPhotoCommentRequest.putParam("v", "1.1");
        addPhotoCommentRequest.putIntParam("type", type);
        addPhotoCommentRequest.putParam("uid", userId);
        addPhotoCommentRequest.putParam("pid", photoId);
        addPhotoCommentRequest.putParam("content", content);
        addPhotoCommentRequest.putParam("rid", replyId);
        addPhotoCommentRequest.setListener(this);
        NetworkManager.dispatch(addPhotoCommentRequest);
    }

    /**
     * Sends the given IDs and type to wall.dealFangles with op 0. No loading indicator is started
     * and the request is not stored, so its reply goes through the generic checks at the end of
     * onResult.
     */
    public final void dealFangles(String ids, int type) {
        ApiRequest apirequest;
        (apirequest = new ApiRequest(AppConfig.restServerUrl, true)).putParam("method", "wall.dealFangles");
        apirequest.putParam("v", "1.1");
        apirequest.putParam("ids", ids);
        apirequest.putIntParam("types", type);
        apirequest.putLongParam("op", 0L);
        apirequest.setListener(this);
        NetworkManager.dispatch(apirequest);
    }

    /**
     * Sends a friend request with a reason. The reply's numeric status is turned into one of
     * several OK-only message boxes.
     */
    public final void sendFriendRequest(String userId, String reason) {
        showLoading();
        sendFriendRequestRequest = new ApiRequest(AppConfig.restServerUrl, true);
        sendFriendRequestRequest.putParam("method", "requests.sendFriendRequest");
        sendFriendRequestRequest.putParam("v", "1.1");
        sendFriendRequestRequest.putParam("reason", reason);
        sendFriendRequestRequest.putParam("uid", userId);
        sendFriendRequestRequest.setListener(this);
        NetworkManager.dispatch(sendFriendRequestRequest);
    }

    /**
     * A null byte array is ignored. The upload runs on its own PhotoUploadThread at minimum
     * priority and is given this handler, so the calling thread returns at once.
     */
    public final void uploadPhoto(byte data[], String albumId) {
        if (data == null)
            return;
        PhotoUploadThread photoUploadThread;
        (photoUploadThread = new PhotoUploadThread(this, data, albumId)).setPriority(Thread.MIN_PRIORITY);
        photoUploadThread.start();
    }

    /**
     * Receives each finished request with its status and body, and goes through a chain of
     * reference comparisons to reach the branch for the field that matches. On status 1 the body
     * is parsed as JSON and tested with checkError or an explicit error_code check; most branches
     * ignore other statuses. The return value is true for most matched branches, but false
     * throughout the photo-list branch and in the unmatched fallback. Each branch catches and
     * prints ApiException from the JSON getters; other exceptions propagate after the finally
     * block runs.
     */
    public final boolean onResult(ApiRequest request, int status, String body, Image image) {
        try {
            // This branch runs for every status, and LoginMenu.loggingIn is cleared after all of
            // them, including unknown ones, before true is returned.
            if (request == loginRequest) {
                switch (status) {
                    case 1: {
                        System.out.println("================================requestLogin============================");
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    // On success the session key, the session query string built
                                    // from it, the ticket and the uid (converted to a string) all
                                    // go into AppConfig before any screen change below.
                                    AppConfig.sessionKey = json.getString("session_key");
                                    AppConfig.sessionParams = (new StringBuffer("api_key=YOUR_API_KEY&session_key=")).append(AppConfig.sessionKey).toString();
                                    AppConfig.ticket = json.getString("ticket");
                                    CometPoller.password = AppConfig.ticket; // the talk login after a 403 takes the new ticket
                                    AppConfig.currentUserId = String.valueOf(json.getLong("uid"));
                                    // Only a login made while not yet logged in switches screens:
                                    // the navigator history is cleared, MainScreen is shown, and
                                    // then isLoggedIn is set. A login made while already logged
                                    // in, such as the one started by the home reply, only
                                    // refreshes the stored credentials and saves the account.
                                    if (!AppConfig.isLoggedIn) {
                                        AppConfig.navigator.clear();
                                        Screen.showView(MainScreen.getInstance());
                                        AppConfig.isLoggedIn = true;
                                    }
                                    IntShortHashMap.saveAccount();
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 2:
                        AppConfig.messageBox.show(MessageBox.MODE_OK, "暂时无法连接到服务器，请稍后再试。");
                        break;
                    // checkError does not run on this path, so the value put into errorCode before
                    // the OK/Cancel box stays there until other code changes it.
                    case 4:
                        errorCode = 911339;
                        AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, "登录超时，按“确认”键将重新尝试登录。");
                        break;
                    case 5:
                        AppConfig.messageBox.show(MessageBox.MODE_OK, "由于您拒绝了连接网络权限，目前应用无法链接到服务器，再次连接需要重启客户端。");
                        break;
                    default:
                        break;
                }
                LoginMenu.loggingIn = false;
                return true;
            }
            // Every status returns true from this branch, and only a status-1 JSON object that
            // passes checkError has any effect.
            if (request == updateInfoRequest) {
                switch (status) {
                    case 1: {
                        System.out.println("================================requestGetUpdateInfo============================");
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    // The check time is recorded only after the reply passes
                                    // checkError. The home branch's seven-day test then measures
                                    // from this moment.
                                    AppConfig.lastUpdateCheck = System.currentTimeMillis();
                                    int type = (int) json.getLong("type");
                                    String info = json.getString("info");
                                    // type picks the box style: 0 has no buttons, 1 has OK/Cancel
                                    // and 2 has OK only. Types 1 and 2 also set errorCode, and any
                                    // other type shows nothing.
                                    switch (type) {
                                        case 0:
                                            AppConfig.messageBox.show(MessageBox.MODE_NONE, info);
                                            break;
                                        case 1:
                                            AppConfig.messageBox.show(MessageBox.MODE_OK_CANCEL, info);
                                            errorCode = 911341;
                                            break;
                                        case 2:
                                            AppConfig.messageBox.show(MessageBox.MODE_OK, info);
                                            errorCode = 911341;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            // Handles the home summary in order: user name and status, notification counts,
            // birthdays, notification items, the first feed page, head album ID, then follow-up
            // requests and a flush of the batch queue. Every status returns true.
            if (request == homeRequest) {
                switch (status) {
                    case 1: {
                        System.out.println("================================requestGetHome============================");
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    int noticeCount = 0;
                                    AppConfig.userName = json.getString("name");
                                    AppConfig.userStatus = json.getString("status");
                                    NotificationMenu notificationMenu = NotificationMenu.getInstance();
                                    // friend_request_total is written to the menu field and also
                                    // passed to setFriendRequestCount. message_total goes to the
                                    // carousel's letter count.
                                    int friendRequestTotal = (int) json.getLong("friend_request_total");
                                    MainScreen.getInstance();
                                    ImageCarousel.setLetterCount((int) json.getLong("message_total"));
                                    notificationMenu.friendRequestCount = friendRequestTotal;
                                    notificationMenu.setFriendRequestCount(friendRequestTotal, false);
                                    JsonArray birthdays;
                                    // Birthdays replace the notification menu's item array only
                                    // when the array has entries. Each entry becomes a labeled
                                    // FormItem with the uid, the user name and a month/day string
                                    // from Clock.formatMonthDay. A missing or empty array leaves
                                    // the earlier items and count as they were.
                                    if ((birthdays = json.getArray("birthday")) != null && birthdays.size() > 0) {
                                        JsonObject[] birthdayItems = new JsonObject[birthdays.size()];
                                        birthdays.toArray(birthdayItems);
                                        NotificationMenu.getInstance().birthdayCount = birthdayItems.length;
                                        notificationMenu.setBirthdayCount(NotificationMenu.getInstance().birthdayCount);
                                        notificationMenu.menuItems = new FormItem[NotificationMenu.getInstance().birthdayCount];
                                        for (int n = 0; n < birthdayItems.length; n++) {
                                            notificationMenu.menuItems[n] = new FormItem();
                                            notificationMenu.menuItems[n].setLabeledItem(String.valueOf(birthdayItems[n].getLong("uid")), birthdayItems[n].getString("user_name"), Clock.formatMonthDay(birthdayItems[n].getLong("birth_month"), birthdayItems[n].getLong("birth_day")));
                                        }
                                    }
                                    JsonArray fangles;
                                    // The comment and message lists are cleared and rebuilt only
                                    // when fangles has entries. Types 1, 4, 32, 128, 65549 and
                                    // 65552 go to comments, 16 and 512 go to messages, and any
                                    // other type is dropped. For example, types [1, 16, 4, 7] give
                                    // two comments, one message and a noticeCount of 3. With no
                                    // fangles the menu keeps its earlier lists while noticeCount,
                                    // and so the carousel count set below, stays 0.
                                    if ((fangles = json.getArray("fangles")) != null && fangles.size() > 0) {
                                        notificationMenu.comments.removeAllElements();
                                        notificationMenu.commentCount = 0;
                                        notificationMenu.messages.removeAllElements();
                                        notificationMenu.messageCount = 0;
                                        JsonObject[] fangleItems = new JsonObject[fangles.size()];
                                        fangles.toArray(fangleItems);
                                        for (int n = 0; n < fangleItems.length; n++) {
                                            int fangleType;
                                            switch (fangleType = (int) fangleItems[n].getLong("type")) {
                                                case 1:
                                                case 4:
                                                case 32:
                                                case 128:
                                                case 65549:
                                                case 65552:
                                                    notificationMenu.comments.addElement(new FeedItem2(fangleType, String.valueOf(fangleItems[n].getLong("source_id")), String.valueOf(fangleItems[n].getLong("uid")), fangleItems[n].getString("user_name"), String.valueOf(fangleItems[n].getLong("owner_id")), "", String.valueOf(fangleItems[n].getLong("aid")), fangleItems[n].getString("title"), fangleItems[n].getString("time"), 1));
                                                    notificationMenu.commentCount++;
                                                    break;
                                                case 16:
                                                case 512:
                                                    notificationMenu.messages.addElement(new FeedItem2(fangleType, String.valueOf(fangleItems[n].getLong("source_id")), String.valueOf(fangleItems[n].getLong("uid")), fangleItems[n].getString("user_name"), String.valueOf(fangleItems[n].getLong("owner_id")), "", String.valueOf(fangleItems[n].getLong("aid")), fangleItems[n].getString("title"), fangleItems[n].getString("time"), 1));
                                                    notificationMenu.messageCount++;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        notificationMenu.setCommentCount(notificationMenu.commentCount, false);
                                        noticeCount += notificationMenu.commentCount;
                                        notificationMenu.setMessageCount(notificationMenu.messageCount, false);
                                        noticeCount += notificationMenu.messageCount;
                                    }
                                    JsonArray feeds = json.getArray("newsfeed");
                                    // The main screen's page is a feed offset, so 0 marks the
                                    // first page. The screen is cleared and the status prompt
                                    // added before any entry.
                                    if (MainScreen.getInstance().page == 0) {
                                        MainScreen.getInstance().clearItems();
                                        MainScreen.getInstance().addStatusPrompt();
                                    }
                                    if (feeds != null && feeds.size() > 0) {
                                        JsonObject[] feedItems = new JsonObject[feeds.size()];
                                        feeds.toArray(feedItems);
                                        int length = feedItems.length;
                                        for (int n = 0; n < length; n++) {
                                            // Server types that mapFeedType does not know become
                                            // 501 and are skipped below, but they still count in
                                            // length. The load-more decision therefore uses the
                                            // raw number of feed objects. Only the first element
                                            // of the from and friend arrays is used, and a missing
                                            // or empty array leaves the empty-string defaults.
                                            int feedType = mapFeedType((int) feedItems[n].getLong("type"));
                                            String feedId = String.valueOf(feedItems[n].getLong("feed_id"));
                                            String id = String.valueOf(feedItems[n].getLong("id"));
                                            String content = feedItems[n].getString("content");
                                            String title = feedItems[n].getString("title");
                                            String albumName = feedItems[n].getString("album_name");
                                            String picId = String.valueOf(feedItems[n].getLong("pic_id"));
                                            int picCount = (int) feedItems[n].getLong("pic_count");
                                            int replyCount = (int) feedItems[n].getLong("reply_count");
                                            String fromId = "";
                                            String fromName = "";
                                            String friendId = "";
                                            String friendName = "";
                                            JsonArray fromArray;
                                            if ((fromArray = feedItems[n].getArray("from")) != null && fromArray.size() > 0) {
                                                JsonObject[] fromItems = new JsonObject[fromArray.size()];
                                                fromArray.toArray(fromItems);
                                                fromId = String.valueOf(fromItems[0].getLong("id"));
                                                fromName = fromItems[0].getString("name");
                                            }
                                            JsonArray friendArray;
                                            if ((friendArray = feedItems[n].getArray("friend")) != null && friendArray.size() > 0) {
                                                JsonObject[] friendItems = new JsonObject[friendArray.size()];
                                                friendArray.toArray(friendItems);
                                                friendId = String.valueOf(friendItems[0].getLong("id"));
                                                friendName = friendItems[0].getString("name");
                                            }
                                            String time = feedItems[n].getString("time");
                                            if (feedType != 501) {
                                                MainScreen.getInstance().addEntry(feedType, feedId, fromId, fromName, friendId, friendName, title, id, content, albumName, picId, picCount, replyCount, time, 1, false);
                                            }
                                        }
                                        addLoadMoreFeedEntry("更多新鲜事...", length, MainScreen.getInstance().pageSize);
                                    } else {
                                        MainScreen.getInstance().addTextItem("没有新鲜事...");
                                    }
                                    // head_aid is stored so the upload branch can tell whether a
                                    // photo went into this album.
                                    AppConfig.headAlbumId = String.valueOf(json.getLong("head_aid"));
                                    // sendDeviceInfo clears isFirstRun itself, so the device
                                    // report is queued at most once until that flag is set again.
                                    if (AppConfig.isFirstRun) {
                                        sendDeviceInfo();
                                    }
                                    // 604800000 ms is seven days (7 × 24 × 3600 × 1000). When the
                                    // last successful update check is older than that, a check
                                    // with auto 1 is queued rather than sent on its own.
                                    if (System.currentTimeMillis() - AppConfig.lastUpdateCheck > 604800000L) {
                                        requestUpdateInfo(1, true);
                                    }
                                    MainScreen.getInstance();
                                    ImageCarousel.setNoticeCount(noticeCount);
                                    // isLoggedIn is set before requestLogin, so when the login
                                    // reply arrives it takes its credentials-only path and does
                                    // not clear the navigator or switch screens.
                                    if (!AppConfig.isLoggedIn) {
                                        AppConfig.isLoggedIn = true;
                                        requestLogin();
                                    }
                                    // Sends everything queued above, such as the update check and
                                    // device info, plus anything queued earlier, in one batch.run
                                    // request. MainScreen.initialized is set only on this success
                                    // path.
                                    flushPendingRequests();
                                    MainScreen.initialized = true;
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    // The error statuses show OK boxes: 2 reports that the server cannot be
                    // reached, 4 a timeout, and 5 that network permission was refused and a
                    // restart is needed.
                    case 2:
                        AppConfig.messageBox.show(MessageBox.MODE_OK, "暂时无法连接到服务器，请稍后再试。");
                        return true;
                    case 4:
                        AppConfig.messageBox.show(MessageBox.MODE_OK, "连接服务器获取数据超时，请稍后再试。");
                        return true;
                    case 5:
                        AppConfig.messageBox.show(MessageBox.MODE_OK, "由于您拒绝了连接网络权限，目前应用无法链接到服务器，再次连接需要重启客户端。");
                        return true;
                    default:
                        return true;
                }
            }
            // This reply may be a bare JSON array. An object is only run through checkError, so an
            // object without error_code shows nothing. An array fills the FriendRequestScreen host
            // and then replaces the old load-more row. An empty array shows a no-requests line on
            // page 1 or an all-shown line on later pages.
            if (request == friendRequestListRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null) {
                            try {
                                if (value instanceof JsonObject) {
                                    checkError((JsonObject) value);
                                    return true;
                                }
                                if (value instanceof JsonArray) {
                                    JsonArray requests;
                                    if ((requests = (JsonArray) value) != null && requests.size() > 0) {
                                        JsonObject[] items = new JsonObject[requests.size()];
                                        requests.toArray(items);
                                        int length = items.length;
                                        for (int n = 0; n < length; n++) {
                                            ((FriendRequestScreen) host).addFriendRequest(String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), items[n].getString("content"));
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreEntry("更多好友请求...", length, host.pageSize);
                                        return true;
                                    }
                                    if (host.page == 1) {
                                        host.addTextItem("没有好友请求...");
                                        return true;
                                    }
                                    removeLoadMoreEntry();
                                    host.addTextItem("已显示全部好友请求...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            // A result of 1 shows a short success box and removes the selected row. Any other
            // result shows a failure box, and an error reply is handled by checkError instead.
            if (request == dealFriendRequestRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (json.getLong("result") == 1L) {
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "操作已成功。");
                                        ((FriendRequestScreen) host).removeSelectedRequest();
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "受理好友请求失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            // Follows the same feed loop as the home branch but writes into the host, which must
            // be MainScreen because of the cast. Offset 0 clears the host and re-adds the status
            // prompt. A reply with no feeds removes the load-more row and adds a no-feeds line at
            // offset 0 or an all-shown line at later offsets.
            if (request == feedListRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    JsonArray feeds = json.getArray("newsfeed");
                                    if (host.page == 0) {
                                        host.clearItems();
                                        MainScreen.getInstance().addStatusPrompt();
                                    }
                                    if (feeds != null && feeds.size() > 0) {
                                        JsonObject[] feedItems = new JsonObject[feeds.size()];
                                        feeds.toArray(feedItems);
                                        int length = feedItems.length;
                                        for (int n = 0; n < length; n++) {
                                            int feedType = mapFeedType((int) feedItems[n].getLong("type"));
                                            String feedId = String.valueOf(feedItems[n].getLong("feed_id"));
                                            String id = String.valueOf(feedItems[n].getLong("id"));
                                            String content = feedItems[n].getString("content");
                                            String title = feedItems[n].getString("title");
                                            String albumName = feedItems[n].getString("album_name");
                                            String picId = String.valueOf(feedItems[n].getLong("pic_id"));
                                            int picCount = (int) feedItems[n].getLong("pic_count");
                                            int replyCount = (int) feedItems[n].getLong("reply_count");
                                            String fromId = "";
                                            String fromName = "";
                                            String friendId = "";
                                            String friendName = "";
                                            JsonArray fromArray;
                                            if ((fromArray = feedItems[n].getArray("from")) != null && fromArray.size() > 0) {
                                                JsonObject[] fromItems = new JsonObject[fromArray.size()];
                                                fromArray.toArray(fromItems);
                                                fromId = String.valueOf(fromItems[0].getLong("id"));
                                                fromName = fromItems[0].getString("name");
                                            }
                                            JsonArray friendArray;
                                            if ((friendArray = feedItems[n].getArray("friend")) != null && friendArray.size() > 0) {
                                                JsonObject[] friendItems = new JsonObject[friendArray.size()];
                                                friendArray.toArray(friendItems);
                                                friendId = String.valueOf(friendItems[0].getLong("id"));
                                                friendName = friendItems[0].getString("name");
                                            }
                                            String time = feedItems[n].getString("time");
                                            if (feedType != 501) {
                                                ((MainScreen) host).addEntry(feedType, feedId, fromId, fromName, friendId, friendName, title, id, content, albumName, picId, picCount, replyCount, time, 1, false);
                                            }
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreFeedEntry("更多新鲜事...", length, MainScreen.getInstance().pageSize);
                                        return true;
                                    }
                                    removeLoadMoreEntry();
                                    if (host.page == 0) {
                                        host.addTextItem("没有新鲜事...");
                                        return true;
                                    }
                                    host.addTextItem("已显示全部新鲜事...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == profileRequest) {
                switch (status) {
                    case 1: {
                        // The host is cleared before the body is parsed, so even a reply that
                        // fails to parse leaves an empty screen.
                        host.clearItems();
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                // error_code 200 sets noAccess instead of filling profile data. On
                                // that path, and also when checkError fails, addProfileRows still
                                // runs at the end of the try.
                                if ((int) (json = (JsonObject) value).getLong("error_code") == 200) {
                                    ((ProfileScreen) host).noAccess = true;
                                } else if (checkError(json)) {
                                    JsonObject statusObject = json.getObject("status");
                                    String statusContent = "";
                                    String headUrl = "";
                                    if (statusObject != null) {
                                        statusContent = statusObject.getString("content");
                                    }
                                    ((ProfileScreen) host).account = String.valueOf(json.getLong("uid"));
                                    // A uid other than the current user's, and not empty, keeps
                                    // the name and head URL on the screen only. The user's own
                                    // profile, or an empty account, updates the shared AppConfig
                                    // name, status and head URL instead.
                                    if (!((ProfileScreen) host).account.equals(AppConfig.currentUserId) && !((ProfileScreen) host).account.equals("")) {
                                        ((ProfileScreen) host).nickname = json.getString("user_name");
                                        headUrl = json.getString("head_url");
                                    } else {
                                        AppConfig.userStatus = statusContent;
                                        AppConfig.userName = json.getString("user_name");
                                        AppConfig.headUrl = json.getString("head_url");
                                    }
                                    // Relies on an item remaining at index 0 after clearItems.
                                    // That item becomes the header, showing the values chosen
                                    // above.
                                    FormItem header = (FormItem) host.items.elementAt(0);
                                    if (!((ProfileScreen) host).account.equals(AppConfig.currentUserId) && !((ProfileScreen) host).account.equals("")) {
                                        header.setTitledText(((ProfileScreen) host).account, ((ProfileScreen) host).nickname, statusContent, headUrl);
                                    } else {
                                        header.setTitledText(((ProfileScreen) host).account, AppConfig.userName, AppConfig.userStatus, AppConfig.headUrl);
                                    }
                                    ((ProfileScreen) host).friend = json.getLong("is_my_friend") == 1L;
                                    JsonArray infoArray;
                                    // Tags and recent visitors are replaced when the reply has
                                    // them. When they are absent, they are reset to null only for
                                    // the current user's own profile; otherwise the host's
                                    // existing arrays stay as they were.
                                    if ((infoArray = json.getArray("info")) != null && infoArray.size() > 0) {
                                        JsonString[] infoItems = new JsonString[infoArray.size()];
                                        infoArray.toArray(infoItems);
                                        ((ProfileScreen) host).tags = new String[infoItems.length];
                                        for (int n = 0; n < infoItems.length; n++) {
                                            ((ProfileScreen) host).tags[n] = infoItems[n].value;
                                        }
                                    } else if (((ProfileScreen) host).account.equals(AppConfig.currentUserId)) {
                                        ((ProfileScreen) host).tags = null;
                                    }
                                    JsonArray visitors;
                                    if ((visitors = json.getArray("recent_visitor")) != null && visitors.size() > 0) {
                                        JsonObject[] visitorItems = new JsonObject[visitors.size()];
                                        visitors.toArray(visitorItems);
                                        ((ProfileScreen) host).recentVisitors = new FormItem[visitorItems.length];
                                        for (int n = 0; n < visitorItems.length; n++) {
                                            ((ProfileScreen) host).recentVisitors[n] = new FormItem();
                                            ((ProfileScreen) host).recentVisitors[n].setUserItem(String.valueOf(visitorItems[n].getLong("uid")), visitorItems[n].getString("user_name"), visitorItems[n].getString("time"), (int) visitorItems[n].getLong("online"));
                                        }
                                    } else if (((ProfileScreen) host).account.equals(AppConfig.currentUserId)) {
                                        ((ProfileScreen) host).recentVisitors = null;
                                    }
                                }
                                ((ProfileScreen) host).addProfileRows();
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == gossipWallRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                // Only code 200 is tested here, and no checkError call runs in
                                // this branch. For 200 a privacy box is shown and the host returns
                                // to the previous view.
                                if ((int) (json = (JsonObject) value).getLong("error_code") == 200) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "查看的留言板已设置隐私保护。");
                                    host.showPreviousView();
                                    return true;
                                }
                                // Page 1 rebuilds the list from scratch, with the write prompt
                                // placed above the messages.
                                if (host.page == 1) {
                                    host.clearItems();
                                    ((GossipList) host).addWritePrompt();
                                }
                                JsonArray gossips;
                                if ((gossips = json.getArray("gossip")) != null && gossips.size() > 0) {
                                    JsonObject[] items = new JsonObject[gossips.size()];
                                    gossips.toArray(items);
                                    int length = items.length;
                                    for (int n = 0; n < length; n++) {
                                        ((GossipList) host).addGossip(String.valueOf(items[n].getLong("id")), String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), items[n].getString("content"), items[n].getString("time"), (int) items[n].getLong("is_whisper"));
                                    }
                                    // Only the owner's first page is written to the local store,
                                    // together with the host's full item count. An empty first
                                    // page on the owner's own wall clears the gossip_2009 store
                                    // instead.
                                    if (((GossipList) host).owner.equals(AppConfig.currentUserId) && host.page == 1) {
                                        IntShortHashMap.saveGossip((GossipList) host, 1, host.getItemCount());
                                    }
                                    removeLoadMoreEntry();
                                    // A pageSize of 0 makes addLoadMoreEntry's threshold -1. Every
                                    // non-empty page therefore adds a load-more row and advances
                                    // the page, however few messages came back.
                                    addLoadMoreEntry("更多留言...", length, 0);
                                    return true;
                                }
                                if (host.page == 1) {
                                    host.addTextItem("该用户没有留言。");
                                    if (((GossipList) host).owner.equals(AppConfig.currentUserId)) {
                                        IntShortHashMap.clearStore("gossip_2009");
                                    }
                                    return true;
                                }
                                removeLoadMoreEntry();
                                host.addTextItem("已显示全部留言...");
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == postGossipRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (json.getLong("result") == 1L) {
                                        host.onRefresh();
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "留言成功。");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "提交留言失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == statusListRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (host.page == 1) {
                                        host.clearItems();
                                    }
                                    JsonArray statuses;
                                    if ((statuses = json.getArray("status")) != null && statuses.size() > 0) {
                                        JsonObject[] items = new JsonObject[statuses.size()];
                                        statuses.toArray(items);
                                        int length = items.length;
                                        // Each row's display name comes from the host's ownerName,
                                        // not from the reply. The time is shortened by
                                        // Clock.shortDateTime.
                                        for (int n = 0; n < length; n++) {
                                            ((StatusList) host).addStatus(String.valueOf(items[n].getLong("doing_id")), String.valueOf(items[n].getLong("uid")), ((StatusList) host).ownerName, items[n].getString("content"), Clock.shortDateTime(items[n].getString("time")), (int) items[n].getLong("comment_count"), 0);
                                        }
                                        // Only the owner's first page is saved, with the host's
                                        // item count. An empty first page on the owner's list
                                        // clears the status_2009 store instead.
                                        if (((StatusList) host).owner.equals(AppConfig.currentUserId) && host.page == 1) {
                                            IntShortHashMap.saveStatus((StatusList) host, host.getItemCount());
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreEntry("更多状态...", length, host.pageSize);
                                        return true;
                                    }
                                    if (host.page == 1) {
                                        host.addTextItem("还没有发布过状态...");
                                        if (((StatusList) host).owner.equals(AppConfig.currentUserId)) {
                                            IntShortHashMap.clearStore("status_2009");
                                        }
                                        return true;
                                    }
                                    removeLoadMoreEntry();
                                    host.addTextItem("已显示全部状态...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == setStatusRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (json.getLong("result") == 1L) {
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "更新状态成功。");
                                        // The text kept in statusText, not anything from the
                                        // reply, is pushed to the ProfileScreen singleton,
                                        // whatever the host is.
                                        ProfileScreen.getInstance().setStatus(statusText);
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "更新状态失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == statusReplyListRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                // Code 100 is tested before checkError. A box reports that the
                                // status was deleted, and the host returns to the previous view.
                                if ((int) (json = (JsonObject) value).getLong("error_code") == 100) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "该条状态已被删除！");
                                    host.showPreviousView();
                                    return true;
                                }
                                if (checkError(json)) {
                                    // updateStatusCount runs only for ReplyPanel hosts, but the
                                    // page-1 step below casts without that test. First-page
                                    // replies therefore need a ReplyPanel host.
                                    if (host instanceof ReplyPanel) {
                                        ((ReplyPanel) host).updateStatusCount((int) json.getLong("reply_count"));
                                    }
                                    if (host.page == 1) {
                                        ((ReplyPanel) host).removeReplies();
                                    }
                                    JsonArray replies;
                                    if ((replies = json.getArray("reply")) != null && replies.size() > 0) {
                                        JsonObject[] items = new JsonObject[replies.size()];
                                        replies.toArray(items);
                                        Object second;
                                        FormItem placeholder;
                                        // On the first page, if the host holds exactly two items
                                        // and the second is a FormItem of type 10, that item is
                                        // removed before replies are appended. With any other item
                                        // count or type, nothing is removed here.
                                        if (host.page == 1 && host.itemCount == 2
                                                && (second = host.items.elementAt(1)) instanceof FormItem
                                                && (placeholder = (FormItem) second).type == 10) {
                                            host.removeItem(placeholder);
                                        }
                                        int length = items.length;
                                        for (int n = 0; n < length; n++) {
                                            ((ReplyPanel) host).addReply(String.valueOf(items[n].getLong("reply_id")), String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), items[n].getString("content"), Clock.shortDateTime(items[n].getString("time")), 0, 0);
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreEntry("更多回复...", length, host.pageSize);
                                        return true;
                                    }
                                    if (host.page == 1) {
                                        host.addTextItem("该状态目前还没有回复...");
                                        return true;
                                    }
                                    removeLoadMoreEntry();
                                    host.addTextItem("已显示全部回复...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == replyStatusRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                // Code 100 shows the deleted-status box but, unlike the reply-list
                                // branch, stays on the current view.
                                if ((int) (json = (JsonObject) value).getLong("error_code") == 100) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "该条状态已被删除！");
                                    return true;
                                }
                                if (checkError(json)) {
                                    if (json.getLong("result") == 1L) {
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "回复成功。");
                                        // Only the first matching host type is updated. A
                                        // ReplyPanel reloads all replies, while the other three
                                        // only increment their shown comment count.
                                        if (host instanceof ReplyPanel) {
                                            host.onRefresh();
                                        } else if (host instanceof MainScreen) {
                                            ((MainScreen) host).incrementCommentCount();
                                        } else if (host instanceof StatusList) {
                                            ((StatusList) host).incrementCommentCount();
                                        } else if (host instanceof FreshNewsScreen) {
                                            ((FreshNewsScreen) host).incrementCommentCount();
                                        }
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "回复失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == messagesRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    JsonArray letters = json.getArray("messages");
                                    // Page 1 clears the MessageMenu host before rows are added. An
                                    // empty first page clears the letter_2009 store without any
                                    // owner check.
                                    if (host.page == 1) {
                                        host.clearItems();
                                    }
                                    if (letters != null && letters.size() > 0) {
                                        JsonObject[] items = new JsonObject[letters.size()];
                                        letters.toArray(items);
                                        int length = items.length;
                                        for (int n = 0; n < length; n++) {
                                            ((MessageMenu) host).addLetter(String.valueOf(items[n].getLong("id")), String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), items[n].getString("time"), items[n].getString("content"), items[n].getString("title"), (int) items[n].getLong("read"));
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreEntry("更多站内信...", length, host.pageSize);
                                        return true;
                                    }
                                    if (host.page == 1) {
                                        host.addTextItem("没有站内信...");
                                        IntShortHashMap.clearStore("letter_2009");
                                        return true;
                                    }
                                    removeLoadMoreEntry();
                                    host.addTextItem("已显示全部站内信...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == oneMessageRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    ((MessageScreen) host).senderId = String.valueOf(json.getLong("message_s_id"));
                                    JsonObject message;
                                    if ((message = json.getObject("message")) != null) {
                                        if (host.page == 1) {
                                            ((MessageScreen) host).clearItems();
                                        }
                                        JsonArray people = message.getArray("people");
                                        // Both arrays stay null when the people list is missing or
                                        // empty, and addPost then receives nulls. The reply prompt
                                        // is added after all message bodies.
                                        String[] peopleIds = null;
                                        String[] peopleNames = null;
                                        if (people != null && people.size() > 0) {
                                            JsonObject[] items = new JsonObject[people.size()];
                                            people.toArray(items);
                                            peopleIds = new String[items.length];
                                            peopleNames = new String[items.length];
                                            for (int n = 0; n < items.length; n++) {
                                                peopleIds[n] = String.valueOf(items[n].getLong("uid"));
                                                peopleNames[n] = items[n].getString("user_name");
                                            }
                                        }
                                        ((MessageScreen) host).addPost(peopleIds, peopleNames);
                                        JsonArray messageBody;
                                        if ((messageBody = message.getArray("body")) != null && messageBody.size() > 0) {
                                            JsonObject[] items = new JsonObject[messageBody.size()];
                                            messageBody.toArray(items);
                                            for (int n = 0; n < items.length; n++) {
                                                ((MessageScreen) host).addMessage(String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), items[n].getString("content"), items[n].getString("time"));
                                            }
                                        }
                                        ((MessageScreen) host).addReplyPrompt();
                                    }
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == sendMessageRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (json.getLong("result") == 1L) {
                                        // On result 1 the host reloads through onRefresh before
                                        // the success box is shown.
                                        host.onRefresh();
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "回复成功。");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "站内信回复失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == blogListRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                // Code 200 appends a privacy notice without clearing the list and
                                // returns before checkError.
                                if ((int) (json = (JsonObject) value).getLong("error_code") == 200) {
                                    FormItem notice;
                                    (notice = new FormItem()).setWrappedText("由于对方的隐私设置，你不能查看其日志页面。");
                                    host.addItem(notice);
                                    return true;
                                }
                                if (checkError(json)) {
                                    if (host.page == 1) {
                                        host.clearItems();
                                    }
                                    JsonArray blogs;
                                    // Blog posts come from the array named from. saveBlogs
                                    // receives the number of posts in this reply, while the
                                    // status, album and gossip saves receive the host's item
                                    // count.
                                    if ((blogs = json.getArray("from")) != null && blogs.size() > 0) {
                                        JsonObject[] items = new JsonObject[blogs.size()];
                                        blogs.toArray(items);
                                        int length = items.length;
                                        for (int n = 0; n < length; n++) {
                                            ((BlogList) host).addBlog(String.valueOf(items[n].getLong("id")), String.valueOf(items[n].getLong("uid")), items[n].getString("title"), items[n].getString("content"), items[n].getString("time"), items[n].getString("cate"), (int) items[n].getLong("password_protected"));
                                        }
                                        if (((BlogList) host).ownerId.equals(AppConfig.currentUserId) && host.page == 1) {
                                            IntShortHashMap.saveBlogs((BlogList) host, length);
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreEntry("更多日志...", length, host.pageSize);
                                        return true;
                                    }
                                    if (host.page == 1) {
                                        host.addTextItem("目前还没有发布过日志...");
                                        if (((BlogList) host).ownerId.equals(AppConfig.currentUserId)) {
                                            IntShortHashMap.clearStore("blogs_2009");
                                        }
                                        return true;
                                    }
                                    removeLoadMoreEntry();
                                    host.addTextItem("已显示全部日志...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == deleteBlogRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (json.getLong("result") == 1L) {
                                        // On result 1 the host reloads through onRefresh; any
                                        // other result only shows a failure box.
                                        host.onRefresh();
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "日志已成功删除。");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "日志删除失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == blogDetailRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                int code;
                                // Codes are tested in order. 0 shows the post and its comments,
                                // 10312 asks a CommentScreen host for a password, 200 and 10300
                                // show a box and go back, and anything else goes through
                                // checkError. On code 0 the header and content are added before
                                // the old comments are removed, and this branch never clears by
                                // page.
                                if ((code = (int) (json = (JsonObject) value).getLong("error_code")) == 0) {
                                    JsonObject blog;
                                    if ((blog = json.getObject("blog")) != null) {
                                        ((CommentScreen) host).addEntry(blog.getString("user_name"), blog.getString("title"), blog.getString("time"));
                                        ((CommentScreen) host).appendComment(blog.getString("content"));
                                    }
                                    ((CommentScreen) host).removeComments();
                                    JsonArray comments;
                                    if ((comments = json.getArray("comments")) != null && comments.size() > 0) {
                                        JsonObject[] items = new JsonObject[comments.size()];
                                        comments.toArray(items);
                                        int length = items.length;
                                        Object fourth;
                                        FormItem placeholder;
                                        // A type-10 FormItem at index 3 of exactly four items is
                                        // removed before comments are added. A reply without
                                        // comments instead gets a no-comments line.
                                        if (host.itemCount == 4 && (fourth = host.items.elementAt(3)) instanceof FormItem
                                                && (placeholder = (FormItem) fourth).type == 10) {
                                            host.removeItem(placeholder);
                                        }
                                        for (int n = 0; n < length; n++) {
                                            ((CommentScreen) host).addRecord(String.valueOf(items[n].getLong("id")), String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), items[n].getString("content"), items[n].getString("time"), 0, (int) items[n].getLong("is_whisper"));
                                        }
                                        return true;
                                    }
                                    host.addTextItem("该篇日志目前还没有评论...");
                                    return true;
                                }
                                if (code == 10312) {
                                    if (host instanceof CommentScreen) {
                                        ((CommentScreen) host).askPassword();
                                    }
                                    return true;
                                }
                                if (code == 200) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "查看的日志已设置隐私保护。");
                                    host.showPreviousView();
                                    return true;
                                }
                                if (code == 10300) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "查看的日志已被删除。");
                                    host.showPreviousView();
                                    return true;
                                }
                                checkError(json);
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == addBlogCommentRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (json.getLong("result") == 1L) {
                                        host.onRefresh();
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "评论回复成功。");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "评论回复失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == shareRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    // A result of 1 shows a short success box; any other result
                                    // shows a failure box. The host is not touched in either case.
                                    if (json.getLong("result") == 1L) {
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "分享成功。");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "分享失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == albumListRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                // Code 200 appends a privacy notice that suggests adding the owner
                                // as a friend, without clearing the list, and returns before
                                // checkError.
                                if ((int) (json = (JsonObject) value).getLong("error_code") == 200) {
                                    FormItem notice;
                                    (notice = new FormItem()).setWrappedText("由于对方的隐私设置，你不能查看其相册页面。你可以在其个人主页的选项菜单中将其加为好友 。");
                                    host.addItem(notice);
                                    return true;
                                }
                                if (checkError(json)) {
                                    if (host.page == 1) {
                                        host.clearItems();
                                    }
                                    JsonArray albums;
                                    if ((albums = json.getArray("from")) != null && albums.size() > 0) {
                                        JsonObject[] items = new JsonObject[albums.size()];
                                        albums.toArray(items);
                                        int length = items.length;
                                        for (int n = 0; n < length; n++) {
                                            ((AlbumListScreen) host).addAlbum(String.valueOf(items[n].getLong("aid")), items[n].getString("aname"), String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), (int) items[n].getLong("size"), items[n].getString("update_time"), items[n].getString("tiny_url"), (int) items[n].getLong("password_protected"));
                                        }
                                        // Only the owner's first page is saved, with the host's
                                        // item count. An empty first page on the owner's list
                                        // clears the albums_2009 store instead.
                                        if (((AlbumListScreen) host).ownerId.equals(AppConfig.currentUserId) && host.page == 1) {
                                            IntShortHashMap.saveAlbums((AlbumListScreen) host, host.getItemCount());
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreEntry("更多相册...", length, host.pageSize);
                                        return true;
                                    }
                                    if (host.page == 1) {
                                        host.addTextItem("还没有相册...");
                                        if (((AlbumListScreen) host).ownerId.equals(AppConfig.currentUserId)) {
                                            IntShortHashMap.clearStore("albums_2009");
                                        }
                                        return true;
                                    }
                                    removeLoadMoreEntry();
                                    host.addTextItem("已显示全部相册...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == photoListRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                int code;
                                // Every exit of this branch returns false, unlike the other
                                // matched branches. Code 0 fills the DetailList host, 10516 asks
                                // it for the album password, 200 shows a box and goes back, and
                                // other codes go through checkError.
                                if ((code = (int) (json = (JsonObject) value).getLong("error_code")) == 0) {
                                    if (host.page == 1) {
                                        host.clearItems();
                                    }
                                    JsonArray photos;
                                    if ((photos = json.getArray("photo")) != null && photos.size() > 0) {
                                        JsonObject[] items = new JsonObject[photos.size()];
                                        photos.toArray(items);
                                        int length = items.length;
                                        for (int n = 0; n < length; n++) {
                                            ((DetailList) host).addItem(String.valueOf(items[n].getLong("pid")), items[n].getString("pname"), (int) items[n].getLong("comments_count"));
                                        }
                                        removeLoadMoreEntry();
                                        addLoadMoreEntry("更多照片...", length, host.pageSize);
                                        return false;
                                    }
                                    if (host.page == 1) {
                                        host.addTextItem("该相册内还没有上传过照片...");
                                        return false;
                                    }
                                    removeLoadMoreEntry();
                                    host.addTextItem("已显示全部照片...");
                                    return false;
                                }
                                if (code == 10516) {
                                    if (host instanceof DetailList) {
                                        ((DetailList) host).askPassword();
                                    }
                                    return false;
                                }
                                if (code == 200) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "查看的相册已设置隐私保护。");
                                    host.showPreviousView();
                                    return false;
                                }
                                checkError(json);
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                    default:
                        return false;
                }
            }
            if (request == photoDetailRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                int code;
                                // Codes 200, 10516 and 10508 each show a box and return to the
                                // previous view before checkError runs. Unlike the photo list, a
                                // password-protected album is not prompted for here.
                                if ((code = (int) (json = (JsonObject) value).getLong("error_code")) == 200) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "查看的照片已设置隐私保护。");
                                    host.showPreviousView();
                                    return true;
                                }
                                if (code == 10516) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "该相册已设置了密码保护。");
                                    host.showPreviousView();
                                    return true;
                                }
                                if (code == 10508) {
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "该照片已被删除。");
                                    host.showPreviousView();
                                    return true;
                                }
                                if (checkError(json)) {
                                    ((CommentListScreen) host).removeComments();
                                    JsonArray comments;
                                    if ((comments = json.getArray("comments")) != null && comments.size() > 0) {
                                        JsonObject[] items = new JsonObject[comments.size()];
                                        comments.toArray(items);
                                        int length = items.length;
                                        ((CommentListScreen) host).setCommentCount(length);
                                        Object third;
                                        FormItem placeholder;
                                        // Applies the same placeholder rule as the other comment
                                        // screens, here at index 2 of exactly three items.
                                        if (host.itemCount == 3 && (third = host.items.elementAt(2)) instanceof FormItem
                                                && (placeholder = (FormItem) third).type == 10) {
                                            host.removeItem(placeholder);
                                        }
                                        for (int n = 0; n < length; n++) {
                                            ((CommentListScreen) host).addReply(String.valueOf(items[n].getLong("id")), String.valueOf(items[n].getLong("uid")), items[n].getString("user_name"), items[n].getString("content"), items[n].getString("time"), 0, (int) items[n].getLong("is_whisper"));
                                        }
                                        return true;
                                    }
                                    host.addTextItem("该照片目前还没有评论...");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == deletePhotosRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    // Success only shows a box; the host is not refreshed, so
                                    // deleted photos stay listed until the next reload.
                                    if (json.getLong("result") == 1L) {
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "照片已成功删除。");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "照片删除失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == addPhotoCommentRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    if (json.getLong("result") == 1L) {
                                        host.onRefresh();
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "评论回复成功。");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, "评论回复失败。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            if (request == sendFriendRequestRequest) {
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    String message;
                                    // The reply's status selects the message. 0 and 4 both say the
                                    // request was sent, and 1 says the user was added as a friend.
                                    // 2 means no such user, 3 too many requests in a short time, 5
                                    // the other side's friend list is full, and 6 that the other
                                    // side does not accept requests. 7 means the user's own friend
                                    // list is full and 8 that the reason contains a disallowed
                                    // URL. Any other value shows an internal-error message, and
                                    // every case uses an OK-only box.
                                    switch ((int) json.getLong("status")) {
                                        case 0:
                                            message = "申请发送成功。";
                                            break;
                                        case 1:
                                            message = "成功加对方为好友。";
                                            break;
                                        case 2:
                                            message = "该用户不存在。";
                                            break;
                                        case 3:
                                            message = "短时间内不要加太多好友。";
                                            break;
                                        case 4:
                                            message = "申请发送成功。";
                                            break;
                                        case 5:
                                            message = "对方好友数已满。";
                                            break;
                                        case 6:
                                            message = "对方不允许添加。";
                                            break;
                                        case 7:
                                            message = "好友数已满。";
                                            break;
                                        case 8:
                                            message = "申请的原因里有不合法url。";
                                            break;
                                        default:
                                            message = "内部错误，稍后重试。";
                                            break;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_OK, message);
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    default:
                        return true;
                }
            }
            // mode 0 marks a photo upload request
            if (request.getMode() == 0) {
                // The counter drops once per upload reply, before the status is examined, so
                // failed and timed-out uploads count too.
                pendingUploads--;
                switch (status) {
                    case 1: {
                        JsonValue value;
                        if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                            try {
                                JsonObject json;
                                if (checkError(json = (JsonObject) value)) {
                                    // An upload into the album whose ID the home reply stored as
                                    // headAlbumId counts as a new avatar. The box says it takes
                                    // effect after the next login, and AppConfig.headUrl takes the
                                    // reply's src. An upload to any other album gets the generic
                                    // uploaded message.
                                    if (String.valueOf(json.getLong("aid")).equals(AppConfig.headAlbumId)) {
                                        AppConfig.messageBox.show(MessageBox.MODE_NONE, "头像已设置成功，将在下次登录客户端后生效。");
                                        AppConfig.headUrl = json.getString("src");
                                        return true;
                                    }
                                    AppConfig.messageBox.show(MessageBox.MODE_NONE, "照片已成功上传至 [手机相册]。");
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    // Status 2 reports a failed upload and 4 a timeout. Other non-success statuses
                    // return true without a box.
                    case 2:
                        AppConfig.messageBox.show(MessageBox.MODE_OK, "上传照片失败，请稍后再试。");
                        return true;
                    case 4:
                        AppConfig.messageBox.show(MessageBox.MODE_OK, "上传照片超时。");
                        return true;
                    default:
                        return true;
                }
            }
            // Any request that matched no field and is not mode 0 ends here. A status-1 JSON
            // object is still run through checkError so server errors are shown, and false is
            // returned for every status.
            switch (status) {
                case 1: {
                    JsonValue value;
                    if ((value = JsonValue.parse(body)) != null && value instanceof JsonObject) {
                        checkError((JsonObject) value);
                    }
                    return false;
                }
                default:
                    return false;
            }
        } finally {
            // Runs on every exit, including the many early returns and uncaught runtime
            // exceptions. Any reply reaching this handler therefore stops the host's title-bar
            // animation and busy bar, even if another request is still pending.
            hideLoading();
            setBusyOff();
        }
    }

    /**
     * Translates server feed types into the codes passed to addEntry: 10→502, 11→506, 20→601,
     * 21→102, 30 and 31→701, 32→103, 33→104. Every other value yields 501, which both feed loops
     * skip; a type 12 feed, for example, is never shown.
     */
    private static int mapFeedType(int feedType) {
        if (feedType == 10)
            return 502;
        if (feedType == 11)
            return 506;
        if (feedType == 20)
            return 601;
        if (feedType == 21)
            return 102;
        if (feedType == 30)
            return 701;
        if (feedType == 31)
            return 701;
        if (feedType == 32)
            return 103;
        if (feedType == 33)
            return 104;
        else
            return 501;
    }

    /**
     * Returns true only when the object has no error_code key. Otherwise it logs the code and
     * message, resets the session for codes 102, 450, 1001 to 1006 and 1008, and shows the message
     * in an OK box. The generic apology replaces a null or empty message only for codes outside
     * that session list. It then sets errorCode back to 0 and returns false. If a getter throws,
     * the box is skipped, errorCode may keep the value just read, and false is still returned.
     */
    public static boolean checkError(JsonObject jsonobject) {
        if (jsonobject.has("error_code")) {
            try {
                errorCode = (int) jsonobject.getLong("error_code");
                String errorMsg = jsonobject.getString("error_msg");
                DebugLog.log((new StringBuffer("******RESPONSE ERROR...error_code:")).append(errorCode).append(", error_msg: ").append(errorMsg).toString());
                String errorReason = errorMsg;
                switch (errorCode) {
                    case 102:
                    case 450:
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1008:
                        Renren2009.instance.resetSession();
                        break;

                    default:
                        if (errorReason == null || errorReason.length() == 0) {
                            errorReason = "网络数据出现了一个错误，我们的技术人员正在全力解决，请稍后重试。";
                            DebugLog.log((new StringBuffer("错误代码：(")).append(errorCode).append(")").toString());
                        }
                        break;

                }
                AppConfig.messageBox.show(MessageBox.MODE_OK, errorReason);
                errorCode = 0;
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds a dotted load-more row and advances host.page by one when the reply was a full page,
     * allowing one item short: received must reach pageSize - 1. With pageSize 10, nine or ten
     * items add the row and eight do not. Callers run removeLoadMoreEntry first, so the earlier
     * page's row is gone before a new one is considered.
     */
    private void addLoadMoreEntry(String text, int received, int pageSize) {
        if (received >= pageSize - 1) {
            FormItem formitem;
            (formitem = new FormItem()).setDotsText(text);
            host.addItem(formitem);
            host.page++;
        }
    }

    /**
     * Feed variant that always works on the MainScreen singleton, whatever the host. The row is
     * added when at least pageSize - 10 feed objects arrived, and page is an offset that grows by
     * pageSize. With pageSize 30, 25 feeds pass the test (25 ≥ 20) and move the offset from 0 to
     * 30, while 15 feeds add nothing. The count includes feeds later skipped as type 501.
     */
    private static void addLoadMoreFeedEntry(String text, int received, int pageSize) {
        System.out.println((new StringBuffer("--------------realLength: ")).append(received).toString());
        if (received >= pageSize - 10) {
            FormItem formitem;
            (formitem = new FormItem()).setDotsText(text);
            MainScreen.getInstance().addItem(formitem);
            MainScreen.getInstance().page += MainScreen.getInstance().pageSize;
        }
    }

    /**
     * Removes only the first FormItem whose type is 4 and returns at once, so the loop never keeps
     * indexing a list that has just shrunk. Every element is cast to ListItem, so host.items must
     * hold only ListItem objects.
     */
    private void removeLoadMoreEntry() {
        if (host.itemCount > 0) {
            for (int n = 0; n < host.itemCount; n++) {
                ListItem listitem;
                if ((listitem = (ListItem) host.items.elementAt(n)) instanceof FormItem && listitem.type == 4) {
                    host.removeItem(listitem);
                    return;
                }
            }

        }
    }

    /**
     * Used only when the host has no title bar but has an image strip. A null host is ignored.
     */
    private void setBusyOn() {
        if (host != null) {
            host.setShowBar(true);
        }
    }

    /**
     * Called from onResult's finally for every reply. It turns the bar off even when setBusyOn
     * never ran.
     */
    private void setBusyOff() {
        if (host != null) {
            host.setShowBar(false);
        }
    }

    /**
     * Starts the title-bar animation when the host has a title bar. A null host, or a host without
     * a title bar, is ignored.
     */
    private void showLoading() {
        if (host != null && host.titleBar != null) {
            host.titleBar.setAnimating(true);
        }
    }

    /**
     * Stops the title-bar animation from onResult's finally. It has the same null checks as
     * showLoading.
     */
    private void hideLoading() {
        if (host != null && host.titleBar != null) {
            host.titleBar.setAnimating(false);
        }
    }

    /**
     * Reports the device's capabilities. isFirstRun is cleared before anything else, so a later
     * home reply does not queue the report again. Each flag is "1" when its system property is
     * present, or equals "true" for the supports.* properties, and "0" otherwise. The XML string
     * is queued for the next batch rather than sent alone.
     */
    private void sendDeviceInfo() {
        AppConfig.isFirstRun = false;
        System.out.println("------------------------deviceInfo request-----------------------------");
        String videoEncode;
        String version;
        String deviceId = "";
        // The MIDlet-Version application property is used, with "2.0" when it is absent.
        if ((version = Renren2009.instance.getAppProperty("MIDlet-Version")) == null)
            version = "2.0";
        String videoSupport = "1";
        if ((videoEncode = System.getProperty("video.encodings")) == null) {
            videoSupport = "0";
            videoEncode = "";
        } else {
            // Encoding lists longer than 255 characters are cut to their first 254, so a
            // 300-character list is sent as 254. A missing list is sent empty with its support
            // flag 0. The audio and streamable-content lists below follow the same rule.
            if (videoEncode.length() > 255) {
                videoEncode = videoEncode.substring(0, 254);
            }
        }

        String audioEncode;
        String audioSupport = "1";
        if ((audioEncode = System.getProperty("audio.encodings")) == null) {
            audioEncode = "";
            audioSupport = "0";
        } else {
            if (audioEncode.length() > 255) {
                audioEncode = audioEncode.substring(0, 254);
            }
        }

        String pimSupport;
        if (System.getProperty("microedition.pim.version") == null) {
            pimSupport = "0";
        } else {
            pimSupport = "1";
        }

        String m3gSupport;
        if (System.getProperty("microedition.m3g.version") == null) {
            m3gSupport = "0";
        } else {
            m3gSupport = "1";
        }

        String locationSupport;
        if (System.getProperty("microedition.location.version") == null) {
            locationSupport = "0";
        } else {
            locationSupport = "1";
        }

        String btSupport;
        if (System.getProperty("Bluetooth.api.version") == null) {
            btSupport = "0";
        } else {
            btSupport = "1";
        }
        String fileSupport;
        if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
            fileSupport = "0";
        } else {
            fileSupport = "1";
        }
        String sipSupport;
        if (System.getProperty("microedition.sip.version") == null) {
            sipSupport = "0";
        } else {
            sipSupport = "1";
        }

        String mixSupport, mixCheck;
        if ((mixCheck = System.getProperty("supports.mixing")) != null && mixCheck.equals("true")) {
            mixSupport = "1";
        } else {
            mixSupport = "0";
        }
        String recordSupport, recCheck;
        if ((recCheck = System.getProperty("supports.audio.capture")) != null && recCheck.equals("true")) {
            recordSupport = "1";
        } else {
            recordSupport = "0";
        }
        String filmSupport, vidCheck;
        if ((vidCheck = System.getProperty("supports.video.capture")) != null && vidCheck.equals("true")) {
            filmSupport = "1";
        } else {
            filmSupport = "0";
        }

        String snapshotSupport;
        if (System.getProperty("video.snapshot.encodings") == null) {
            snapshotSupport = "0";
        } else {
            snapshotSupport = "1";
        }
        String streamSupport = "1";
        String streamEncode;
        if ((streamEncode = System.getProperty("streamable.contents")) == null) {
            streamSupport = "0";
            streamEncode = "";
        } else {
            if (streamEncode.length() > 255) {
                streamEncode = streamEncode.substring(0, 254);
            }
        }
        String smsSupport = "1";
        String callSupport = "1";
        // device_id and wifi_support are always empty, and sms_support and call_support are always
        // "1". The tags are sent in the order appended here.
        String body = (new StringBuffer("<deviceinfo><platform_type>j2me</platform_type><version>")).append(version).append("</version>").append("<device_id>").append(deviceId).append("</device_id>").append("<terminal_model>").append(AppConfig.platformName).append("</terminal_model>").append("<video_support>").append(videoSupport).append("</video_support>").append("<video_encode>").append(videoEncode).append("</video_encode>").append("<audio_support>").append(audioSupport).append("</audio_support>").append("<audio_encode>").append(audioEncode).append("</audio_encode>").append("<address_rw_support>").append(pimSupport).append("</address_rw_support>").append("<three_d_support>").append(m3gSupport).append("</three_d_support>").append("<position_support>").append(locationSupport).append("</position_support>").append("<bluetooch_support>").append(btSupport).append("</bluetooch_support>").append("<wifi_support>").append("").append("</wifi_support>").append("<fs_support>").append(fileSupport).append("</fs_support>").append("<sip_support>").append(sipSupport).append("</sip_support>").append("<mix_support>").append(mixSupport).append("</mix_support>").append("<record_support>").append(recordSupport).append("</record_support>").append("<film_support>").append(filmSupport).append("</film_support>").append("<take_picture_support>").append(snapshotSupport).append("</take_picture_support>").append("<stream_media_support>").append(streamSupport).append("</stream_media_support>").append("<stream_media_encode>").append(streamEncode).append("</stream_media_encode>").append("<sms_support>").append(smsSupport).append("</sms_support>").append("<call_support>").append(callSupport).append("</call_support>").append("</deviceinfo>").toString();
        ApiRequest apirequest;
        (apirequest = new ApiRequest(AppConfig.restServerUrl, true)).putParam("method", "phoneclient.saveDeviceInfo");
        // Every '&' in the XML becomes '|' before it is stored as the device_info parameter, so no
        // ampersand remains in that value.
        apirequest.putParam("device_info", body.replace('&', '|'));
        apirequest.setListener(this);
        queueRequest(apirequest);
    }

    /**
     * Static package-level accessor that gives other classes in the package write access to a
     * handler's private activeRequest. It returns its argument so the call can be used inline.
     */
    static ApiRequest setActiveRequest(ApiRequestHandler handler, ApiRequest request) {
        handler.activeRequest = request;
        return request;
    }

    /**
     * Static package-level accessor that reads a handler's activeRequest. It returns null until
     * setActiveRequest has stored a request.
     */
    static ApiRequest getActiveRequest(ApiRequestHandler handler) {
        return handler.activeRequest;
    }
}
