/*
 * Abstract base for images that ShortBufferGraphics draws. It holds width, height, a color value,
 * short pixel rows and how many lines have finished loading. Its blit, lighting, color-adding,
 * line and pixel methods do nothing here, and ShortBufferGraphics picks among them by blend mode.
 * writeTo writes a type byte from getType, then width and height as shorts; readFrom reads the two
 * shorts and marks every line complete. An observer attached with setObserver is told about lines
 * already done.
 */
package daff.gui;

import daff.util.ByteBuffer;

import java.awt.image.IndexColorModel;

public abstract class ShortBufferImage {
  

  protected int width;
  protected int height;
  protected int color;
  protected int completedLines;
  protected ImageObserver observer;
  protected short[][] rows;

  public ImageObserver getObserver() {
    return observer;
  }

  public void setObserver(ImageObserver observer) {
    // The new observer is told at once about lines already completed. It is stored only while the
    // image is still incomplete, so a fully loaded image never keeps one.
    if (observer != null && completedLines > 0) {
      observer.imageUpdate(this, 0, completedLines);
    }
    if (completedLines < height) {
      this.observer = observer;
    }
  }

  public void readFrom(ByteBuffer in) {
    width = in.readShort();
    height = in.readShort();
    // Once the size is read, every line counts as complete.
    completedLines = height;
  }

  /**
   * dest is a row-major buffer dw pixels wide; (dx, dy) is the target position and (x, y, w, h)
   * the source area, already clipped by the caller.
   */
  public void blitTo(short[] dest,
                     int dw,
                     int dx,
                     int dy,
                     int x,
                     int y,
                     int w,
                     int h) {
  }
  
  public void blitAdditivelyTo(short[] dest,
                     int dw,
                     int dx,
                     int dy,
                     int x,
                     int y,
                     int w,
                     int h,
                     int na) {
  }

  public void getLine(int y, int[] rgb, int offset) {
  }

  public void setLine(int y, int[] rgb, int offset) {
  }

  public void setLine(int y, byte[] data, int offset, IndexColorModel cm) {
  }

  public void blitSubstractlyTo(short[] dest,
                     int dw,
                     int dx,
                     int dy,
                     int x,
                     int y,
                     int w,
                     int h,
                     int na){
  }
  
  public boolean hasTransparentPixel(int sx, int sy, int w, int h){
    return false;
  }

  public void writeTo(ByteBuffer out){
    out.writeByte(getType());
    out.writeShort(width);
    out.writeShort(height);
  }

  public int getColor() {
    return color;
  }

  public void setColor(int c) {
    this.color = c;
  }
  
  public void light(short[] dest,
                    int dw,
                    int dx,
                    int dy,
                    int x,
                    int y,
                    int w,
                    int h,
                    int na){
  }
  
  public void optimize(){
  }

  public void blitOpaquelyTo(short[] dest,
                             int dw,
                             int dx,
                             int dy,
                             int x,
                             int y,
                             int w,
                             int h,
                             int na) {
  }
  
  public int getType(){
    return 0;
  }

  public int getHeight() {
    return height;
  }
  
  public void blitGraylyTo(short[] dest, int dw, int dx, int dy, int x, int y, int w, int h) {
  }
  
  public void addColorTo(short[] dest, int dw, int dx, int dy, int x, int y, int w, int h) {
  }
  
  public int getCompletedLines(){
	return completedLines;
  }

  public int getWidth() {
    return width;
  }

  public short getPixel(int x, int y){
    // Returns -1 for every position here.
    return -1;
  }
  
  public void setPixel(int x, int y, short pixel){
  }
  
  public boolean isMutable(){
    return false;
  }
}
