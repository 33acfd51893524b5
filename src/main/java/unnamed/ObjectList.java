/*
 * Keeps objects in an array that grows when full, with size counting the used slots from index
 * zero. Adds go at the end or the front. Removals shift later elements down and null the freed
 * slot.
 */
package unnamed;

public final class ObjectList {
    private Object[] elements = null;
    private int size = 0;
    /**
     * A negative capacity is rejected, but zero is allowed because growth always adds at least one
     * slot.
     */
    public ObjectList(int initialCapacity) {
        super();
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: "+
                                               initialCapacity);
        }
        this.elements = new Object[initialCapacity];
    }

    public ObjectList() {
        this(1);
    }

    /**
     * The copy gets a fresh array sized exactly to the source's count, so its first add must grow.
     * The element objects themselves are shared, not cloned.
     */
    public ObjectList(ObjectList source) {
        this.size = source.size;
        this.elements = new Object[this.size];
        System.arraycopy(source.elements, 0, this.elements, 0, this.size);
    }

    /**
     * The new length is one and a half times the old plus one, or minCapacity if that is larger.
     * For example, length 4 becomes 7 and length 0 becomes 1. Only the first size slots are copied
     * over.
     */
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = this.elements.length;
        if (minCapacity > oldCapacity) {
            Object oldElements[] = this.elements;
            int newCapacity = (oldCapacity * 3)/2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.elements = new Object[newCapacity];
            System.arraycopy(oldElements, 0, this.elements, 0, this.size);
        }
    }
    public final int size() {
        return this.size;
    }

    /**
     * The result has exactly size entries and is a new array, so changing it does not change the
     * list.
     */
    public final Object[] toArray() {
        Object[] result = new Object[this.size];
        System.arraycopy(this.elements, 0, result, 0, this.size);
        return result;
    }

    public final Object get(int index) {
        checkIndex(index);
        return this.elements[index];
    }

    public final boolean add(Object element) {
        int newSize = this.size + 1;
        ensureCapacity(newSize);
        this.elements[this.size++] = element;
        return true;
    }

    /**
     * Always inserts at position zero, shifting every current element up one. System.arraycopy
     * handles the overlapping ranges correctly.
     */
    public final void addFirst(int index, Object element) {
        if (this.size >= 0) {
            int newSize = this.size + 1;
            ensureCapacity(newSize);
            System.arraycopy(this.elements, 0, this.elements, 1,
                             this.size);
            this.elements[0] = element;
            this.size++;
        } else {
            throw new IndexOutOfBoundsException("Index: "+0+", Size: "+
                                                this.size);
        }
    }
    /**
     * Throws IndexOutOfBoundsException on an empty list. Otherwise it returns the first element
     * and shifts the rest down one.
     */
    public final Object removeFirst(int index) {
        checkIndex(0);
        Object oldValue = this.elements[0];

        int numMoved = this.size - 1;
        if (numMoved > 0) {
            System.arraycopy(this.elements, 1, this.elements, 0,
                             numMoved);
        }
        this.elements[--this.size] = null;
        return oldValue;
    }

    /**
     * Removes only the first match, comparing with == for null and equals otherwise. Returns false
     * when nothing matches.
     */
    public final boolean remove(Object o) {
        if (o == null) {
            for (int index = 0; index < this.size; index++)
                if (this.elements[index] == null) {
                    this.removeAt(index);
                    return true;
                }
        } else {
            for (int index = 0; index < this.size; index++)
                if (o.equals(this.elements[index])) {
                    this.removeAt(index);
                    return true;
                }
        }
        return false;
    }
    private void removeAt(int index) {
        int numMoved = this.size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(this.elements, index+1, this.elements, index,
                             numMoved);
        }
        // Nulling the vacated last slot lets the removed object be garbage collected.
        this.elements[--this.size] = null;
    }
    /**
     * Only the used slots are nulled, and the array keeps its current capacity.
     */
    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.elements[i] = null;
        }
        this.size = 0;
    }
    private void checkIndex(int index) {
        if (index >= this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+
                                                this.size);
        }
    }
}
