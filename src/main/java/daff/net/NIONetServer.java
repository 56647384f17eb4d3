package daff.net;

import daff.util.ArrayList;
import daff.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * One thread polls the selector without blocking, updates live connections and reads incoming
 * bytes.
 */
public class NIONetServer extends NetServer implements Runnable {
    private static final int BUFFER_SIZE = 1024;
    private ServerSocketChannel serverChannel;
    private ServerSocket serverSocket;
    private Selector selector;
    private SelectionKey serverKey;
    private volatile boolean running;
    /**
     * This one buffer is shared by all connections and cleared before each read. Anyone who keeps
     * the bytes beyond the call that receives them must copy them.
     */
    private byte[] readBuffer = new byte[BUFFER_SIZE];
    private ByteBuffer readByteBuffer = ByteBuffer.wrap(readBuffer, 0, readBuffer.length);
    private ArrayList connections = new ArrayList(1000);

    /**
     * returns number of connections currently open.
     *
     * @return number of connections.
     */
    public int getConnectionCount() {
        return connections.size();
    }

    public void run() {
        running = true;
        int count = 0;
        int numConn;
        NetConnection connection;
        while (running) {
            long now = System.currentTimeMillis();

            //update active connections, drop inactive ones
            numConn = connections.size();
            // Removing at i-- and decrementing numConn keeps the loop on the element that moved
            // into the freed slot.
            for (int i = 0; i < numConn; i++) {
                connection = (NIOConnection) connections.get(i);
                if (connection.isActive()) {
                    connection.update(now);
                } else {
                    connectionClosed(connection);
                    connections.remove(i--);
                    numConn--;
                }
            }

            //check for connections that have got incoming messages.
            try {
                // selectNow never blocks, so the sleep below is what keeps this loop from
                // spinning.
                count = selector.selectNow();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (count > 0) {
                processSelectedKeys(now);
            }
            // Each pass takes at least 5 ms, so updates and reads run at most about 200 times a
            // second.
            Utils.sleep(5);
        }
        //server is not running anymore therefore close all connections
        numConn = connections.size();
        // Reached only after stop(). Connections are closed in list order, then the port is let go,
        // so that start() can open it again.
        for (int i = 0; i < numConn; i++) {
            connection = (NetConnection) connections.get(i);
            connectionClosed(connection);
            connection.close();
        }
        connections.clear();
        try {
            selector.close();
            serverChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * opens the server socket and then starts the networking thread.
     *
     * @return true if server started successful.
     */
    public boolean start() {
        if (!openServer()) {
            return false;
        }
        new Thread(this, "NIONetServerThread").start();
        return true;
    }

    public void stop() {
        // Only clears the flag. The loop finishes its current pass and then closes all
        // connections and the server channel.
        running = false;
    }

    private boolean openServer() {
        try {
            serverChannel = ServerSocketChannel.open();
            serverSocket = serverChannel.socket();
            // Set before bind so that the 512-byte size applies to accepted sockets.
            serverSocket.setReceiveBufferSize(512);
            // Latency gets the highest weight (2), bandwidth the next (1) and connection time none
            // (0).
            serverSocket.setPerformancePreferences(0, 2, 1);
            serverSocket.bind(new InetSocketAddress(getBindAddress(), getPort()));
            serverChannel.configureBlocking(false);
            selector = Selector.open();
            serverKey = serverChannel.register(selector, SelectionKey.OP_ACCEPT);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void processSelectedKeys(long now) {
        Iterator iterator = selector.selectedKeys().iterator();
        SelectionKey key;
        NIOConnection connection;
        SocketChannel channel;
        SelectionKey newKey;
        int nbytes;
        while (iterator.hasNext()) {
            key = (SelectionKey) iterator.next();
            // Keys must be removed from the selected set by hand, or the next select reports them
            // again.
            iterator.remove();
            if (key == serverKey) {
                if (key.isAcceptable()) {
                    try {
                        channel = serverChannel.accept();
                        channel.configureBlocking(false);
                        // With no-delay off, Nagle's algorithm stays on and small writes may be
                        // coalesced.
                        channel.socket().setTcpNoDelay(false);
                        newKey = channel.register(selector, SelectionKey.OP_READ);
                        connection = new NIOConnection(channel, this);
                        connection.setCreatedTime(System.currentTimeMillis());
                        // The connection is attached to its key so that later read events can find
                        // it.
                        newKey.attach(connection);
                        connections.add(connection);
                        connectionOpened(connection);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.isValid() && key.isReadable()) {
                connection = (NIOConnection) key.attachment();
                try {
                    //a failing read is reported to the connection and its key gets cancelled.
                    channel = (SocketChannel) key.channel();
                    readByteBuffer.clear();
                    // Reads at most 1024 bytes per readable event. A result of 0 passes nothing
                    // on; -1, the peer's close, is reported as a failed read.
                    nbytes = channel.read(readByteBuffer);
                    if (nbytes > 0) {
                        connection.receiveBytes(readBuffer, 0, nbytes, now);
                        addReadBytes(nbytes);
                    } else if (nbytes < 0) {
                        connection.readFailed();
                        key.cancel();
                    }
                } catch (IOException e) {
                    connection.readFailed();
                    key.cancel();
                }
            }
        }
    }
}
