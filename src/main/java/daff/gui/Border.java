package daff.gui;

/**
 * Interface für GUI-Border.
 */
public interface Border {
    /**
     * Draws the border into g for an area of width by height pixels.
     */
    public void drawBorder(ShortBufferGraphics g, int width, int height);

}
