/*
 * Draws a string as an icon sized from its characters: 6 pixels each, 12 for characters above 127,
 * at a fixed height of 12. setString recomputes the width, so the size follows the text.
 */
package daff.gui;

public class StringIcon implements Icon {
    private static final int CHAR_WIDTH = 6;
    private static final int ICON_HEIGHT = 12;

    private String s;
    private int w,h,color,backColor;

    /**
     * Creates a new StringIcon.
     * @param s the string
     */
    public StringIcon(String s) {
        this(s,0xff000000);
    }
    /**
     * Creates a new StringIcon.
     * @param s the string
     * @param color the text color
     */
    public StringIcon(String s, int color) {
        // A background of 0 means drawIcon fills no background rectangle.
        this(s,color,0);
    }

    public StringIcon(String s, int color, int backColor) {
        setString(s);
        setColor(color);
        setBackColor(backColor);
    }

    public static final int getCharWidth(char c) {
        if (c>127) return 2*CHAR_WIDTH;
        else return CHAR_WIDTH;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getString() {
        return s;
    }

    public void setString(String s) {
        this.s = s;
        w = getStringWidth(s);
        h = ICON_HEIGHT;
    }

    public void drawIcon(ShortBufferGraphics g, int x, int y,
                         int maxWidth, int maxHeight) {
        // The background uses the computed size; maxWidth and maxHeight are not used.
        if (backColor!=0) g.fillRect(x,y,w,h,backColor);
        g.drawString(s,x,y,color);
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public int getIconHeight() {
        return h;
    }

    public int getIconWidth() {
        return w;
    }

    public static final int getStringWidth(final String s) {
        int sSize = s.length();
        // Every character counts once and those above 127 count again. "aé" gives 2*6+6 = 18.
        int w = sSize*CHAR_WIDTH;
        for (int i=0; i<sSize; i++)
            if (s.charAt(i)>127) w+=CHAR_WIDTH;
        return w;
    }


}
