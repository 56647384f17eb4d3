/*
 * Callback type that receives an image together with an x, y position.
 */
package daff.gui;

public abstract interface ImageObserver
{

	public void imageUpdate( ShortBufferImage image, int x, int y );
}
