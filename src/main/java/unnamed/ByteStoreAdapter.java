/*
 * UserAgent with a null constructor argument whose image save and load calls delegate to
 * ImageCache.
 */
package unnamed;

final class ByteStoreAdapter extends UserAgent {
	
	public ByteStoreAdapter() {
		super(null);
	}
	
	public final void saveImage(String key, byte[] data) {
		ImageCache.saveImage(key, data);		
	}
	
	public final byte[] loadImage(String key) {
		return ImageCache.loadImage(key);
	}
}
