package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for list rows. It provides bar and highlight drawing and asynchronous image loads guarded
 * by a single loading flag.
 */
public abstract class ListItem implements Renderable {
		
		protected Image mainImage;
		protected Image  thumbImage;
		public Image  picture; //友 小图片
		
		// --------------------------------------------------------------
		protected int thumbSize = 50;
		
		/**
		 * Asynchronous Resource Loading
		 */
		protected boolean  			loading;
		/**
		 * onResult matches results to these fields by identity. Once a field is reassigned by a
		 * new start call, results for the earlier request no longer match it.
		 */
		protected ApiRequest  		photoLoader;
		protected ApiRequest  		thumbLoader;
		protected ApiRequest  		bigLoader;


		// --------------------------------------------------------------
		// Feed Item Stuff Below 
		// --------------------------------------------------------------
		public String ownerId 	= "";	// the user id of the feed row
		public String ownerName = "";	// the user name of the feed row
		public int	type 		= 0;	// the feed item type
		public String itemId 	 = "";	// the feed id
		public String  extra 	 = "";	// extra stuff (p_id,  etc)
		public String content 	= "";	// the item message string
		public String time 		= "";	// the item time stamp
		protected String options[];		// option drop-down menu
		protected int optionCount;		// size of option drop-down menu

		// --------------------------------------------------------------
		// Notice Item Stuff Below
		// --------------------------------------------------------------
		public  String note 	= "";
		public int commentCount;			// # of comments or replies where applicable
		public int itemHeight;		// height of the item row in pixels
		public int flags;			// any flags that may be applicable
		public String imageUrl = "";	// image url of any photos etc that may be associated with the item
		/**
		 * While loadState is 0, the unread mark is drawn. drawHighlight sets it to 1 once the row
		 * has been highlighted for over 2000 ms.
		 */
		public int loadState = 1;		// 0 while the unread mark is shown
		protected boolean 	wasDrawn;				// was the row drawn highlighted
		protected long		drawTime;			// time stamp of draw
		protected boolean	selected;	// current item  was selected
		// --------------------------------------------------------------
		// display management facilities
		// --------------------------------------------------------------
		protected int		itemSize = 32;
		protected int maxCount = 6;
		protected Image scaledImage; // friend 小图片

		public int getItemHeight() {
			return itemHeight;
		}
		
		public void setSelected(boolean b) {
			selected = b;
		}
		
		/**
		 * Summary: draw method must be overridden in a subclass
		 */
		public abstract void draw( Graphics g,int xPos, int yPos );
		
		
		/**
		 * Summary: set while the more row loads the next page
		 */
		public void setLoadingMore(boolean b) { 
			loadingMore = b;}
		//--------------------------------------------------------------------------
		//
		//  Members & Methods 
		//
		//--------------------------------------------------------------------------
		protected int count;
		protected boolean loadingMore;		// the more row is loading the next page
		protected int offset;

	
		protected void drawBar( Graphics g,int xPos, int yPos) {
			int rows = AppConfig.tileColumns;
			for(int i=0; i < rows; i++)
				g.drawImage(AppConfig.itemBgImage, xPos + (i << 4), yPos + itemHeight + 1,   Graphics.BOTTOM | Graphics.LEFT );
			if(loadState == 0)
				g.drawImage(AppConfig.unreadMarkImage,xPos , yPos + itemHeight ,   Graphics.BOTTOM | Graphics.LEFT);
		}
	
		/**
		 * Draw a currently selected highlight bar above the current row
		 */
		protected void drawHighlight( Graphics g,  int xPos, int yPos ) {
			// The first highlighted draw of an unread row records the time. Later draws clear the
			// unread state once more than 2000 ms have passed.
			if(wasDrawn == false && loadState == 0)
				{
				wasDrawn = true;
				drawTime = System.currentTimeMillis();
				}
			else if ((System.currentTimeMillis() - drawTime) > 2000)
				loadState = 1;
			g.setColor( 0x9FCAF5);
			g.fillRect( xPos, yPos, MainCanvas.width, itemHeight);
			
			int rows = AppConfig.tileColumns;
			for(int i=0; i < rows; i++)
				g.drawImage(AppConfig.itemSelectedBgImage, xPos + (i << 4), yPos  , 0 );
			if(loadState == 0)
				g.drawImage(AppConfig.unreadMarkImage,xPos , yPos + itemHeight ,   Graphics.BOTTOM | Graphics.LEFT);
		}


		
		/**
		 * Handle loading events.  Returns true if successfully parsed 处理事件的返回
		 */
		public boolean onResult(ApiRequest request, int status, String body,	Image img) {
			// Only status 1 stores an image. Any other status for a known request still returns
			// true without changes.
			if(request == photoLoader) {
				switch(status)   {
				case 1: // msg 
					try{
						if(img != null)
							scaledImage =   ImageResource.fitImage( img, 32,32,true);
					}catch(Exception e) {
					return false;
					}
					break;
				} // switch
				return true;
			}
			
			//others
			if(request == thumbLoader) {
				switch(status)   {
				case 1: // msg 
					try{
						if(img != null)
							thumbImage = img;
					}catch(Exception e) {
					return false;
					}
				}
				return true;
			}

			//BigImage
			if(request == bigLoader) {
				switch(status)   {
				case 1: // msg 
					try{
					if(img != null)
						if(MainCanvas.width  > 210)
							mainImage = img;
						else
							mainImage = ImageResource.fitImage( img, MainCanvas.width-10, MainCanvas.width-10,true);
					}catch(Exception e) {
					return false;
					}
				}
				return true;
			}

			// Requests not held in any of this item's loader fields are not handled here.
			return false;
		}


		/**
		 * Asynchronously load the thumbnail 缩略图
		 */

		protected void loadPhotoIfNeeded() {
			// All load methods share one loading flag, so whichever starts first blocks the others
			// until loading is cleared.
			if(loading == false )
			if(ownerId != null) 
			if(ownerId.length()>0) {
					loading = true;
					startPhotoLoad(  ownerId  ); 	// request/enqueue the image download 
			}
		}
		
		protected void loadAvatar() {
			// image url is the correct user url
			if(loading== false )
			if(imageUrl!= null) 
			if(imageUrl.length()>0) {
				loading = true;
				startAvatarLoad(imageUrl);//请求
			}
		}
  
		//请求/enqueue the image download
		protected void loadImageUrl() 
		{
			if(loading== false )//没加载
			if(imageUrl!= null) 
			if(imageUrl.length()>0) {
				loading = true;//正在加载
				startScaledLoad(imageUrl);
			}
		}
		
		protected void  loadThumbnail() {
			if(loading== false )
			{	loading = true;
				// Key built as ownerId-itemId-1, e.g. "u7-42-1". The large photo uses the suffix
				// -3.
				startThumbnailLoad(ownerId  + "-" + itemId + "-1");
			}
		}
		
	    protected void  loadLargePhoto() {
			if(loading== false )
			{	loading = true;
				startLargePhotoLoad(ownerId  + "-" + itemId + "-3");
			}
		}
	    
	    public void startPhotoLoad(String img) { 
		 	photoLoader = new ApiRequest(img , 0 , false);
		     // The listener is set before dispatch so the result can reach onResult.
		     photoLoader.setListener(this );
		 	NetworkManager.dispatch(photoLoader );
	     } 
	    
	    public void startAvatarLoad(String img) { 
			// Avatar, scaled and thumbnail loads all store into thumbLoader, so all their results
			// land in thumbImage unscaled.
			thumbLoader = new ApiRequest(img , 0 , true);
		    thumbLoader.setListener(this );
			NetworkManager.dispatch(thumbLoader );
	    } 
	    
	    public void startScaledLoad(String img) { 
			thumbLoader = new ApiRequest(img , 1 , true);
		    thumbLoader.setListener(this );
			NetworkManager.dispatch(thumbLoader );
     }

	    public void startThumbnailLoad(String img) { 
			thumbLoader = new ApiRequest(img , 1 , false);
		    thumbLoader.setListener(this );
			NetworkManager.dispatch(thumbLoader );
	    }

	    public void startLargePhotoLoad(String img) { 
			bigLoader = new ApiRequest(img ,  2, false);
		    bigLoader.setListener(this );
			NetworkManager.dispatch(bigLoader );
	    } 


}
