package daff.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A connection of an NIONetServer over a non-blocking SocketChannel; the server reads it.
 */
class NIOConnection extends NetConnection {
    private SocketChannel channel;
    private NetServer server;

    NIOConnection(SocketChannel channel, NetServer server) {
        this.channel = channel;
        this.server = server;
    }

    public boolean isActive() {
        return channel.isOpen();
    }

    public void close() {
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes until every byte is out, and adds them to the server's count. A failing write
     * closes the connection and sends nothing more.
     */
    protected int sendBytes(byte[] srcArr, int offset, int len) {
        ByteBuffer buffer = ByteBuffer.wrap(srcArr, offset, len);
        try {
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        } catch (IOException e) {
            close();
            return 0;
        }
        server.addSendedBytes(len);
        return len;
    }
}
