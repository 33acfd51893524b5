/*
 * Keeps downloaded image bytes in RMS record stores for the process's single shared instance, with
 * in-memory Hashtables that map a hashed URL key to the record ID. Each construction deletes the
 * image and HTTP stores, so cached bytes last only for one run, and it then reads the saved
 * history list. saveImage writes a record and remembers its ID. loadImage looks up that ID and
 * reads the bytes back. When space runs short, saving frees room by deleting whole stores and
 * clearing their maps together, so the map never points at a record that was deleted.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Stores downloaded image bytes in the application's RecordStore to avoid
 * redownloading, and loads the saved history list.
 */
public final class ResourceCache {
    private static ResourceCache instance = new ResourceCache();

	public static ResourceCache getInstance() {
        return instance;
    }

    private Hashtable httpCache;
    private Hashtable imageCache;
    private ObjectList history;

	protected ResourceCache() {
        this.httpCache = new Hashtable();
        this.imageCache = new Hashtable();
        this.history = new ObjectList(10);
        // If setup throws, all three stores are deleted and setup is tried once more; a second
        // failure is only logged.
        try {
            initCaches();
        } catch (Exception ex) {
            try {
                RecordStore.deleteRecordStore("httpcache");
            } catch (Exception ex2) {}
            
            try {
                RecordStore.deleteRecordStore("imagecache");
            } catch (Exception ex2) {}
            
            try {
                RecordStore.deleteRecordStore("historylist");
            } catch (Exception ex2) {}
            
            reset();
            try {
                initCaches();
            } catch (Exception ex2) {
                DebugLog.log("Can not initialize RMS "+ex2);
            }
        }
	}

    private void initCaches() {
        clearImageCache();
        clearHttpCache();

        loadHistory();
    }

    private void clearHttpCache() {
        try {
            RecordStore.deleteRecordStore("httpcache");//may cause exception
        } catch (Exception ignored) {
        }
        httpCache.clear();
    }

    private void clearImageCache() {
        try {
            RecordStore.deleteRecordStore("imagecache");//may cause exception
        } catch (Exception ignored) {
        }
        imageCache.clear();
    }

    private synchronized void loadHistory() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("historylist", true);
            // Record 1 holds an int count followed by that many UTF strings. At most 10 are read,
            // matching the capacity given to the history list.
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                if (data != null) {
                    DataInputStream dis = new DataInputStream(
                                new ByteArrayInputStream(data));
                    int n = dis.readInt();
                    for (int i = 0; i < n && i < 10; i++) {
                        history.add(dis.readUTF());
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log("RMS read history: " + ex);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {}
        }
    }

    private synchronized void saveRecord(String storeName, Hashtable cache, UrlKey key, byte[] data) {
        RecordStore rs = null;
        try {
            // The key is the decimal hashCode of the lower-cased URL text, so URLs that differ
            // only in letter case share an entry. Two URLs with the same hash also share one, and
            // the later put replaces the earlier record ID.
            String hashKey = String.valueOf(key.getKey().toString().toLowerCase().hashCode());
            
            rs = RecordStore.openRecordStore(storeName, true);
            // Requires more than 1 KB of headroom beyond the data. A 5000-byte image needs over
            // 6024 bytes free, or the steps below first drop the image store and then the HTTP
            // store.
            if (rs.getSizeAvailable() <= data.length + 1024) {
                // The store is closed before clearing because a record store that is still open
                // cannot be deleted.
                rs.closeRecordStore();
                //try delete imagecache
                clearImageCache();
                rs = RecordStore.openRecordStore(storeName, true);
                if (rs.getSizeAvailable() <= data.length + 1024) {
                    rs.closeRecordStore();
                    //try delete httpcache
                    clearHttpCache();
                    rs = RecordStore.openRecordStore(storeName, true);
                }
            }
            // If there is still not enough room after both deletions, nothing is stored and the
            // method returns without any error.
            if (rs.getSizeAvailable() > data.length + 1024) {// 要求手机保留了1K大小的剩余空间
                //add new key
                int recordID = rs.addRecord(data, 0, data.length);
                cache.put(hashKey, new IntStamp(recordID));
            }
        } catch (Exception ex) {
            DebugLog.log("RMS save cache: " + ex);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {}
        }
    }

    private synchronized byte[] loadRecord(String storeName, Hashtable cache, UrlKey key) {
        int recordID;
        String hashKey = String.valueOf(key.getKey().toString().toLowerCase().hashCode());
        // A key missing from the map returns null at once, without opening the store.
        if (cache.containsKey(hashKey)) {
            IntStamp stamp = (IntStamp) cache.get(hashKey);
            recordID = stamp.value;
            return readRecord(storeName, recordID);
        }
        return null;
    }

    public final void saveImage(UrlKey key, byte[] data) {
        saveRecord("imagecache", imageCache, key, data);
    }

    public final byte[] loadImage(UrlKey key) {
        return loadRecord("imagecache", imageCache, key);
    }

    private static byte[] readRecord(String storeName, int recordID) {
        RecordStore rs = null;
        try {
            // Opens without creating the store, so a store that was deleted makes readRecord catch
            // the exception and return null instead of creating an empty store.
            rs = RecordStore.openRecordStore(storeName, false);
            return rs.getRecord(recordID);
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {}
        }
    }

    public final synchronized void flush() {
    }

    public final synchronized String getSummary() {
        return null;
    }

    private synchronized void reset() {
    }
}
