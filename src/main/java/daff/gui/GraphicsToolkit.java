package daff.gui;

/**
 * The GraphicsToolkit class is static. That means it does not have and cannot have a state.
 * It's static methods serve as tools that are used frequently.
 * 
 */
public final class GraphicsToolkit
{
  /**
   * We don't need an instance
   */
  private GraphicsToolkit()
  {
  }

  /**
   * Creates a horizontal mirrored image from a source image
   * @param source ShortBufferImage to be mirrored
   * @return ShortBufferImage the mirrored image or null if source is null
   */
  public final static ShortBufferImage createHMirroredImage(ShortBufferImage source)
  {
    if(source==null)
    {
      return null;
    }

    int w=source.getWidth();
    int h=source.getHeight();

    CompressedImage newImage=new CompressedImage(w,h);

    int[] line=new int[w];

    for(int y=0;y<h;y++)
    {
      // clear line
      for(int x=0;x<w;x++)
      {
        // The buffer is reused across rows, so it is zeroed before each read.
        line[x]=0;
      }

      // copy line to array
      source.getLine(y,line,0);
      
      // mirror pixels in line
      int right=w/2;
      // Swaps outward from the middle: w=5 gives pairs (2,2),(3,1),(4,0); w=4 gives (2,1),(3,0).
      // The loop ends with right at w and left at -1.
      int left=w-1-right;
      int temp;
      while(right<w)
      {
        temp=line[right];
        line[right]=line[left];
        line[left]=temp;
        right++;
        left--;
      }

      newImage.setLine(y,line,0);
    }

    return newImage;
  } // end createHMirroredImage()

  /**
   * Draws a black border string
   * @param g ShortBufferGraphics paint environment
   * @param txt String to be painted
   * @param x int x position
   * @param y int y position
   * @param col color to be used
   */
  public final static void drawBlackBorderString(ShortBufferGraphics g,String txt,int x,int y,int col)
  {
    // halo around text
    g.drawString(txt,x-1,y,0);
    // Four one-pixel offsets in colour 0 form the halo; the text itself is drawn last so it stays
    // on top.
    g.drawString(txt,x+1,y,0);
    g.drawString(txt,x,y-1,0);
    g.drawString(txt,x,y+1,0);

    // write text itself
    g.drawString(txt,x,y,col);
  }
} // end class GraphicsToolkit
