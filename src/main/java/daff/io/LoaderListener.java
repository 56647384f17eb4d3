/*
 * Receives load progress as bytes loaded so far out of a total.
 */
package daff.io;

public interface LoaderListener {
    void resourceLoaded(String resourceId, int offset, int len);
}
