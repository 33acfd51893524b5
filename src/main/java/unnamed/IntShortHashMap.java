/*
 * Keeps a chained hash table that maps int keys to growing lists of short values, and a set of
 * static routines that save app state into record stores and load some of it back. The table
 * hashes a key to a bucket, then walks that bucket's node chain. When more than 75 percent of the
 * bucket count is in use, it first moves every node into a larger array. Each save routine encodes
 * fields with DataOutputStream into a byte array, and writeRecord keeps that array as the store's
 * single record; the load routines get it back with readRecord and decode fields in the same
 * order. Null strings in the source objects are replaced with empty strings before writing, and
 * I/O or store errors are printed or logged rather than thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Instances hold the hash table; every persistence method is static and does not touch instance
 * state.
 */
public class IntShortHashMap {

    /**
     * Bucket heads of separate chains; in each node, length holds the key, data holds the values,
     * flags counts how many values are filled and next links the chain.
     */
    private UrlCodec[] urlCodecBuckets;
    /**
     * Resize threshold as a whole percentage of the bucket count; it is compared against
     * size*100/length.
     */
    private int loadFactor;
    /**
     * Selects masking (power-of-two length) or modulo (any other length) when picking a bucket;
     * put, find and the rehash must all use the same rule.
     */
    private boolean powerOfTwo;
    /**
     * Number of distinct keys, not values; repeated puts of one key leave it unchanged.
     */
    private int size;

    // The requested capacity is ignored; the table always starts from 2048.
    public IntShortHashMap(int initialCapacity) {
        this(2048, 75);
    }

    private IntShortHashMap(int initialCapacity, int loadFactor) {
        // Scales the capacity up so it fits under the 75 percent threshold; with integer division,
        // 2048*100/75 = 2730.
        initialCapacity = initialCapacity * 100 / 75;
        int i = 1;
        // Finds the smallest power of two not below the scaled capacity, for 2730 that is 4096; i
        // is used only for the test below.
        while (initialCapacity > i) {
            i <<= 1;
        }
        // True only when the scaled capacity is itself a power of two; for 2730 it is false, so
        // the 2730-slot table uses modulo hashing.
        this.powerOfTwo = i == initialCapacity;
        this.urlCodecBuckets = new UrlCodec[initialCapacity];
        this.loadFactor = 75;
    }

    /**
     * Appends value to the key's list, or creates the key with a one-value list; every path
     * returns true.
     */
    public final boolean put(int key, short value) {
        // The growth check runs before insertion; with 2730 buckets, 2074*100/2730 = 75 does not
        // trigger it, but 2075*100/2730 = 76 does.
        if (this.size * 100 / this.urlCodecBuckets.length > this.loadFactor) {
            UrlCodec[] prev = this.urlCodecBuckets;
            // Doubling keeps a power-of-two length valid for masking; otherwise the length becomes
            // 2n-1, so 2730 grows to 5459.
            int rehashCount = this.powerOfTwo ? (prev.length << 1) : ((prev.length << 1) - 1);
            UrlCodec[] rehashed = new UrlCodec[rehashCount];
            for (int index = 0; index < prev.length; index++) {
                UrlCodec current = prev[index];
                while (current != null) {
                    // Recomputes the bucket from the stored key, using the same formula as lookups
                    // but against the new length.
                    int bucket = this.powerOfTwo ? (current.length & 2147483647 & (rehashCount - 1)) :
                            ((current.length & 2147483647) % rehashCount);
                    UrlCodec last;
                    // Nodes are appended at the tail, so keys that share a new bucket keep the
                    // order in which they were met.
                    if ((last = rehashed[bucket]) == null) {
                        rehashed[bucket] = current;
                    } else {
                        while (last.next != null) {
                            last = last.next;
                        }
                        last.next = current;
                    }
                    // next must be read before it is cleared, or the rest of the old chain would
                    // be lost. Clearing it stops the moved node from dragging its old successors
                    // into the new chain.
                    UrlCodec moved = current;
                    current = current.next;
                    moved.next = null;
                }
            }
            // The new array is installed only after every node has moved, so lookups until then
            // still see the complete old table.
            this.urlCodecBuckets = rehashed;
        }
        // Masking with 0x7fffffff makes negative keys non-negative before modulo; for example -5
        // becomes 2147483643, which goes to bucket 123 of 2730.
        int bucket = this.powerOfTwo ? (key & 2147483647 & (this.urlCodecBuckets.length - 1)) :
                ((key & 2147483647) % this.urlCodecBuckets.length);
        UrlCodec last;
        // An empty bucket gets a new node whose value array has room for three.
        if ((last = this.urlCodecBuckets[bucket]) == null) {
            UrlCodec entry = new UrlCodec(key, new short[3]);
            entry.data[0] = value;
            entry.flags++;
            this.urlCodecBuckets[bucket] = entry;
            this.size++;
            return true;
        } else {
            UrlCodec prev = null;
            do {
                // For an existing key, the value is appended and size stays the same.
                if (last.length == key) {
                    last.flags++;
                    // The check runs after the increment. With length 3, the third value makes
                    // flags 3, the array doubles to 6, and the value goes to index 2.
                    if (last.flags == last.data.length) {
                        short[] grown = new short[last.data.length << 1];
                        System.arraycopy(last.data, 0, grown, 0, last.data.length);
                        last.data = grown;
                    }
                    last.data[last.flags - 1] = value;
                    return true;
                }
                // prev tracks the tail so a new key can be linked after the last node once the
                // walk ends without a match.
                prev = last;
            } while ((last = last.next) != null);
            // The key is absent from a non-empty chain, so a new node goes at the tail and counts
            // as a new key.
            UrlCodec entry = new UrlCodec(key, new short[3]);
            entry.data[0] = value;
            entry.flags++;
            this.size++;
            prev.next = entry;
        }
        return true;
    }

    /**
     * Returns the node that holds every value stored for key, using the same bucket rule as put,
     * or null when no node has that key.
     */
    public final UrlCodec find(int key) {
        int bucket = this.powerOfTwo ? (key & 2147483647 & (this.urlCodecBuckets.length - 1)) :
                ((key & 2147483647) % this.urlCodecBuckets.length);
        UrlCodec current;
        if ((current = this.urlCodecBuckets[bucket]) == null) {
            return null;
        } else {
            do {
                if (current.length == key) {
                    return current;
                }
            } while ((current = current.next) != null);
        }
        return null;
    }

    /**
     * Empties every bucket but keeps the current array length, so a table that has grown stays
     * large after clearing.
     */
    public final void clear() {
        for (int index = 0; index < this.urlCodecBuckets.length; index++) {
            this.urlCodecBuckets[index] = null;
        }
        this.size = 0;
    }

    /**
     * Allocates no bucket array; put, find and clear need an instance built by the int
     * constructor.
     */
    public IntShortHashMap() {
    }

    /**
     * Writes a count header, then the news items among the first size entries of target.items, and
     * stores the bytes as the newsfeed record.
     */
    public static void saveNewsfeed(MainScreen target, int size) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            // The header is size-1. Each FeedItem2 found among indices 0..size-1 adds one record;
            // for example, size 5 with one non-FeedItem2 entry gives header 4 and four records.
            out.writeInt(size - 1);
            for (int index = 0; index < size; index++) {
                ListItem item = (ListItem) target.items.elementAt(index);
                // Entries that are not FeedItem2 are skipped and add no bytes.
                if (item instanceof FeedItem2) {
                    writeNewsItem((FeedItem2) item, out);
                }
            }

            // toByteArray sees all bytes because DataOutputStream writes straight through to the
            // byte stream; on an IOException no record is written.
            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("newsfeed_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the count and that many news items, then hands each one to target.addItem in stored
     * order. Nothing here clears target first, and a missing or empty store leaves target
     * untouched.
     */
    public static void loadNewsfeed(MainScreen target) {
        try {
            byte[] data = readRecord("newsfeed_2009");
            if (data == null) {
                return;
            }

            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            // The count comes from the stored bytes as written; the loop reads exactly that many
            // item records.
            int total = in.readInt();
            for (int index = 0; index < total; index++) {
                FeedItem2 item = readNewsItem(in);
                target.addItem(item);
            }

            in.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is four counters, then a comment list, a message list and menu entries, each preceded
     * by its count. loadNotice reads them back in exactly this order.
     */
    public static void saveNotice(NotificationMenu target) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            out.writeInt(target.commentCount);
            out.writeInt(target.messageCount);
            out.writeInt(target.friendRequestCount);
            out.writeInt(target.birthdayCount);

            int size = target.comments.size();
            out.writeInt(size);
            for (int index = 0; index < size; index++) {
                // Comments and messages share the news item encoding, so writeNewsItem and
                // readNewsItem must stay in step with both lists.
                FeedItem2 item = (FeedItem2) target.comments.elementAt(index);
                writeNewsItem(item, out);
            }

            size = target.messages.size();
            out.writeInt(size);
            for (int index = 0; index < size; index++) {
                FeedItem2 item = (FeedItem2) target.messages.elementAt(index);
                writeNewsItem(item, out);
            }

            // A null menu array is stored as count 0, the same as an empty one.
            if (target.menuItems == null) {
                out.writeInt(0);
            } else {
                size = target.menuItems.length;

                out.writeInt(size);
                for (int index = 0; index < size; index++) {
                    FormItem item = target.menuItems[index];
                    // writeUTF cannot take null, so missing strings are replaced with "" on the
                    // live objects themselves before writing.
                    if (item.ownerId == null) {
                        item.ownerId = "";
                    }
                    out.writeUTF(item.ownerId);
                    if (item.ownerName == null) {
                        item.ownerName = "";
                    }
                    out.writeUTF(item.ownerName);
                    if (item.note == null) {
                        item.note = "";
                    }
                    out.writeUTF(item.note);
                }
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("notice_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the counters and lists saved by saveNotice, reading fields in the same order they
     * were written.
     */
    public static void loadNotice(NotificationMenu target) {
        try {
            byte[] data = readRecord("notice_2009");
            if (data == null) {
                return;
            }
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            // Fields are assigned as they are read, so a failure partway leaves the earlier fields
            // updated and the later ones unchanged.
            int size = 0;
            target.commentCount = in.readInt();
            target.messageCount = in.readInt();
            target.friendRequestCount = in.readInt();
            target.birthdayCount = in.readInt();

            size = in.readInt();
            // The stored list replaces the current contents instead of adding to them.
            target.comments.removeAllElements();
            for (int index = 0; index < size; index++) {
                FeedItem2 item = readNewsItem(in);
                target.comments.addElement(item);
            }

            size = in.readInt();
            target.messages.removeAllElements();
            for (int index = 0; index < size; index++) {
                FeedItem2 item = readNewsItem(in);
                target.messages.addElement(item);
            }

            // With a stored count of 0, the existing menuItems array is kept as it is rather than
            // cleared.
            if ((size = in.readInt()) > 0) {
                target.menuItems = new FormItem[size];
                for (int index = 0; index < size; index++) {
                    // The three strings come in the order saveNotice wrote them: owner id, owner
                    // name, note.
                    String ownerId = in.readUTF();
                    String ownerName = in.readUTF();
                    String note = in.readUTF();

                    target.menuItems[index] = new FormItem();
                    target.menuItems[index].setLabeledItem(ownerId, ownerName, note);
                }
            }

            in.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item encoding is type, ten strings, photoCount, commentCount, then note. readNewsItem must
     * read this exact sequence, or every later field in the stream shifts.
     */
    private static void writeNewsItem(FeedItem2 item, DataOutputStream out) throws IOException {
        out.writeInt(item.type);
        // Nulls become "" on the item itself, so after a save the in-memory item no longer holds
        // nulls.
        if (item.itemId == null) {
            item.itemId = "";
        }
        out.writeUTF(item.itemId);
        if (item.ownerId == null) {
            item.ownerId = "";
        }
        out.writeUTF(item.ownerId);
        if (item.ownerName == null) {
            item.ownerName = "";
        }
        out.writeUTF(item.ownerName);
        if (item.title == null) {
            item.title = "";
        }
        out.writeUTF(item.title);
        if (item.author == null) {
            item.author = "";
        }
        out.writeUTF(item.author);
        if (item.extra == null) {
            item.extra = "";
        }
        out.writeUTF(item.extra);
        if (item.time == null) {
            item.time = "";
        }
        out.writeUTF(item.time);
        if (item.content == null) {
            item.content = "";
        }
        out.writeUTF(item.content);
        if (item.albumName == null) {
            item.albumName = "";
        }
        out.writeUTF(item.albumName);
        if (item.tag == null) {
            item.tag = "";
        }
        out.writeUTF(item.tag);
        out.writeInt(item.photoCount);
        out.writeInt(item.commentCount);
        if (item.note == null) {
            item.note = "";
        }
        out.writeUTF(item.note);
    }

    /**
     * Reads fields in the order writeNewsItem wrote them; an empty string comes back as "", not
     * null.
     */
    private static FeedItem2 readNewsItem(DataInputStream in) throws IOException {
        int type = in.readInt();
        String itemId = in.readUTF();
        String ownerId = in.readUTF();
        String ownerName = in.readUTF();
        String title = in.readUTF();
        String author = in.readUTF();
        String extra = in.readUTF();
        String time = in.readUTF();
        String content = in.readUTF();
        String albumName = in.readUTF();
        String tag = in.readUTF();
        int photoCount = in.readInt();
        int commentCount = in.readInt();
        String note = in.readUTF();

        // The trailing argument is always the constant 1 for items read from storage.
        return new FeedItem2(type, itemId, ownerId, ownerName, title, author,
                extra, time, content, albumName, tag, photoCount, commentCount, note,
                1);
    }

    /**
     * Writes size, then for each of the first size entries six strings and loadState, and stores
     * the bytes as the letter record.
     */
    public static void saveLetters(MessageMenu target, int size) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            out.writeInt(size);

            for (int index = 0; index < size; index++) {
                // The cast needs every entry in the range to be a FormItem, or a
                // ClassCastException escapes, since only IOException is caught.
                FormItem item = (FormItem) target.items.elementAt(index);
                if (item.itemId == null) {
                    item.itemId = "";
                }
                out.writeUTF(item.itemId);
                if (item.ownerId == null) {
                    item.ownerId = "";
                }
                out.writeUTF(item.ownerId);
                if (item.ownerName == null) {
                    item.ownerName = "";
                }
                out.writeUTF(item.ownerName);
                if (item.note == null) {
                    item.note = "";
                }
                out.writeUTF(item.note);
                if (item.content == null) {
                    item.content = "";
                }
                out.writeUTF(item.content);
                if (item.extra == null) {
                    item.extra = "";
                }
                out.writeUTF(item.extra);
                out.writeInt(item.loadState);
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("letter_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the visitor list (three strings and onlineState each), then the tag list, each with
     * its own count. A null array is written as count 0.
     */
    public static void saveProfile(ProfileScreen target) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            if (target.recentVisitors == null) {
                out.writeInt(0);
            } else {
                int guestListLength = target.recentVisitors.length;
                out.writeInt(guestListLength);

                for (int index = 0; index < guestListLength; index++) {
                    // Each visitor entry is dereferenced directly, so the array is expected to
                    // hold no null elements.
                    if (target.recentVisitors[index].ownerId == null) {
                        target.recentVisitors[index].ownerId = "";
                    }
                    out.writeUTF(target.recentVisitors[index].ownerId);
                    if (target.recentVisitors[index].ownerName == null) {
                        target.recentVisitors[index].ownerName = "";
                    }
                    out.writeUTF(target.recentVisitors[index].ownerName);
                    if (target.recentVisitors[index].note == null) {
                        target.recentVisitors[index].note = "";
                    }
                    out.writeUTF(target.recentVisitors[index].note);
                    out.writeInt(target.recentVisitors[index].onlineState);
                }
            }

            if (target.tags == null) {
                out.writeInt(0);
            } else {
                int tagLength = target.tags.length;
                out.writeInt(tagLength);

                for (int index = 0; index < tagLength; index++) {
                    // Null tags are replaced with "" inside target.tags before writing.
                    if (target.tags[index] == null) {
                        target.tags[index] = "";
                    }
                    out.writeUTF(target.tags[index]);
                }
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("profile_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The first list entry is skipped; index is not used.
    public static void saveGossip(GossipList gossipList, int index, int size) {
        // Saves entries 1..size-1, so the header is size-1; size 4 writes header 3 and entries 1,
        // 2 and 3.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            // When size is 0 the header is -1 and the loop writes nothing.
            out.writeInt(size - 1);
            for (int current = 1; current < size; current++) {
                FormItem item = (FormItem) gossipList.items.elementAt(current);
                if (item.itemId == null) {
                    item.itemId = "";
                }
                out.writeUTF(item.itemId);
                if (item.ownerId == null) {
                    item.ownerId = "";
                }
                out.writeUTF(item.ownerId);
                if (item.ownerName == null) {
                    item.ownerName = "";
                }
                out.writeUTF(item.ownerName);
                if (item.content == null) {
                    item.content = "";
                }
                out.writeUTF(item.content);
                if (item.note == null) {
                    item.note = "";
                }
                out.writeUTF(item.note);
                // flags is written as the last field of each entry, after the five strings.
                out.writeInt(item.flags);
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("gossip_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each status entry is five strings followed by commentCount and flags; only the first size
     * entries are written.
     */
    public static void saveStatus(StatusList statusList, int size) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            out.writeInt(size);
            for (int index = 0; index < size; index++) {
                FeedItem2 item = (FeedItem2) statusList.items.elementAt(index);
                if (item.itemId == null) {
                    item.itemId = "";
                }
                out.writeUTF(item.itemId);
                if (item.ownerId == null) {
                    item.ownerId = "";
                }
                out.writeUTF(item.ownerId);
                if (item.ownerName == null) {
                    item.ownerName = "";
                }
                out.writeUTF(item.ownerName);
                if (item.content == null) {
                    item.content = "";
                }
                out.writeUTF(item.content);
                if (item.note == null) {
                    item.note = "";
                }
                out.writeUTF(item.note);
                out.writeInt(item.commentCount);
                out.writeInt(item.flags);
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("status_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each blog entry is six strings followed by passwordProtected as an int.
     */
    public static void saveBlogs(BlogList blogList, int size) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            out.writeInt(size);
            for (int index = 0; index < size; index++) {
                FormItem item = (FormItem) blogList.items.elementAt(index);
                if (item.itemId == null) {
                    item.itemId = "";
                }
                out.writeUTF(item.itemId);
                if (item.ownerId == null) {
                    item.ownerId = "";
                }
                out.writeUTF(item.ownerId);
                if (item.extra == null) {
                    item.extra = "";
                }
                out.writeUTF(item.extra);
                if (item.content == null) {
                    item.content = "";
                }
                out.writeUTF(item.content);
                if (item.note == null) {
                    item.note = "";
                }
                out.writeUTF(item.note);
                if (item.statusText == null) {
                    item.statusText = "";
                }
                out.writeUTF(item.statusText);
                out.writeInt(item.passwordProtected);
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("blogs_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each album entry is four strings, badgeCount, two more strings, then passwordProtected, so a
     * reader must take the int that comes between the strings.
     */
    public static void saveAlbums(AlbumListScreen albumScreen, int size) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            out.writeInt(size);
            for (int index = 0; index < size; index++) {
                FormItem item = (FormItem) albumScreen.items.elementAt(index);
                if (item.itemId == null) {
                    item.itemId = "";
                }
                out.writeUTF(item.itemId);
                if (item.ownerId == null) {
                    item.ownerId = "";
                }
                out.writeUTF(item.ownerId);
                if (item.ownerName == null) {
                    item.ownerName = "";
                }
                out.writeUTF(item.ownerName);
                if (item.extra == null) {
                    item.extra = "";
                }
                out.writeUTF(item.extra);
                out.writeInt(item.badgeCount);
                if (item.note == null) {
                    item.note = "";
                }
                out.writeUTF(item.note);
                if (item.imageUrl == null) {
                    item.imageUrl = "";
                }
                out.writeUTF(item.imageUrl);
                out.writeInt(item.passwordProtected);
            }

            out.flush();
            byte[] data = bytes.toByteArray();
            if (data != null) {
                writeRecord("albums_2009", data);
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the account and session strings from AppConfig, then autoLogin and the proxy flag, as
     * the account record.
     */
    public static void saveAccount() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            // Nulls are replaced in AppConfig itself, so afterwards these fields read as ""
            // instead of null.
            if (AppConfig.currentUserId == null) {
                AppConfig.currentUserId = "";
            }
            out.writeUTF(AppConfig.currentUserId);
            if (AppConfig.loginAccount == null) {
                AppConfig.loginAccount = "";
            }
            out.writeUTF(AppConfig.loginAccount);
            if (AppConfig.nickname == null) {
                AppConfig.nickname = "";
            }
            out.writeUTF(AppConfig.nickname);
            if (AppConfig.userName == null) {
                AppConfig.userName = "";
            }
            out.writeUTF(AppConfig.userName);
            if (AppConfig.userStatus == null) {
                AppConfig.userStatus = "";
            }
            out.writeUTF(AppConfig.userStatus);
            if (AppConfig.password == null) {
                AppConfig.password = "";
            }
            out.writeUTF(AppConfig.password);
            if (AppConfig.sessionParams == null) {
                AppConfig.sessionParams = "";
            }
            out.writeUTF(AppConfig.sessionParams);
            if (AppConfig.sessionKey == null) {
                AppConfig.sessionKey = "";
            }
            out.writeUTF(AppConfig.sessionKey);
            if (AppConfig.ticket == null) {
                AppConfig.ticket = "";
            }
            out.writeUTF(AppConfig.ticket);
            if (AppConfig.headAlbumId == null) {
                AppConfig.headAlbumId = "";
            }
            out.writeUTF(AppConfig.headAlbumId);
            // The two booleans come last, one byte each, after the ten strings.
            out.writeBoolean(AppConfig.autoLogin);
            out.writeBoolean(NetworkManager.useProxy);

            // No flush is needed here because DataOutputStream writes straight through; any
            // exception means no record is written.
            byte[] data = bytes.toByteArray();
            bytes.close();
            writeRecord("account_2009", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the whole named store. Since it shares the class lock with readRecord and
     * writeRecord, a delete cannot run between their open and close.
     */
    public static synchronized void clearStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException noStore) {
            // A store that does not exist is treated as already cleared and is not reported.
            return;
        } catch (Exception e) {
            System.out.println("error in clear" + name);
            e.printStackTrace();
        }
    }

    /**
     * Returns the bytes of record 1, or null when the store is empty or any error is logged.
     */
    public static synchronized byte[] readRecord(String record) {
        byte[] data = null;
        RecordStore store = null;

        try {
            // Passing true creates a missing store, so a first read finds an empty store and
            // returns null instead of failing.
            store = RecordStore.openRecordStore(record, true);
            if (store.getNumRecords() == 0) {//检测是否存在数据
                // Returning from inside try still runs the finally block, so the store is closed
                // on this path too.
                return null;
            }
            data = store.getRecord(1);//获取数据
        } catch (RecordStoreNotFoundException rnfe) {
            DebugLog.log("--UserData error name: " + record + ", error message: " + rnfe.getMessage());
        } catch (RecordStoreFullException rfe) {
            DebugLog.log("--UserData error name: " + record + ", error message: " + rfe.getMessage());
        } catch (RecordStoreException rse) {
            DebugLog.log("--UserData error name: " + record + ", error message: " + rse.getMessage());
        } catch (Exception e) {
            DebugLog.log("--UserData error name: " + record + ", error message: " + e.getMessage());
        } finally {
            //关闭record
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                DebugLog.log("--UserData error name: " + record + ", error message: " + e.getMessage());
            }
        }
        // data stays null if getRecord failed, so callers see failure and no data the same way.
        return data;
    }

    /**
     * Keeps data as the store's only record: added when the store is empty, replaced in record 1
     * otherwise.
     */
    public static synchronized void writeRecord(String record, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(record, true);
            // setRecord(1) relies on the data living in record 1, which is the id the store gives
            // the first record added to a new store.
            if (store.getNumRecords() == 0) {//不存在数据
                //插入记录
                store.addRecord(data, 0, data.length);
            } else {
                //存在数据，就更新数据
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreNotFoundException rnfe) {
            // Every failure is only logged; the caller gets no signal and the previous record, if
            // any, stays as it was.
            DebugLog.log("--UserData error name: " + record + ", error message: " + rnfe.getMessage());
        } catch (RecordStoreFullException rfe) {
            DebugLog.log("--UserData error name: " + record + ", error message: " + rfe.getMessage());
        } catch (RecordStoreException rse) {
            DebugLog.log("--UserData error name: " + record + ", error message: " + rse.getMessage());
        } catch (Exception e) {
            DebugLog.log("--UserData error name: " + record + ", error message: " + e.getMessage());
        } finally {
            try {
                // The store is closed whether or not the write succeeded, since store stays null
                // only when opening failed.
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                DebugLog.log("--UserData error name: " + record + ", error message: " + e.getMessage());
            }
        }
    }
}
