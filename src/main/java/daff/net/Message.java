package daff.net;

/**
 * represents messages that get send either by a connection or by a server. A message consists of a content-object and
 * an optional origin of the message.
 */
public class Message {
    /**
     * where the message comes from.
     */
    private Object source;
    /**
     * the content of the message.
     */
    private Object content;

    /**
     * sets the origin of the message.
     *
     * @param source the origin
     */
    public void setSource(Object source) {
        this.source = source;
    }

    /**
     * returns the content of the message.
     *
     * @return content.
     */
    public Object getContent() {
        return content;
    }

    /**
     * used to overwrite content of a message in extending classes.
     *
     * @param content the content to set to.
     */
    protected void setContent(Object content) {
        // Both constructors route through this method, so an override in a subclass already runs
        // during construction.
        this.content = content;
    }

    /**
     * creates a message with only a content.
     *
     * @param content the content of the message.
     */
    public Message(Object content) {
        // Messages built this way keep a null source until setSource is called.
        setContent(content);
    }

    /**
     * constructs a message with content and an origin.
     *
     * @param content the content of the message.
     * @param source  the origin of the message.
     */
    public Message(Object content, Object source) {
        setContent(content);
        setSource(source);
    }

    /**
     * returns the origin of the message.
     *
     * @return the source, if specified.
     */
    public Object getSource() {
        // Null when the message was built without a source and setSource was never called.
        return source;
    }
}
