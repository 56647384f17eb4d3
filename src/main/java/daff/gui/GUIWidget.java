package daff.gui;

import daff.util.ArrayList;
import daff.util.Utils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * The GUIWidget class is the base class for each GUI component.
 * Derive from this class to create graphical objects which can be displayed in
 * a window.<br>
 * GUIWidget objects are linked together as AWT components i.e. each
 * GUIWidget may have one parent and several children. They can be nested, which means, a
 * GUIWidget has a list of child GUIWidget objects, which will be handled as one. So if a GUIWidget
 * is moved, its children are moved too<br>
 * The child component index is considered for calls to bringToFront() and the Z sorting
 */
public class GUIWidget extends Container
{
	// custom alignment
	public static final int ALIGNMENT_LEFT=1;
	public static final int ALIGNMENT_RIGHT=2;

	// additions to basic alignment positions
	public static final int ALGNMENT_TOP=1;
	/**
	 * Bit flags combined with |, e.g. ALGNMENT_HCENTER|ALGNMENT_BOTTOM = 12. Value 1
	 * (ALIGNMENT_LEFT, ALGNMENT_TOP) is tested nowhere in paint, so left and top are simply where
	 * the icon lands when no other bit applies.
	 */
	public static final int ALGNMENT_BOTTOM=4;
	public static final int ALGNMENT_HCENTER=8;
	public static final int ALGNMENT_VCENTER=16;
	
  /**
   * Also used as a scratch rectangle by paint(ShortBufferGraphics) for each child's clip, so its
   * content changes on every paint.
   */
  protected Rectangle tooltipRect=new Rectangle();
  private Rectangle clipSaved=new Rectangle();
  
  /**
   * Local copy of the AWT bounds that getX/getY/getWidth/getHeight read; it is kept in step only
   * through setBounds, so every move or resize must go through it.
   */
  protected Rectangle bounds=new Rectangle();
  private Background background; // background object
  private Icon icon; //picture
  private Border border;
  private int alignment;
  private int paintMode; // drawing mode
  private int paintArgument; // optional argument for the drawing mode
  private boolean needUpdate = true; // flag which shows whether the object needs an update normaly yes
  private Icon tooltip;
  private boolean tooltipFollowedMouse=true;
  /**
   * Mirrors the AWT component list in the same order; slots at childCount and above are null spare
   * capacity.
   */
  private GUIWidget[] children=new GUIWidget[0]; // child components
  private int childCount; // number of child components
  private Object userData; // any user-data

  /**
   * Returns the child components at pos
   * @param pos the position of child to be returned
   * @return GUIWidget the desired child component
   */
  public GUIWidget getChild(int pos)
  {
    return children[pos];
  }

  public void setLocation(int x, int y)
  {
    // Routed through setBounds so the bounds copy, the AWT bounds and the repaints stay
    // consistent.
    setBounds(x,y,getWidth(),getHeight());
	}

  /**
   * Painting is done in paint(ShortBufferGraphics), so the AWT child
   * painting is disabled here.
   * @param g the graphics context
   */
  public void paintComponents(Graphics g)
  {
  }

  /**
   * Specifies, whether the tooltip will follow the mouse or displayed at a fixed position
   * @param followMouse true if the tooltip follows, false if not
   */
  public void setTooltipFollowedMouse(boolean followMouse)
  {
    tooltipFollowedMouse=followMouse;
  }

  /**
   * Returns the horizontal position of the component in parent's coordinate space
   * @return int the horizontal position
   */
  public int getX()
  {
    return bounds.x;
  }

  /**
   * Children are added to the parent and put at position 0 or appended at the end
   * @param comp GUIWidget to be added
   * @param constraints Object the constraints
   * @param pos the position, positive values are treated as 0
   */
  protected void addImpl(Component comp, Object constraints, int pos)
  {
    // only positions 0 and -1 are supported
    if(pos>0)
      pos=0;

    // save actual component
    GUIWidget visChild=(GUIWidget)comp;

    // call AWT container add method
    super.addImpl(comp,constraints,pos);

    // enlarge array size if full
    if (childCount>=children.length)
    {
      // Grows 0 -> 1 -> 3 -> 7 -> 15; the +1 lets the initial empty array grow.
      GUIWidget[] newChildren=new GUIWidget[childCount*2+1];
      for(int i=0;i<childCount;i++)
      {
        newChildren[i]=children[i];
      }
      children=newChildren;
    }

    // pos is only 0 or -1 here; adding at 0 to an empty widget takes the append branch, which also
    // fills slot 0.
    if(pos!=-1 && pos<childCount)// only if single slot position is needed
    {
      // shift components down
      for(int i=childCount;i>pos;i--)
      {
        // Room for the extra slot is guaranteed by the growth step above.
        children[i]=children[i-1];
      }
      // put component in
      children[pos]=visChild;
    }
    else // append at the end
    {
      children[childCount]=visChild; // add object

    }

    // Must follow super.addImpl, because repaint forwards to the parent and the child has none
    // before that.
    visChild.repaint(); // repaint new one
    childCount++;
  }

  /**
   * Returns true, if update is needed for this object, false if not
   * @return boolean true, if needsUpdate()
   */
  public boolean getNeedUpdate()
  {
    return needUpdate;
  }

  /**
   * Specifies, if the object needs an update, if no then there's no update() call for this object
   * @param needsUpdate true, if the object needs update or false if not
   */
  public void setNeedUpdate(boolean needsUpdate)
  {
    needUpdate=needsUpdate;
  }

  /**
   * Sets the border object for this component
   * @param border the Border object to be set or null
   */
  public void setBorder(Border border)
  {
    Border oldBorder=this.border;
    this.border=border;

    if(oldBorder!=border)
      repaint();
  }

  /**
   * Returns the border to this component
   * @return Border the border object or null
   */
  public Border getBorder()
  {
    return border;
  }

  /**
   * Is called by a child component if the focus is transferred.
   * This default implementation does nothing.
   * @param child GUIWidget calling component
   * @param previous true if transferred from previous component, false else
   */
  public void transferFocus(GUIWidget child,boolean previous)
  {
  }

  public void transferFocus()
  {
    transferFocus(true);
  }

  /**
   * Requests the focus transfer by passing the call to the parent component.
   * @param previous true if transferred from previous component, false else
   */
  public void transferFocus(boolean previous)
  {
    // pass call to parent
    if(getParent() instanceof GUIWidget)
    {
      if(getParent()!=null)
      {
        ((GUIWidget)getParent()).transferFocus(this,previous);
      }
    }
  }

  public int getPaintArgument()
  {
    return paintArgument;
  }

  public void setPaintArgument(int arg)
  {
    this.paintArgument=arg;
  }
  /**
   * Overrides the AWT update method such that only the paint method is called
   * @param g the graphics context
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  /**
   * Updates the GUI. Calls the update() method of all child components.
   * @param elapsedTime how much time has passed (for animation)
   */
  public void update(long elapsedTime)
  {
    // don't do anything if no updates needed!
    if(!needUpdate)
    {
      // Skips the whole subtree: children are not updated either.
      return;
    }

    GUIWidget child=null;

    // walk through all children of this object
    for(int i=childCount-1;i>=0;i--)
    {

      // get a child component
      child=children[i];

      // Children are updated from last to first, the same order paint uses.
      if(child!=null)
      {
        // update also this child
        child.update(elapsedTime);
      }
    }
  }

  /**
   * Method to show a popup menu. This method walks up in parent hierarchy
   * with the position translated into each parent's coordinate space.
   * @param entries an array of context menu entries
   * @param commands the commands for every entry
   * @param listener the ActionListener to be notified on clicks
   * @param popupX the X show up position relative to this component
   * @param popupY the Y show up position relative to this component
   */
  public void showMenu(String[] entries,String[] commands,ActionListener listener,int popupX,int popupY)
  {
    // walk up parent hierarchy if possible
    if(getParent() instanceof GUIWidget)
    {
      // calculate correct pos
      popupX+=getX();
      // Offsets accumulate per level, e.g. a child at (10,20) asking for (5,5) becomes (15,25) in
      // its parent; the walk stops at the first parent that is not a GUIWidget.
      popupY+=getY();

      ((GUIWidget)getParent()).showMenu(entries,commands,listener,popupX,popupY);
    } // end of walking up hierarchy
  } // end of showMenu()

  /**
   *
   * returns a list of the focus traversables from this component
   */
  public void getTraversables(ArrayList result)
  {
    if(isFocusTraversable())
      result.add(this);

    // Depth-first with each widget before its children; every child is cast to GUIWidget, so a
    // non-GUIWidget child throws ClassCastException.
    int count=getComponentCount();
    for(int i=0;i<count;i++)
    {
      ((GUIWidget)getComponent(i)).getTraversables(result);
    }
  }

  /**
   * Sets the size of the component
   * @param dim the Dimension of the component
   */
  public void setSize(Dimension dim)
  {
    setSize(dim.width,dim.height);
  }

  /**
   * Sets the size of the component
   */
  public void setSize(int w,int h)
  {
    // Keeps the current position and changes only the size.
    setBounds(getX(),getY(),w,h);
  }

  /**
   * Returns the tooltip of this component
   * @return Icon the tooltip or null
   */
  public Icon getTooltip()
  {
    return tooltip;
  }

  /**
   * Sets a tooltip for this component
   * @param tipIcon the tooltip to be displayed or null
   */
  public void setTooltip(Icon tipIcon)
  {
    this.tooltip=tipIcon;
    if(tooltip!=null)
    {
      // Mouse events are enabled once a tooltip is set; setting null later does not disable them.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }
  }

  /**
   * Sets the bounds of the component
   */
  public void setBounds(int nx,int ny,int nw,int nh)
  {
    // Unchanged bounds cause no repaint.
    if(nx!=bounds.x || ny!=bounds.y || nw!=bounds.width || nh!=bounds.height)
    {
      // repaint, if size is changed
      repaint();
      // The first repaint covered the old area using the old bounds; updating bounds before the
      // second makes it cover the new area.
      bounds.setBounds(nx,ny,nw,nh);
      super.setBounds(nx,ny,nw,nh);
      repaint();

    }
  }

  /**
   * Displays a tooltip on a certain area
   * @param area the mouse free area for the tooltip
   * @param tip the tooltip to be displayed. null -> removes the tooltip
   * @param posX the X position
   * @param posY the Y position
   */
  public void showTooltip(Rectangle area,Icon tip,int posX,int posY)
  {
    // The parent is cast unchecked, so a parent that is not a GUIWidget throws ClassCastException.
    if(getParent()!=null)
    {
      // calculate correct pos
      posX+=getX();
      posY+=getY();

      if(area!=null)// handle mouse free area if needed
      {
        // The passed Rectangle is translated in place and holds parent coordinates after the call.
        area.translate(getX(),getY());
      }
      ((GUIWidget)getParent()).showTooltip(area,tip,posX,posY);
    }
  }

  /**
   * Gets the width of the object
   * @return int the width of the object in pixels
   */
  public int getWidth()
  {
    return bounds.width;
  }

  /**
   * Removes a certain component and repaints the place where it stood
   * @param num the component number in the component list starting from 0
   */
  public void remove(int num)
  {
    // repaint component first
    children[num].repaint();

    // call AWT remove method
    super.remove(num);

    // move objects down
    for(int i=num;i<childCount-1;i++)
    {
      // Index num matches the AWT list because addImpl keeps both in the same order.
      children[i]=children[i+1];
    }

    // "remove" last component
    children[childCount-1]=null;
    // The freed last slot was nulled so update and paint skip it.
    childCount--;
  }


  /**
   * Removes all children components and repaints the place where it stood
   */
  public void removeAll()
  {
    // call AWT remove method
    super.removeAll();

    // Clears the whole capacity; the array length is kept for later additions.
    for(int i=0;i<children.length;i++)
    {
      children[i]=null;
    }
    childCount=0;
    repaint();
  }


  /**
   * Sets the background object
   * @param background the Background object to be set
   */
  public void setBackground(Background background)
  {
    Background oldBackground=this.background;
    this.background=background;

    if(oldBackground!=background)
      repaint();
  }

  /**
   * Pops this component up to the front, e.g. to be drawn on top of
   * other gui components. For a list of components in general this makes
   * this component the first in the list.
   */
  public void bringToFront()
  {
    Container parent=getParent();

    if(parent!=null)
    {
      // exit immediately if alredy top level comp.
      if(parent.getComponent(0)==this)
        return;
      
      // move to front of list in parent component
      parent.remove(this);
      // Index 0 is painted last by paint, so moving there puts this widget on top.
      parent.add(this,0);

      repaint();
    }
  }
    
  /**
   * Returns the drawing mode to be used for drawing this object.
   * @return int the drawing mode
   */
  public int getPaintMode()
  {
    return this.paintMode;
  }

  /**
   * Sets the drawing mode to be used for drawing this object
   * @param mode the drawing mode
   */
  public void setPaintMode(int mode)
  {
    this.paintMode=mode;
  }

  /**
   * Repaints this Object!
   */
  public void repaint()
  {
    repaint(0,0,bounds.width,bounds.height);
  }

  /**
   * Re-draws a part of the GUI
   */
  public void repaint (long tm, int x, int y, int width, int height)
  {
    // return, if don't need a repaint
    if(x>=bounds.width || y>=bounds.height || x+width<=0 || y+height<=0)
    {
      // Requests lying completely outside this widget are dropped.
      return;
    }

		if(x<0)
		{
		  // Clip to the left edge, e.g. x=-5, width=20 becomes x=0, width=15.
		  width+=x;
		  x=0;
		}

		if(y<0)
		{
		  height+=y;
		  y=0;
		}

    if(x+width>bounds.width)
    {
      // Clip to the right edge, e.g. width 100, x=90, width 30 becomes width 10.
      width=bounds.width-x;
    }

    if(y+height>bounds.height)
    {
      height=bounds.height-y;
    }

    Component parent=getParent();

    // translate coordinates into parent coordinate space
    if(parent!=null)
    {
      // Shifted into parent coordinates, e.g. bounds.x=10 and x=3 gives 13; without a parent the
      // request ends here.
      parent.repaint(tm,x+bounds.x,y+bounds.y,width,height);
    }
  }

  /**
   * Handles the mouse events of this component, can be overriden
   * @param e the mouse event
   */
  protected void processMouseEvent(MouseEvent e)
  {
    // A disabled widget does not pass the event to super, so mouse listeners receive nothing.
    if(!isEnabled())
    {
      return;
    }

    if(e.getID()==MouseEvent.MOUSE_ENTERED) // start showing what's in the link at mouse over time
    {
      if(tooltip!=null)
      {
        if(tooltipFollowedMouse)
        {
          // A null area lets the tooltip follow the mouse.
          showTooltip(null,tooltip,e.getX(),e.getY());
        }
        else
        {
          // Fixed mode: the whole widget in local coordinates; showTooltip translates it up the
          // hierarchy.
          tooltipRect.setBounds(0,0,getWidth(),getHeight());
          showTooltip(tooltipRect,tooltip,e.getX(),e.getY());
        }
      }
    }
    else if(e.getID()==MouseEvent.MOUSE_EXITED) // abort showing
    {
      // only if there is something to show
      if(tooltip!=null)
      {
        // A null tip removes the tooltip.
        showTooltip(null,null,0,0);
      }
    }
    else if(e.getID()==MouseEvent.MOUSE_PRESSED) // abort showing if mouse is pressed
    {
      // only if there is something to show
      if(tooltip!=null)
      {
        showTooltip(null,null,0,0);
      }
    }
    super.processMouseEvent(e);
  }

  /**
   * Paints the object. Override this to create a custom component.
   * @param g the normal Graphics context
   */
  public void paint(Graphics g)
  {
  }

  /**
   * Paints the object and it's children into the short buffer.
   * @param g ShortBufferGraphics
   */
  public void paint(ShortBufferGraphics g)
  {
    // paint background if there is any
    if(background!=null)
    {
      background.drawBackground(g,bounds.width,bounds.height);
    }

    if(icon!=null)// draw picture if there's any
    {
      int x,y;
			// Horizontal centring wins over right, vertical centring over bottom; e.g. width 100
			// and icon width 40 gives x=30. An icon larger than the widget gets a negative offset.
			int w=icon.getIconWidth();
			int h=icon.getIconHeight();

			// calculate the position
      
			x=0;
			y=0;

			// horizontal alignment
			if((alignment&ALGNMENT_HCENTER) != 0)
				x=(getWidth()-w)/2;
			else if ((alignment&ALIGNMENT_RIGHT) != 0)
				x=getWidth()-w;

			// vertical alignment
			if((alignment&ALGNMENT_VCENTER)!=0)
				y=(getHeight()-h)/2;
			else if((alignment&ALGNMENT_BOTTOM)!=0)
				y=getHeight()-h;

			icon.drawIcon(g,x,y,paintMode,paintArgument);
    } // end draw picture

		// walk through all children of this object if there are any
		GUIWidget child=null;
		// Reverse order: index 0 is drawn last and so appears on top.
		for(int i=childCount-1;i>=0;i--)
		{
			// get one component
			child=children[i];

			if(child==null)
				continue;

			// show this child if it should be visible
			if(child.isVisible())
			{
        // get offsets
        int cx=child.getX();
        int cy=child.getY();
        
        // get + save old clip
        g.getClip(clipSaved);
        // Child area in this widget's coordinates, narrowed below to the current clip.
        tooltipRect.setBounds(cx,cy,child.getWidth(),child.getHeight());

        Utils.intersection(clipSaved,tooltipRect,tooltipRect); 

        // Children entirely outside the current clip are not painted.
        if(!tooltipRect.isEmpty())
        {
          g.setClip(tooltipRect);

          // translate coords
          g.translate(cx,cy);

  				// paint this child to desired pos
	  			child.paint(g);

          // reset translate coordinates
          g.translate(-cx,-cy);
          // Translation is undone before the saved clip is restored, so both are back to this
          // widget's state for the next child.
          g.setClip(clipSaved);
        }
      }
    }
    // Drawn after the children, so the border covers them.
    if(border!=null)
    {
      border.drawBorder(g,bounds.width,bounds.height);
    }
  }

  /**
   * Sets the picture for this object.
   * @param icon the picture to be set
   */
  public void setIcon(Icon icon)
  {
    Icon oldIcon=this.icon;
    this.icon=icon;

    if(icon!=oldIcon)
    {
      repaint();
    }
  }

  /**
   * returns the picture of this object or null if none
   * @return Icon the picture object or null
   */
  public Icon getIcon()
  {
    return icon;
  }

  /**
   * Tells if the tooltip should follow the movement of the mouse or not
   */
  public boolean isTooltipFollowedMouse()
  {
    return tooltipFollowedMouse;
  }

  /**
   * Returns the vertical position of the component in parent's coordinate space
   * @return int the vertical position in pixels
   */
  public int getY()
  {
    return bounds.y;
  }

  /**
   * Gets the background object associated to this component
   * @return Background the background object
   */
  public Background getBack()
  {
    return background;
  }

  /**
   * Gets the height of this component
   * @return int the height in pixels
   */
  public int getHeight()
  {
    return bounds.height;
  }

  /**
   * Returns the user data associated to this object
   * @return Object the user data
   */
  public Object getUserData()
  {
    return userData;
  }

  /**
   * Sets the user data for this object
   * @param userData the user data to be set
   */
  public void setUserData(Object userData)
  {
    this.userData=userData;
  }

  /**
   * Method through which java components get a preferred size,
   * here binded to the image
   * @return Dimension a Dimension object which holds the image size
   */
  public Dimension getPreferredSize()
  {
    if(icon!=null)
    {
      // With an icon the preferred size is exactly the icon size.
      return new Dimension(icon.getIconWidth(),icon.getIconHeight());
    }
    else
    {
      return super.getPreferredSize();
    }
  }

  /**
   * Return the alignment code set for this component.
   * @return int the alignment code for this component.
   */
  public int getAlignment()
  {
    return alignment;
  }

  /**
   * Sets the alignment code for this component to be composed of ALGNMENT_VCENTER, ALGNMENT_HCENTER, ALGNMENT_BOTTOM, ALGNMENT_TOP
   * @param al the new alignment code for this component.
   */
  public void setAlignment( int al )
  {
    // Unchanged alignment skips the repaint.
    if(al==this.alignment)
    {
      return;
    }

    this.alignment=al;
    repaint();
  }

  /**
   * Starts the drag and drop mechanism for this component
   * @param im the icon to be dragged
   * @param ds the DragSource we're participating in
   * @param x the mouse X position relative to this component
   * @param y the mouse Y position relative to this component
   */
  public void beginDrag(Icon im,DragSource ds,int x,int y)
  {
    if(getParent()!=null)
    {
      // Translated into parent coordinates at each level; the parent cast is unchecked.
      y+=getY();
      x+=getX();

      ((GUIWidget)getParent()).beginDrag(im,ds,x,y);
    }
  }

  /**
   * Get the short buffer to paint to
   * @return ShortBufferGraphics the short buffer to paint to
   */
  public ShortBufferGraphics getShortBufferGraphics()
  {
    // A parent that is not a GUIWidget throws ClassCastException; a widget with no parent returns
    // null.
    GUIWidget parent=(GUIWidget)getParent();

    // walk up hierarchy
    if(parent!=null)
    {
      return parent.getShortBufferGraphics();
    }

    return null;
  }

  /**
   * Method overriding
   */
  public void setLocation(Point p)
  {
    setLocation(p.x,p.y);
  }
}
