package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Download state for one named resource, with its handler, headers, retry count, loaded flag and
 * timeout. Defaults are 5 retries and a 60000 ms timeout.
 */
public class ImageResource  {

	private String	name;
	public	ItemHandler		callback;
	private int		state;
	byte [] data;
	private HttpHeaders		headers;
	private int		retryCount;//重试次数
	private boolean loaded;//是否已经下载
	private long	timeoutMs;
	
	
	public ImageResource(String name, ItemHandler callback) {
		state = 0;
		data = null;
		headers = null;
		retryCount = 5;
		loaded = false;
		timeoutMs = 60000;
		this.name = name;
		this.callback = callback ;
	}
	public 	final 	String 	getName( ) {
		return name;
	}
	public 	final 	void 	setName(String name) {
		this.name = name;
	}
	public 	final 	int 	getState( )   {
		return state ;
	}
	public 	final 	void 	setState(int state) {
		this.state = state;
	}
	public 	final 	void 	setData(byte [] data) {
		this.data = data;
	}
	public 	final 	int 	getRetryCount( )   {
		return retryCount ;
	}
	
	public 	final 	void 	setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public 	final 	HttpHeaders  	getHeaders( )  {
		return headers;
	}
	public 	final 	void 	setHeaders(HttpHeaders headers) {
		this.headers = headers;
	}
	public 	final 	void 	setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public 	final 	boolean 	isLoaded( ) {
		return loaded;
	}
	
    public final long getTimeoutMs() {
		return timeoutMs;
	}
	
	
	public final void setTimeoutMs(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}
    
	
	public ImageResource() {
		
	}
	
	
    public static Image loadImage(String name) {
    	
    	try {
			return Image.createImage(name);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    
    public static void drawImageClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h)
	{
		// Clips to the destination rectangle and shifts the draw by the source offset, so only the
		// w by h region at (srcX, srcY) shows.
		g.setClip(x, y, w, h);
		g.drawImage(img, x - srcX, y - srcY, 0);
		// Resets the clip to the full canvas, so any clip the caller had set is lost.
		g.setClip(0, 0, MainCanvas.width,  MainCanvas.height);
	}

	/**
	 *  Resize an image.
	 * @param img the source image
	 * @param w the destination witdh
	 * @param h the destination height
	 * @return the resized image
	 */
	public static Image scaleImage(Image img, int w, int h)
	{
		if (img == null)
			return null;
		int w2 = img.getWidth();
		int h2 = img.getHeight();
		if (w2 == w && h2 == h)
			return img;
		// Scales in two passes: columns first into a w by h2 image, then rows into w by h.
		Image img2 = Image.createImage(w, h2);
		Graphics g2 = img2.getGraphics();
		for (int x = 0;  x < w; x++)		// draw each scaled column
			{
			g2.setClip(x, 0, 1, h2);		
			// Integer division picks the nearest lower source column. For example, with w2=100 and
			// w=50, destination column 10 reads source column 20.
			int srcX = x*w2/w;				// sx = (dx / dw) * sw;	
			g2.drawImage(img, x-srcX, 0, Graphics.TOP | Graphics.LEFT);
			}
		Image img3 = Image.createImage(w, h);
		Graphics g3 = img3.getGraphics();
		for (int y = 0;  y < h; y++)		// draw each scaled row
			{
			g3.setClip(0, y, w, 1);		
			int srcY = y*h2/h;				// sy = (dy / dh) * sh;	
			g3.drawImage(img2, 0, y-srcY, Graphics.TOP | Graphics.LEFT);
			}
		return img3;
	}
	
	/**
	 * Resize an image so it fits within the given x,y limits
	 * @param img the source image
	 * @param maxw the destination maximum witdh
	 * @param maxh the destination maximum height
	 * @param doRBounds if true, then keep the aspect ratio of the source image
	 * @return the fit image
	 */
	public static Image fitImage(Image img, int maxw, int maxh, boolean doRBounds)
	{
		if (img == null)
			return null;
		int w = img.getWidth();
		int h = img.getHeight();
		// Zero sides would divide by zero in the derivations below.
		if (w == 0 || h == 0)
			return null;
		// The original comes back only when both sides are strictly below the limits. At exactly
		// the limit it goes on to scaleImage.
		if (w < maxw && h < maxh)
			return img;
		// a zero limit is derived from the other one
		int w2 = maxw == 0 ? maxh*w/h : maxw;
		int h2 = maxh == 0 ? w2*h/w : maxh;
		if (doRBounds)
			{
			// keep the aspect ratio: shrink the side that overshoots
			int w3 = w*h2/h;
			int h3 = h*w2/w;
			if (w3 < w2)
				w2 = w3;
			else if (h3 < h2)
				h2 = h3;
			}
		return scaleImage(img, w2, h2);
	}
 
	
}
