/*
 * Checks a software renderer that draws into a 10 by 10 array of 15-bit pixels, with five bits
 * each of red, green and blue and red in the highest bits. Each test starts from a zeroed buffer
 * that is bound through createGraphics and then reset, and reads pixels back row by row through
 * at. Fills and outlines mark a dirty rectangle, and gray, darken, filter and clear then work
 * inside it, while translate and the clip shift and limit every draw.
 */
package daff.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Polygon;
import java.awt.Rectangle;

import org.junit.Before;
import org.junit.Test;

public class ShortBufferGraphicsTest {
    static final short RED = 0x7C00;
    static final short WHITE = 0x7FFF;

    private short[] pixels = new short[100];
    private ShortBufferGraphics g = new ShortBufferGraphics();

    @Before
    public void createGraphics() {
        g.createGraphics(10, 10, pixels);
        g.reset();
    }

    /**
     * Row-major lookup in the 10-wide buffer, so (3, 2) is pixels[23].
     */
    private short at(int x, int y) {
        return pixels[y * 10 + x];
    }

    @Test
    public void fillsBlendByTheAlphaOfTheColour() {
        g.fillRect(1, 1, 3, 2, 0xFFFF0000);
        assertEquals(RED, at(1, 1));
        assertEquals(RED, at(3, 2));
        assertEquals(0, at(4, 2));
        assertEquals(0, at(1, 3));
        assertEquals(new Rectangle(1, 1, 3, 2), g.getDirtyRect());

        java.util.Arrays.fill(pixels, WHITE);
        g.fillRect(0, 0, 1, 1, 0x80FF0000);
        // white kept at 15/31, red added at 16/31
        assertEquals((31 << 10) | (15 << 5) | 15, at(0, 0));
        // An alpha of 0x07 is too weak to move any five-bit channel of white, so the pixel keeps
        // its value.
        g.fillRect(1, 0, 1, 1, 0x07FF0000);
        assertEquals(WHITE, at(1, 0));
    }

    @Test
    public void linesRectanglesAndPolygonsLeaveOutTheirEndPoint() {
        g.drawLine(0, 0, 4, 0, 0xFFFF0000);
        assertEquals(RED, at(3, 0));
        assertEquals(0, at(4, 0));
        // A 3 by 3 outline covers x 0 to 2 and y 2 to 4, so (3, 2) stays empty and (1, 3) is the
        // empty inside.
        g.drawRect(0, 2, 3, 3, 0xFFFFFFFF);
        assertEquals(WHITE, at(2, 4));
        assertEquals(WHITE, at(0, 4));
        assertEquals(0, at(1, 3));
        assertEquals(0, at(3, 2));

        java.util.Arrays.fill(pixels, (short) 0);
        Polygon square = new Polygon(new int[] {1, 8, 8, 1}, new int[] {1, 1, 8, 8}, 4);
        g.drawPolygon(square, 0xFFFF0000);
        assertEquals(RED, at(4, 1));
        assertEquals(RED, at(8, 4));
        assertEquals(RED, at(4, 8));
        assertEquals(RED, at(1, 4));
        // Only the outline is drawn, so the middle of the square stays empty.
        assertEquals(0, at(4, 4));
    }

    @Test
    public void clipAndTranslateAreAppliedTogether() {
        g.translate(2, 3);
        g.setClip(0, 0, 2, 2);
        assertEquals(new Rectangle(0, 0, 2, 2), g.getClip());
        // With the translation the clip is device (2, 3) to (3, 4), so this fill sets just those
        // four pixels, and the pixel at x 3 lies outside the clip and sets none.
        g.fillRect(-1, -1, 5, 5, 0xFFFF0000);
        g.drawPixel(3, 0, 0xFFFFFFFF);
        int filled = 0;
        for (short p : pixels)
            if (p != 0)
                filled++;
        assertEquals(4, filled);
        assertEquals(RED, at(2, 3));
        assertEquals(RED, at(3, 4));

        g.setClip(-20, 0, 25, 3);
        // In device space this clip runs from x -18 to 6 and y 3 to 5; cut to the buffer it
        // becomes x 0 to 6, which reads back as x -2 with width 7 once the translation is taken
        // off.
        assertEquals(new Rectangle(-2, 0, 7, 3), g.getClip());
    }

    @Test
    public void grayDarkenFilterAndClearWorkOnTheDirtyRectangle() {
        // Written straight into the array, so it lies outside the dirty rectangle and must survive
        // gray and clear.
        pixels[99] = WHITE;
        g.fillRect(0, 0, 2, 1, 0xFFFF0000);
        g.gray();
        // 0.3 of red 31
        assertEquals((9 << 10) | (9 << 5) | 9, at(1, 0));

        g.fillRect(0, 0, 2, 1, 0xFFFFFFFF);
        g.darken(128);
        // 128 of 256 halves white's 31 to an expected 16; darken(7) then gives 16 * 7 / 256, which
        // is under 1 and becomes 0.
        assertEquals((16 << 10) | (16 << 5) | 16, at(0, 0));
        g.darken(7);
        assertEquals(0, at(0, 0));

        g.fillRect(0, 0, 2, 1, 0xFFFFFFFF);
        g.filter(0x00FF00);
        // Only the green channel survives the filter: 31 << 5.
        assertEquals(0x03E0, at(1, 0));

        // Clear fills only the dirty rectangle, here (0, 0) to (1, 0).
        g.clear(0xFF0000FF);
        assertEquals(0x001F, at(0, 0));
        assertEquals(0x001F, at(1, 0));
        assertEquals(0, at(2, 0));
        assertEquals(WHITE, pixels[99]);
        g.reset();
        assertEquals(0, g.getDirtyRect().width);
    }
}
