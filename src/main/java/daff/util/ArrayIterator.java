/*
 * Walks the first size slots of an Object array from front to back, which ArrayList hands over
 * from iterator(). hasNext compares a cursor with the size fixed at construction, and next returns
 * the slot at the cursor and then advances it.
 */
package daff.util;

class ArrayIterator implements Iterator {
    private Object[] elements;
    private int size;
    private int index;

    /**
     * Lists all size elements whatever the cursor, turning the trailing comma into ']': two items
     * a and b give daff.util.ArrayIterator[a,b].
     */
    public String toString() {
        StringBuffer result = new StringBuffer(getClass().getName() + "[");
        for (int i = 0; i < this.size; i++) {
            result.append(this.elements[i].toString() + ',');
        }
        if (this.size == 0)
            result.append(']');
        else
            result.setCharAt(result.length() - 1, ']');
        return result.toString();
    }

    ArrayIterator(Object[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    /**
     * Compares only size and elements in order, not how far each iterator has advanced.
     */
    public boolean equals(Object obj) {
        boolean result = obj instanceof ArrayIterator;
        if (result) {
            ArrayIterator arrayiterator = (ArrayIterator) obj;
            boolean sameSize = arrayiterator.size == this.size;
            if (sameSize) {
                for (int i = 0; i < this.size; i++) {
                    if (!this.elements[i].equals(arrayiterator.elements[i]))
                        return false;
                }
            }
            return sameSize;
        }
        return result;
    }

    public boolean hasNext() {
        if (this.index >= this.size)
            return false;
        return true;
    }

    /**
     * There is no check here; past size it reads whatever the array holds in that slot, or throws
     * ArrayIndexOutOfBoundsException past its length.
     */
    public Object next() {
        return this.elements[this.index++];
    }
}
