/*
 * Splits text into lines by estimated pixel width, 6 per char up to 127 and 12 above, with the
 * first line starting indent pixels in. drawIcon then draws the lines lineHeight apart.
 */
package daff.gui;

public class MultiLineTextIcon implements Icon
{

	private int color;

	private char[][] lines;

	private int lineCount;

	private int width;

	private int indent;

	private int lineHeight = 14;

	public MultiLineTextIcon( String text, int width, int color )
	{
		this( text, width, color, 24 );
	}

	public MultiLineTextIcon( String text, int width, int color, int indent )
	{
		// Each char can start a new line, so there are at most length + 1 lines.
		this.lines = new char[text.length() + 1][];
		this.color = color;
		this.indent = indent;

		int len = text.length();
		int offset = indent;
		int l = 0;
		int lineLength = 0;
		char[] fill = new char[len];
		int i;

		// Breaks before the char that would pass width: with width 60 and indent 24, ASCII text
		// gets 6 chars on the first line, then 10 per line.
		for ( int s = 0; s < len; s++ )
		{
			char c = text.charAt( s );
			i = c > 127 ? 12 : 6;
			if ( i + offset > width )
			{
				// If even the first char does not fit after the indent, the first line is left
				// empty.
				lines[l] = new char[lineLength];
				System.arraycopy( fill, 0, lines[l++], 0, lineLength );
				lineLength = 0;
				offset = 0;
			}

			fill[lineLength++] = c;
			offset += i;
		}

		// An empty text still gets its one line, empty, for drawIcon.
		if ( lineLength > 0 || l == 0 )
		{
			lines[l] = new char[lineLength];
			System.arraycopy( fill, 0, lines[l], 0, lineLength );
		}

		lineCount = l + 1;

		for ( i = lineCount; i < lines.length; i++ )
			lines[i] = null;

		this.width = width;
	}

	public void drawIcon( ShortBufferGraphics g, int x, int y, int width,
			int height )
	{
		// Only the first line is shifted by indent; the width and height arguments are not used.
		g.drawChars( lines[0], 0, lines[0].length, x + indent, y, color );
		int y_ = y + this.lineHeight;

		for ( int i = 1; i < lineCount; i++ )
		{
			g.drawChars( lines[i], 0, lines[i].length, x, y_, color );
			y_ += this.lineHeight;
		}
	}

	public int getIconHeight()
	{
		return lineCount * lineHeight;
	}

	public int getLineHeight()
	{
		return lineHeight;
	}

	public void setLineHeight( int lineHeight )
	{
		this.lineHeight = lineHeight;
	}

	public int getIconWidth()
	{
		return width;
	}

}
