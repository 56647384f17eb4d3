/*
 * Declares how a background paints itself into a ShortBufferGraphics over a given width and
 * height.
 */
package daff.gui;

/**
 * Interface für Hintergründe.
 */
public interface Background {

    public void drawBackground(ShortBufferGraphics g, int width, int height);

}
