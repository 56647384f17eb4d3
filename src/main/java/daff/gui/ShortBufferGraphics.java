/*
 * Software renderer that draws into an array of 15-bit RGB (5-5-5) shorts laid out row by row at
 * the size given to setSize, using lookup tables built once in the static initializer for
 * darkening, gray conversion and per-channel add and scale. The pixel array comes from
 * createGraphics(w, h, pixels), while the other createGraphics builds the font that drawChar and
 * drawString use. Callers translate by origin, and reset sets the clip to the whole buffer; the
 * clip starts empty, so nothing is drawn before reset or setClip. Line, pixel, rectangle and image
 * drawing clip to the clip rectangle, grow dirtyRect and clear upToDate. clear, gray, darken and
 * filter act only inside dirtyRect.
 */
package daff.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class ShortBufferGraphics {

  protected Dimension size;
  /**
   * Blend modes for drawImage; 0 or any value not matched below makes drawImage do a plain copy
   * through blitTo.
   */
  public static final int BLEND_WITHALPHA = 1;
  public static final int BLEND_ADDITIVELY = 2;
  public static final int BLEND_SUBSTRACTLY = 3;
  public static final int BLEND_GRAYLY = 4;
  public static final int BLEND_COLOR_ADDING = 5;
  public static final int BLEND_LIGHTINGLY = 6;
  /**
   * Maps each 15-bit color to opaque ARGB, with every 5-bit channel shifted left by 3, so white
   * 0x7FFF becomes 0xFFF8F8F8.
   */
  static final int[] shortToColor;
  /**
   * Gray version of each 15-bit color, with the same level in all three channels.
   */
  static final short[] grayTable = new short[32768];
  /**
   * darkenTable[c][i] is c with every channel scaled by i/31 and truncated; for example red 31 at
   * level 16 becomes 31*16/31 = 16.
   */
  static final short[][] darkenTable = new short[32768][32];
  /**
   * The add and scale tables hold a single channel already shifted into its field, so results for
   * the three channels can be summed into one pixel without carries.
   */
  static final short[][] redAddTable = new short[32768][32];
  static final short[][] greenAddTable = new short[32768][32];
  static final short[][] blueAddTable = new short[32768][32];
  static final short[][] redScaleTable = new short[32768][32];
  static final short[][] greenScaleTable = new short[32768][32];
  static final short[][] blueScaleTable = new short[32768][32];

  /**
   * clip and dirtyRect are in buffer coordinates, with origin already applied; origin is the
   * offset added to every caller coordinate.
   */
  protected Rectangle clip = new Rectangle();
  protected Rectangle dirtyRect = new Rectangle();
  protected Point origin = new Point();
  protected short[] pixels;
  private ShortBufferFont font;
  /**
   * Cleared by every call that changes pixels through the drawing paths.
   */
  protected boolean upToDate;
  static {
    // 15-bit RGB (5-5-5) to opaque 24-bit ARGB
    shortToColor =
        new int[32768];
    for (int i = 0; i < 32768; i++) {
    
      shortToColor[i] =
              (255 << 24) |
              (((i >> 10) & 0x1f) << 3) << 16 |
              (((i >> 5) & 0x1f) << 3) << 8 |
              (i & 0x1f) << 3;
    }

    // color scaled by level/31
    for (int sc = 0; sc < 32768; sc++) {
      int sr = (sc >> 10) & 0x1f;
      int sg = (sc >> 5) & 0x1f;
      int sb = sc & 0x1f;
      for (int i = 0; i < 32; i++) {
        int dr = sr * i / 31;
        int dg = sg * i / 31;
        int db = sb * i / 31;
        darkenTable[sc][i] = (short) ((dr << 10) | (dg << 5) | db);
      }
    }

    for (int sc = 0; sc < 32768; sc++) {
      int sr = (sc >> 10) & 0x1f;
      int sg = (sc >> 5) & 0x1f;
      int sb = sc & 0x1f;

      // weighted luminance 0.3 R + 0.6 G + 0.1 B
      int gray = (sr * 3 + sg * 6 + sb) / 10;

      grayTable[sc] = (short) ((gray << 10) | (gray << 5) | gray);
    }

    // per-channel saturated addition
    for (int sc = 0; sc < 32768; sc++) {
      int sr = (sc >> 10) & 0x1f;
      int sg = (sc >> 5) & 0x1f;
      int sb = sc & 0x1f;
      for (int i = 0; i < 32; i++) {
        int dr = sr + i;
        int dg = sg + i;
        int db = sb + i;
        // Each channel saturates: for example 28 + 10 = 38 is stored as 31.
        if (dr > 31)
          dr = 31;
        if (dg > 31)
          dg = 31;
        if (db > 31)
          db = 31;
        redAddTable[sc][i] = (short) (dr << 10);
        greenAddTable[sc][i] = (short) (dg << 5);
        blueAddTable[sc][i] = (short) db;
      }
    }
    // per-channel scaling by level/31
    for (int sc = 0; sc < 32768; sc++) {
      int sr = (sc >> 10) & 0x1f;
      int sg = (sc >> 5) & 0x1f;
      int sb = sc & 0x1f;
      for (int i = 0; i < 32; i++) {
        int dr = sr * i / 31;
        int dg = sg * i / 31;
        int db = sb * i / 31;
        redScaleTable[sc][i] = (short) (dr << 10);
        greenScaleTable[sc][i] = (short) (dg << 5);
        blueScaleTable[sc][i] = (short) db;
      }
    }

  }

  /**
   * The edges sit at rows yl and yl+height-1 and columns xl and xl+width-1. Each end passed is one
   * past the last pixel, because the line helpers draw |end-start| pixels from the smaller end, so
   * width 10 from x 0 covers 0..9.
   */
  public void drawRect(int xl, int yl, int width, int height, int c) {
    drawLine(xl, yl, xl + width, yl, c);
    drawLine(xl, yl + height - 1, xl + width, yl + height - 1, c);
    drawLine(xl, yl, xl, yl + height, c);
    drawLine(xl + width - 1, yl, xl + width - 1, yl + height, c);
  }

  /**
   * ANDs every pixel in dirtyRect with the 15-bit form of color, keeping only bits set in both;
   * 0xFF0000 becomes 0x7C00 and leaves only the red field.
   */
  public void filter(int color) {
    short c = colorInt2Short(color);

    int l = dirtyRect.x;
    int t = dirtyRect.y;
    int r = l + dirtyRect.width;
    int b = t + dirtyRect.height;

    // i starts at the first dirty pixel, and adding dw after each row moves it from just past the
    // row's right edge to the next row's left edge.
    int i = size.width * t + l;
    int dw = size.width - (r - l);
    for (int y = t; y < b; y++, i += dw) {
      for (int x = l; x < r; x++) {
        pixels[i++] &= c;
      }
    }
  }

  public Rectangle getDirtyRect() {

    // Returns a copy, so changes made by the caller do not affect the tracked area.
    return new Rectangle(dirtyRect);
  }

  /**
   * Draws the glyph image the font makes for c in the given color, at full opacity.
   */
  public void drawChar(char c, int x, int y, int color) {
    drawImage( font.getCharImage(c, color)
      , x, y);
  }

  /**
   * Same as above, but goes through drawImageOpaquely, so alpha a (0..255) applies.
   */
  public void drawChar(char c, int x, int y, int color, int a) {
    drawImageOpaquely( font.getCharImage(c, color)
      , x, y, a);
  }

  public int getX() {
    return origin.x;
  }

  /**
   * Has no body here; drawTo calls it, so unless a subclass overrides it, drawTo draws nothing.
   */
  protected void paintTo(Graphics g, int x, int y) {
  }

  public static final int colorShort2Int(short sc) {
    // sc is used directly as an index, which is valid for values 0..32767.
    return shortToColor[sc];
  }

  /**
   * Endpoints are moved by origin. A vertical or horizontal line is rejected if its fixed
   * coordinate lies outside clip; otherwise its other coordinates are clamped to the range from
   * the clip start to the clip end.
   */
  public void drawLine(int x1, int y1, int x2, int y2, int c) {
    int xMin = x1 + origin.x;
    int yMin = y1 + origin.y;
    int xMax = x2 + origin.x;
    int yMax = y2 + origin.y;
    short color = colorInt2Short(c);
    if (xMin == xMax) {
      if (xMin < clip.x || xMin >= clip.x + clip.width) {
        return;
      }
      if (yMin < clip.y) {
        yMin = clip.y;
      } else if (yMin > clip.y + clip.height) {
        yMin = clip.y + clip.height;
      }
      if (yMax < clip.y) {
        yMax = clip.y;
      } else if (yMax > clip.y + clip.height) {
        yMax = clip.y + clip.height;
      }
      // Example: with a clip covering rows 0..99, yMin -5 and yMax 50 clamp to 0 and 50, which
      // draws 50 pixels on rows 0..49.
      drawVerticalLine(xMin, Math.min(yMin, yMax), Math.abs(yMax - yMin), color);
    } else if (yMin == yMax) {
      if (yMin < clip.y || yMin >= clip.y + clip.height) {
        return;
      }
      if (xMin < clip.x) {
        xMin = clip.x;
      } else if (xMin > clip.x + clip.width) {
        xMin = clip.x + clip.width;
      }
      if (xMax < clip.x) {
        xMax = clip.x;
      } else if (xMax > clip.x + clip.width) {
        xMax = clip.x + clip.width;
      }
      drawHorizontalLine(Math.min(xMin, xMax), yMin, Math.abs(xMax - xMin), color);
    }
    // Starting from a 1x1 box at the first point keeps an empty dirtyRect's old position out of
    // the union.
    if ( dirtyRect.isEmpty()) {
      dirtyRect.setBounds(xMin, yMin, 1, 1);
    } else {
      dirtyRect.add(xMin, yMin);
    }
    dirtyRect.add(xMax, yMax);
    upToDate = false;
  }

  /**
   * Width and height are not affected by origin; only getClipX and getClipY subtract it.
   */
  public int getClipWidth() {
    return clip.width;
  }

  public int getClipY() {
    // Converts the buffer-coordinate clip back to caller coordinates.
    return clip.y - origin.y;
  }

  /**
   * Alpha a is 0..255; drawImage shifts it right by 3 to a 0..31 level before the blit.
   */
  public void drawImageSubstractly(ShortBufferImage img, int x, int y, int a) {
    drawImage(img, x, y, 0, 0, img.getWidth(), img.getHeight(), BLEND_SUBSTRACTLY, a);
  }

  public void drawImageSubstractly(ShortBufferImage img, int x, int y, int sx, int sy, int sw,
                                   int sh, int na) {
    drawImage(img, x, y, sx, sy, sw, sh, BLEND_SUBSTRACTLY, na);
  }

  public void drawImageAdditively(ShortBufferImage img, int x, int y, int a) {
    drawImage(img, x, y, 0, 0, img.getWidth(), img.getHeight(), BLEND_ADDITIVELY, a);
  }

  public void drawImageAdditively(ShortBufferImage img, int x, int y, int sx, int sy,
                                  int sw, int sh, int na) {
    drawImage(img, x, y, sx, sy, sw, sh, BLEND_ADDITIVELY, na);
  }

  public void drawString(String str, int x, int y, int color) {
    int l = str.length();
    for (int i = 0; i < l; i++) {
      char c = str.charAt(i);
      drawChar(c, x, y, color);
      // Each glyph starts where the previous one ended, using the font's width for that character;
      // y stays fixed.
      x += font.getCharWidth(c);
    }
  }

  public void drawString(String str, int x, int y, int color, int a) {
    int l = str.length();
    for (int i = 0; i < l; i++) {
      char c = str.charAt(i);
      drawChar(c, x, y, color, a);
      x += font.getCharWidth(c);
    }
  }

  public void update(Rectangle[] rects) {
  }

  /**
   * Writes h pixels down column x from row y, stepping the index by the buffer width. It does no
   * clipping, so callers must clamp first.
   */
  private void drawVerticalLine(int x, int y, int h, short color) {
    int b = y + h;
    int i = size.width * y + x;
    for (; y < b; y++) {
      pixels[i] = color;
      i += size.width;
    }
  }

  /**
   * Writes w pixels along row y from column x, with no clipping.
   */
  private void drawHorizontalLine(int x, int y, int w, short color) {
    int r = x + w;
    int i = size.width * y + x;
    for (; x < r; x++) {
      pixels[i++] = color;
    }
  }

  public void drawImageLightingly(ShortBufferImage img, int x, int y, int a) {
    drawImageLightingly(img, x, y, 0, 0, img.getWidth(), img.getHeight(), a);
  }

  public void drawImageLightingly(ShortBufferImage img, int x, int y, int sx, int sy, int sw,
                                  int sh, int a) {
    drawImage(img, x, y, sx, sy, sw, sh, BLEND_LIGHTINGLY, a);
  }

  public void drawImageBlendly(ShortBufferImage img, int x, int y, int blend, int a) {
    drawImage(img, x, y, 0, 0, img.getWidth(), img.getHeight(), blend, a);
  }

  public void createGraphics(int w, int h, Component component) {
    setSize(w, h);
    // Only size and font are set here; pixels is not assigned, and clip is unchanged until reset
    // or setClip.
    font = new ShortBufferFont("\u5b8b\u4f53", Font.PLAIN, 12, component);
  }

  public void createGraphics(int w, int h, short[] pixels) {
    setSize(w, h);
    // The array is used as it is and must hold at least w*h shorts; no font is created here.
    this.pixels = pixels;
  }

  public int getClipX() {
    return clip.x - origin.x;
  }

  public void drawPolygon(Polygon p, int color) {
    // Connects each point to the next, then closes the outline from the first point to the last. p
    // must have at least one point.
    int l = p.npoints - 1;
    for (int i = 0; i < l; i++) {
      drawLine(p.xpoints[i], p.ypoints[i], p.xpoints[i + 1], p.ypoints[i + 1], color);
    }
    drawLine(p.xpoints[0], p.ypoints[0], p.xpoints[l], p.ypoints[l], color);
  }

  public void setSize(
                      int w, int h) {
    // Replaces only the dimensions; the pixel array and clip are left unchanged.
    size = new Dimension(w, h);
  }

  public void drawImage(ShortBufferImage img, int x, int y) {
    drawImage(img, x, y, 0, 0, img.getWidth(), img.getHeight(), 0, 0 );
  }

  public void drawImage(ShortBufferImage img, int x, int y, int sx, int sy, int sw, int sh) {
    drawImage(img, x, y, sx, sy, sw, sh, 0, 0 );
  }

  public void setClip(int x, int y, int w, int h) {
    // The caller's rectangle is moved into buffer coordinates, then trimmed to the buffer. For
    // example, with origin 0, x -10 and w 50 become x 0 and w 40.
    x += origin.x;
    y += origin.y;

    if (x < 0) {
      w += x;
      x = 0;
    }
    if (y < 0) {
      h += y;
      y = 0;
    }

    if (x + w > size.width) {
      w = size.width - x;
    }
    if (y + h > size.height) {
      h = size.height - y;
    }

    clip.setBounds(x, y, w, h);
  }

  public void setClip(Rectangle rc) {
    setClip(rc.x, rc.y, rc.width, rc.height);
  }

  public Rectangle getClip() {
    Rectangle rc = new Rectangle();
    getClip(rc);
    return rc;
  }

  public void getClip(Rectangle rc) {
    // Reports the clip in caller coordinates by subtracting the current origin.
    rc.setBounds(clip.x - origin.x, clip.y - origin.y, clip.width, clip.height);
  }

  public void gray() {
    int l = dirtyRect.x;
    int t = dirtyRect.y;
    int r = l + dirtyRect.width;
    int b = t + dirtyRect.height;

    int i = size.width * t + l;
    int dw = size.width - (r - l);
    for (int y = t; y < b; y++, i += dw) {
      for (int x = l; x < r; x++) {
        // Pixel values are used as table indices, so they must lie in 0..32767.
        pixels[i] = grayTable[pixels[i]];
        i++;
      }
    }
  }

  public void drawImage(ShortBufferImage img, int x, int y, int sx, int sy, int w, int h,
                        int blend, int na) {
    // Clipping works in buffer coordinates. Trimming the left or top edge advances the source
    // offset by the same amount; for example, with clip.x 0, dx -5, sx 0 and w 20, the result is
    // sx 5, w 15 and dx 0.
    int dx = x + origin.x;
    int dy = y + origin.y;

    if (dx + w <= clip.x || dy + h <= clip.y || dx >= clip.x + clip.width
        || dy >= clip.y + clip.height) {
      return;
    }

    if (dx < clip.x) {
      sx += clip.x - dx;
      w -= clip.x - dx;
      dx = clip.x;
    }
    if (dy < clip.y) {
      sy += clip.y - dy;
      h -= clip.y - dy;
      dy = clip.y;
    }

    if (dx + w > clip.x + clip.width) {
      w = clip.x + clip.width - dx;
    }
    if (dy + h > clip.y + clip.height) {
      h = clip.y + clip.height - dy;
    }
    // nearly opaque alpha is drawn as a plain copy
    if ((blend == BLEND_WITHALPHA) && (na > 248)) {
      blend = 0;
    }
    switch (blend) {
      case BLEND_WITHALPHA:
        // Alpha 0..255 becomes a 0..31 level, so 128 becomes 16. The lighting mode below receives
        // na unshifted.
        img.blitOpaquelyTo(pixels, size.width, dx, dy, sx, sy, w, h, na >> 3);
        break;
      case BLEND_ADDITIVELY:
        img.blitAdditivelyTo(pixels, size.width, dx, dy, sx, sy, w, h, na >> 3);
        break;
      case BLEND_GRAYLY:
        img.blitGraylyTo(pixels, size.width, dx, dy, sx, sy, w, h);
        break;
      case BLEND_LIGHTINGLY:
        img.light(pixels, size.width, dx, dy, sx, sy, w, h, na);
        break;
      case BLEND_COLOR_ADDING:
        img.addColorTo(pixels, size.width, dx, dy, sx, sy, w, h);
        break;
      case BLEND_SUBSTRACTLY:
        img.blitSubstractlyTo(pixels, size.width, dx, dy, sx, sy, w, h, na >> 3);
        break;
      default:
        img.blitTo(pixels, size.width, dx, dy, sx, sy, w, h);
        break;
    }
    // dirtyRect grows to the clipped area that was actually blitted.
    if (dirtyRect.isEmpty()) {
      dirtyRect.setBounds(dx, dy, w, h);
    } else {
      dirtyRect.add(dx, dy);
      dirtyRect.add(dx + w, dy + h);
    }
    upToDate = false;
  }

  public int getWidth() {
    return size.width;
  }

  public void drawChars(char[] cs, int offset, int len, int x, int y, int c) {
    for (int i = 0; i < len; i++) {
      // Reads len characters starting at cs[offset].
      char ch = cs[offset++];
      drawChar(ch, x, y, c);
      x += font.getCharWidth(ch);
    }
  }

  public void drawPixel(int x, int y, int c) {
    x += origin.x;
    y += origin.y;
    // The clip test happens after translation, so it is made in buffer coordinates.
    if (! clip.contains(x, y)) {
      return;
    }
    pixels[y * size.width + x] = colorInt2Short(c);
    if ( dirtyRect.isEmpty()) {
      dirtyRect.setBounds(x, y, 1, 1);
    } else {
      dirtyRect.add(x, y);
    }
    upToDate = false;
  }

  private void plot(int x, int y, short color) {
  }


  public int getClipHeight() {
    return clip.height;
  }

  public static final short colorInt2Short(int color) {
    // Keeps the top 5 bits of each 8-bit channel and drops alpha; 0xFF8040 gives red 31, green 16
    // and blue 8, which is 0x7E08.
    return (short) (((color >> 16 & 0xff) >> 3) << 10 | ((color >> 8 & 0xff) >> 3) << 5 |
                    (color & 0xff) >> 3);
  }

  public void fillRect(int sx, int sy, int w, int h, int c) {
    // The top byte of c is alpha, reduced to a 0..31 level. Alpha below 8 draws nothing, alpha 248
    // or more fills solid, and anything between blends.
    int na = c >> 24 & 0xff;
    na >>= 3;
    if (na == 0) {
      return;
    }

    int dx = sx + origin.x;
    int dy = sy + origin.y;

    if (dx + w <= clip.x || dy + h <= clip.y || dx >= clip.x + clip.width
        || dy >= clip.y + clip.height) {
      return;
    }

    short color = colorInt2Short(c);

    if (dx < clip.x) {
      w -= clip.x - dx;
      dx = clip.x;
    }
    if (dy < clip.y) {
      h -= clip.y - dy;
      dy = clip.y;
    }
    if (dx + w > clip.x + clip.width) {
      w = clip.x + clip.width - dx;
    }
    if (dy + h > clip.y + clip.height) {
      h = clip.y + clip.height - dy;
    }

    int l = dx;
    int t = dy;
    int r = l + w;
    int b = t + h;
    int i = size.width * dy + dx;
    int dw = size.width - w;

    // Each pixel is scaled to (31-na)/31 and the source, scaled to na/31, is added. Per channel
    // the two truncated parts sum to at most 31, so nothing carries into the next field. For
    // example, alpha 128 gives na 16 and oa 15, so red 31 over red 31 gives 15 + 16 = 31.
    if (na < 31) {
      int oa = 31 - na;
      short scolor = darkenTable[color][na];
      // A source that scales to 0, such as black, needs only the darkening pass.
      if (scolor == 0) {
        for (int y = t; y < b; y++, i += dw) {
          for (int x = l; x < r; x++) {
            pixels[i] = darkenTable[pixels[i]][oa];
            i++;
          }
        }
      } else {
        for (int y = t; y < b; y++, i += dw) {
          for (int x = l; x < r; x++) {
            pixels[i] = (short) (darkenTable[pixels[i]][oa] + scolor);
            i++;
          }
        }
      }
    } else {
      for (int y = t; y < b; y++, i += dw) {
        for (int x = l; x < r; x++) {
          pixels[i++] = color;
        }
      }
    }
    if (dirtyRect.isEmpty()) {
      dirtyRect.setBounds(l, t, w, h);
    } else {
      dirtyRect.add(l, t);
      dirtyRect.add(l + w, t + h);
    }
    upToDate = false;
  }

  public void reset() {
    // Pixels are left as they are; only clip, dirtyRect and origin are reset.
    clip.setBounds(0, 0, size.width, size.height);
    dirtyRect.setBounds(0, 0, 0, 0);
    origin.setLocation(0, 0);
  }

  public void translate(int newx, int newy) {
    // Offsets add up across calls; reset is what returns origin to 0.
    origin.x += newx;
    origin.y += newy;
  }

  public static final int getBrightedColor(int c, int br) {
    // Adds br to each 8-bit channel, capped at 255, and drops alpha; 0x10F0FF with br 32 gives
    // 0x30FFFF.
    return Math.min(255, ((c >> 16) & 0xff) + br) << 16 |
        (Math.min(255, ((c >> 8) & 0xff) + br) << 8) |
        Math.min(255, (c & 0xff) + br);
  }

  public void drawTo(Graphics g) {
    drawTo(g, 0, 0);
  }

  public void drawTo(Graphics g, int x, int y) {
    paintTo(g, x, y);
  }

  public void drawImageOpaquely(ShortBufferImage img, int x, int y, int a) {
    drawImageOpaquely(img, x, y, 0, 0, img.getWidth(), img.getHeight(), a);
  }

  public void drawImageOpaquely(ShortBufferImage img, int x, int y, int sx,
                                int sy, int sw, int sh, int a) {
    // a 8 or less draws nothing, a 248 or more is a plain copy, and values between blend with
    // alpha.
    if (a <= 8) {
      return;
    }
    if (a >= 248) {
      drawImage(img, x, y, sx, sy, sw, sh, 0, 0);
    } else {
      drawImage(img, x, y, sx, sy, sw, sh, BLEND_WITHALPHA, a);
    }
  }


  public int getY() {
    return origin.y;
  }

  public int getHeight() {
    return size.height;
  }

  public void clear(int c) {
    // Fills only dirtyRect, and leaves dirtyRect as it is.
    short color = colorInt2Short(c);
    int l = dirtyRect.x;
    int t = dirtyRect.y;
    int r = l + dirtyRect.width;
    int b = t + dirtyRect.height;

    int i = size.width * t + l;
    int dw = size.width - (r - l);
    for (int y = t; y < b; y++, i += dw) {
      for (int x = l; x < r; x++) {
        pixels[i] = color;
        i++;
      }
    }
  }

  public void clear() {
    clear(0x00000000);
  }

  public void dispose() {
  }

  public void darken( int n) {

    // n (0..255) becomes a 0..31 level. Level 31 (n 248 or more) leaves pixels unchanged, level 0
    // (n below 8) clears the dirty area to black, and other levels scale each dirty pixel by
    // level/31, so n 128 gives level 16, about half brightness.
    n = (n & 0xff);
    int l = dirtyRect.x;
    int t = dirtyRect.y;
    int r = l + dirtyRect.width;
    int b = t + dirtyRect.height;
    n /= 8;
    if (n >= 31) {
      return;
    }
    if (n != 0) {
      int i = size.width * t + l;
      int dw = size.width - (r - l);
      for (int y = t; y < b; y++, i += dw) {
        for (int x = l; x < r; x++) {
          pixels[i] = (darkenTable[pixels[i]][n]);

          i++;
        }
      }
    }
      else {
      clear(0x00000000);
    }
    return;
  }

  public void drawImageGrayly(ShortBufferImage img, int x, int y) {
    // The gray mode ignores the alpha argument, so 0 is passed.
    drawImage(img, x, y, 0, 0, img.getWidth(), img.getHeight(), BLEND_GRAYLY, 0);
  }

  public void drawImageGrayly(ShortBufferImage img, int x, int y, int sx, int sy, int sw, int sh) {
    drawImage(img, x, y, sx, sy, sw, sh, BLEND_GRAYLY, 0);
  }

  public void drawRect(Rectangle rc, int color) {
    drawRect(rc.x, rc.y, rc.width, rc.height, color);
  }
}
