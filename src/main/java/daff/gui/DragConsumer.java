package daff.gui;

/**
 * Interface für Drag&Drop unterstützende Komponenten.
 */
public interface DragConsumer {

    /**
     * Zeigt, dass ein Drag&Drop an diesem GUI-Widget erfolgt ist.
     *
     * @param source Die Drag Source, welche eine solches Drag&Drop startet.
     * @param x X-Koordinate der Maus.
     * @param y Y-Koordinate der Maus.
     */
    void consumeDrag(DragSource source, int x, int y);

}
