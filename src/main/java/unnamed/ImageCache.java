/*
 * Keeps image bytes in two RMS record stores used in turn, with a third store holding one record
 * that maps each key's hash code to a record id in each store. The static initializer loads that
 * index and the size limits, and if this fails it deletes the stores and tries once more.
 * saveImage writes only to the active store; when that store would grow past imageDbLimit, the
 * other store is wiped and becomes active, so the newest images survive while the older batch is
 * dropped. loadImage looks in both stores, and every change to the maps or the active flag is
 * written back by saveIndex.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 使用 RecordStore 持久化图片缓存，在两个图片存储之间轮换写入。
 */
public abstract class ImageCache {


    /**
     * Maps the decimal hash code string of an image key to its record id, also as a string, in
     * image1; store2Index does the same for image2.
     */
    private static Hashtable store1Index;
    private static Hashtable store2Index;
    /**
     * Which store receives new images; stored as the first value of the index record.
     */
    private static boolean activeIsStore1 = true;

    /**
     * Bytes used by both image stores plus the free space reported by image2, capped at 2048000
     * before the limits are derived from it.
     */
    private static int totalSize = 0;
    private static int chatDbLimit = 0;
    private static int imageDbLimit = 0;

    private static final String STORE_1 = "image1";
    private static final String STORE_2 = "image2";
    private static final String STORE_INDEX = "imageidx";

    static {
        try {
            loadIndex();
        } catch (Exception e) {
            deleteImageStores();
            try {
                loadIndex();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 加载索引并检查存储空间。
     */
    private synchronized static void loadIndex() throws Exception {
        StringBuffer logBuf = null;
        RecordStore indexStore = null;
        try {
            totalSize = 0;

            logBuf = new StringBuffer();
            logBuf.append("init:").append('\n');

            // Opening with create set to true makes both image stores exist before their sizes are
            // read.
            indexStore = RecordStore.openRecordStore(STORE_1, true);
            int size = indexStore.getSize();
            logBuf.append("image_1 size:").append(size >> 10).append('\n');
            totalSize += size;
            indexStore.closeRecordStore();

            indexStore = RecordStore.openRecordStore(STORE_2, true);
            size = indexStore.getSize();
            logBuf.append("image_2 size:").append(size >> 10).append('\n');
            totalSize += size;

            size = indexStore.getSizeAvailable();
            logBuf.append("free:").append(size >> 10).append('\n');
            totalSize += size;
            logBuf.append("total:").append(totalSize >> 10).append('\n');

            indexStore.closeRecordStore();

            // Load index
            indexStore = RecordStore.openRecordStore(STORE_INDEX, true);
            store1Index = new Hashtable();
            store2Index = new Hashtable();
            // Record layout: a boolean active flag, then a count and that many key/value UTF pairs
            // for image1, then the same for image2; saveIndex writes them in this order.
            if (indexStore.getNumRecords() > 0) {
                byte[] indexBytes = indexStore.getRecord(1);
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(indexBytes));
                activeIsStore1 = dis.readBoolean();

                int count = dis.readInt();
                for (int i = 0; i < count; i++) {
                    store1Index.put(dis.readUTF(), dis.readUTF());
                }

                count = dis.readInt();
                for (int i = 0; i < count; i++) {
                    store2Index.put(dis.readUTF(), dis.readUTF());
                }
            }
            indexStore.closeRecordStore();

            // Example: a total of 3000000 is capped to 2048000, giving chatDbLimit 102400 and
            // imageDbLimit 819200, eight times as large.
            if (totalSize > 2048000) {
                totalSize = 2048000;
            }
            chatDbLimit = totalSize / 20;
            imageDbLimit = chatDbLimit << 3;

            logBuf.append("chat db limit:").append(chatDbLimit >> 10).append('\n');
            logBuf.append("image db limit:").append(imageDbLimit >> 10).append('\n');
        } finally {
            // Closes whichever store is still open if a step above threw; errors while closing are
            // ignored.
            if (indexStore != null) {
                try {
                    indexStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 删除所有图片存储。
     */
    public synchronized static void deleteImageStores() {
        try {
            // If the index store cannot be deleted, the method returns and both image stores are
            // left in place; failures on the image stores are only printed.
            RecordStore.deleteRecordStore(STORE_INDEX);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            RecordStore.deleteRecordStore(STORE_1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore(STORE_2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存索引到 RecordStore。
     */
    private synchronized static void saveIndex() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeBoolean(activeIsStore1);

            // Write store1Index
            dos.writeInt(store1Index.size());
            Enumeration keys = store1Index.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                dos.writeUTF((String) key);
                dos.writeUTF((String) store1Index.get(key));
            }

            // Write store2Index
            dos.writeInt(store2Index.size());
            keys = store2Index.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                dos.writeUTF((String) key);
                dos.writeUTF((String) store2Index.get(key));
            }

            byte[] indexBytes = baos.toByteArray();
            dos.close();

            /* 重建索引存储，使其只含一条记录 */
            RecordStore.deleteRecordStore(STORE_INDEX);
            RecordStore indexStore = RecordStore.openRecordStore(STORE_INDEX, true);
            try {
                indexStore.addRecord(indexBytes, 0, indexBytes.length);
            } finally {
                indexStore.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        } catch (IOException e) {
        }
    }

    /**
     * 加载图片数据。
     */
    public synchronized static byte[] loadImage(String key) {
        byte[] data = null;
        try {
            // Keys are looked up by hash code only, the same transform saveImage applies.
            key = String.valueOf(key.hashCode());

            String recordIdStr;
            int recordId;
            RecordStore imgStore;
            // image1 is checked first; a key found in neither map gives null, and any error while
            // reading also leaves the result null.
            if (store1Index.containsKey(key)) {
                recordIdStr = (String) store1Index.get(key);
                recordId = Integer.parseInt(recordIdStr);
                imgStore = RecordStore.openRecordStore(STORE_1, false);
            } else if (store2Index.containsKey(key)) {
                recordIdStr = (String) store2Index.get(key);
                recordId = Integer.parseInt(recordIdStr);
                imgStore = RecordStore.openRecordStore(STORE_2, false);
            } else {
                return null;
            }
            data = imgStore.getRecord(recordId);
            imgStore.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 保存图片数据。
     */
    public synchronized static void saveImage(String key, byte[] data) {
        try {
            RecordStore store;
            key = String.valueOf(key.hashCode());
            if (activeIsStore1) {
                store = RecordStore.openRecordStore(STORE_1, true);
                // Example: with imageDbLimit 819200, a store holding 819000 bytes and a 500-byte
                // image gives 819500, so writing switches to the other store.
                if (store.getSize() + data.length > imageDbLimit) {
                    store.closeRecordStore();
                    activeIsStore1 = false;
                    // Clearing the map and deleting the store discards every image saved there,
                    // while the store just filled stays readable through its own map.
                    store2Index.clear();
                    RecordStore.deleteRecordStore(STORE_2);
                    store = RecordStore.openRecordStore(STORE_2, true);
                }
            } else {
                store = RecordStore.openRecordStore(STORE_2, true);
                if (store.getSize() + data.length > imageDbLimit) {
                    store.closeRecordStore();
                    activeIsStore1 = true;
                    store1Index.clear();
                    RecordStore.deleteRecordStore(STORE_1);
                    store = RecordStore.openRecordStore(STORE_1, true);
                }
            }

            // The image is added only when more than 1024 bytes beyond its size are free;
            // otherwise it is skipped without error, though the index is still saved so a store
            // switch is kept.
            if (store.getSizeAvailable() > data.length + 1024) {
                int id = store.addRecord(data, 0, data.length);
                if (activeIsStore1) {
                    store1Index.put(key, String.valueOf(id));
                } else {
                    store2Index.put(key, String.valueOf(id));
                }
            }
            saveIndex();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
