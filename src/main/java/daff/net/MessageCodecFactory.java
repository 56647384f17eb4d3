/*
 * Supplies an encoder and a decoder for turning messages into bytes and back.
 */
package daff.net;

public interface MessageCodecFactory {
    MessageEncoder createEncoder();

    MessageDecoder createDecoder();

}
