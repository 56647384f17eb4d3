/*
 * Border that draws its image at 0,0, ignoring the width and height passed in.
 */
package daff.gui;

public class ImageBorder implements Border
{

	private ShortBufferImage image;

	public ImageBorder( ShortBufferImage image )
	{
		this.image = image;
	}

	public void drawBorder( ShortBufferGraphics g, int width, int height )
	{
		g.drawImage( image, 0, 0 );
	}
}
