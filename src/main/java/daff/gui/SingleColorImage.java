/*
 * Stores a one-colour image with transparent areas as a list of run headers per row, with no
 * per-pixel colours, so every opaque pixel has the single color. Most blit variants compute one
 * output value from color and a ShortBufferGraphics table, then pass it to blitRuns, which walks
 * the runs clipped to the source rectangle. blitOpaquelyTo walks the runs itself because each
 * result depends on the destination pixel. The setLine overloads encode indexed pixel data into
 * runs, and getLine and getPixel decode them. color is written after the superclass data and read
 * back in the same order.
 */
package daff.gui;

import daff.util.ArrayList;
import daff.util.ByteBuffer;

import java.awt.image.IndexColorModel;
import java.util.Arrays;

/**
 * An image with only one color.
 */
public class SingleColorImage extends CompressedImage {
    public SingleColorImage() { super(); }
    public SingleColorImage(int width, int height) {
        super(width, height);
    }
    public SingleColorImage(int width, int height, short color) {
        super(width, height);
        this.color = color;
        // Each row starts as an empty run list, which draws nothing and reads back as transparent
        // everywhere.
        for (int i=0; i<rows.length; i++)
            rows[i] = new short[0];
    }

	public int getType() { return 3; }

    public void readFrom(ByteBuffer in) {
        super.readFrom(in);
        // color comes after the superclass data, matching writeTo.
        color = in.readShort();
    }

    /**
     * A literal run header carries no colours: every opaque pixel has the image's color.
     */
    protected int literalEntries(int ct) { return 0; }

    public void writeTo(ByteBuffer out) {
        super.writeTo(out);
        out.writeShort(color);
    }

    /**
     * Blits the image to another image.
     */
    public void blitTo(short[] data, int dataW, int dX, int dY, int sX, int sY, int sW, int sH) {
        blitRuns(data, dataW, dX, dY, sX, sY, sW, sH, (short) color);
    }

    public void blitAdditivelyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                                    int sW, int sH, int value) {
        short[][] red = ShortBufferGraphics.redAddTable;
        short[][] green = ShortBufferGraphics.greenAddTable;
        short[][] blue = ShortBufferGraphics.blueAddTable;
        // All opaque pixels share one colour, so the additive result is computed once here rather
        // than per pixel.
        blitRuns(data, dataW, dX, dY, sX, sY, sW, sH,
            (short) (red[color][value]|green[color][value]|blue[color][value]));
    }

    public void blitSubstractlyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                                     int sW, int sH, int value) {
        blitRuns(data, dataW, dX, dY, sX, sY, sW, sH,
            ShortBufferGraphics.darkenTable[color][31-value]);
    }

    public void blitGraylyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                                int sW, int sH) {
        blitRuns(data, dataW, dX, dY, sX, sY, sW, sH, ShortBufferGraphics.grayTable[color]);
    }

    /**
     * Leaves the destination unchanged.
     */
    public void light(short[] data, int dataW, int dX, int dY, int sX, int sY,
                         int sW, int sH, int value) {
        // nothing
    }

    public void blitOpaquelyTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                                  int sW, int sH, int value) {
        short[][] scaled = ShortBufferGraphics.darkenTable;
        // v weights the destination and m is the colour weighted by value, computed once. Each
        // opaque pixel becomes scaled[dest][v]+m.
        int v = 31-value;
        short m = scaled[color][value];
        int i = 0, y = 0, runLengthX = 0, xPos = 0,
            type = -1, offset = 0, offset2 = 0, count = 0;
        short[] line = null;
        xPos = 0;
        y = sY;
        int maxX=sX+sW, maxY=sY+sH;
        for (; y<maxY; y++, dY++) {
            line = rows[y];
            // offset is recomputed each row from dY, which skip-lines runs also advance.
            offset = (dataW*dY)+dX;
            xPos = 0;
            i = 0;
            // Stops once xPos reaches the right clip edge or the headers run out, so runs wholly
            // past maxX are never visited.
            while (xPos<maxX && i<line.length) {
                type = line[i]&0xf000;
                runLengthX = line[i]&0xfff;
                switch (type) {
                    case 0x3000:
                        // Adds the run length to y and dY on top of the loop's own increment. At
                        // y=4, a run of 2 makes the next row 7.
                        y += runLengthX;
                        dY += runLengthX;
                        break;
                    case 0x2000:
                        runLengthX = line[i]&0xfff;
                        // Only the part of a transparent run past sX moves offset. With sX=5,
                        // xPos=2 and a run of 6, offset grows by 3.
                        if (xPos < sX) {
                            if (xPos+runLengthX>sX)
                                offset += (xPos+runLengthX-sX);
                        } else
                            offset += runLengthX;
                        xPos += runLengthX;
                        break;
                    case 0x1000:
                        runLengthX = line[i]&0xfff;
                        // A run that straddles sX is drawn from sX up to its end, clipped at maxX.
                        // With sX=5, xPos=2, a run of 6 and maxX=20, columns 5 to 7 are written.
                        if (xPos < sX) {
                            if (xPos+runLengthX > sX) {
                                offset2 = sX;
                                count = xPos+runLengthX;
                                if (count > maxX) count = maxX;
                                for (; offset2<count; offset2++, offset++) {
                                    data[offset] = (short) (scaled[data[offset]][v]+m);
                                }
                            }
                        } else if (xPos >= sX && xPos < maxX) {
                            // A run starting inside the clip is drawn from its own start; count
                            // clamps it at maxX.
                            offset2 = xPos;
                            count = xPos+runLengthX;
                            if (count > maxX) count = maxX;
                            for (; offset2<count; offset2++, offset++) {
                                data[offset] = (short) (scaled[data[offset]][v]+m);
                            }
                        }
                        xPos += runLengthX;
                        break;
                }
                i++;
            }
        }
    }

    public void addColorTo(short[] data, int dataW, int dX, int dY, int sX, int sY,
                              int sW, int sH) {
        // nothing
    }

    /**
     * Fills the opaque runs of the given area with one value.
     * Each line is a list of runs: the upper 4 bits are the run type
     * (0x1000 opaque, 0x2000 transparent, 0x3000 skip lines), the lower
     * 12 bits the run length.
     */
    private void blitRuns(short[] data, int dataW, int dX, int dY, int sX, int sY, int sW, int sH,
                          short value) {
        int xPos = 0, y = 0, type = -1, runLength = 0, offset = 0, count = 0;
        int maxX = sX+sW, maxY = sY+sH;
        short[] line = null;
        y=sY;
        for (; y<maxY; y++, dY++) {
            xPos = 0;
            line = rows[y];
            // offset is the destination index for column sX of this row; columns left of sX are
            // never written.
            offset = (dY*dataW)+dX;
            int i = 0;
            while (xPos<maxX && i<line.length) {
                type = line[i]&0xf000;
                runLength = line[i]&0xfff;
                switch (type) {
                    case 0x1000:
                        // Opaque runs starting left of sX write only from sX onward. For example,
                        // sX=10, xPos=8 and a run of 4 writes columns 10 and 11.
                        if (xPos < sX) {
                            if (xPos+runLength > sX) {
                                count = xPos+runLength;
                                if (count > maxX) count = maxX;
                                for (int x=sX; x<count; x++)
                                    data[offset++] = value;
                            }
                        } else if (xPos >= sX && xPos < maxX) {
                            count = xPos+runLength;
                            if (count > maxX) count = maxX;
                            for (int x=xPos; x<count; x++)
                                data[offset++] = value;
                        }
                        xPos += runLength;
                        break;
                    case 0x2000:
                        // Transparent runs only move offset, by the part lying at or past sX. With
                        // sX=10, xPos=8 and a run of 5, offset moves 3.
                        if (xPos < sX) {
                            if (xPos+runLength>sX)
                                offset += (xPos+runLength-sX);
                        } else
                            offset += runLength;
                        xPos += runLength;
                        break;
                    case 0x3000:
                        // Skips rows in source and destination together, as in blitOpaquelyTo.
                        y += runLength;
                        dY += runLength;
                        break;
                }
                i++;
            }
        }
    }

    /**
     * Its rows hold run headers only, so opaque runs read back as the image's color. Transparent
     * runs leave the destination untouched, as in CompressedImage.
     */
    public void getLine(int line, int[] destination, int destOffset) {
        short[] row = rows[line];
        int x = destOffset;
        // Decoding stops at the first skip-lines header. A transparent run only advances x, so
        // destination pixels under it keep their values. For example, {0x2003, 0x1002} writes
        // color at destOffset+3 and +4.
        for (int i = 0; i < row.length && (row[i]&0xf000) != 0x3000; i++) {
            int runLength = row[i]&0xfff;
            if ((row[i]&0xf000) == 0x1000)
                Arrays.fill(destination, x, x+runLength,
                    ShortBufferGraphics.colorShort2Int((short) color));
            x += runLength;
        }
    }

    /**
     * Returns the color at a given coordinate like BufferedImage.getRGB().
     * @return the color, or -1 where the image is transparent.
     */
    public short getPixel(int x, int y) {
        int pos = 0, runLength = 0, xPos = 0;
        short[] line = rows[y];
        // A null row reads as transparent, and an empty row falls through the loop to -1 as well.
        if (line == null) return -1;
        // Sums run lengths until x is covered. {0x2003, 0x1002} gives color at x=4 (3+2 > 4) and
        // -1 at x=1, because the transparent run ends past it.
        outer: for (int i=0, type=0; i<line.length; i++) {
            type = line[i]&0xf000;
            runLength = line[i]&0xfff;
            switch (type) {
                case 0x1000:
                    if (xPos+runLength > x)
                        return (short) color;
                    break;
                case 0x3000:
                    break outer;
            }
            xPos += runLength;
            if (xPos>x) break outer;
        }
        return -1;
    }

    /**
     * The palette indices are taken as 0..255, so a palette with no transparent index (-1) has
     * every pixel opaque.
     */
    public void setLine(int line, byte[] values, int offset, IndexColorModel colorModel) {
        int[] indices = new int[width];
        // The mask turns signed bytes into indices 0..255; byte -1 becomes 255.
        for (int x=0; x<width; x++)
            indices[x] = values[offset+x] & 0xff;
        setLine(line, indices, 0, colorModel.getTransparentPixel());
    }

    public void setLine(int line, int[] values, int offset, int transparentPixel) {
        ArrayList lineList = new ArrayList(8);
        int runLength = 0, x = 0, runType = 0x2000, i = 0;
        // Each pass classifies the pixel at x, extends the run to the last pixel of the same kind,
        // and moves x past it.
        outer: for (; x<width; x+=runLength) {
            runType = values[offset+x] == transparentPixel?0x2000:0x1000;
            switch (runType) {
                case 0x1000:
                    for (i = x+1; i<width && values[offset+i] != transparentPixel; i++);
                    // The length shares the short with the type bits, so it reads back intact only
                    // up to 0xfff (4095).
                    runLength = i-x;
                    lineList.add(new Short((short) (0x1000|runLength)));
                    break;
                case 0x2000:
                    for (i = x+1; i<width && values[offset+i]==transparentPixel; i++);
                    // A transparent run reaching the line end is not stored. For width 8, T T O O
                    // O T T T becomes {0x2002, 0x1003}.
                    if (i >= width) break outer;
                    runLength = i-x;
                    lineList.add(new Short((short) (0x2000|runLength)));
                    break;
            }
        }
        // An all-transparent line is stored as an empty run list.
        rows[line] = new short[lineList.size()];
        // Unboxes the collected Shorts into the primitive row array.
        for (i=0; i<lineList.size(); i++)
            rows[line][i] = ((Short) lineList.get(i)).shortValue();
    }

    public void setLine(int line, byte[] values, int offset, byte transparentPixel) {
        ArrayList lineList = new ArrayList(8);
        int runLength = 0, x = 0, runType = 0x2000, i = 0;
        outer: for (; x<width; x+=runLength) {
            // Compares the raw signed bytes, so transparentPixel must carry the same sign as the
            // stored byte; index 200 is byte -56.
            runType = values[offset+x] == transparentPixel?0x2000:0x1000;
            switch (runType) {
                case 0x1000:
                    for (i = x+1; i<width && values[offset+i] != transparentPixel; i++);
                    runLength = i-x;
                    lineList.add(new Short((short) (0x1000|runLength)));
                    break;
                case 0x2000:
                    for (i = x+1; i<width && values[offset+i]==transparentPixel; i++);
                    if (i >= width) break outer;
                    runLength = i-x;
                    lineList.add(new Short((short) (0x2000|runLength)));
                    break;
            }
        }
        // As in the int overload, an all-transparent line is stored as an empty run list.
        rows[line] = new short[lineList.size()];
        for (i=0; i<lineList.size(); i++)
            rows[line][i] = ((Short) lineList.get(i)).shortValue();
    }
}
