/*
 * Exercises two resource loaders against a local HTTP server and a temporary folder. Each test
 * gets a fresh server on a free loopback port, whose handler looks up the request path in the
 * served map, counts every request and can announce more bytes than it sends, so that the client
 * sees a body end early. A listener logs each progress report as "id offset/len", letting tests
 * check the first and last report. FileResourceLoader reads files under a root folder and, given a
 * remote path, fetches a missing file and saves it there. URLResourceLoader loads from a base URL
 * and can keep named entries in a cache.
 */
package daff.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();
    /**
     * Raised before the path is looked up, so a request answered with 404 counts too.
     */
    private int requests;
    /** How many bytes the server announces but doesn't send. */
    private int withheld;
    private final List<String> progress = new ArrayList<String>();
    private final LoaderListener listener = new LoaderListener() {
        public void resourceLoaded(String resourceId, int offset, int len) {
            progress.add(resourceId + " " + offset + "/" + len);
        }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the real one back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                byte[] body = served.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    // The announced length includes withheld, so any value above zero leaves the
                    // sent body short of it.
                    exchange.sendResponseHeaders(200, body.length + withheld);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    // short of the announced length, this throws and the server drops the connection
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private URL url(String path) throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private static byte[] bytes(int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++)
            data[i] = (byte) i;
        return data;
    }

    @Test
    public void fileLoaderReadsALocalFileWithProgress() throws IOException {
        File root = folder.newFolder("root");
        FileOutputStream out = new FileOutputStream(new File(root, "local.bin"));
        out.write(bytes(6000));
        out.close();
        FileResourceLoader loader = new FileResourceLoader(root);
        loader.setLoaderListener(listener);

        // The first report is at offset 0 and the last covers all 6000 bytes.
        assertArrayEquals(bytes(6000), loader.loadResource("local.bin"));
        assertEquals("local.bin 0/6000", progress.get(0));
        assertEquals("local.bin 6000/6000", progress.get(progress.size() - 1));
    }

    @Test
    public void fileLoaderFetchesAMissingFileOnceAndKeepsIt() throws IOException {
        served.put("/remote/images/a.bin", bytes(300));
        File root = folder.newFolder("root");
        FileResourceLoader loader = new FileResourceLoader(root);
        loader.setRemotePath(url("/remote/"));

        // The file is not under the root yet, so the loader asks the server for the remote path
        // with the resource id appended.
        assertArrayEquals(bytes(300), loader.loadResource("images/a.bin"));
        File saved = new File(root, "images/a.bin");
        // The fetched bytes are saved under the root, inside the images subfolder named in the id.
        assertArrayEquals(bytes(300), Files.readAllBytes(saved.toPath()));
        assertArrayEquals(bytes(300), loader.loadResource("images/a.bin"));
        // The second load was served from the saved file, so the server saw a single request.
        assertEquals(1, requests);

        // a body that ends early is neither returned nor kept
        served.put("/remote/cut.bin", bytes(300));
        withheld = 5;
        assertNull(loader.loadResource("cut.bin"));
        assertFalse(new File(root, "cut.bin").exists());
    }

    @Test
    public void fileLoaderGivesNullForAMissingFileWithoutRemotePath() throws IOException {
        FileResourceLoader loader = new FileResourceLoader(folder.newFolder("root"));
        assertNull(loader.loadResource("nothing.bin"));
        assertNull(loader.loadResourceAsStream("nothing.bin"));
    }

    @Test(timeout = 60000)
    public void urlLoaderLoadsWithProgressAndCaches() throws IOException {
        served.put("/res/big.bin", bytes(10000));
        URLResourceLoader loader = new URLResourceLoader(url("/res/"));
        loader.setLoaderListener(listener);

        assertArrayEquals(bytes(10000), loader.loadResource("big.bin"));
        assertEquals("big.bin 0/10000", progress.get(0));
        assertEquals("big.bin 10000/10000", progress.get(progress.size() - 1));
        // The 10000 bytes arrive over several reports, at least four counting the first and the
        // last.
        assertTrue(progress.size() >= 4);

        loader.addCache("big.bin");
        assertEquals(1, loader.getCacheCount());
        served.remove("/res/big.bin");
        assertArrayEquals(bytes(10000), loader.loadResource("big.bin"));
        // Only one request followed the first load, and the server no longer has the file, so
        // these bytes can only come from the cache.
        assertEquals(2, requests);
        loader.removeCache("big.bin");
        assertEquals(0, loader.getCacheCount());
        // With the cache entry gone the loader goes back to the server, which now answers 404.
        assertNull(loader.loadResource("big.bin"));
        assertNull(loader.loadResourceAsStream("missing.bin"));

        served.put("/res/cut.bin", bytes(10000));
        withheld = 5;
        // The body ends five bytes short of the announced length, so the loader returns null
        // instead of partial data.
        assertNull(loader.loadResource("cut.bin"));
    }
}
