/*
 * Holds the application's shared state as static fields. These cover the canvas and navigator,
 * counters for the upload-indicator animation, layout heights measured from images, login and
 * session strings, server URLs and the shared images. loadImages has to run before initDisplay,
 * because initDisplay reads uploadingBgImage. The cached heights exist only after the images are
 * loaded. loadAppProperties fills the platform, device, server and version fields from system and
 * application properties, and resetLoginState clears the identity and session fields. Screens read
 * and write these fields directly, and this class does no locking around them.
 */
package unnamed;

import com.meltavex.login.Renren2009;

import java.util.Random;

import javax.microedition.lcdui.Image;

final public class AppConfig
{
	// system
	public static MainCanvas mainCanvas;
	public static ScreenNavigator navigator;
	
	public static boolean uploadIconWiping = false;
	public static int uploadIconFrame;
	public static boolean uploadIconRising = true;
	
	// upload indicator
	public static int shownUploadCount = 0;
	public static int uploadBarOffset = 0;
	public static int secondFlashReveal;
	public static int secondFlashSlide;
	public static int thirdFlashReveal;	
	
	public static int thirdFlashSlide;
	public static int uploadIconWidth = 14;
	
	/**
	 * These layout heights are copied from image sizes at the end of loadImages and stay 0 until
	 * then.
	 */
	public static int titleBarHeight;
	public static int menuBarHeight;
	public static int loadingIconHeight;
	public static int buttonHeight;
	public static int scrollUpHeight;
	public static int scrollMiddleHeight;
	/**
	 * Set by initDisplay to the screen width divided by 16, plus one. For example, a width of 250
	 * gives 15 + 1 = 16, and a width of 240 gives 16 as well.
	 */
	public static int tileColumns;
	
	// config variables
	public static String platformName = "";
	/**
	 * Chosen at random in loadAppProperties as 0 or 1, and used only to pick which restServerUrl
	 * is assigned.
	 */
	private static int serverIndex = 0;
	public static boolean autoLogin = true;
	public static boolean isLoggedIn = false;
	public static String loginUrl = "http://login.api.meltavex.com/CL.do";
	/**
	 * This is the default value; loadAppProperties always overwrites it with one of two URLs.
	 */
	public static String restServerUrl = "http://m1.api.meltavex.com/restserver.do";
	
	public static String talkServerUrl = "http://m.talk.meltavex.com";
	/**
	 * An empty string means no avatar album is known. CameraScreen refuses the set-as-avatar
	 * action until this is non-empty.
	 */
	public static String headAlbumId = "";
	public static String headUrl = "";
	public static String loginAccount = "";
	public static String nickname = "";
	public static String currentUserId = "";
	public static String userName = "";
	public static String userStatus = "";
	public static String password = "";
	public static String deviceModel = "";
	public static String appVersion = "";
	public static String buildNumber = "";
	public static String sessionKey = "";
	public static String sessionParams = "";
	public static String ticket = "";
	public static String aboutText;
	
	public static long lastUpdateCheck;
	
	// resources
	public static Image loginButtonImage;
	public static Image loginLogoImage;
	public static Image cameraTabImage;
	public static Image stateTabImage;
	public static Image titleBgImage;
	public static Image currTabBgImage;
	public static Image leftArrowImage;
	public static Image rightArrowImage;
	public static Image bubbleImage;
	public static Image friendListIcon;
	
	public static Image headIconImage;		// head.png
	public static Image photoLoadImage;		// photoload.png
	public static Image shareIcon;			// share.png
	public static Image statusIcon;			// status.png
	public static Image birthdayIcon;
	public static Image icon4Image;			//4.png
	public static Image icon5Image;			//5.png
	public static Image[] moreBgImages;		// more_bg1.png, more_bg2.png
	
	public static Image[] navigationImages;
	public static Image[] tabImages;		// tab/home.png, tab/profile.png, tab/friends.png, tab/message.png, tab/notice.png
	public static Image[] uploadingFlashImages;
	public static Image[] loadingImages;
	public static Image[] menuBarImages;
	public static Image[] buttonImages;
	
	public static Image updatingFontImage;
	public static Image updatingBgImage;
	public static Image uploadingBgImage;
	public static int uploadingBgHeight;
	public static Image unreadMarkImage;
	public static Image itemBgImage;
	public static Image itemSelectedBgImage;
	public static Image menuSelectedBgImage;
	
	public static Image[] inputImages;
	
	public static Image[] searchBarImages;
	public static Image[] messageBoxBgImages;
	
	public static GameLoopThread gameLoop;
	public static Image onOffBgImage;
	public static MessageBox messageBox;
	public static Image[] chatSendSelectedImages;
	public static Image[] chatTabSelectedImages;
	public static Image[] settingImages;
	public static Image[] scrollBarImages;
	public static Image newMessageImage;
	
	public static boolean isFirstRun = false;
	
	public static String chatPeerId;
	public static String chatPeerName;
	
	/**
	 * Returns to a logged-out state by clearing the flag and setting the identity and session
	 * strings to "" rather than null, so callers can still call length() or equals() on them.
	 * headUrl, userStatus and the server URLs are left unchanged.
	 */
	public static void resetLoginState()
	{
		isLoggedIn = false;
		headAlbumId = "";
		loginAccount = "";
		nickname = "";
		userName = "";
		password = "";
		currentUserId = "";
		sessionKey = "";
		sessionParams = "";
		ticket = "";
	}
	
	/**
	 * Loads every shared image through ImageResource.loadImage, then caches heights from several
	 * of them. The position of each image within its array is fixed by the order of the loads
	 * here.
	 */
	public static void loadImages()
	{
		loginButtonImage = ImageResource.loadImage("/button/login_button.png");
		loginLogoImage = ImageResource.loadImage("/login_logo.png");
		cameraTabImage = ImageResource.loadImage("/tab/camera.png");
		stateTabImage = ImageResource.loadImage("/tab/state.png");
		titleBgImage = ImageResource.loadImage("/background/title_bg.png");
		currTabBgImage = ImageResource.loadImage("/background/curr_tab_bg.png");
		leftArrowImage = ImageResource.loadImage("/background/left_arrow.png");
		rightArrowImage = ImageResource.loadImage("/background/right_arrow.png");
		bubbleImage = ImageResource.loadImage("/tips/bubble.png");
		
		friendListIcon = ImageResource.loadImage("/friend_list_icon.png");
		headIconImage = ImageResource.loadImage("/head.png");
		photoLoadImage = ImageResource.loadImage("/photoload.png");
		shareIcon = ImageResource.loadImage("/share.png");
		statusIcon = ImageResource.loadImage("/status.png");
		birthdayIcon = ImageResource.loadImage("/birthday.png");
		icon4Image = ImageResource.loadImage("/4.png");
		icon5Image = ImageResource.loadImage("/5.png");
		
		updatingFontImage = ImageResource.loadImage("/tips/updating_font.png");
		updatingBgImage = ImageResource.loadImage("/tips/updating_bg.png");
		uploadingBgImage = ImageResource.loadImage("/uploadingbg.png");
		unreadMarkImage = ImageResource.loadImage("/background/unread_mark.png");
		itemBgImage = ImageResource.loadImage("/background/item_bg.png");
		itemSelectedBgImage = ImageResource.loadImage("/background/item_selected_bg.png");
		menuSelectedBgImage = ImageResource.loadImage("/menu_selected_bg.png");
		
		navigationImages = new Image[] {
			ImageResource.loadImage("/background/navigation_right.png"),
			ImageResource.loadImage("/background/navigation_left.png")
		};
		
		// The indexes follow the load order: 0 home, 1 profile, 2 friends, 3 message, 4 notice.
		tabImages = new Image[] {
			ImageResource.loadImage("/tab/home.png"),
			ImageResource.loadImage("/tab/profile.png"),
			ImageResource.loadImage("/tab/friends.png"),
			ImageResource.loadImage("/tab/message.png"),
			ImageResource.loadImage("/tab/notice.png")
		};
		
		uploadingFlashImages = new Image[] {
			ImageResource.loadImage("/tips/uploading_flash0.png"),
			ImageResource.loadImage("/tips/uploading_flash1.png"),
			ImageResource.loadImage("/tips/uploading_flash2.png"),
			ImageResource.loadImage("/tips/uploading_flash3.png"),
			ImageResource.loadImage("/tips/uploading_flash4.png")
		};
		
		loadingImages = new Image[] {
			ImageResource.loadImage("/tips/loading1.png"),
			ImageResource.loadImage("/tips/loading2.png")
		};
		
		moreBgImages = new Image[] {
			ImageResource.loadImage("/background/more_bg1.png"),
			ImageResource.loadImage("/background/more_bg2.png")
		};
		
		menuBarImages = new Image[] {
			ImageResource.loadImage("/background/menubar1.png"),
			ImageResource.loadImage("/background/menubar2.png"),
			ImageResource.loadImage("/background/menubar3.png"),
			ImageResource.loadImage("/background/menubar4.png")
		};
		
		buttonImages = new Image[] {
			ImageResource.loadImage("/button/button1.png"),
			ImageResource.loadImage("/button/button2.png")
		};
		
		inputImages = new Image[] {
			ImageResource.loadImage("/input/input1.png"),
			ImageResource.loadImage("/input/input2.png"),
			ImageResource.loadImage("/input/input3.png"),
			ImageResource.loadImage("/input/input4.png"),
			ImageResource.loadImage("/input/input5.png"),
			ImageResource.loadImage("/input/input6.png")
		};
		
		searchBarImages = new Image[] {
			ImageResource.loadImage("/searchbar/searchbar1.png"),
			ImageResource.loadImage("/searchbar/searchbar2.png"),
			ImageResource.loadImage("/searchbar/searchbar3.png")
		};
		
		messageBoxBgImages = new Image[] {
			ImageResource.loadImage("/background/message_box_bg1.png"),
			ImageResource.loadImage("/background/message_box_bg2.png"),
			ImageResource.loadImage("/background/message_box_bg3.png"),
			ImageResource.loadImage("/background/message_box_bg4.png"),
			ImageResource.loadImage("/background/message_box_bg5.png"),
			ImageResource.loadImage("/background/message_box_bg6.png")
		};
		
		onOffBgImage = ImageResource.loadImage("/onoff_bg.png");
		
		chatSendSelectedImages = new Image[] {
			ImageResource.loadImage("/chat/send_selected_1.png"),
			ImageResource.loadImage("/chat/send_selected_2.png"),
			ImageResource.loadImage("/chat/send_selected_3.png"),
			ImageResource.loadImage("/chat/send_selected_4.png"),
			ImageResource.loadImage("/chat/send_selected_5.png"),
			ImageResource.loadImage("/chat/send_selected_6.png")
		};
		
		chatTabSelectedImages = new Image[] {
			ImageResource.loadImage("/chat/tab_selected_1.png"),
			ImageResource.loadImage("/chat/tab_selected_2.png"),
			ImageResource.loadImage("/chat/tab_selected_3.png"),
			ImageResource.loadImage("/chat/tab_selected_4.png"),
			ImageResource.loadImage("/chat/tab_selected_5.png"),
			ImageResource.loadImage("/chat/tab_selected_6.png")
		};
		
		// Indexes 0 to 2 hold the selected backgrounds and indexes 3 to 5 hold the unselected
		// ones.
		settingImages = new Image[] {
			ImageResource.loadImage("/setting/selected_bg1.png"),
			ImageResource.loadImage("/setting/selected_bg2.png"),
			ImageResource.loadImage("/setting/selected_bg3.png"),
			ImageResource.loadImage("/setting/unselected_bg1.png"),
			ImageResource.loadImage("/setting/unselected_bg2.png"),
			ImageResource.loadImage("/setting/unselected_bg3.png")
		};
		
		// The order is up, middle, down. Indexes 0 and 1 feed scrollUpHeight and
		// scrollMiddleHeight below.
		scrollBarImages = new Image[] {
			ImageResource.loadImage("/scrollbar/up.png"),
			ImageResource.loadImage("/scrollbar/middle.png"),
			ImageResource.loadImage("/scrollbar/down.png")
		};
		
		ImageResource.loadImage("/background/menubar_dark_bg.png");
		newMessageImage = ImageResource.loadImage("/chat/new_message.png");
		
		// generic
		titleBarHeight = titleBgImage.getHeight();
		menuBarHeight = menuBarImages[0].getHeight();
		loadingIconHeight = loadingImages[0].getHeight();
		buttonHeight = buttonImages[0].getHeight();
		scrollUpHeight = scrollBarImages[0].getHeight();
		scrollMiddleHeight = scrollBarImages[1].getHeight();
	}
	
	/**
	 * Needs loadImages to have run first, for uploadingBgImage, and needs MainCanvas.width to be
	 * set. It creates the single MessageBox that screens call show on, so any messageBox.show call
	 * made before this throws NullPointerException.
	 */
	public static void initDisplay()
	{
		tileColumns = MainCanvas.width / 16 + 1;
		uploadingBgHeight = uploadingBgImage.getHeight();
		
		messageBox = new MessageBox();
	}
	
	/**
	 * Fills the platform, device, server and version fields. It must run before aboutText is read,
	 * because aboutText is built here from the final appVersion.
	 */
	public static void loadAppProperties()
	{
		// platform
		platformName = System.getProperty("microedition.platform");
		// System.getProperty returns null for an unknown key, so the field falls back to "" to
		// keep later string calls working.
		if (platformName == null) {
			platformName = "";
		}
		// device model
		deviceModel = Renren2009.instance.getAppProperty("Model");
		// A missing or empty Model property becomes a generic model string.
		if (deviceModel == null || deviceModel.equals("")) {
			deviceModel = "J2ME_GEN";
		}
		// server
		// balance load
		Random r = new Random(System.currentTimeMillis());
		int rserverIndex = r.nextInt();
		rserverIndex = rserverIndex >>> 1;
		serverIndex = rserverIndex % 2;
		
		if (serverIndex == 0) {
			restServerUrl = "http://m1.api.meltavex.com/restserver.do";
		} else {
			restServerUrl = "http://m3.api.meltavex.com/restserver.do";
		}
		// version
		String version = Renren2009.instance.getAppProperty("MIDlet-Version");
		if (version != null) {
			appVersion = version;
		}
		// build number
		String build = Renren2009.instance.getAppProperty("Build");
		if (build != null) {
			buildNumber = build;
		} else {
			// When no Build property exists, a fixed build string is used.
			buildNumber = "20100202";
		}
		
		// Joins version and build. For example, version "1.2" with build "100" gives "1.2.100".
		// Because this uses +=, calling the method twice appends the build a second time.
		appVersion += "." + buildNumber;
		
		// about text
		aboutText = "平台：\nGeneric-MIDP2.0\n版本：\n" + appVersion + "\n" +
				"版权所有" + "\n" + "(c) 2008-2009  示例科技" + "\n" +
				"保留所有权利";
	}
}
