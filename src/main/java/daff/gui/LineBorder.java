/*
 * Border of nested one-pixel rectangles, one per color, outermost first; the no-argument form uses
 * the single color -1.
 */
package daff.gui;

public class LineBorder implements Border
{

	private int[] borderColors;

	public LineBorder()
	{
		this( -1 );
	}

	public LineBorder( int borderColor )
	{
		this(new int[]{borderColor});
	}

	public LineBorder( int[] borderColors )
	{
		this.borderColors = borderColors;
	}

	/**
	 * Rectangle i is inset by i on every side: with two colors and width 10, one starts at 0,0
	 * with width 10, then one at 1,1 with width 8.
	 */
	public void drawBorder( ShortBufferGraphics g, int width, int height )
	{
		for ( int i = 0; i < borderColors.length; i++ )
		{
			g.drawRect( i, i, width - (2 * i), height - (2 * i), borderColors[i] );
		}
	}

	public int[] getBorderColors()
	{
		return borderColors;
	}

}
