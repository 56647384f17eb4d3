/*
 * Tests the network layer end to end over loopback sockets. CODEC frames each message as a string
 * behind a two-byte length, and its decoder gives null until a whole frame has arrived. Messages
 * and server events share one blocking queue that next drains with a timeout, so the tests see
 * them in the order they happened. One test drives NIONetServer through frames split across
 * writes, a reply, the byte counters and closing. The other drives SocketFactory, whose consumer
 * refuses the first socket and wraps the next in a SimpleConnection that the test polls itself
 * with processPeek.
 */
package daff.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daff.util.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class NetTest {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /** A string behind its length, as ByteBuffer.writeUTF writes it. */
    static final MessageCodecFactory CODEC = new MessageCodecFactory() {
        public MessageEncoder createEncoder() {
            return new MessageEncoder() {
                public void encode(Message msg, ByteBuffer data) {
                    data.writeUTF((String) msg.getContent());
                }
            };
        }

        public MessageDecoder createDecoder() {
            return new MessageDecoder() {
                public Message decode(ByteBuffer data) {
                    int start = data.getReadPos();
                    // A frame needs two bytes of length and then that many bytes more; on a
                    // partial frame the read position goes back, so the next call sees the same
                    // bytes with the new ones after them.
                    if (data.available() < 2 || data.available() < 2 + data.readUnsignedShort()) {
                        data.setReadPos(start);
                        return null;
                    }
                    // The length was only peeked to check the frame, so readUTF reads it again
                    // along with the string.
                    data.setReadPos(start);
                    return new Message(data.readUTF());
                }
            };
        }
    };

    /** What the server and its connections report, in order. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    private final NetConnectionListener messages = new NetConnectionListener() {
        public void messageArrived(NetConnection connection, Message msg) {
            events.add(msg.getContent());
        }
    };

    /**
     * The 20-second wait keeps a lost event from hanging the test; poll gives null when nothing
     * came.
     */
    private Object next() throws InterruptedException {
        Object event = events.poll(20, TimeUnit.SECONDS);
        if (event == null)
            throw new AssertionError("nothing reported");
        return event;
    }

    static byte[] encode(String s) {
        ByteBuffer data = new ByteBuffer();
        data.writeUTF(s);
        return data.getBytes();
    }

    static String readString(InputStream in) throws IOException {
        ByteBuffer data = new ByteBuffer(2);
        data.readFrom(in, 2);
        // Reads the length prefix first and then exactly that many bytes, so no bytes of a later
        // frame are taken from the stream.
        data.readFrom(in, data.readUnsignedShort());
        // Rewinds to the prefix because readUTF reads the length itself.
        data.setReadPos(0);
        return data.readUTF();
    }

    /**
     * Binds an ephemeral port and frees it at once, so the server can be given a port that was
     * free a moment ago.
     */
    static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, LOOPBACK);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test(timeout = 60000)
    public void nioServerDecodesRepliesCountsAndReportsClosing() throws Exception {
        NIONetServer server = new NIONetServer();
        server.setBindAddress(LOOPBACK);
        server.setPort(freePort());
        server.setServerListener(new NetServerListener() {
            public void connectionOpened(NetConnection connection) {
                connection.setCodecFactory(CODEC);
                connection.setConnectionListener(messages);
                // The connection goes on the queue so the test can take it and reply on it.
                events.add(connection);
            }

            public void connectionClosed(NetConnection connection) {
                events.add("closed " + connection.hashCode());
            }
        });
        assertTrue(server.start());

        Socket client = new Socket(LOOPBACK, server.getPort());
        NetConnection connection = (NetConnection) next();
        OutputStream out = client.getOutputStream();
        ByteBuffer two = new ByteBuffer();
        two.writeBytes(encode("one"));
        two.writeBytes(encode("two"));
        out.write(two.getBytes());
        byte[] three = encode("three");
        // Sends only the two length bytes and the first letter of "three", a partial frame the
        // decoder must hold back.
        out.write(three, 0, 3);
        assertEquals("one", next());
        assertEquals("two", next());
        // Waiting until the server has read the partial frame makes the rest arrive in a later
        // read, so the held bytes have to be joined with it.
        while (server.getReadBytes() < two.length() + 3)
            Thread.yield();
        out.write(three, 3, three.length - 3);
        assertEquals("three", next());

        connection.send(new Message("pong"));
        assertEquals("pong", readString(client.getInputStream()));
        // "pong" takes six bytes on the wire, two of length and four of text.
        assertEquals(encode("pong").length, server.getSendedBytes());

        client.close();
        assertEquals("closed " + connection.hashCode(), next());
        // counted before the pass that found the connection closed
        assertEquals(two.length() + three.length, server.getReadBytes());

        Socket second = new Socket(LOOPBACK, server.getPort());
        NetConnection secondConnection = (NetConnection) next();
        server.stop();
        // Stopping the server closes each open connection and reports it like any other close.
        assertEquals("closed " + secondConnection.hashCode(), next());
        // -1 is end of stream, as the server side has closed the socket.
        assertEquals(-1, second.getInputStream().read());
        assertFalse(secondConnection.isActive());
        second.close();

        // the stopped server lets go of its port
        waitUntilFree(server.getPort());
    }

    /**
     * Binding throws BindException while the port is still held; the loop ends as soon as a bind
     * succeeds.
     */
    static void waitUntilFree(int port) throws IOException {
        while (true) {
            try {
                new ServerSocket(port, 1, LOOPBACK).close();
                return;
            } catch (BindException stillBound) {
                Thread.yield();
            }
        }
    }

    @Test(timeout = 60000)
    public void socketFactoryClosesRefusedSocketsAndHandsOnTakenOnes() throws Exception {
        final BlockingQueue<Object> taken = new LinkedBlockingQueue<Object>();
        // Never started: the connection only uses it to count the bytes it reads and sends.
        final NetServer counter = new NIONetServer();
        ServerSocket serverSocket = new ServerSocket(0, 50, LOOPBACK);
        SocketFactory factory = new SocketFactory(serverSocket, new SocketConsumer() {
            private boolean refused;

            public int getAcceptDelay() {
                return 0;
            }

            // Returning false refuses the socket; the test keeps it to check that the factory
            // closed it.
            public boolean consumeSocket(Socket socket) {
                if (!refused) {
                    refused = true;
                    taken.add(socket);
                    return false;
                }
                taken.add(new SimpleConnection(new TcpSocket(socket), counter));
                return true;
            }

            public boolean acceptSocket() {
                return true;
            }
        });
        factory.start();

        Socket refusedClient = new Socket(LOOPBACK, serverSocket.getLocalPort());
        Socket refused = (Socket) taken.poll(20, TimeUnit.SECONDS);
        // The factory closed the refused socket, so the client reads end of stream.
        assertEquals(-1, refusedClient.getInputStream().read());
        assertTrue(refused.isClosed());
        refusedClient.close();

        Socket client = new Socket(LOOPBACK, serverSocket.getLocalPort());
        SimpleConnection connection = (SimpleConnection) taken.poll(20, TimeUnit.SECONDS);
        connection.setCodecFactory(CODEC);
        connection.setConnectionListener(messages);
        // From the connection's side the host and port are the client's own local address and
        // port.
        assertEquals(client.getLocalAddress().getHostAddress(), connection.getHost());
        assertArrayEquals(client.getLocalAddress().getAddress(), connection.getHostIP());
        assertEquals(client.getLocalPort(), connection.getPort());
        assertEquals(serverSocket.getLocalPort(), connection.getLocalPort());

        client.getOutputStream().write(encode("hello"));
        // A SimpleConnection reads only when polled, so the test calls processPeek until the
        // message is reported.
        while (events.isEmpty())
            connection.processPeek();
        assertEquals("hello", events.take());
        assertEquals(encode("hello").length, counter.getReadBytes());

        connection.send(new Message("hi"));
        assertEquals("hi", readString(client.getInputStream()));
        assertEquals(encode("hi").length, counter.getSendedBytes());

        client.close();
        // Polling finds the end of stream left by the client and the connection becomes inactive.
        while (connection.isActive())
            connection.processPeek();

        // stopping closes the listening socket and lets go of the port
        factory.stop();
        assertTrue(serverSocket.isClosed());
        waitUntilFree(serverSocket.getLocalPort());
    }
}
