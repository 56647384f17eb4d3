/*
 * Serves resources by id as files under a root directory, and when a file is absent and a remote
 * base URL is set, downloads it by that URL, writes it to the same path under the root and returns
 * the bytes, so later calls read it locally. loadResourceAsStream wraps the bytes from
 * loadResource, while loadImage looks only at local files and never downloads. The optional
 * listener gets progress only for local reads, and addCache does nothing.
 */
package daff.io;

import daff.util.Utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileResourceLoader implements ResourceLoader {
    private File rootDir;
    private URL remotePath;
    private LoaderListener loaderListener;

    public FileResourceLoader(File rootDir) {
        this.rootDir = rootDir;
    }

    public InputStream loadResourceAsStream(String id) {
        byte[] data = loadResource(id);
        if (data != null)
            return new ByteArrayInputStream(data);
        return null;
    }

    public LoaderListener getLoaderListener() {
        return loaderListener;
    }

    public void setLoaderListener(LoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public Image loadImage(String id) {
        File file = new File(rootDir, id);
        if (file.exists() && !file.isDirectory())
            return Toolkit.getDefaultToolkit().getImage(file.getAbsolutePath());
        return null;
    }

    public URL getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(URL remotePath) {
        this.remotePath = remotePath;
    }

    public void addCache(String id) {
        //do nothing
    }

    /**
     * Returns null with no remote path, or when the reported content length is zero or negative,
     * as it is when unknown; otherwise reads exactly len bytes, one per read call.
     */
    private byte[] loadRemoteResource(String id) {
        if (remotePath == null)
            return null;

        try {
            URL url = new URL(remotePath, id);
            URLConnection connection = url.openConnection();
            int len = connection.getContentLength();
            if (len <= 0)
                return null;
            InputStream in = connection.getInputStream();
            byte[] data = new byte[len];
            int i = 0;
            try {
                while (i < len) {
                    int c = in.read();
                    // A stream that ends before len bytes fails the download, and nothing is saved.
                    if (c < 0)
                        throw new EOFException(id);
                    data[i] = (byte) c;
                    i++;
                }
            } finally {
                in.close();
            }

            // The download is saved under the same relative id beneath rootDir, after
            // Utils.createDirs on its path, so the next loadResource finds it as a local file.
            File localFile = new File(rootDir, id);
            Utils.createDirs(localFile.getAbsolutePath());
            FileOutputStream out = new FileOutputStream(localFile);
            try {
                out.write(data);
            } finally {
                out.close();
            }

            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] loadResource(String id) {
        File file = new File(rootDir, id);
        // Only a missing local file triggers the remote path; an existing but unreadable one fails
        // locally.
        if (!file.exists()) {
            return loadRemoteResource(id);
        }

        try {
            InputStream in = new FileInputStream(file);

            // The buffer is sized from available() right after opening; an empty file gives an
            // empty array and a single progress call of (id, 0, 0).
            byte[] data = new byte[in.available()];

            int i = 0;
            int c;
            if (loaderListener != null)
                loaderListener.resourceLoaded(id, 0, data.length);
            while (i < data.length) {
                c = in.read(data, i, data.length - i);
                i += c;
                if (loaderListener != null)
                    loaderListener.resourceLoaded(id, i, data.length);
            }
            in.close();

            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
