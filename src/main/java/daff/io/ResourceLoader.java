/*
 * Loads resources by string id as bytes, streams or images, with optional caching and progress
 * reporting.
 */
package daff.io;

import java.awt.Image;
import java.io.InputStream;

public interface ResourceLoader {
    InputStream loadResourceAsStream(String id);

    LoaderListener getLoaderListener();

    void setLoaderListener(LoaderListener loaderListener);

    Image loadImage(String id);

    void addCache(String id);

    byte[] loadResource(String id);
}
