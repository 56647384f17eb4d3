/*
 * Icon that fills a rectangle, or draws a triangle row by row, at its own size in one color, not
 * using the size passed to drawIcon; an unknown shape draws nothing.
 */
package daff.gui;

public class ShapeIcon implements Icon
{

	public  final static int SHAPE_RECTANGLE = 0;

	public  final static int SHAPE_UP_TRIANGLE = 1;

	public  final static int SHAPE_DOWN_TRIANGLE = 2;

	private  int width;

	private  int height;

	private  int color;

	private  int shape;

	public ShapeIcon( int width, int height, int color, int shape )
	{
		this.width = width;
		this.height = height;
		this.color = color;
		this.shape = shape;
	}

	public void drawIcon( ShortBufferGraphics g, int x, int y, int width,
			int height )
	{
		if ( this.shape == SHAPE_RECTANGLE )
		{
			g.fillRect( x, y, this.width, this.height, color );

		}
		else if ( this.shape == SHAPE_UP_TRIANGLE )
		{
			// The triangle starts 1 pixel wide at the center, widening by width/height each row
			// and moving left by half that step; with width 10 and height 5 the rows span 5-6,
			// 4-7, 3-8.
			int startY = y;
			float startX = x + this.width / 2;
			float stepX = this.width * 1f / this.height;
			float currentWidth = 1f;

			for ( int i = 0; i < this.height; i++ )
			{
				g.drawLine( ( int ) ( startX ), startY, ( int ) ( startX + currentWidth ), startY,
						color );
				currentWidth += stepX;
				startX -= stepX / 2f;
				startY++;
			}

		}
		else if ( this.shape == SHAPE_DOWN_TRIANGLE )
		{
			// Mirror case: starts at the full width at x and narrows by the same step each row.
			int startY = y;
			float startX = x;
			float stepX = this.width * 1f / this.height;
			float currentWidth = this.width;

			for ( int i = 0; i < this.height; i++ )
			{
				g.drawLine( ( int ) ( startX ), startY, ( int ) ( startX + currentWidth ), startY,
						color );
				currentWidth -= stepX;
				startX += stepX / 2f;
				startY++;
			}

		}
	}

	public int getIconHeight()
	{
		return height;
	}

	public int getIconWidth()
	{
		return width;
	}

}
