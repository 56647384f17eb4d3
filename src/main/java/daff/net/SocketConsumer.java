package daff.net;

import java.net.Socket;

/**
 * Receives accepted sockets; acceptSocket reports whether this consumer takes more right now.
 */
public interface SocketConsumer {
    int getAcceptDelay();

    /**
     * Handle the connected socket.
     *
     * @param socket the connected socket
     * @return true if socket consumed successful
     */
    boolean consumeSocket(Socket socket);

    /**
     * Test if this consumer can accept sockets.
     *
     * @return true if consumer can accept connections
     */
    boolean acceptSocket();
}
