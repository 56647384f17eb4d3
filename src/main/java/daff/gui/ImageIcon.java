/*
 * Icon that shows a rectangle of a ShortBufferImage, by default the whole image; its reported size
 * is that source rectangle, not the size asked for when drawing.
 */
package daff.gui;

public class ImageIcon implements Icon
{

	private ShortBufferImage image;

	private int srcX;

	private int srcY;

	private int srcWidth;

	private int srcHeight;

	public ImageIcon( ShortBufferImage image )
	{
		setImage( image );
	}

	public ImageIcon( ShortBufferImage image, int srcX, int srcY,
			int srcWidth, int srcHeight )
	{
		setImage( image, srcX, srcY, srcWidth, srcHeight );
	}

	/**
	 * Passes the source rectangle plus the caller's width and height on to g.drawImage.
	 */
	public void drawIcon( ShortBufferGraphics g, int x, int y, int width,
			int height )
	{
		g.drawImage( image, x, y, srcX, srcY, srcWidth, srcHeight, width,
				height );
	}

	public int getIconHeight()
	{
		return srcHeight;
	}

	public ShortBufferImage getImage()
	{
		return image;
	}

	public void setImage( ShortBufferImage image )
	{
		// The image must not be null, since its width and height are read here.
		setImage( image, 0, 0, image.getWidth(), image.getHeight() );
	}

	public void setImage( ShortBufferImage image, int srcX, int srcY,
			int srcWidth, int srcHeight )
	{
		this.image = image;
		this.srcX = srcX;
		this.srcY = srcY;
		this.srcWidth = srcWidth;
		this.srcHeight = srcHeight;
	}

	public int getIconWidth()
	{
		return srcWidth;
	}
}
