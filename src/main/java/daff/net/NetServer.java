package daff.net;

import java.net.InetAddress;

/**
 * A server that accepts connections on a port, tells its NetServerListener when they open and
 * close, and counts the bytes its connections read and send.
 */
public abstract class NetServer {
    private int port;
    private InetAddress bindAddress;
    private NetServerListener serverListener;
    private long readBytes;
    private long sendedBytes;

    public int getPort() {
        return port;
    }

    /**
     * Takes effect on the next start().
     */
    public void setPort(int port) {
        this.port = port;
    }

    public InetAddress getBindAddress() {
        return bindAddress;
    }

    /**
     * The local address to accept on; null, the default, accepts on all of them.
     */
    public void setBindAddress(InetAddress bindAddress) {
        this.bindAddress = bindAddress;
    }

    public void setServerListener(NetServerListener serverListener) {
        this.serverListener = serverListener;
    }

    /**
     * @return true if the server started.
     */
    public abstract boolean start();

    public abstract void stop();

    protected void connectionOpened(NetConnection connection) {
        if (serverListener != null) {
            serverListener.connectionOpened(connection);
        }
    }

    protected void connectionClosed(NetConnection connection) {
        if (serverListener != null) {
            serverListener.connectionClosed(connection);
        }
    }

    /**
     * Connections read and send in other threads than the one that asks for the counts.
     */
    public synchronized void addReadBytes(int count) {
        readBytes += count;
    }

    public synchronized long getReadBytes() {
        return readBytes;
    }

    public synchronized void addSendedBytes(int count) {
        sendedBytes += count;
    }

    public synchronized long getSendedBytes() {
        return sendedBytes;
    }
}
