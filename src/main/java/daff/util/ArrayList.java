/*
 * Keeps non-null Objects in a growable array, with count marking how many slots are in use, and
 * implements this package's List on top of it. add grows the array through ensureCapacity; get and
 * remove(int) check indexes against count, while set does not. contains, indexOf, lastIndexOf and
 * remove(Object) compare by reference, whereas equals compares items with equals(). A removal
 * fills the hole with the last item, so insertion order is lost after any remove.
 */
package daff.util;

public class ArrayList implements List {
    private Object[] elements;
    private int count;

    /**
     * Removes one occurrence for each item of objects, matched by reference. result stays true
     * only if every item was found, and a miss does not stop the remaining removals.
     */
    public boolean removeAll(Collection objects) {
        boolean result = true;
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            result &= remove(iterator.next());
        }
        return result;
    }

    /**
     * Copies items from fromIndex up to, but not including, toIndex into a new list of exactly
     * that capacity. An index at or past size gives null from get, which add rejects with
     * NullPointerException.
     */
    public List subList(int fromIndex, int toIndex) {
        ArrayList arraylist = new ArrayList(toIndex - fromIndex);
        for (int i = fromIndex; i < toIndex; i++) {
            arraylist.add(get(i));
        }
        return arraylist;
    }

    public Object[] toArray() {
        Object[] result = new Object[size()];
        System.arraycopy(this.elements, 0, result, 0, result.length);
        return result;
    }

    /**
     * Fills objects when the items fit, else a new array of its type and of size().
     */
    public Object[] toArray(Object[] objects) {
        // copyOf keeps the runtime array type; when objects is longer than size(), slots after the
        // copied items keep their old contents.
        if (objects.length < size())
            objects = java.util.Arrays.copyOf(objects, size());
        System.arraycopy(this.elements, 0, objects, 0, size());
        return objects;
    }

    public int capacity() {
        return this.elements.length;
    }

    /**
     * Grows to half again the needed size, so the default capacity of 2 becomes 4 when a third
     * item arrives; only the count used slots are copied.
     */
    private void ensureCapacity(int minCapacity) {
        if (this.elements.length < minCapacity) {
            Object[] newElements = new Object[minCapacity * 3 / 2];
            System.arraycopy(this.elements, 0, newElements, 0, this.count);
            this.elements = newElements;
        }
    }

    /**
     * An out-of-range index gives null rather than an exception.
     */
    public Object get(int index) {
        if (index < 0 || index >= this.count)
            return null;
        return this.elements[index];
    }

    /**
     * Checks only the array bounds, not count, so an index between count and capacity writes into
     * a slot that size() does not cover.
     */
    public Object set(int index, Object newObj) {
        Object oldObj;
        oldObj = this.elements[index];
        this.elements[index] = newObj;
        return oldObj;
    }

    /**
     * Items are joined with commas and the last comma becomes ']', e.g. daff.util.ArrayList[a,b];
     * an empty list gives daff.util.ArrayList[].
     */
    public String toString() {
        StringBuffer result = new StringBuffer(getClass().getName() + "[");
        for (int i = 0; i < this.count; i++) {
            result
                .append(this.elements[i].toString() + ',');
        }
        if (this.count == 0)
            result.append(']');
        else
            result.setCharAt(result.length() - 1, ']');
        return result.toString();
    }

    public ArrayList() {
        this(2);
    }

    /**
     * Null is refused. get and remove(int) use null to report a missing index, and equals and
     * toString call methods on each item.
     */
    public boolean add(Object obj) {
        if (obj == null)
            throw new NullPointerException("item is null");
        ensureCapacity(this.count + 1);
        this.elements[this.count++] = obj;
        return true;
    }

    // the index is ignored; the item is always appended
    public void add(int index, Object obj) {
        if (obj == null)
            throw new NullPointerException("item is null");
        ensureCapacity(this.count + 1);
        this.elements[this.count++] = obj;
    }

    public ArrayList(int initialCapacity) {
        this.elements = new Object[initialCapacity];
        this.count = 0;
    }

    /**
     * Appends items in iteration order; a null item stops the loop with NullPointerException after
     * the earlier items were already added.
     */
    public boolean addAll(Collection objects) {
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            add(iterator.next());
        }
        return true;
    }

    public boolean addAll(int index, Collection c) {
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            add(index++, iterator.next());
        }
        return true;
    }

    /**
     * Compares by reference, so an equal but distinct object is not found.
     */
    public boolean contains(Object obj) {
        for (int i = 0; i < this.count; i++) {
            if (this.elements[i] == obj)
                return true;
        }
        return false;
    }

    public int size() {
        return this.count;
    }

    public int indexOf(Object obj) {
        for (int i = 0; i < size(); i++) {
            if (this.elements[i] == obj)
                return i;
        }
        return -1;
    }

    /**
     * True only for another ArrayList with the same count whose items are pairwise equal in the
     * same order. Since remove reorders items, the same removals done in a different sequence can
     * leave unequal lists.
     */
    public boolean equals(Object obj) {
        boolean result = obj instanceof ArrayList;
        if (result) {
            ArrayList arraylist = (ArrayList) obj;
            boolean sameSize = arraylist.count == this.count;
            if (sameSize) {
                for (int i = 0; i < this.count; i++) {
                    if (!this.elements[i].equals(arraylist.elements[i]))
                        return false;
                }
            }
            return sameSize;
        }
        return result;
    }

    /**
     * The iterator reads this list's current array and size. Items added later are not seen, while
     * a later remove changes the shared slots it reads.
     */
    public Iterator iterator() {
        return new ArrayIterator(this.elements, size());
    }

    public boolean containsAll(Collection objects) {
        boolean result = true;
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            result &= contains(iterator.next());
        }
        return result;
    }

    public boolean retainAll(Collection objects) {
        // Walks from the end, since remove(int) moves the last item into the freed slot.
        for (int i = this.count - 1; i >= 0; i--) {
            if (!objects.contains(this.elements[i]))
                remove(i);
        }
        return true;
    }

    /**
     * Nulls the used slots and keeps the array, so capacity is unchanged.
     */
    public void clear() {
        for (int i = 0; i < this.count; i++) {
            this.elements[i] = null;
        }
        this.count = 0;
    }

    public int lastIndexOf(Object obj) {
        for (int i = size() - 1; i >= 0; i--) {
            if (this.elements[i] == obj)
                return i;
        }
        return -1;
    }

    public boolean isEmpty() {
        if (this.count != 0)
            return false;
        return true;
    }

    /**
     * indexOf gives -1 for a missing item, which remove(int) turns into null, and so false.
     */
    public boolean remove(Object obj) {
        return remove(indexOf(obj)) != null;
    }

    // moves the last element into the freed slot, so order is not kept
    public Object remove(int index) {
        if (index < 0 || index >= this.count)
            return null;
        Object oldobj = this.elements[index];
        // Removing index 0 from [a,b,c] gives [c,b].
        this.elements[index] = this.elements[this.count - 1];
        this.elements[this.count - 1] = null;
        this.count--;
        return oldobj;
    }
}
