package daff.util;

/**
 * An ordered Collection.
 */
public interface List extends Collection {
}
