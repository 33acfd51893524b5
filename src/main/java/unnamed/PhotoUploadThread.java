package unnamed;

/**
 * Sends one photo upload (photos.upload, mode 0) off the UI thread, where the %XX body is
 * built. Counts itself in ApiRequestHandler.pendingUploads, which the handler decrements
 * when the answer (or the failure) arrives.
 */
public final class PhotoUploadThread extends Thread {
    private final ApiRequestHandler handler;
    private final byte[] data;
    private final String albumId;

    public PhotoUploadThread(ApiRequestHandler handler, byte[] data, String albumId) {
        this.handler = handler;
        this.data = data;
        this.albumId = albumId;
        // Counted when the thread is built, not in run, so pendingUploads is already raised while
        // the thread waits to start.
        ApiRequestHandler.pendingUploads++;
        NetworkManager.uploading = true;  // slides the upload indicator in (Screen.paintEffects)
    }

    public final void run() {
        ApiRequest request = new ApiRequest(AppConfig.restServerUrl, true);
        request.putParam("method", "photos.upload");
        request.putParam("aid", albumId);
        request.setUpload(data);
        request.setListener(handler);
        try {
            NetworkManager.dispatch(request);
        } catch (Throwable e) {
            // e.g. out of memory building the body
            handler.onResult(request, 2, null, null);
        }
    }
}
