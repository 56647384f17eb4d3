/*
 * Declares a non-generic collection contract over plain Objects, with this package's Iterator for
 * traversal and bulk operations that take other instances of this interface.
 */
package daff.util;

public interface Collection {
    boolean removeAll(Collection collection);

    Object[] toArray();

    Object[] toArray(Object[] objects);

    int hashCode();

    boolean add(Object obj);

    boolean addAll(Collection collection);

    boolean contains(Object obj);

    int size();

    boolean equals(Object obj);

    Iterator iterator();

    boolean containsAll(Collection collection);

    boolean retainAll(Collection collection);

    void clear();

    boolean isEmpty();

    boolean remove(Object obj);
}
