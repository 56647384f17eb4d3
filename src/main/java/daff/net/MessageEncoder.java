package daff.net;

import daff.util.ByteBuffer;

/**
 * Writes the byte form of a Message into the given buffer.
 */
public interface MessageEncoder {
    /**
     * @param msg Message to encode
     * @param data binbuffer to write to
     */
    void encode(Message msg, ByteBuffer data);
}
