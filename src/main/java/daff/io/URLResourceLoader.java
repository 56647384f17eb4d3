package daff.io;

import daff.util.HashMap;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This ResourceLoader can load String, binary data and Images from either theURL supplied in the constructor or an URL
 * set with the setBaseURL method.<p> ResourceIds can be arbitrary strings. For internet access the id is just a
 * relative path to the base URL. It is possible to add a local cache for multiple accesses</p>
 */
public class URLResourceLoader implements ResourceLoader {
    /**
     * Created on the first getInstance call. It has no baseURL until setBaseURL is called.
     */
    private static URLResourceLoader instance;
    /**
     * Maps an id to its loaded byte array. Only addCache fills it, and removeCache empties it one
     * id at a time.
     */
    private HashMap cache = new HashMap(1024);
    private URL baseURL;
    private LoaderListener loaderListener;

    /**
     * returns a singleton instance with a void URL.
     *
     * @return a singleton instance.
     */
    public static URLResourceLoader getInstance() {
        if (instance == null) {
            instance = new URLResourceLoader();
        }
        return instance;
    }

    /**
     * singleton.
     */
    private URLResourceLoader() {
    }

    /**
     * Creates a Resourceloader for a base url.
     *
     * @param baseURL URL to load resources from.
     */
    public URLResourceLoader(URL baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * returns a inputStream for an resourceId. If the resource has been cached it wil return a ByteArrayStream, otherwise
     * it opens a network connection.
     *
     * @param id a resource identifier. Note, that this identifier need not to be an URL but a tring defined by the
     *           loader.
     * @return a stream over cache or network connection.
     */
    public InputStream loadResourceAsStream(String id) {
        // A cached id gets a fresh stream over the stored bytes. Any other id opens a new
        // connection on every call and is not cached. Errors print a message and return null.
        if (cache.containsKey(id)) {
            byte[] data = (byte[]) cache.get(id);
            return new ByteArrayInputStream(data);
        } else {
            try {
                URL url = new URL(baseURL, id);
                URLConnection connection = url.openConnection();
                return connection.getInputStream();
            } catch (IOException e) {
                System.out.println("resource not found:" + id);
                return null;
            }
        }
    }

    public LoaderListener getLoaderListener() {
        return loaderListener;
    }

    public void setLoaderListener(LoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    /**
     * removes an resource from cache.
     *
     * @param id the identifier of a resource that is to be removed from cache.
     */
    public void removeCache(String id) {
        cache.remove(id);
    }

    /**
     * loads images.
     *
     * @param id the identifier of the image to load.
     * @return the image, or null if there is no such.
     */
    public Image loadImage(String id) {
        // Images bypass both the cache and the listener. Only content that the URL handler
        // delivers as an ImageProducer becomes an image; anything else gives null.
        try {
            URL imgURL = new URL(baseURL, id);
            Object content = imgURL.getContent();
            if (content instanceof ImageProducer) {
                return Toolkit.getDefaultToolkit().createImage((ImageProducer) content);
            }
        } catch (IOException e) {
            System.out.println("image not found:" + id);
        }
        return null;
    }

    /**
     * @return number of resources in Cache
     */
    public int getCacheCount() {
        return cache.size();
    }

    /**
     * @return the baseURL the loader is configured for.
     */
    public URL getBaseURL() {
        return baseURL;
    }

    /**
     * adds a resource to cache.
     *
     * @param id resource identifier to cache.
     */
    public void addCache(String id) {
        // An id that is already cached is not reloaded, so changed remote content is seen only
        // after removeCache.
        if (cache.containsKey(id)) {
            return;
        }
        byte[] data = loadResource(id);
        if (data != null) {
            cache.put(id, data);
        }
    }

    /**
     * sets the baseURl for the loader.
     *
     * @param baseURL URL to load resources from (by default).
     */
    public void setBaseURL(URL baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * reads binary data from network or cache.
     *
     * @param id the resourceidentifier. Should be a relative URI.
     * @return a byteArray, containing the resource or null if the resource could not be loaded.
     */
    public byte[] loadResource(String id) {
        // A cache hit returns the stored array itself, so a caller that changes it also changes
        // the cache.
        if (cache.containsKey(id)) {
            return ((byte[]) cache.get(id));
        }

        try {
            URL url = new URL(baseURL, id);
            URLConnection connection = url.openConnection();
            // A missing or zero Content-Length yields null, so the server must announce the body
            // length.
            int len = connection.getContentLength();
            InputStream in = connection.getInputStream();
            if (in == null || len <= 0) {
                if (in != null)
                    in.close();
                return null;
            }
            // Each read asks for at most 4096 bytes. A 10000-byte resource therefore gives at
            // least three progress calls after the initial (id, 0, 10000).
            final int blockSize = 4096;
            byte[] data = new byte[len];
            int written = 0, read;
            if (loaderListener != null)
                loaderListener.resourceLoaded(id, written, len);
            try {
                while (written < len) {
                    read = in.read(data, written, Math.min(len - written, blockSize));
                    // A stream that ends before len bytes fails the load.
                    if (read < 0)
                        throw new EOFException(id);
                    written += read;
                    if (loaderListener != null)
                        loaderListener.resourceLoaded(id, written, len);
                }
            } finally {
                in.close();
            }
            return data;
        } catch (IOException e) {
            System.out.println("resource not found:" + id);
            return null;
        }
    }
}
