package daff.net;

import daff.util.ByteBuffer;

/**
 * Turns buffered bytes into Messages; null means it should wait for more data.
 */
public interface MessageDecoder {
    /**
     * @param data binbuffer to read from
     * @return message or null if not enough data to decide.
     */
    Message decode(ByteBuffer data);
}
