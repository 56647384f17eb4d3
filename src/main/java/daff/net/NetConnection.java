package daff.net;

import daff.util.ByteBuffer;

/**
 * A connection that turns the bytes it receives into Messages with its MessageDecoder, hands
 * them to its NetConnectionListener, and sends Messages encoded by its MessageEncoder.
 */
public abstract class NetConnection {
    /**
     * Received bytes that no Message has taken yet.
     */
    private ByteBuffer input = new ByteBuffer();
    private MessageEncoder encoder;
    private MessageDecoder decoder;
    private NetConnectionListener connectionListener;
    private long createdTime;

    public abstract boolean isActive();

    public abstract void close();

    /**
     * Sends len bytes of srcArr from offset.
     *
     * @return the number of bytes sent.
     */
    protected abstract int sendBytes(byte[] srcArr, int offset, int len);

    /**
     * Adds received bytes to the input and decodes what they complete.
     */
    public void receiveBytes(byte[] srcArr, int offset, int len, long now) {
        input.writeBytes(srcArr, offset, len);
        update(now);
    }

    /**
     * Hands each Message that the buffered bytes hold to the listener, until the decoder waits
     * for more bytes.
     */
    public void update(long now) {
        if (decoder == null) {
            return;
        }
        Message msg;
        while ((msg = decoder.decode(input)) != null) {
            if (connectionListener != null) {
                connectionListener.messageArrived(this, msg);
            }
        }
        input.pack();
    }

    public void send(Message msg) {
        ByteBuffer data = new ByteBuffer();
        encoder.encode(msg, data);
        sendBytes(data.getRawBytes(), data.position(), data.available());
    }

    /**
     * A read that failed leaves the connection closed, so that its server drops it.
     */
    void readFailed() {
        close();
    }

    /**
     * Takes a fresh encoder and decoder from the factory.
     */
    public void setCodecFactory(MessageCodecFactory codecFactory) {
        encoder = codecFactory.createEncoder();
        decoder = codecFactory.createDecoder();
    }

    public void setConnectionListener(NetConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
