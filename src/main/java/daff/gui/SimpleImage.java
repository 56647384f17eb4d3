/*
 * Stores an image as a height-by-width grid of 16-bit 5:5:5 pixels and copies or blends rectangles
 * of it into a flat short buffer whose rows are dataW pixels wide. Each blit method starts at
 * destination index dY*dataW+dX and steps down one buffer row per source row. Most blending goes
 * through lookup tables in ShortBufferGraphics that are indexed by pixel value. readFrom and
 * writeTo put the pixels after the superclass data in the same row-major order. setLine fills rows
 * one by one from int colours and reports each row to an observer.
 */
package daff.gui;

import daff.util.ByteBuffer;

/**
 * An image class which stores each pixel within a short array.
 */
public class SimpleImage extends ShortBufferImage {
    public SimpleImage() { super(); }
    public SimpleImage(int width, int height) {
        super();
        this.width = width;
        this.height = height;
        // Rows are indexed y first, so every access below is rows[y][x].
        rows = new short[height][width];
    }

    /**
     * Reads the image from a ByteBuffer.
     * @param in the ByteBuffer from which the image is read
     */
    public void readFrom(ByteBuffer in) {
        super.readFrom(in);
        // The grid is allocated only after super.readFrom, so it uses the width and height in
        // force once that data is read. One short per pixel follows, row by row.
        rows = new short[height][width];
        for (int y=0; y<height; y++)
            for (int x=0; x<width; x++)
                rows[y][x] = (short) in.readShort();
    }

    /**
     * Copies the sW x sH area at (sX, sY) of this image to (dX, dY) of a
     * buffer which is dataW pixels wide.
     */
    public void blitTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                       int sW, int sH) {
        // For example, dX=3, dY=2 and dataW=100 give a start of 203. arraycopy does not move
        // count, so each row adds the whole dataW.
        int count = dY*dataW+dX;
        for (int y=sY, maxY=y+sH; y<maxY; y++, count+=dataW)
            System.arraycopy(rows[y], sX, data, count, sW);
    }

    public void blitAdditivelyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                                 int sW, int sH, int value) {
        int count = dY*dataW+dX;
        // The inner loop already advances count by sW, so only the rest of the buffer row is
        // skipped. With dataW=100 and sW=30, skip is 70.
        int skip = dataW-sW;
        short[][] red = ShortBufferGraphics.redAddTable;
        short[][] green = ShortBufferGraphics.greenAddTable;
        short[][] blue = ShortBufferGraphics.blueAddTable;
        short pixel;
        // pixel is assigned inside the first table index and reused for green and blue. Each table
        // takes the source pixel and value, and the three results are ORed into one pixel.
        for (int y=sY, maxY=y+sH; y<maxY; y++, count+=skip)
            for (int x=sX, maxX=x+sW; x<maxX; x++)
                data[count++] = (short) (red[pixel = rows[y][x]][value]|
                                         green[pixel][value]|blue[pixel][value]);
    }

    public void blitSubstractlyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                                  int sW, int sH, int value) {
        int count = dY*dataW+dX, skip = dataW-sW;
        // The column is mirrored as 31-value, so value 0 reads column 31 and value 31 reads column
        // 0.
        short[][] scaled = ShortBufferGraphics.darkenTable;
        for (int y=sY, maxY=y+sH; y<maxY; y++, count+=skip)
            for (int x=sX, maxX=x+sW; x<maxX; x++)
                data[count++] = scaled[rows[y][x]][31-value];
    }

    public void light(short[] data, int dataW, int dX, int dY, int sX, int sY,
                      int sW, int sH, int value) {
        // value packs four 5-bit fields at bits 27, 19, 11 and 3. For example, 0xF8F8F8F8 gives
        // v=r=g=b=31.
        int v = (value>>27)&31, r = (value>>19)&31, g = (value>>11)&31, b = (value>>3)&31;
        // v is used only here: a zero field draws nothing.
        if (v<=0) return;
        int count = dY*dataW+dX, skip = dataW-sW, pixel = 0, x = 0, y = 0, maxX = 0, maxY = 0;
        short newR = 0, newG = 0, newB = 0, newV = 0;
        for (y=sY, maxY=y+sH; y<maxY; y++, count+=skip)
            for (x=sX, maxX=x+sW; x<maxX; x++, count++) {
                // Only the low 5 bits of the source pixel serve as intensity, scaled per channel.
                // For example, pixel 16 with r=31 gives (16*31)>>5 = 15.
                pixel = rows[y][x]&31;
                newR = (short) ((pixel*r)>>5);
                newG = (short) ((pixel*g)>>5);
                newB = (short) ((pixel*b)>>5);
                newV = data[count];
                data[count] = (short) (ShortBufferGraphics.redAddTable[newV][newR]|
                                       ShortBufferGraphics.greenAddTable[newV][newG]|
                                       ShortBufferGraphics.blueAddTable[newV][newB]);
            }
    }

    public void blitOpaquelyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                               int sW, int sH, int value) {
        // The destination is weighted by 31-value and the source by value, so the two weights
        // always add up to 31. value 31 reads column 0 for the destination and column 31 for the
        // source.
        int count = dY*dataW+dX, skip = dataW-sW;
        short[][] scaled = ShortBufferGraphics.darkenTable;
        for (int y=sY, maxY=y+sH; y<maxY; y++, count+=skip)
            for (int x=sX, maxX=x+sW; x<maxX; x++, count++)
                data[count] = (short) (scaled[data[count]][31-value]+
                                       scaled[rows[y][x]][value]);
    }

    public void blitGraylyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                             int sW, int sH) {
        int count = dY*dataW+dX, skip = dataW-sW;
        short[] gray = ShortBufferGraphics.grayTable;
        for (int y=sY, maxY=y+sH; y<maxY; y++, count+=skip)
            for (int x=sX, maxX=x+sW; x<maxX; x++, count++)
                data[count] = gray[rows[y][x]];
    }

    public void addColorTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                           int sW, int sH) {
        int r = 0, g = 0, b = 0;
        short newV = 0;
        int count = dY*dataW+dX, skip = dataW-sW;
        for (int y=sY, maxY=y+sH; y<maxY; y++, count+=skip)
            for (int x=sX, maxX=x+sW; x<maxX; x++, count++) {
                // The source pixel is split into its 5-bit red, green and blue fields, and each
                // field is added to the destination through its own channel table.
                r = (rows[y][x]>>10)&31;
                g = (rows[y][x]>>5)&31;
                b = rows[y][x]&31;
                newV = data[count];
                data[count] = (short) (ShortBufferGraphics.redAddTable[newV][r]|
                                       ShortBufferGraphics.greenAddTable[newV][g]|
                                       ShortBufferGraphics.blueAddTable[newV][b]);
            }
    }

    /**
     * Returns the color at a given coordinate like BufferedImage.getRGB().
     * @return the color as a 5:5:5 pixel.
     */
    public short getPixel(int x, int y) { return rows[y][x]; }

    public void getLine(int line, int[] destination, int destOffset) {
        // Converts every pixel of the row, rows[line].length of them, into an int colour starting
        // at destOffset.
        short[] srcLine = rows[line];
        int dOffset = destOffset;
        for (int t=0; t<srcLine.length; t++)
            destination[dOffset++] = ShortBufferGraphics.colorShort2Int(srcLine[t]);
    }

    public void setLine(int line, int[] values, int offset) {
		// Reads width ints from values, beginning at offset.
		for (int x=0; x<width; x++)
            rows[line][x] = ShortBufferGraphics.colorInt2Short(values[offset++]);
		// completedLines counts calls rather than distinct rows, so storing a row twice counts
		// twice. Once it reaches height the observer is dropped and no further updates go out.
		completedLines++;
		if (observer != null) observer.imageUpdate(this, line, 1);
		if (completedLines >= height) observer = null;
    }

    public int getType() { return 1; }

    public boolean isMutable() { return true; }

    public void writeTo(ByteBuffer out) {
        // Pixels follow the superclass data in the same order readFrom expects them.
        super.writeTo(out);
        for (int y=0; y<height; y++)
            for (int x=0; x<width; x++)
                out.writeShort(rows[y][x]);
    }

    /**
	 * Modifies a pixel.
	 */
	public void setPixel(int x, int y, short pixel) {
		rows[y][x] = pixel;
	}
}
