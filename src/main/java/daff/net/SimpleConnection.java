/*
 * Adapts a TcpSocket to NetConnection: sendBytes writes through the socket, and processPeek peeks
 * waiting bytes into a buffer and hands them to receiveBytes, or calls update when none wait. When
 * built with a server, both directions add their byte counts to that server's totals.
 */
package daff.net;

public class SimpleConnection extends NetConnection {
    /**
     * Static, so every SimpleConnection peeks into this one array, and each peek overwrites what
     * the last one left.
     */
    private static final byte[] BUFFER = new byte[1024];
    private TcpSocket socket;
    private NetServer server;

    public boolean isActive() {
        return socket.active();
    }

    /**
     * Returns 0 without sending when the socket is inactive; otherwise reports len as sent.
     */
    protected int sendBytes(byte[] srcArr, int offset, int len) {
        if (!isActive()) {
            return 0;
        }
        socket.send(srcArr, offset, len);
        if (server != null) {
            server.addSendedBytes(len);
        }
        return len;
    }

    public void close() {
        socket.close();
    }

    public String toString() {
        return "SimpleConnection[" + socket.toString() + "]";
    }

    public SimpleConnection(TcpSocket socket) {
        this.socket = socket;
    }

    public SimpleConnection(TcpSocket socket, NetServer server) {
        this.socket = socket;
        this.server = server;
    }

    public void processPeek() {
        processPeek(System.currentTimeMillis());
    }

    /**
     * One call does either a single peek of received bytes or, when none wait, an update with the
     * same time, never both.
     */
    public void processPeek(long now) {
        if (socket.hasData()) {
            int len = socket.peek(BUFFER);
            receiveBytes(BUFFER, 0, len, now);
            if (server != null) {
                server.addReadBytes(len);
            }
        } else
            update(now);
    }

    /**
     * Host getters return null and port getters -1 when no socket is set.
     */
    public String getHost() {
        if (socket != null)
            return socket.getHost();
        return null;
    }

    public TcpSocket getSocket() {
        return socket;
    }

    /**
     * checks if there is data to be read.
     *
     * @return true if more data can be peeked.
     */
    public boolean hasData() {
        return socket.hasData();
    }

    public byte[] getHostIP() {
        if (socket != null)
            return socket.getHostIp();
        return null;
    }

    public int getPort() {
        if (socket != null)
            return socket.getPort();
        return -1;
    }

    public int getLocalPort() {
        if (socket != null)
            return socket.getLocalPort();
        return -1;
    }
}
