package daff.util;

/**
 * Walks the items of a Collection once, in order.
 */
public interface Iterator {
    boolean hasNext();

    Object next();
}
