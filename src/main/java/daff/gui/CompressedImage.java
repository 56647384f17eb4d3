/*
 * Stores an image as run-length-encoded rows of short colour values and draws it into a short
 * pixel buffer in several blend modes. Rows are built by the two setLine methods from ARGB or
 * palette pixels, or loaded by readFrom, which passes each row through checkRow before any blitter
 * walks it; optimize can then replace long stretches of empty rows with END_OF_ROW skips. Every
 * blitter shares one walk: it advances a decoded column cx over the run headers of each row, clips
 * the runs to a tile window, and steps an output index ox through the buffer, differing mainly in
 * how a literal or alpha pixel is combined with the destination through ShortBufferGraphics lookup
 * tables. getPixel, getLine and hasTransparentPixel decode the same runs for reading.
 */
package daff.gui;

import daff.util.ArrayList;
import daff.util.ByteBuffer;

import java.awt.image.IndexColorModel;

/**
 * Each row of rows is a list of run entries: the header keeps the run type in the top four bits
 * and a count in the low twelve. A literal run is followed by count colour shorts, and an alpha
 * run by count (alpha, colour) pairs. A transparent run has no payload. For END_OF_ROW the count
 * is the number of following rows to skip.
 */
public class CompressedImage extends ShortBufferImage
{
	// run types, kept in the top four bits of each row entry;
	// the low twelve bits hold the run length
	protected final static int
		LITERAL_RUN = 0x1000,
		TRANSPARENT_RUN = 0x2000,
		END_OF_ROW = 0x3000,
		ALPHA_RUN = 0x4000,
		RESERVED_RUN = 0x5000;


	/**
	 * Leaves rows null, so readFrom must fill it before the image can be drawn or queried.
	 */
	public CompressedImage()
	{
	}

	/**
	 * Each of the height rows starts null; getPixel and hasTransparentPixel accept null rows, but
	 * the blitters, optimize and writeTo dereference the rows they visit, so each must first be
	 * filled by setLine.
	 */
	public CompressedImage(int width, int height)
	{
		super();
		this.width = width;
		this.height = height;
		this.rows = new short[height][];
	}


	/**
	 * rows is sized from height only after super.readFrom has run, so the table matches whatever
	 * height that call leaves.
	 */
	public void readFrom(ByteBuffer buffer)
	{
		super.readFrom(buffer);
		rows = new short[height][];
		for(int i=0;i<height;i++)
		{
			// Each row is stored as a length followed by that many entries; a negative length
			// cannot size an array and is rejected.
			int len = buffer.readShort();
			if(len < 0)
				throw new IllegalArgumentException("malformed image row " + i);
			rows[i] = new short[len];
			for(int j=0;j<len;j++)
			{
				rows[i][j] = (short)buffer.readShort();
			}
			// checkRow runs before the next row is read, so a bad row stops the load at that row
			// with an IllegalArgumentException.
			checkRow(i, rows[i]);
		}
	}

	/**
	 * Rejects rows whose headers would make the blitters read past the row array, index the blend
	 * table out of range, run wider than width, or skip past the last row.
	 */
	private void checkRow(int r, short[] row)
	{
		// start is the decoded column reached after each run, counted the same way the blitters
		// advance cx.
		int start = 0;
		for(int i=0;i<row.length;i++)
		{
			int ot = row[i] & 0xf000;
			int ct = row[i] & 0x0fff;
			// Header types with no case here, such as RESERVED_RUN, pass without a check and add
			// nothing to start.
			switch(ot)
			{
				case LITERAL_RUN:
					// A literal header needs its colour entries after it in the row.
					if(literalEntries(ct) > row.length - 1 - i)
						throw new IllegalArgumentException("malformed image row " + r);
					i += literalEntries(ct);
					start += ct;
					break;
				// An alpha run needs 2*ct entries after its header. For example ct=3 at i=4 needs
				// entries 5 through 10, so row.length must be at least 11.
				case ALPHA_RUN:
					if((ct << 1) > row.length - 1 - i)
						throw new IllegalArgumentException("malformed image row " + r);
					// Only the alpha of each pair is checked; keeping it in 0..31 keeps both
					// darkenTable columns the blitters use, alpha and 31-alpha, in range.
					for(int k=0;k<ct;k++)
					{
						int alpha = row[i + 1 + (k << 1)];
						if(alpha < 0 || alpha > 31)
							throw new IllegalArgumentException("malformed image row " + r);
					}
					i += (ct << 1);
					start += ct;
					break;
				// Transparent runs have no payload, so only the decoded width grows.
				case TRANSPARENT_RUN:
					start += ct;
					break;
				case END_OF_ROW:
					// Keeps r + ct at most height - 1, so the blitter's skip plus its own oy++ lands no
					// further than row height.
					if(ct >= height - r)
						throw new IllegalArgumentException("malformed image row " + r);
					// For example with height 10, row 7 accepts counts up to 2; a count of 3 would
					// carry the blitter to row 11.
					break;
			}
			// The decoded width, counting transparent runs, may not exceed width.
			if(start > width)
				throw new IllegalArgumentException("malformed image row " + r);
		}
	}

	/**
	 * The number of colour entries that follow a literal run header of ct pixels.
	 */
	protected int literalEntries(int ct)
	{
		// checkRow and hasTransparentPixel size literal payloads through this method, while the
		// blitters, getPixel and getLine step by ct directly, so an override returning anything
		// but ct would make them disagree on where the next header is.
		return ct;
	}

	public void writeTo(ByteBuffer buffer)
	{
		// The layout must mirror readFrom: superclass fields, then for each row a length and its
		// entries. readFrom reads back exactly height rows, so rows must hold height non-null rows here.
		super.writeTo(buffer);
		for(int i=0;i<rows.length;i++)
		{
			buffer.writeShort(rows[i].length);
			for(int j=0;j<rows[i].length;j++)
			{
				buffer.writeShort(rows[i][j]);
			}
		}
	}

	/**
	 * Runs of four or more consecutive empty rows get END_OF_ROW skips. For empty rows 2..7 (i=2,
	 * j=8) rows 2 to 5 get counts 5, 4, 3 and 2, each landing a blitter on row 8 after its own
	 * oy++, and rows 6 and 7 stay empty. Every count j-k-1 is below height-k, so the rows still
	 * pass checkRow when written and read back.
	 */
	public void optimize()
	{
		// optimize away missing rows
		for(int i=0;i<height;i++)
		{
			if(rows[i].length == 0)
			{
				int j;
				// j stops at the first non-empty row after i, or at height.
				for(j=i+1;j<height && rows[j].length<=0;j++) {}
				// j-i is the number of empty rows in the stretch.
				if(j-i>3)
				{
					for(int k=i;k<j-2;k++)
					{
						rows[k] = new short[]
						{
							(short)(END_OF_ROW | (j-k-1))
						};
					}
					// Row j is non-empty or equals height, so the loop's i++ stepping past it skips
					// nothing.
					i = j;
				}
			}
		}
	}


	public void blitTo(short[] buffer, int scanline, int xOffset, int yOffset,
		int xTile, int yTile, int tileWidth, int tileHeight)
	{
		// A color of zero draws colours unchanged; any other value is unpacked as a tint in
		// blitRecoloredTo.
		if(color == 0)
			blitDirectTo(buffer, scanline, xOffset, yOffset,
				xTile, yTile, tileWidth, tileHeight);
		else
			blitRecoloredTo(buffer, scanline, xOffset, yOffset,
				xTile, yTile, tileWidth, tileHeight);
	}

	/**
	 * Draws image columns xTile..xTile+tileWidth-1 of rows yTile..yTile+tileHeight-1, with image
	 * pixel (xTile, yTile) landing at buffer index scanline*yOffset+xOffset; every row in that
	 * range must exist in rows. Literal pixels replace the destination and alpha pixels are
	 * blended into it.
	 */
	private void blitDirectTo(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight)
	{
		short[][] add = ShortBufferGraphics.darkenTable;
		int ot, oy, ox, fx, ct, cx, cxe, cy1, tx, cx1, px;
		short[] data;

		// oy is the image row, cx the decoded column where the current run starts, and cxe and cy1
		// the exclusive right and bottom edges of the window.
		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;

		while(oy < cy1)
		{
			data = rows[oy];

			// Each output line restarts at the tile's left edge; yOffset advances together with
			// oy, so skipped rows keep the output aligned.
			ox = scanline * yOffset + xOffset;
			// The walk stops once a run starts at or past cxe, so runs right of the window are
			// never decoded.
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						// A run starting left of the window is drawn only if it crosses xTile, and
						// then from its (xTile-cx)th pixel. For xTile=5, tileWidth=4 and a
						// 10-pixel run at cx=3, cx1 is clipped to 9 and fx skips 2 colours, so
						// columns 5 to 8 are copied.
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								// short runs are copied by hand, longer ones in bulk
								if(ct <= 20)
								{
									px = xTile;
									while(px < cx1)
									{
										buffer[ox++] = data[fx++];
										px++;
									}
								}
								else
								{
									System.arraycopy(data, fx, buffer, ox, cx1 - xTile);
									ox += cx1 - xTile;
								}
							}
						}
						else
						{
							// Runs starting inside the window are drawn from their first pixel and
							// clipped at cxe.
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								if(ct <= 20)
								{
									px = cx;
									while(px < cx1)
									{
										buffer[ox++] = data[fx++];
										px++;
									}
								}
								else
								{
									System.arraycopy(data, fx, buffer, ox, cx1 - cx);
									ox += cx1 - cx;
								}
							}
						}
						// Header and payload are skipped whether or not the run was drawn; the for
						// loop's own i++ then steps past the header.
						i += ct;
						cx += ct;
						break;

					// Transparent pixels leave the buffer unchanged; ox only advances by the part
					// of the run inside the window.
					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					// With the oy++ after the row, this lands ct+1 rows further down, and the
					// while loop ends if that reaches cy1.
					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					// Alpha payload is (alpha, colour) pairs, so the clipped start is offset by
					// twice the number of pixels skipped.
					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									// The destination is looked up in darkenTable column 31-alpha
									// and the source in column alpha, and the two entries are
									// added; at alpha 31 the destination column is 0.
									buffer[ox] = (short)(add[buffer[ox]][31-tx]
											+ add[data[fx++]][tx]);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									buffer[ox] = (short)(add[buffer[ox]][31-tx]
											+ add[data[fx++]][tx]);
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			// cx is reset for every row, and ox is recomputed at the top of the next pass.
			cx = 0;
			oy++;
			yOffset++;
		}
	}

	/**
	 * Every drawn colour goes through the redAddTable, greenAddTable and blueAddTable tables at index additive, and the
	 * three results are ORed. Alpha pixels are blended first and then passed through the same
	 * tables.
	 */
	public void blitAdditivelyTo(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight, int additive)
	{
		short[][] add = ShortBufferGraphics.darkenTable;
		short[][] addr = ShortBufferGraphics.redAddTable;
		short[][] addg = ShortBufferGraphics.greenAddTable;
		short[][] addb = ShortBufferGraphics.blueAddTable;
		int ot, oy, ox, fx, ct, cx,
			cxe, cy1, tx, cx1, px;
		short[] data;

		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;

		while(oy < cy1)
		{
			data = rows[oy];

			// The row walk and clipping are the same as in blitDirectTo; only the pixel writes
			// differ.
			ox = scanline * yOffset + xOffset;
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									// additive selects the column in each of the three add tables,
									// and the three lookups are ORed into one short.
									buffer[ox++] = (short)(addr[tx][additive]
											| addg[tx][additive]
											| addb[tx][additive]);
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									buffer[ox++] = (short)(addr[tx][additive]
											| addg[tx][additive]
											| addb[tx][additive]);
									px++;
								}
							}
						}
						i += ct;
						cx += ct;
						break;

					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									// tx is reused: first it holds the pixel's alpha, then the
									// blended colour that indexes the add tables.
									tx = (short)(add[buffer[ox]][31-tx] + add[data[fx++]][tx]);
									buffer[ox] = (short)(addr[tx][additive]
											| addg[tx][additive]
											| addb[tx][additive]);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									tx = (short)(add[buffer[ox]][31-tx] + add[data[fx++]][tx]);
									buffer[ox] = (short)(addr[tx][additive]
											| addg[tx][additive]
											| addb[tx][additive]);
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			cx = 0;
			oy++;
			yOffset++;
		}
	}


	/**
	 * Draws like blitDirectTo but passes every drawn colour through one darkenTable column;
	 * subtractive must lie in 0..31 for that column to exist.
	 */
	public void blitSubstractlyTo(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight, int subtractive)
	{
		short[][] add = ShortBufferGraphics.darkenTable;
		// This is turned into a column of darkenTable. For example, subtractive 0 selects column 31 and
		// 31 selects column 0.
		subtractive = 31-subtractive;
		int ot, oy, ox, fx, ct, cx,
			cxe, cy1, tx, cx1, px;
		short[] data;

		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;

		while(oy < cy1)
		{
			data = rows[oy];

			ox = scanline * yOffset + xOffset;
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								px = xTile;
								while(px < cx1)
								{
									buffer[ox++] = add[data[fx++]][subtractive];
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									buffer[ox++] = add[data[fx++]][subtractive];
									px++;
								}
							}
						}
						i += ct;
						cx += ct;
						break;

					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									// The alpha blend is computed as in blitDirectTo, and the
									// blended colour then goes through the same darkenTable column
									// as literal pixels.
									buffer[ox] = add[add[buffer[ox]][31-tx]
											+ add[data[fx++]][tx]][subtractive];
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									buffer[ox] = add[add[buffer[ox]][31-tx]
											+ add[data[fx++]][tx]][subtractive];
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			cx = 0;
			oy++;
			yOffset++;
		}
	}


	/**
	 * Reached from blitTo when color is non-zero. Every source colour is rebuilt from
	 * redScaleTable, greenScaleTable and blueScaleTable, each indexed by the colour and by that
	 * table's five-bit component of color, and the three results are ORed.
	 */
	private void blitRecoloredTo(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight)
	{
		short[][] add = ShortBufferGraphics.darkenTable;
		short[][] redScale = ShortBufferGraphics.redScaleTable;
		short[][] greenScale = ShortBufferGraphics.greenScaleTable;
		short[][] blueScale = ShortBufferGraphics.blueScaleTable;
		int ot, oy, ox, fx, ct, cx,
			cxe, cy1, tx, cx1, px, t1, t2, t3, ta, tc;
		short[] data;

		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;

		// These are the top five bits of bits 16-23, 8-15 and 0-7 of color. For color = 0xFF8040 they
		// give t1=31, t2=16, t3=8.
		t1 = color >> 19 & 0x1f;
		t2 = color >> 11 & 0x1f;
		t3 = color >> 3 & 0x1f;
		while(oy < cy1)
		{
			data = rows[oy];

			ox = scanline * yOffset + xOffset;
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									buffer[ox++] = (short)(redScale[tx][t1]
											| greenScale[tx][t2]
											| blueScale[tx][t3]);
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									buffer[ox++] = (short)(redScale[tx][t1]
											| greenScale[tx][t2]
											| blueScale[tx][t3]);
									px++;
								}
							}
						}
						i += ct;
						cx += ct;
						break;

					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									// ta is the pixel's alpha and tc its colour; the colour is
									// recoloured first and only then blended with the destination,
									// so the destination itself is never recoloured.
									ta = data[fx++];
									tc = data[fx++];
									tx = (short)(redScale[tc][t1]
											| greenScale[tc][t2]
											| blueScale[tc][t3]);
									buffer[ox] = (short)(add[buffer[ox]][31-ta]
											+ add[tx][ta]);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									ta = data[fx++];
									tc = data[fx++];
									tx = (short)(redScale[tc][t1]
											| greenScale[tc][t2]
											| blueScale[tc][t3]);
									buffer[ox] = (short)(add[buffer[ox]][31-ta]
											+ add[tx][ta]);
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			cx = 0;
			oy++;
			yOffset++;
		}
	}

	/**
	 * Adds a tinted brightness to the pixels already in the buffer: the image supplies only an
	 * intensity per pixel and llight the tint. Rows are walked and clipped as in blitDirectTo.
	 */
	public void light(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight, int llight)
	{
		short[][] add = ShortBufferGraphics.darkenTable;
		int ot, oy, ox, fx, ct, cx,
			cxe, cy1, tx, cx1, px, t1, t2, t3, illight, lr, lg, lb;
		short[] data;

		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;

		// llight is unpacked the same way as color in blitRecoloredTo.
		lr = (llight >> 19) & 0x1f;
		lg = (llight >> 11) & 0x1f;
		lb = (llight >> 3) & 0x1f;
		while(oy < cy1)
		{
			data = rows[oy];

			ox = scanline * yOffset + xOffset;
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									// The low five bits of the source colour are its intensity,
									// scaled by each light component with >>5; intensity 31 and lr
									// 31 give 961>>5 = 30. Each result picks the column of the
									// matching add table applied to the destination pixel.
									t1 = (tx & 0x1f) * lr >> 5;
									t2 = (tx & 0x1f) * lg >> 5;
									t3 = (tx & 0x1f) * lb >> 5;
									buffer[ox] = (short)(
												ShortBufferGraphics.redAddTable[buffer[ox]][t1]
												| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
												| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]
										);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									t1 = (tx & 0x1f) * lr >> 5;
									t2 = (tx & 0x1f) * lg >> 5;
									t3 = (tx & 0x1f) * lb >> 5;
									buffer[ox] = (short)(
												ShortBufferGraphics.redAddTable[buffer[ox]][t1]
												| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
												| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]
										);
									ox++;
									px++;
								}
							}
						}
						i += ct;
						cx += ct;
						break;

					// Transparent runs add no light.
					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									// Alpha pixels darken their colour by its alpha first and take
									// the low five bits of that result as the intensity.
									illight = add[data[fx++]][tx] & 0x1f;
									t1 = illight * lr >> 5;
									t2 = illight * lg >> 5;
									t3 = illight * lb >> 5;
									buffer[ox] = (short)(
												ShortBufferGraphics.redAddTable[buffer[ox]][t1]
												| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
												| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]
										);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									illight = add[data[fx++]][tx] & 0x1f;
									t1 = illight * lr >> 5;
									t2 = illight * lg >> 5;
									t3 = illight * lb >> 5;
									buffer[ox] = (short)(
												ShortBufferGraphics.redAddTable[buffer[ox]][t1]
												| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
												| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]
										);
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			cx = 0;
			oy++;
			yOffset++;
		}
	}


	/**
	 * Adds the source colours into the buffer channel by channel instead of replacing the
	 * destination; no alpha blend with the destination is done.
	 */
	public void addColorTo(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight)
	{
		int ot, oy, ox, fx, ct, cx,
			cxe, cy1, tx, cx1, px, t1, t2, t3;
		short[] data;

		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;


		while(oy < cy1)
		{
			data = rows[oy];

			ox = scanline * yOffset + xOffset;
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								px = xTile;
								while(px < cx1)
								{
									// The colour is split into five-bit fields at bits 10, 5 and 0
									// (05 is simply 5), and each field picks the column of the
									// matching add table for the destination pixel. For 0x7FFF
									// every field is 31.
									t1 = data[fx] >> 10 & 0x1f;
									t2 = data[fx] >> 05 & 0x1f;
									t3 = data[fx++] & 0x1f;
									buffer[ox] = (short)(ShortBufferGraphics.redAddTable[buffer[ox]][t1]
											| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
											| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									t1 = data[fx] >> 10 & 0x1f;
									t2 = data[fx] >> 05 & 0x1f;
									t3 = data[fx++] & 0x1f;
									buffer[ox] = (short)(ShortBufferGraphics.redAddTable[buffer[ox]][t1]
											| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
											| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]);
									ox++;
									px++;
								}
							}
						}
						i += ct;
						cx += ct;
						break;

					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									// Alpha pixels are first scaled by darkenTable column alpha
									// and the result is then split and added the same way.
									tx = ShortBufferGraphics.darkenTable[data[fx++]][tx];
									t1 = tx >> 10 & 0x1f;
									t2 = tx >> 05 & 0x1f;
									t3 = tx & 0x1f;
									buffer[ox] = (short)(ShortBufferGraphics.redAddTable[buffer[ox]][t1]
											| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
											| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									tx = ShortBufferGraphics.darkenTable[data[fx++]][tx];
									t1 = tx >> 10 & 0x1f;
									t2 = tx >> 05 & 0x1f;
									t3 = tx & 0x1f;
									buffer[ox] = (short)(ShortBufferGraphics.redAddTable[buffer[ox]][t1]
											| ShortBufferGraphics.greenAddTable[buffer[ox]][t2]
											| ShortBufferGraphics.blueAddTable[buffer[ox]][t3]);
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			cx = 0;
			oy++;
			yOffset++;
		}
	}

	/**
	 * Draws the whole image at an overall opacity alpha, which must lie in 0..31 so that columns
	 * alpha and 31-alpha stay in range.
	 */
	public void blitOpaquelyTo(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight, int alpha)
	{
		short[][] add = ShortBufferGraphics.darkenTable;
		int ot, oy, ox, fx, ct, cx,
			cxe, cy1, cx1, px;
		short[] data;

		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;

		while(oy < cy1)
		{
			data = rows[oy];

			ox = scanline * yOffset + xOffset;
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								px = xTile;
								while(px < cx1)
								{
									// Literal pixels are blended as if each carried the global
									// alpha.
									buffer[ox] = (short)(add[buffer[ox]][31-alpha]
											+ add[data[fx++]][alpha]);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									buffer[ox] = (short)(add[buffer[ox]][31-alpha]
											+ add[data[fx++]][alpha]);
									ox++;
									px++;
								}
							}
						}
						i += ct;
						cx += ct;
						break;

					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									// Per-pixel alpha is scaled by the global alpha, reusing ot;
									// pixel alpha 31 and a global 16 give 496>>5 = 15. Inputs in
									// 0..31 give at most 30.
									ot = (data[fx++] * alpha) >> 5;
									buffer[ox] = (short)(add[buffer[ox]][ 31 - ot]
											+ add[data[fx++]][ot]);
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									ot = (data[fx++] * alpha) >> 5;
									buffer[ox] = (short)(add[buffer[ox]][ 31 - ot]
											+ add[data[fx++]][ot]);
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			cx = 0;
			oy++;
			yOffset++;
		}
	}

	/**
	 * Draws through grayTable, a one-dimensional table indexed by colour. Alpha pixels are blended
	 * first and the blend is grayed, so the destination's share of those pixels is grayed as well.
	 */
	public void blitGraylyTo(short[] buffer, int scanline, int xOffset, int yOffset,
			int xTile, int yTile, int tileWidth, int tileHeight)
	{
		short[][] add = ShortBufferGraphics.darkenTable;
		short[] gray = ShortBufferGraphics.grayTable;
		int ot, oy, ox, fx, ct, cx,
			cxe, cy1, tx, cx1, px;
		short[] data;

		oy = yTile;
		cx = 0;
		cxe = xTile + tileWidth;
		cy1 = yTile + tileHeight;

		data = null;

		while(oy < cy1)
		{
			data = rows[oy];

			ox = scanline * yOffset + xOffset;
			for(int i=0;cx<cxe && i<data.length;i++)
			{
				ot = data[i] & 0xf000;
				ct = data[i] & 0x0fff;

				switch(ot)
				{
					case LITERAL_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + xTile - cx;
								px = xTile;
								while(px < cx1)
								{
									buffer[ox++] = gray[data[fx++]];
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									buffer[ox++] = gray[data[fx++]];
									px++;
								}
							}
						}
						i += ct;
						cx += ct;
						break;

					case TRANSPARENT_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								ox += (cx + ct - xTile);
							}
						}
						else
						{
							ox += ct;
						}
						cx += ct;
						break;

					case END_OF_ROW:
						oy += ct;
						yOffset += ct;
						break;

					case ALPHA_RUN:
						if(cx < xTile)
						{
							if(cx + ct > xTile)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1 + ((xTile - cx) << 1);
								px = xTile;
								while(px < cx1)
								{
									tx = data[fx++];
									buffer[ox] = gray[add[buffer[ox]][31-tx]
											+ add[data[fx++]][tx]];
									ox++;
									px++;
								}
							}
						}
						else
						{
							if(cx >= xTile && cx < cxe)
							{
								cx1 = cx + ct;
								if(cx1 > cxe)
									cx1 = cxe;
								fx = i + 1;
								px = cx;
								while(px < cx1)
								{
									tx = data[fx++];
									buffer[ox] = gray[add[buffer[ox]][31-tx]
											+ add[data[fx++]][tx]];
									ox++;
									px++;
								}
							}
						}
						i += (ct << 1);
						cx += ct;
						break;
				}
			}
			cx = 0;
			oy++;
			yOffset++;
		}
	}


	public int getType()
	{
		return 2;
	}


	/**
	 * Returns the stored colour short at (x, y), or -1 outside the image, on a null row, on a
	 * transparent pixel, at END_OF_ROW, or past the last run. Alpha pixels return their colour
	 * without their alpha.
	 */
	public short getPixel(int x, int y)
	{
		short[] row;
		int i, start, ot, ct;

		// invalid coordinate?
		if(x < 0 || x >= width || y < 0 || y >= height)
			return -1;

		// get row 'y'
		row = rows[y];
		if(row == null)
			return -1;

		// loop through the image data
		start = 0;
		for(i=0;i<row.length;i++)
		{
			ot = row[i] & 0xf000;
			ct = row[i] & 0x0fff;
			if(ot == LITERAL_RUN)
			{
				// truecolor run
				if(start + ct > x)
				{
					// For a literal run whose header is at i and which starts at column start,
					// pixel x sits x-start entries after the header.
					return row[i + 1 + x - start];
				}
				else
				{
					i += ct;
				}
			}
			else if(ot == END_OF_ROW)
			{
				return -1;
			}
			else if(ot == ALPHA_RUN)
			{
				if(start + ct > x)
				{
					// Skips the header and x-start pairs, then the alpha of the wanted pair; x=5
					// in a run starting at column 3 with its header at i=4 reads index 10.
					return row[(((x - start) << 1) + i + 2)];
				}
				else
				{
					i += (ct << 1);
				}
			}

			// Transparent runs, and any type without a branch, only move start; once start passes
			// x, the pixel lay inside such a run.
			start += ct;
			if(start > x) return -1;
		}
		return -1;
	}


	/**
	 * Decodes row y into ARGB ints written from pixels[offset]. Transparent runs and columns after
	 * the last run leave pixels as they were, so the caller sees whatever the array already held
	 * there.
	 */
	public void getLine(int y, int[] pixels, int offset)
	{
		short[] row;
		int ox, i, ct, ot, fx;
		int sum;

		row = rows[y];
		ox = offset;
		for(i=0;i<row.length;i++)
		{
			ot = row[i] & 0xf000;
			ct = row[i] & 0x0fff;
			if(ot == TRANSPARENT_RUN)
			{
				ox += ct;
				continue;
			}
			if(ot == LITERAL_RUN)
			{
				fx = i + 1;
				for(int j=0;j<ct;j++)
				{
					// colorShort2Int turns each literal colour short back into an int.
					pixels[ox++] = ShortBufferGraphics.colorShort2Int(row[fx++]);
				}
				i += ct;
				continue;
			}
			if(ot == END_OF_ROW)
				break;
			if(ot == ALPHA_RUN)
			{
				fx = i + 1;
				for(int j=0;j<ct;j++)
				{
					// five-bit alpha scaled up into the top byte
					sum = row[fx++] * 8;
					// A five-bit alpha of 31 becomes 248 (0xF8) in the top byte; the colour fills
					// the three bytes below it.
					sum <<= 24;
					sum |= ShortBufferGraphics.colorShort2Int(row[fx++]) & 0xffffff;
					pixels[ox++] = sum;
				}
				i += (ct * 2);
			}
		}
	}

	/**
	 * Encodes one row of ARGB ints into runs by the top byte: below 0x08 is transparent, 0xF8 and
	 * above is literal, and anything between goes into an alpha run storing alpha>>3, so 0x80
	 * becomes 16. completedLines is set to y+1 whatever rows were set before.
	 */
	public void setLine(int y, int[] pixels, int offset)
	{
		int runStart, runEnd, runtype, alpha;
		ArrayList newData;

		newData = new ArrayList(width);
		runStart = runEnd = 0;
		while(runEnd < width)
		{
			alpha = (pixels[runStart + offset] >> 24) & 0xff;
			if(alpha < 0x08)
				runtype = TRANSPARENT_RUN;
			else if(alpha >= 0xf8)
				runtype = LITERAL_RUN;
			else
				runtype = ALPHA_RUN;

			if(runtype == TRANSPARENT_RUN)
			{
				runEnd = runStart + 1;
				while(runEnd < width
						&& ((pixels[runEnd + offset] >> 24) & 0xff) < 0x08)
				{
					runEnd++;
				}
				// A transparent run that reaches the end of the row is not stored; the blitters
				// draw nothing after the last run and hasTransparentPixel counts that space as
				// transparent.
				if(runEnd >= width)
					break;

				newData.add(new Short((short)(runtype | (runEnd - runStart))));
			}
			else if(runtype == LITERAL_RUN)
			{
				runEnd = runStart + 1;
				while(runEnd < width
						&& ((pixels[runEnd + offset] >> 24) & 0xff) >= 0xf8)
				{
					runEnd++;
				}
				// The header is followed by one converted colour per pixel of the run.
				newData.add(new Short((short)(runtype | (runEnd - runStart))));
				for(int h=runStart;h<runEnd;h++)
				{
					newData.add(new Short(ShortBufferGraphics.colorInt2Short(pixels[h+offset])));
				}
			}
			else if(runtype == ALPHA_RUN)
			{
				runEnd = runStart + 1;
				while(runEnd < width)
				{
					alpha = (pixels[runEnd+offset] >> 24) & 0xff;
					// An alpha run ends at the first pixel that would be transparent or opaque.
					if(alpha < 0x08 || alpha >= 0xf8)
						break;
					runEnd++;
				}
				newData.add(new Short((short)(runtype | (runEnd - runStart))));
				for(int h=runStart;h<runEnd;h++)
				{
					alpha = ((pixels[h+offset] >> 24) & 0xff) >> 3;
					newData.add(new Short((short)alpha));
					newData.add(new Short(ShortBufferGraphics.colorInt2Short(pixels[h+offset])));
				}
			}
			runStart = runEnd;
		}
		// The boxed entries are copied into a plain short array that replaces the old row.
		rows[y] = new short[newData.size()];
		for(int p=0;p<newData.size();p++)
			rows[y][p] = ((Short)newData.get(p)).shortValue();

		// observer is notified after rows[y] is replaced, so the callback sees the new row. Once
		// completedLines reaches height it is cleared and gets no further calls.
		completedLines = y + 1;
		if(observer != null)
			observer.imageUpdate(this, y, 1);
		if(completedLines >= height)
			observer = null;
	}

	/**
	 * Encodes a row of palette indexes into only literal and transparent runs, so no alpha runs
	 * come from this path.
	 */
	public void setLine(int y, byte[] pixels, int offset, IndexColorModel cm)
	{
		int runStart, runEnd, w, runtype;
		ArrayList newData;
		// Palette entries equal to ttp become transparent runs; every other entry is stored as a
		// literal colour. ttp is -1, which no index in 0..255 equals, when the palette has none.
		int ttp = cm.getTransparentPixel();

		newData = new ArrayList(width);
		runStart = runEnd = 0;
		for(runStart=0;runStart<width;runStart=runEnd)
		{
			if((pixels[offset + runStart] & 0xff) == ttp)
				runtype = TRANSPARENT_RUN;
			else
				runtype = LITERAL_RUN;

			if(runtype == TRANSPARENT_RUN)
			{
				runEnd = runStart + 1;
				while(runEnd < width
						&& (pixels[offset + runEnd] & 0xff) == ttp)
						runEnd++;
				// As in the ARGB setLine, a transparent run reaching the end of the row is
				// dropped.
				if(runEnd >= width)
					break;

				newData.add(new Short((short)(runtype | (runEnd - runStart))));
			}
			else
			{
				runEnd = runStart + 1;
				while(runEnd < width
						&& (pixels[offset + runEnd] & 0xff) != ttp)
						runEnd++;
				newData.add(new Short((short)(runtype | (runEnd - runStart))));
				for(int h=runStart;h<runEnd;h++)
				{
					// Each index is masked to 0..255 before cm.getRGB looks up its colour.
					newData.add(new Short(ShortBufferGraphics.colorInt2Short(cm.getRGB(pixels[h+offset] & 0xff))));
				}
			}
		}
		rows[y] = new short[newData.size()];
		for(w=0;w<newData.size();w++)
			rows[y][w] = ((Short)newData.get(w)).shortValue();

		completedLines = y + 1;
		if(observer != null)
			observer.imageUpdate(this, y, 1);
		if(completedLines >= height)
			observer = null;
	}


	/**
	 * Null or empty rows, and rows holding END_OF_ROW, always count as transparent. Literal runs
	 * never do; alpha and transparent runs count where they overlap x..x+width-1.
	 */
	public boolean hasTransparentPixel(int x, int y, int width, int height)
	{
		// width and height here are the queried rectangle's and shadow the image fields; rows
		// y..y+height-1 must lie inside rows.
		short[] row;
		int ot, ct, yEnd, i, start;

		yEnd = y + height;
		for(int r=y;r<yEnd;r++)
		{
			row = rows[r];

			// invalid row?
			if(row == null || row.length == 0)
			{
				return true;
			}

			// loop through the image data
			start = 0;
			// For a row holding one 10-pixel literal run, a query at x=8 with width 4 ends with
			// start 10, below 12, and so reports a transparent pixel.
			for(i=0;i<row.length;i++)
			{
				ot = row[i] & 0xf000;
				ct = row[i] & 0x0fff;
				if(ot == END_OF_ROW)
				{
					return true;
				}
				if(ot == LITERAL_RUN)
				{
					i += literalEntries(ct);
				}
				else if(ot == ALPHA_RUN)
				{
					// A run overlaps the query when it starts before its right edge and ends after
					// x; an alpha run at start 3 with ct 3 overlaps x=5, width 2, since 3<7 and
					// 6>5.
					if(start < x + width && start + ct > x)
					{
						return true;
					}
					i += (ct << 1);
				}
				else if(ot == TRANSPARENT_RUN)
				{
					if(start < x + width && start + ct > x)
					{
						return true;
					}
				}

				// start advances by ct for every run type, including literal runs, which never
				// report transparency themselves.
				start += ct;
			}
			// setLine stores no trailing transparent run, so columns past the stored runs are
			// transparent.
			if(start < x + width)
			{
				return true;
			}
		}
		return false;
	}
}
