package unnamed;

final class ByteStoreAdapter extends UserAgent {
	
	public ByteStoreAdapter() {
		super(null);
	}
	
	public final void saveImage(String key, byte[] data) {
		RecordStoreCache.save(key, data);		
	}
	
	public final byte[] loadImage(String key) {
		return RecordStoreCache.load(key);
	}
}
