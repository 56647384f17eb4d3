/*
 * Callbacks a server makes as its connections open and close.
 */
package daff.net;

public interface NetServerListener {
    void connectionOpened(NetConnection connection);
    void connectionClosed(NetConnection connection);
}
