/*
 * A growable list of objects with a public backing array and element count. The array is created
 * lazily on first add or insert and dropped to null when the list becomes empty. Every
 * reallocation allocates size plus 10 slots, so growth is linear rather than doubling.
 */
package app.ui;

public class ObjectList {
    public Object[] items;
    public int size;

    public final void clear() {
        size = 0;
        items = null;
    }

    public final void ensureCapacity(int n) {
        if (items == null) {
            items = new Object[n];
        }
    }

    // always drops the first count elements; start is not consulted
    public final void removeRange(int start, int count) {
        int end = count;
        if (size <= 0)
            return;
        if (end > size || end <= 0)
            return;
        size -= count;
        if (size > 0) {
            System.arraycopy(items, end, items, 0, size);
            for (int i = size; i < size + count; i++)
                items[i] = null;
        } else if (size == 0) {
            items = null;
        }
    }

    public final void add(Object obj) {
        // A fresh list starts with 5 slots; when full, a new array of size plus 10 replaces it, so
        // 5 elements grow to 15 slots.
        if (items == null) {
            items = new Object[10 / 2];
        }
        if (items.length <= size) {
            Object[] newItems = new Object[size + (10)];
            System.arraycopy(items, 0, newItems, 0, size);
            items = newItems;
        }
        items[size++] = obj;
    }

    public final void insert(Object obj, int idx) {
        if (items == null) {
            items = new Object[10 / 2];
        }
        // An index above size is ignored. With spare room and the index in the upper half, the
        // tail shifts right in place; otherwise the array is rebuilt around the gap. For example,
        // size 4, length 5, idx 2 shifts in place.
        if (idx <= size) {
            if (items.length > size && idx >= size >> 1) {
                System.arraycopy(items, idx, items, idx + 1, size - idx);
            } else {
                Object[] newItems = new Object[size + (10)];
                System.arraycopy(items, 0, newItems, 0, idx);
                System.arraycopy(items, idx, newItems, idx + 1, size - idx);
                items = newItems;
            }
            items[idx] = obj;
            size++;
        }
    }

    public final void remove(Object obj) {
        int index = indexOf(obj);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public final int indexOf(Object obj) {
        // The scan runs from the end, so the last matching element wins; null slots are skipped,
        // so a null argument always yields -1.
        for (int i = size; --i >= 0;) {
            if (items[i] != null && items[i].equals(obj))
                return i;
        }
        return -1;
    }

    public final Object removeAt(int index) {
        Object obj = null;
        if (index < size) {
            obj = items[index];
            items[index] = null;
            size--;
            if (index < size) {
                // Removing from the front half rebuilds into a new size plus 10 array, while the
                // back half closes the gap in place.
                if (index < size >> 1) {
                    Object[] newItems = new Object[size + (10)];
                    System.arraycopy(items, 0, newItems, 0, index);
                    System.arraycopy(items, index + 1, newItems, index, size - index);
                    items = newItems;
                } else {
                    System.arraycopy(items, index + 1, items, index, size - index);
                }
            } else if (size == 0) {
                items = null;
            }
        }
        return obj;
    }

    public final void set(Object obj, int index) {
        // An index at or past size is silently ignored rather than growing the list.
        if (index < size) {
            items[index] = obj;
        }
    }

}
