/*
 * Shows a live camera viewfinder and turns a tap into a snapshot that can be uploaded or queued as
 * the avatar photo. About 500 ms after the screen opens or is reset, updateInertia starts an MMAPI
 * player on videoLocator and places its direct video just below the top bound. While
 * isCameraActive is true, the screen's own painting is skipped. A select or tap on the empty list
 * starts run on a separate thread. run grabs the snapshot, closes the camera and fills the list
 * with a preview, size info and two action items. resetCapture returns to the waiting state so the
 * timer starts the camera again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends Screen implements Runnable
{
	private byte[] snapshotData;
	private Player player;
	private VideoControl videoControl;
	private static String videoLocator = "capture://video";
	private static String imageLocator = "capture://image";
	private String snapshotEncoding;
	private boolean isPlayerStarted;
	private boolean isSnapshotPending;
	private Thread snapshotThread;
	private long lastOpenTime;
	/**
	 * Static, so it is shared by every CameraScreen. onKeyAction also reads it to block opening a
	 * chat while the camera runs.
	 */
	public static boolean isCameraActive = false;
	private boolean isStarting;
	private boolean isStartFinished;
	
	public CameraScreen()
	{
		snapshotData = null;
		player = null;
		videoControl = null;
		snapshotEncoding = null;
		isPlayerStarted = false;
		isSnapshotPending = false;
		
		setTitle("点击屏幕拍照");
		setSoftKeys(null, "后退");
		softKeys.setText("拍照");
		
		snapshotEncoding = System.getProperty("video.snapshot.encodings");
		
		// Only a "jpeg" entry with no '&' after it selects "encoding=jpeg". For example,
		// "encoding=jpeg encoding=png" becomes jpeg, while "encoding=jpeg&quality=80" becomes
		// null, and getSnapshot then uses the device's default encoding.
		if (snapshotEncoding != null) {
			snapshotEncoding = snapshotEncoding.toLowerCase();
			int i = snapshotEncoding.indexOf("jpeg");
			
			if (i > -1 && snapshotEncoding.indexOf("&", i) < 0) {
				snapshotEncoding = "encoding=jpeg";
			} else {
				snapshotEncoding = null;
			}
		}
		
		// Starts the 500 ms delay that updateInertia checks before opening the camera.
		lastOpenTime = System.currentTimeMillis();
	}
	
	public final void onRefresh() {}
	
	/**
	 * Clears the preview items and the snapshot. Resetting isStarting and lastOpenTime makes
	 * updateInertia start the camera again 500 ms later.
	 */
	private void resetCapture()
	{
		setTitle("点击屏幕拍照");
		softKeys.setLabels(null, "后退");
		clearItems();
		
		snapshotData = null;
		player = null;
		videoControl = null;
		isStarting = false;
		lastOpenTime = System.currentTimeMillis();
	}
	
	protected final void updateInertia()
	{
		// Calls start at most once per open or reset, on the first frame more than 500 ms after
		// lastOpenTime. start runs on the thread that calls updateInertia.
		if (!isStarting && System.currentTimeMillis() - lastOpenTime > 500L) {
			isStarting = true;
			start();
		}
		
		super.updateInertia();
	}
	
	/**
	 * Brings the player up in the order MMAPI requires: realize, prefetch, get the VideoControl,
	 * init direct video on the main canvas, then start. Any exception closes the camera and shows
	 * an error. The finally block always marks the start as finished so that onBack is no longer
	 * blocked.
	 */
	private void start()
	{
		try {
			isCameraActive = true;
			isStartFinished = false;
			player = Manager.createPlayer(videoLocator);
			player.realize();
			player.prefetch();
			
			DebugLog.log(new StringBuffer().
					append("-----player state is ").
					append(player.getState()).toString());
			
			videoControl = (VideoControl) player.getControl("VideoControl");
			
			DebugLog.log(new StringBuffer().
					append("-----vc is null?----").
					append(videoControl == null).toString());
			
			if (videoControl != null) {
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, AppConfig.mainCanvas);
				
				int width = videoControl.getDisplayWidth();
				int height = videoControl.getDisplayHeight();
				int displaySrcWidth = videoControl.getSourceWidth();
				int displaySrcHeight = videoControl.getSourceHeight();
				
				// Never shows the video larger than its source. For example, a 240x320 display
				// with a 176x144 source is shown at 176x144.
				if (width > displaySrcWidth) {
					width = displaySrcWidth;
				}
				if (height > displaySrcHeight) {
					height = displaySrcHeight;
				}
				
				int x = 0;
				int y = topBound + 2;
				
				// Centres the video horizontally. For example, width 176 on a 240-pixel screen
				// gives x = 32.
				if (width < MainCanvas.width) {
					x = (MainCanvas.width - width) >> 1;
				}
				
				videoControl.setDisplayLocation(x, y);
				videoControl.setDisplaySize(width, height);
				videoControl.setVisible(true);
				
				DebugLog.log("-----vc is visible----");
			}
			
			player.start();
			// Set only after a successful start; takeSnapshot does nothing until this is true.
			isPlayerStarted = true;
		} catch (Exception e) {
			closeCamera();
			AppConfig.messageBox.show(MessageBox.MODE_OK, "启动摄像头错误。");
		} finally {
			isStartFinished = true;
		}
	}
	
	/**
	 * Opening the options resets the screen to a fresh capture.
	 */
	protected final void onOptionsOpen() {
		resetCapture();
	}
	
	protected final void onKeyAction(int keyCode)
	{
		switch (keyCode)
		{
		case 13:
			// Opens a chat with the stored peer, but only while the camera is not running.
			if (AppConfig.chatPeerId != null && !isCameraActive) {
				PinyinHelper.getInstance().openChat(AppConfig.chatPeerId, AppConfig.chatPeerName);
			}
			break;
		
		default:
			super.onKeyAction(keyCode);
		}
	}
	
	/**
	 * With an empty list, select takes a snapshot unless one is already pending. After a snapshot,
	 * the action entries are told apart by their text. Upload resets to a fresh capture.
	 * Set-as-avatar needs a known avatar album and does not reset.
	 */
	public final void onItemSelected() {
		
		if (itemCount == 0) {
			if (isSnapshotPending) return;
			takeSnapshot();
		} else if (snapshotData == null) {
			return;
		} else {
			FormItem item = (FormItem)items.elementAt(selectedIndex);
			
			if (item.type == 5) {
				
				// Queues at most while fewer than 3 uploads are pending. At 3, the queue-full
				// message is shown instead.
				if (ApiRequestHandler.pendingUploads < 3) {
					if (item.content.equals("上传照片")) {
						infoHandler.uploadPhoto(snapshotData, "");
						resetCapture();
						return;
					}
					
					if (item.content.equals("设置为头像")) {
						if (AppConfig.headAlbumId.length() > 0) {
							AppConfig.messageBox.show(MessageBox.MODE_NONE, "头像照片已加入上传队列。");
							infoHandler.uploadPhoto(snapshotData, AppConfig.headAlbumId);
						} else {
							AppConfig.messageBox.show(MessageBox.MODE_OK, "没有发现头像相册，请转到个人主页标签获得您的相册信息。");
						}
					}
					
					return;
				} else {
					AppConfig.messageBox.show(MessageBox.MODE_NONE, "上传图片队列已达最大值，右上角动画可以查看上传情况。");
				}
			}
		}
	}
	
	protected final void selectItemAt(int x, int y) {
		
		// While the list is empty, a tap anywhere takes a snapshot instead of selecting an item.
		if (itemCount == 0) {
			if (isSnapshotPending) return;
			takeSnapshot();
		} else {
			super.selectItemAt(x, y);
		}	
	}
	
	/**
	 * Returns true for any non-empty encodings property other than "null" or "false", in any
	 * letter case. Otherwise it shows a message, so it needs the MessageBox that initDisplay
	 * creates.
	 */
	public static boolean isSnapshotSupported()
	{
		String videoSnapshotEncode =
			System.getProperty("video.snapshot.encodings");
		
		if (videoSnapshotEncode != null && !videoSnapshotEncode.equals("") &&
				!videoSnapshotEncode.toLowerCase().equals("null") &&
				!videoSnapshotEncode.toLowerCase().equals("false"))
		{
			return true;
		}
		
		AppConfig.messageBox.show(MessageBox.MODE_OK, "设备不支持Java程序获取摄像头信息。");
		
		return false;
	}
	
	private void closeCamera()
	{
		// The flags are cleared before the release, so painting resumes even if close throws.
		// isStartFinished is set at the end so that onBack is not left blocked.
		isCameraActive = false;
		isPlayerStarted = false;
		
		try {
			if (videoControl != null) {
				videoControl.setVisible(false);
			}
			if (player != null) {
				player.close();
			}
			videoControl = null;
			player = null;
		} catch (Exception e) {
			AppConfig.messageBox.show(MessageBox.MODE_OK, "关闭摄像头发生错误。");
		} finally {
			isStartFinished = true;
		}	
	}
	
	protected final void paint(Graphics g, int offset) {
		
		// While the camera is active, the screen's own painting is skipped so it does not draw
		// over the device's direct video.
		if (!isCameraActive) super.paint(g, offset);
	}
	
	public final void onBack()
	{
		// Back is ignored while a snapshot is in progress or start has not finished, so the player
		// is not closed under them.
		if (isSnapshotPending || !isStartFinished) return;
		closeCamera();
		snapshotData = null;
		snapshotThread = null;
		super.onBack();
	}
	
	private void takeSnapshot()
	{
		// isSnapshotPending blocks further taps until run clears it.
		if (isPlayerStarted) {
			isSnapshotPending = true;
			(snapshotThread = new Thread(this)).start();
		}
	}
	
	/**
	 * Runs on the snapshot thread. On success the rows are 0 for the photo, 1 for the info text, 2
	 * for upload and 3 for avatar, and selection moves to upload.
	 */
	public final void run()
	{
		try {
			snapshotData = videoControl.getSnapshot(snapshotEncoding);
			closeCamera();
			
			if (snapshotData != null) {
				titleBar.setTitle("拍照完成");
				softKeys.setLabels("重拍", "后退");
				
				Image photo = Image.createImage(snapshotData, 0, snapshotData.length);
				
				FormItem photoItem = new FormItem();
				
				photoItem.type = 23;
				// Only photos wider than the screen are scaled, with MainCanvas.width - 10 passed
				// as both bounds. Each item's height is the picture height plus 10.
				if (photo.getWidth() > MainCanvas.width) {
					photoItem.picture = ImageResource.fitImage(photo, MainCanvas.width - 10, MainCanvas.width - 10, true);
				} else {
					photoItem.picture = photo;
				}
				photoItem.itemHeight = photoItem.picture.getHeight() + 10;
				addItem(photoItem);
				
				// The size is shown in whole KB by integer division. For example, 50,000 bytes
				// shows as 48KB.
				String photoInfo = "照片分辨率：" + photo.getWidth() + " x " + photo.getHeight() + "，照片大小：" + snapshotData.length / 1024 + "KB";
				FormItem infoItem = new FormItem();
				infoItem.setWrappedText(photoInfo);
				addItem(infoItem);
				
				infoItem = new FormItem();
				infoItem.setImageText("上传照片", null);
				addItem(infoItem);
				
				infoItem = new FormItem();
				infoItem.setImageText("设置为头像", null);
				addItem(infoItem);
				
				selectedIndex = 2;
			}
		} catch (SecurityException e) {
			closeCamera();
			isSnapshotPending = false;
			onBack();
			AppConfig.messageBox.show(MessageBox.MODE_OK, "目前的安全设置不允许客户端访问摄像头，您可以更改权限允许应用启用摄像头。");
		} catch (Exception e) {
			closeCamera();
			isSnapshotPending = false;
			onBack();
			// some devices only allow snapshots through the image locator
			if (e.getMessage() != null && e.getMessage().indexOf(imageLocator) > -1) {
				videoLocator = imageLocator;
				AppConfig.messageBox.show(MessageBox.MODE_OK, "拍照进行一次调整，已对设备进行优化，现在可以自由拍照。");
			} else {
				AppConfig.messageBox.show(MessageBox.MODE_OK, "拍照出现异常，请重新拍摄。");
			}
		}
		
		// Cleared on every path, including after a successful snapshot.
		isSnapshotPending = false;
	}
	
	protected final void handleInfoCode()
	{
		switch (ApiRequestHandler.errorCode)
		{
		// This info code resets to a fresh capture before the usual handling runs.
		case 911348:
			resetCapture();
			break;
		}
		
		super.handleInfoCode();
	}
}
