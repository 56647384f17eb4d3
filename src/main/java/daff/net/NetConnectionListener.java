/*
 * Callback for each message a connection delivers, passed with that connection.
 */
package daff.net;

public interface NetConnectionListener {
    void messageArrived(NetConnection connection, Message msg);
}
