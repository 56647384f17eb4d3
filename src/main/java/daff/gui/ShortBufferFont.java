package daff.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

/**
 * Stores the pixel data of a whole font.
 */
public class ShortBufferFont implements ImageConsumer
{

	public final static int FONT_WIDTH = 6;

	public final static int FONT_HEIGHT = 12;

	private int size;

	private String name;

	private int style;

	private SingleColorImage[] charImages;

	private SingleColorImage currentImage;

	private Image canvas;

	private FontMetrics metrics;

	private Font font;

	public void setHints( int i )
	{

	}

	public int getStringWidth( String s )
	{
		int offset = 0;
		int len = s.length();

		for ( int i = 0; i < len; i++ )
		{
			offset += getCharWidth( s.charAt( i ) );
		}

		return offset;
	}

	/**
	 * Constructor
	 * 
	 * @param fontName
	 *            the name of the font
	 * @param style
	 *            the style of the font
	 * @param size
	 *            the size of the font
	 * @param c
	 *            the component used to create the rendering canvas
	 */
	public ShortBufferFont( String fontName, int style, int size, Component c )
	{
		// One slot per char value, rendered lazily on first use.
		charImages = new SingleColorImage[65536];
		name = fontName;
		this.style = style;
		this.size = size;
		initFont( c );
	}

	/**
	 * Returns the width of the <code>s</code>.
	 * 
	 * @param s
	 *            the chars to print
	 * @param offset
	 *            the start offset of the chars to print
	 * @param length
	 *            the number of chars to print
	 */
	public int getStringWidth( char[] s, int offset, int length )
	{
		int width = 0;

		for ( int alength = offset + length; offset < alength; offset++ )
			width += getCharWidth( s[offset] );

		return width;
	}

	/**
	 * Returns the height of the font.
	 */
	public int getFontHeight()
	{
		return FONT_HEIGHT;
	}

	private SingleColorImage renderChar( char ch )
	{
		// The canvas is 12x12, so filling 255x255 clears all of it. The baseline at 10 leaves room
		// below for descenders.
		Graphics g = canvas.getGraphics();

		g.setColor( Color.black );
		g.fillRect( 0, 0, 255, 255 );
		g.setColor( Color.white );
		g.setFont( font );
		g.drawString( String.valueOf( ch ), 0, 10 );
		g.dispose();
		// setPixels fills this image row by row as the canvas source delivers pixels.
		currentImage = new SingleColorImage( canvas.getWidth( null ), canvas
				.getHeight( null ), ( short ) 0x7fff );

		canvas.getSource().startProduction( this );

		return currentImage;
	}

	public void setPixels( int x, int y, int width, int height, ColorModel model,
			byte b[], int offset, int scansize )
	{
	}

	public void setPixels( int x, int y, int width, int height, ColorModel model,
			int data[], int offset, int scansize )
	{
		for ( int i = 0; i < data.length; i++ )
		{
			// Masks off the alpha byte, leaving only the RGB bits.
			data[i + offset] = (0x00ffffff & data[i + offset]);
		}

		currentImage.setLine( y, data, offset, 0 );
	}

	public void setDimensions( int width, int height )
	{
	}

	public void setProperties( Hashtable table )
	{
	}

	/**
	 * The cached image is shared per char, so its color is whatever the latest call set.
	 */
	public ShortBufferImage getCharImage( char ch, int color )
	{
		if ( charImages[ch] == null )
		{
			charImages[ch] = renderChar( ch );
		}

		ShortBufferImage image = charImages[ch];
		image.setColor( ShortBufferGraphics.colorInt2Short( color ) );

		return image;
	}

	public void imageComplete( int status )
	{
	}

	/**
	 * Initialises the <code>java.awt.Font</code> object to render the
	 * <code>ShortBufferFont</code> images.
	 * 
	 * @param c
	 *            the canvas component
	 */
	private void initFont( Component c )
	{
		font = new Font( name, style, size );
		metrics = Toolkit.getDefaultToolkit().getFontMetrics( font );
		canvas = c.createImage( FONT_HEIGHT, FONT_HEIGHT );
	}

	public void setColorModel( ColorModel model )
	{
	}

	/**
	 * Returns the width of the <code>ch</code> in pixels.
	 * 
	 * @param ch
	 *            the char to print
	 */
	public int getCharWidth( char ch )
	{
		// Chars below 0x7f are FONT_WIDTH wide. All others take FONT_HEIGHT, making them square.
		if ( ch < 0x7f )
			return FONT_WIDTH;

		return FONT_HEIGHT;
	}
}
