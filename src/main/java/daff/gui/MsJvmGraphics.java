/*
 * Turns the short pixel buffer into an AWT Image by acting as that image's own ImageProducer.
 * createGraphics allocates the buffer and a row scratch array and creates the image. update later
 * converts regions through shortToColor and pushes them line by line. startProduction only
 * announces size and hints, so pixels reach the image only through update.
 */
package daff.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

class MsJvmGraphics extends ShortBufferGraphics implements ImageProducer
{

	private Image image;

	private ImageConsumer imageConsumer;

	private int[] row;

	private ColorModel colorModel;

	protected void paintTo( Graphics g, int x, int y )
	{
		g.drawImage( image, x, y, null );
	}

	public MsJvmGraphics()
	{
	}

	/**
	 * Returns at once if upToDate is already set. Otherwise it sets upToDate, then pushes every
	 * non-empty region and ends the frame.
	 */
	public void update( Rectangle regions[] )
	{
		if ( upToDate )
			return;
		upToDate = true;

		for ( int i = 0; i < regions.length; i++ )
		{
			if ( !regions[i].isEmpty() )
			{
				drawRegion( imageConsumer, regions[i].x, regions[i].y,
						regions[i].width, regions[i].height );
			}
		}

		imageConsumer.imageComplete( ImageConsumer.SINGLEFRAMEDONE );
	}

	public void requestTopDownLeftRightResend( ImageConsumer ic )
	{
	}

	/**
	 * Clamps the region to the buffer, then walks it row by row; lineSkip jumps to the region's
	 * next row, e.g. width 320 and a region from x 5 to 105 gives a skip of 220.
	 */
	private void drawRegion( ImageConsumer ic, int x, int y, int width,
			int height )
	{
		if ( x < 0 )
			x = 0;

		if ( y < 0 )
			y = 0;

		int x2 = x + width;
		int y2 = y + height;

		if ( x2 > this.size.width )
			x2 = this.size.width;

		if ( y2 > this.size.height )
			y2 = this.size.height;

		// Index into pixels in row-major order. With width 320, x 5 and y 2 it starts at 645.
		int i = ((this.size.width * y) + x);
		int lineSkip = this.size.width - (x2 - x);

		for ( ; y < y2; y++ )
		{
			for ( int x_ = x; x_ < x2; x_++ )
			{
				// Converted pixels sit at their own x in row, which is why setPixels gets offset x
				// and scan size row.length.
				row[x_] = shortToColor[pixels[i++]];
			}

			ic.setPixels( x, y, x2 - x, 1, colorModel, row, x, row.length );
			i += lineSkip;
		}
	}

	public void createGraphics( int width, int height, Component c )
	{
		super.createGraphics( width, height, c );

		this.pixels = new short[width * height];
		this.row = new int[width];

		this.image = Toolkit.getDefaultToolkit().createImage( this );

		image.getWidth( null );
		// Plain 24-bit RGB masks: red in bits 16-23, green 8-15, blue 0-7.
		this.colorModel = new DirectColorModel( 24, 0xff << 16, 0xff << 8, 0xff );
	}

	public boolean isConsumer( ImageConsumer ic )
	{
		if ( ic == imageConsumer )
			return true;
		return false;
	}

	public void removeConsumer( ImageConsumer ic )
	{
	}

	public void startProduction( ImageConsumer ic )
	{
		this.imageConsumer = ic;
		ic.setDimensions( this.size.width, this.size.height );
		ic.setHints( ImageConsumer.RANDOMPIXELORDER );
		ic.setProperties( new Hashtable() );
	}

	public void dispose()
	{
		image.flush();
	}

	/**
	 * Only one consumer is held; adding another replaces it, and removeConsumer leaves it in
	 * place.
	 */
	public void addConsumer( ImageConsumer ic )
	{
		imageConsumer = ic;
	}
}
