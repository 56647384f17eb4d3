package daff.gui;

/**
 * Kapselt ein Objekt, welches an die {@link DragConsumer} weitergereicht wird.
 */
public interface DragSource {

    /**
     * Zeigt, dass eine drag&drop Operation stattgefunden hat.
     */
    public void dragConsumed();

    /**
     * Gibt die Daten zurück, welche per drag&drop übergeben werden.
     * @return Die Daten.
     */
    public Object getDragData();

    /**
     * Zeigt, dass eine drag&drop Operation abgebrochen wurde.
     */
    public void dragCanceled();
}
