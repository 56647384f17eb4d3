package daff.gui;

import daff.util.ArrayList;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * Consumes the pixels of a <code>java.awt.Image</code> and turns each frame into a
 * <code>CompressedImage</code>, alpha kept.
 */
class AwtImageLoader implements ImageConsumer
{

	private ImageProducer producer;

	private int width;

	private int height;

	/**
	 * ARGB pixels of the frame being delivered, row by row.
	 */
	private int[] pixels;

	private ArrayList frames = new ArrayList();

	private boolean completed;

	/**
	 * Starts the production of the image's pixels.
	 */
	public AwtImageLoader( Image image )
	{
		producer = image.getSource();
		producer.startProduction( this );
	}

	/**
	 * Returns the frame once it is complete, else null.
	 */
	public synchronized CompressedImage getImage( int frame )
	{
		return ( CompressedImage ) frames.get( frame );
	}

	public CompressedImage getImage()
	{
		return getImage( 0 );
	}

	/**
	 * Returns true once production has ended, done or failed.
	 */
	public synchronized boolean hasCompleted()
	{
		return completed;
	}

	public void setDimensions( int width, int height )
	{
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	public void setProperties( Hashtable props )
	{
	}

	public void setColorModel( ColorModel model )
	{
	}

	public void setHints( int hints )
	{
	}

	public void setPixels( int x, int y, int w, int h, ColorModel model,
			byte[] data, int offset, int scansize )
	{
		for ( int j = 0; j < h; j++ )
		{
			for ( int i = 0; i < w; i++ )
			{
				pixels[( y + j ) * width + x + i] = model.getRGB( data[offset + j
						* scansize + i] & 0xff );
			}
		}
	}

	public void setPixels( int x, int y, int w, int h, ColorModel model,
			int[] data, int offset, int scansize )
	{
		for ( int j = 0; j < h; j++ )
		{
			for ( int i = 0; i < w; i++ )
			{
				pixels[( y + j ) * width + x + i] = model.getRGB( data[offset + j
						* scansize + i] );
			}
		}
	}

	public synchronized void imageComplete( int status )
	{
		if ( status == SINGLEFRAMEDONE || status == STATICIMAGEDONE )
		{
			CompressedImage image = new CompressedImage( width, height );

			for ( int y = 0; y < height; y++ )
			{
				image.setLine( y, pixels, y * width );
			}

			frames.add( image );
		}

		if ( status != SINGLEFRAMEDONE )
		{
			completed = true;
			producer.removeConsumer( this );
		}
	}
}
