package daff.gui;

/**
 * Implemented by anything drawn as a fixed-size glyph inside a component.
 */
public abstract interface Icon
{

	/**
	 * Draws the Icon at position <code>x,y</code> on the canvas represented
	 * by the <code>g</code> graphics object.
	 */
	public abstract void drawIcon( ShortBufferGraphics g, int x, int y, int width, int height );

	/**
	 * Returns the height of the Icon.
	 */
	public abstract int getIconHeight();

	/**
	 * Returns the width of the Icon.
	 */
	public abstract int getIconWidth();
}
