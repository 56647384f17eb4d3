/*
 * Draws text on a filled box with a one-pixel outline, 18 pixels high and as wide as the text plus
 * 6.
 */
package daff.gui;

/**
 * An icon designed to give a tooltip.
 */
public class TooltipIcon implements Icon {
    private int w,h;
    private String text;

    public TooltipIcon(String text) {
        setText(text);
    }

    public void drawIcon(ShortBufferGraphics g, int x, int y,
                         int maxWidth, int maxHeight) {
        // The fill is inset one pixel so the outline drawn next frames it.
        g.fillRect(x+1,y+1,w-2,h-2,0xffffffe1);
        g.drawRect(x,y,w,h,0xff000000);
        g.drawString(text,x+3,y+3,0);
    }

    public int getIconHeight() {
        return h;
    }

    public int getIconWidth() {
        return w;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        h = 18;
        w = 0;
        for (int i=0; i<text.length(); i++)
            w += text.charAt(i)>127?12:6;
        // For example, "OK" gives 12+6 = 18.
        w += 6;
    }
}
