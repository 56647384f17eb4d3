/*
 * Checks the 15-bit image kinds and ImageFactory. CompressedImage, SimpleImage and
 * SingleColorImage are filled from ARGB or palette rows and read back: getLine returns channels
 * cut to five bits, and getPixel returns the packed short or -1 where a pixel is transparent.
 * drawAtBothEdges and assertModes draw each image into a 5x1 short buffer through
 * ShortBufferGraphics in every blend mode, checking clipping at both edges. Images written with
 * writeTo are loaded back through a FileResourceLoader on a temporary folder, from single files
 * and from zip archives. Parent and friend factories are also checked for sharing and copying
 * images.
 */
package daff.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import daff.io.FileResourceLoader;
import daff.util.ByteBuffer;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** magenta, r=31 g=0 b=31 */
    static final int MAGENTA = 0xFFF800F8;
    /** the buffer's colour before drawing, r=g=b=4 */
    static final short BACK = (4 << 10) | (4 << 5) | 4;

    /**
     * Packs five-bit channels into a short with red at bit 10, green at 5 and blue at 0.
     */
    static short rgb(int r, int g, int b) {
        return (short) ((r << 10) | (g << 5) | b);
    }

    /**
     * Builds a one-row image from ARGB values.
     */
    static CompressedImage compressed(int width, int[] row) {
        CompressedImage image = new CompressedImage(width, 1);
        image.setLine(0, row, 0);
        return image;
    }

    /**
     * Draws the 3x1 image {opaque, transparent, opaque} half over the left and half over the
     * right edge of a 5x1 buffer, so that only its middle and one opaque pixel land each time.
     */
    static short[] drawAtBothEdges(ShortBufferImage image, int blend, int na) {
        short[] pixels = new short[5];
        Arrays.fill(pixels, BACK);
        ShortBufferGraphics g = new ShortBufferGraphics();
        g.createGraphics(5, 1, pixels);
        g.reset();
        // At x -1 the first pixel is clipped, the transparent one lands on 0 and the last on 1. At
        // x 3 the first lands on 3, the transparent one on 4 and the last is clipped, so pixel 2
        // is never written.
        g.drawImage(image, -1, 0, 0, 0, 3, 1, blend, na);
        g.drawImage(image, 3, 0, 0, 0, 3, 1, blend, na);
        return pixels;
    }

    /** The blend modes with the pixel each gives for MAGENTA over BACK at na 128. */
    static final int[][] MODES = {
        {0, 0, rgb(31, 0, 31)},
        {ShortBufferGraphics.BLEND_WITHALPHA, 128, rgb(17, 1, 17)},
        {ShortBufferGraphics.BLEND_ADDITIVELY, 128, rgb(31, 16, 31)},
        {ShortBufferGraphics.BLEND_SUBSTRACTLY, 128, rgb(15, 0, 15)},
        {ShortBufferGraphics.BLEND_GRAYLY, 0, rgb(12, 12, 12)},
        {ShortBufferGraphics.BLEND_COLOR_ADDING, 0, rgb(31, 4, 31)},
        {ShortBufferGraphics.BLEND_LIGHTINGLY, 0xF8804000, rgb(19, 11, 4)},
    };

    /**
     * Checks the first modes rows of MODES. The two opaque pixels must take the expected value and
     * pixel 2 must stay BACK. Pixels 0 and 4 are checked only for images that keep transparency.
     */
    static void assertModes(ShortBufferImage image, int modes, boolean transparentKept) {
        for (int m = 0; m < modes; m++) {
            short[] drawn = drawAtBothEdges(image, MODES[m][0], MODES[m][1]);
            short b = (short) MODES[m][2];
            String mode = "blend " + MODES[m][0];
            assertEquals(mode, b, drawn[1]);
            assertEquals(mode, b, drawn[3]);
            assertEquals(mode, BACK, drawn[2]);
            if (transparentKept) {
                assertEquals(mode, BACK, drawn[0]);
                assertEquals(mode, BACK, drawn[4]);
            }
        }
    }

    @Test
    public void compressedImageReadsBackAndDrawsInEveryMode() {
        // getPixel ignores partial alpha: the 0x80 red still reads 0x7C00, and only the zero pixel
        // reads -1.
        CompressedImage image = compressed(4, new int[] {0xFFFF0000, 0, 0x80FF0000, 0xFF00FF00});
        int[] line = new int[4];
        image.getLine(0, line, 0);
        assertArrayEquals(new int[] {0xFFF80000, 0, 0x80F80000, 0xFF00F800}, line);
        assertEquals(0x7C00, image.getPixel(0, 0));
        assertEquals(-1, image.getPixel(1, 0));
        assertEquals(0x7C00, image.getPixel(2, 0));
        assertEquals(0x03E0, image.getPixel(3, 0));

        CompressedImage drawn = compressed(3, new int[] {MAGENTA, 0, MAGENTA});
        assertModes(drawn, MODES.length, true);
        // With the colour set, the same magenta draws in blend 0 as rgb(31, 0, 8).
        drawn.setColor(0xFF8040);
        assertEquals(rgb(31, 0, 8), drawAtBothEdges(drawn, 0, 0)[1]);

        // an alpha pixel blends by its own alpha
        assertEquals(rgb(17, 1, 17), drawAtBothEdges(compressed(3, new int[] {0x80F800F8, 0, 0}), 0, 0)[3]);
    }

    @Test
    public void simpleImageReadsBackAndDrawsInEveryMode() {
        SimpleImage image = new SimpleImage(3, 1);
        image.setLine(0, new int[] {MAGENTA, 0, MAGENTA}, 0);
        int[] line = new int[3];
        image.getLine(0, line, 0);
        // A SimpleImage has no transparency: a zero pixel reads back as opaque black, which is why
        // assertModes skips the edge checks for it.
        assertArrayEquals(new int[] {0xFFF800F8, 0xFF000000, 0xFFF800F8}, line);
        assertEquals(rgb(31, 0, 31), image.getPixel(2, 0));
        assertModes(image, MODES.length, false);
    }

    @Test
    public void singleColorImageReadsBackAndDrawsItsModes() {
        SingleColorImage image = new SingleColorImage(3, 1, rgb(31, 0, 31));
        // Nonzero entries set a pixel to the image's single colour, and zero leaves it
        // transparent.
        image.setLine(0, new int[] {1, 0, 1}, 0, 0);
        int[] line = new int[3];
        image.getLine(0, line, 0);
        assertArrayEquals(new int[] {0xFFF800F8, 0, 0xFFF800F8}, line);
        assertEquals(rgb(31, 0, 31), image.getPixel(0, 0));
        assertEquals(-1, image.getPixel(1, 0));
        // it implements no lighting and no colour adding
        assertModes(image, 5, true);

        // an all-transparent line replaces what the row held, and draws nothing where none was set
        image.setLine(0, new int[] {0, 0, 0}, 0, 0);
        assertEquals(-1, image.getPixel(0, 0));
        SingleColorImage unset = new SingleColorImage(3, 1);
        unset.setLine(0, new int[] {0, 0, 0}, 0, 0);
        // With no colour given, a set row still draws nothing over BACK.
        assertEquals(BACK, drawAtBothEdges(unset, 0, 0)[1]);
    }

    @Test
    public void onlyThePalettesTransparentIndexIsTransparent() {
        byte[] reds = new byte[256];
        reds[255] = (byte) 0xFF;
        byte[] zeros = new byte[256];
        byte[] line = {0, (byte) 255};
        IndexColorModel opaque = new IndexColorModel(8, 256, reds, zeros, zeros);
        // Index 255 is red and every other index is black; clear0 also marks index 0 as
        // transparent.
        IndexColorModel clear0 = new IndexColorModel(8, 256, reds, zeros, zeros, 0);

        CompressedImage compressed = new CompressedImage(2, 1);
        compressed.setLine(0, line, 0, opaque);
        assertEquals(rgb(31, 0, 0), compressed.getPixel(1, 0));
        compressed.setLine(0, line, 0, clear0);
        assertEquals(-1, compressed.getPixel(0, 0));
        assertEquals(rgb(31, 0, 0), compressed.getPixel(1, 0));

        SingleColorImage single = new SingleColorImage(2, 1, rgb(0, 31, 0));
        single.setLine(0, line, 0, opaque);
        // A SingleColorImage draws its own colour wherever the palette index is opaque, not the
        // palette's red.
        assertEquals(rgb(0, 31, 0), single.getPixel(1, 0));
        single.setLine(0, line, 0, clear0);
        assertEquals(-1, single.getPixel(0, 0));
    }

    @Test
    public void transparencyIsFoundWhereARunOverlapsTheRegion() {
        int[] row = new int[15];
        Arrays.fill(row, 0, 5, MAGENTA);
        Arrays.fill(row, 10, 15, MAGENTA);
        // Runs: magenta at 0..4, transparent at 5..9, magenta at 10..14. The region 3..6 reaches
        // into the transparent run.
        CompressedImage image = compressed(15, row);
        assertFalse(image.hasTransparentPixel(0, 0, 5, 1));
        assertFalse(image.hasTransparentPixel(10, 0, 5, 1));
        assertTrue(image.hasTransparentPixel(3, 0, 4, 1));

        Arrays.fill(row, 10, 15, 0);
        CompressedImage trailing = compressed(15, row);
        assertFalse(trailing.hasTransparentPixel(0, 0, 5, 1));
        // With the transparent run at the end of the row, the region 4..11 overlaps it.
        assertTrue(trailing.hasTransparentPixel(4, 0, 8, 1));

        // a single colour row's literal headers hold no colour entries
        SingleColorImage single = new SingleColorImage(12, 1, rgb(31, 0, 0));
        // Pixel 0 is set, 1 and 2 are transparent, and 3 to 11 are set.
        single.setLine(0, new int[] {1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1}, 0, 0);
        assertTrue(single.hasTransparentPixel(1, 0, 1, 1));
        assertFalse(single.hasTransparentPixel(3, 0, 9, 1));
    }

    @Test
    public void mirroringKeepsHalfTransparentColours() {
        ShortBufferImage mirrored = GraphicsToolkit.createHMirroredImage(
            compressed(4, new int[] {0xFFFF0000, 0x80FF0000, 0, 0xFF0000FF}));
        int[] line = new int[4];
        mirrored.getLine(0, line, 0);
        // The row comes back reversed. The half-alpha red keeps its 0x80 alpha, and blue 0xFF
        // reads as 0xF8.
        assertArrayEquals(new int[] {0xFF0000F8, 0, 0x80F80000, 0xFFF80000}, line);
    }

    private static byte[] bytesOf(ShortBufferImage image) {
        ByteBuffer out = new ByteBuffer();
        image.writeTo(out);
        return out.getBytes();
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** An archive entry: the size it announces, then the data. */
    private static void putEntry(ZipOutputStream zip, String name, byte[] data, int size)
            throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        ByteBuffer entry = new ByteBuffer();
        // The size written before the data is what an archive reader relies on; passing a larger
        // size makes a truncated entry.
        entry.writeInt(size);
        entry.writeBytes(data);
        zip.write(entry.getBytes());
        zip.closeEntry();
    }

    private static int[] lineOf(ShortBufferImage image) {
        int[] line = new int[image.getWidth()];
        image.getLine(0, line, 0);
        return line;
    }

    @Test
    public void writtenImagesComeBackThroughTheFactoryOneFileEachAndZipped() throws IOException {
        SimpleImage simple = new SimpleImage(2, 1);
        simple.setLine(0, new int[] {MAGENTA, 0xFF00FF00}, 0);
        CompressedImage compressed = compressed(3, new int[] {0x80FF0000, 0, MAGENTA});
        SingleColorImage single = new SingleColorImage(3, 1, rgb(0, 31, 0));
        single.setLine(0, new int[] {0, 1, 1}, 0, 0);
        ShortBufferImage[] images = {simple, compressed, single};

        File root = folder.newFolder("root");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "all.zip")));
        for (int i = 0; i < images.length; i++) {
            byte[] data = bytesOf(images[i]);
            write(new File(root, i + ".img"), data);
            // Archive entries are stored under backslash paths, yet they are found below with
            // forward slashes.
            putEntry(zip, "dir\\" + i + ".img", data, data.length);
        }
        zip.close();

        ImageFactory factory = new ImageFactory();
        factory.setResourceLoader(new FileResourceLoader(root));
        factory.addArchive("all.zip");
        for (int i = 0; i < images.length; i++) {
            ShortBufferImage loaded = factory.getImage(i + ".img");
            assertEquals(images[i].getType(), loaded.getType());
            assertArrayEquals(lineOf(images[i]), lineOf(loaded));
            ShortBufferImage zipped = factory.getImage("dir/" + i + ".img", false);
            assertEquals(images[i].getType(), zipped.getType());
            assertArrayEquals(lineOf(images[i]), lineOf(zipped));
        }
    }

    @Test(timeout = 60000)
    public void anArchiveSkipsAnUnknownTypeAndEndsAtATruncatedEntry() throws IOException {
        File root = folder.newFolder("root");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "bad.zip")));
        byte[] good = bytesOf(compressed(1, new int[] {MAGENTA}));
        // The first entry starts with an image type the factory does not know; the second is a
        // valid image.
        byte[][] entries = {{9, 0, 0}, good, good};
        // the last entry announces more bytes than it holds
        for (int i = 0; i < entries.length; i++)
            putEntry(zip, i + ".img", entries[i], entries[i].length + (i == 2 ? 10 : 0));
        zip.close();

        ImageFactory factory = new ImageFactory();
        factory.setResourceLoader(new FileResourceLoader(root));
        factory.addArchive("bad.zip");
        assertFalse(factory.hasImage("0.img"));
        // The entry after the unknown one still loads.
        assertArrayEquals(new int[] {MAGENTA & 0xFFF8F8F8}, lineOf(factory.getImage("1.img", false)));
        // The truncated last entry is not loaded. The timeout makes the test fail instead of
        // hanging if reading it never ends.
        assertFalse(factory.hasImage("2.img"));
    }

    @Test
    public void parentImagesAreSharedAndFriendImagesCopiedIn() throws IOException {
        File root = folder.newFolder("root");
        write(new File(root, "a.img"), bytesOf(compressed(1, new int[] {MAGENTA})));
        write(new File(root, "b.img"), bytesOf(compressed(1, new int[] {MAGENTA})));
        FileResourceLoader loader = new FileResourceLoader(root);
        ImageFactory parent = new ImageFactory();
        parent.setResourceLoader(loader);
        ImageFactory friend = new ImageFactory();
        friend.setResourceLoader(loader);
        ImageFactory child = new ImageFactory(parent);
        child.setFriend(friend);

        ShortBufferImage a = parent.getImage("a.img");
        // The child returns the parent's own instance without storing it, so hasImage stays false.
        assertSame(a, child.getImage("a.img"));
        assertFalse(child.hasImage("a.img"));

        ShortBufferImage b = friend.getImage("b.img");
        // The friend's image is the same instance, but the child stores it, so hasImage is true.
        assertSame(b, child.getImage("b.img"));
        assertTrue(child.hasImage("b.img"));

        new File(root, "c.img").delete();
        // c.img was never written, so the lookup finds nothing and returns null.
        assertNull(child.getImage("c.img"));
    }

    @Test
    public void pngKeepsItsTransparency() throws IOException {
        File root = folder.newFolder("root");
        BufferedImage png = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        png.setRGB(0, 0, 3, 1, new int[] {0x00000000, 0x80FF0000, 0xFF00FF00}, 0, 3);
        ImageIO.write(png, "png", new File(root, "p.png"));
        ImageFactory factory = new ImageFactory();
        factory.setResourceLoader(new FileResourceLoader(root));

        ShortBufferImage image = factory.getImage("p.png");
        assertEquals(3, image.getWidth());
        // PNG alpha 0 becomes transparent (-1), and the 0x80 alpha survives in line[1].
        assertEquals(-1, image.getPixel(0, 0));
        int[] line = lineOf(image);
        assertEquals(0x80F80000, line[1]);
        assertEquals(0xFF00F800, line[2]);
        assertNull(factory.getImage("missing.png"));
    }
}
