package daff.gui;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Default Window Implementation: A frame which can be dragged around with the mouse
 */
public class GUIWindow extends GUIWidget
{
  // indicates if the window can be dragged around by mouse movements
	private boolean draggable; // false if object isn't draggable
  // indicates if the window is actually dragged
  private boolean dragging;
  // the Point the mouse was pressed on the window to track the drag
	private Point dragOffset=new Point();

  /**
   * Processes mouse press/release events to start and stop dragging
   *
   */
  protected void processMouseEvent(MouseEvent e)
  {
    if(draggable && isEnabled())
    {
		if (e.getID()==MouseEvent.MOUSE_PRESSED)
		{
			// Press point in window coordinates; motion events keep this point under the mouse.
			dragging = true;
			dragOffset.x=e.getX();
			dragOffset.y=e.getY();
      
      // bring to front
      bringToFront();

		}
		else if (e.getID()==MouseEvent.MOUSE_RELEASED)
		{
			dragging = false;
		}
    }
    
    // Called in every case so tooltip handling and listeners still see the event.
    super.processMouseEvent(e);
  }

  /**
   * Processes the mouse movement events to move the window while dragging
   */
  protected void processMouseMotionEvent(MouseEvent e)
  {
    if(draggable && dragging && isEnabled())
    {
      int mx=e.getX();
      int my=e.getY();

      // Event coordinates are relative to the window, e.g. bounds.x=100, dragOffset.x=10, mouse at
      // 15 moves the window to 105.
      setLocation(bounds.x+mx-dragOffset.x,bounds.y+my-dragOffset.y);
    }

    super.processMouseMotionEvent(e);
  }

  /**
   * Specifies if this window can be dragged around
   * @param v true if draggable, false if not
   */
  public void setDraggable(boolean v)
  {
    // Turning dragging off leaves the events enabled; the flag check in the handlers ignores them.
    draggable=v;
    if(draggable)
    {
      // Both masks are needed: press/release start and stop the drag, motion moves the window.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
      enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
  }

  /**
   * Checks if this window can be dragged around
   * @return true if can be dragged, false else
   */
  public boolean isDraggable()
  {
    return draggable;
  }
}
