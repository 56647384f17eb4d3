package daff.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A connected java.net.Socket that is polled for data instead of read by a blocking thread.
 */
public class TcpSocket {
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private boolean active;
    /**
     * A byte that hasData read while looking for the peer's close, or -1.
     */
    private int pending = -1;

    public TcpSocket(Socket socket) {
        this.socket = socket;
        try {
            // Reads wait at most 1 ms, so hasData can tell a closed peer from a quiet one.
            socket.setSoTimeout(1);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            active = true;
        } catch (IOException e) {
            close();
        }
    }

    /**
     * @return false after close() or once the peer has closed.
     */
    public boolean active() {
        return active;
    }

    public void send(byte[] data, int offset, int len) {
        try {
            out.write(data, offset, len);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        active = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether bytes are waiting. Where none are, it reads once with the 1 ms timeout: the
     * end of the stream means the peer has closed.
     */
    public boolean hasData() {
        if (!active) {
            return false;
        }
        try {
            if (pending >= 0 || in.available() > 0) {
                return true;
            }
            pending = in.read();
            if (pending < 0) {
                close();
                return false;
            }
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    /**
     * Reads the bytes that are waiting, up to the length of buffer, without blocking.
     *
     * @return the number of bytes read.
     */
    public int peek(byte[] buffer) {
        int count = 0;
        if (pending >= 0 && buffer.length > 0) {
            buffer[count++] = (byte) pending;
            pending = -1;
        }
        try {
            int len = Math.min(in.available(), buffer.length - count);
            if (len > 0) {
                count += in.read(buffer, count, len);
            }
        } catch (IOException e) {
            close();
        }
        return count;
    }

    public String getHost() {
        return socket.getInetAddress().getHostAddress();
    }

    public byte[] getHostIp() {
        return socket.getInetAddress().getAddress();
    }

    public int getPort() {
        return socket.getPort();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public String toString() {
        return "TcpSocket[" + getHost() + ":" + getPort() + "]";
    }
}
