/*
 * Fills the whole width-by-height area with one color, starting at the origin; a color set later
 * through setColor is used from the next draw on.
 */
package daff.gui;

/**
 * Hintergrund, welcher ein Rechteck mit einer bestimmten Farbe füllt.
 */
public class ColorBackground implements Background {

    private int color;

    public void drawBackground(ShortBufferGraphics g, int width, int height)
    {
        g.fillRect(0, 0, width, height, this.color);
    }

    public ColorBackground(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(final int color) {
        this.color = color;
    }
}
