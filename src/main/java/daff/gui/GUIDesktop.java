package daff.gui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * The top of the widget tree. A program adds it to an AWT Frame or Applet (null layout) and sets
 * its bounds; it paints the tree into a MsJvmGraphics and shows that on screen, and it takes the
 * menus, tooltips and drags that the widgets hand up.
 */
public class GUIDesktop extends GUIWidget
{
	/**
	 * How far below the mouse a tooltip that follows it is drawn, clear of the cursor.
	 */
	private static final int TOOLTIP_OFFSET = 20;

	private MsJvmGraphics graphics;

	private GUIMenu menu;

	private Icon tooltip;

	private int tooltipX, tooltipY;

	private Icon dragIcon;

	private DragSource dragSource;

	private int dragX, dragY;

	/**
	 * Removes the open menu once it has fired its command.
	 */
	private ActionListener menuCloser = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			closeMenu();
		}
	};

	/**
	 * Follows the mouse for the length of a drag, since AWT keeps sending its events to the
	 * widget that was pressed.
	 */
	private AWTEventListener dragListener = new AWTEventListener()
	{
		public void eventDispatched(AWTEvent event)
		{
			followDrag((MouseEvent) event);
		}
	};

	/**
	 * Moves a tooltip that was shown with no area along with the mouse.
	 */
	private AWTEventListener tooltipListener = new AWTEventListener()
	{
		public void eventDispatched(AWTEvent event)
		{
			final MouseEvent e = (MouseEvent) event;
			final Point origin = getOrigin(e.getComponent());
			if (origin != null && e.getID() == MouseEvent.MOUSE_MOVED)
				showTooltip(null, tooltip, origin.x + e.getX(), origin.y + e.getY());
		}
	};

	/**
	 * Paints the widget tree, the tooltip and the dragged icon into the buffer within g's clip,
	 * and shows the buffer.
	 */
	public void paint(Graphics g)
	{
		if (graphics == null)
		{
			graphics = new MsJvmGraphics();
			graphics.createGraphics(getWidth(), getHeight(), this);
		}
		graphics.reset();
		final Rectangle clip = g.getClipBounds();
		if (clip != null)
			graphics.setClip(clip);
		paint(graphics);
		if (tooltip != null)
			tooltip.drawIcon(graphics, tooltipX, tooltipY, 0, 0);
		if (dragIcon != null)
			dragIcon.drawIcon(graphics, dragX - dragIcon.getIconWidth() / 2,
					dragY - dragIcon.getIconHeight() / 2, 0, 0);
		graphics.update(new Rectangle[] { graphics.getDirtyRect() });
		graphics.drawTo(g);
	}

	public ShortBufferGraphics getShortBufferGraphics()
	{
		return graphics;
	}

	/**
	 * Shows a new menu at (x, y) above the other widgets, in place of one still open.
	 */
	public void showMenu(String[] entries, String[] commands, ActionListener listener, int x, int y)
	{
		closeMenu();
		menu = new GUIMenu(entries, commands, listener);
		menu.addActionListener(menuCloser);
		menu.setLocation(x, y);
		add(menu, 0);
	}

	private void closeMenu()
	{
		if (menu != null)
		{
			remove(menu);
			menu = null;
		}
	}

	/**
	 * Draws tip above all widgets: below (x, y) when area is null, following the mouse from
	 * there, else just below area. A null tip hides it.
	 */
	public void showTooltip(Rectangle area, Icon tip, int x, int y)
	{
		repaintTooltip();
		tooltip = tip;
		Toolkit.getDefaultToolkit().removeAWTEventListener(tooltipListener);
		if (area == null)
		{
			tooltipX = x;
			tooltipY = y + TOOLTIP_OFFSET;
			if (tip != null)
				Toolkit.getDefaultToolkit().addAWTEventListener(tooltipListener,
						AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}
		else
		{
			tooltipX = area.x;
			tooltipY = area.y + area.height;
		}
		repaintTooltip();
	}

	private void repaintTooltip()
	{
		if (tooltip != null)
			repaint(tooltipX, tooltipY, tooltip.getIconWidth(), tooltip.getIconHeight());
	}

	/**
	 * Draws icon under the mouse while the button stays down. On release, a DragConsumer under
	 * the mouse, or around the widget there, consumes the drag; anywhere else it is canceled.
	 */
	public void beginDrag(Icon icon, DragSource source, int x, int y)
	{
		dragIcon = icon;
		dragSource = source;
		dragX = x;
		dragY = y;
		Toolkit.getDefaultToolkit().addAWTEventListener(dragListener,
				AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		repaint();
	}

	private void followDrag(MouseEvent e)
	{
		final Point origin = getOrigin(e.getComponent());
		// events of components outside the desktop
		if (origin == null)
			return;
		if (e.getID() == MouseEvent.MOUSE_DRAGGED)
		{
			dragX = origin.x + e.getX();
			dragY = origin.y + e.getY();
			repaint();
		}
		else if (e.getID() == MouseEvent.MOUSE_RELEASED)
		{
			endDrag(origin.x + e.getX(), origin.y + e.getY());
		}
	}

	private void endDrag(int x, int y)
	{
		Toolkit.getDefaultToolkit().removeAWTEventListener(dragListener);
		final DragSource source = dragSource;
		dragIcon = null;
		dragSource = null;
		repaint();

		Component target = findComponentAt(x, y);
		while (target != null && target != this && !(target instanceof DragConsumer))
			target = target.getParent();
		if (target instanceof DragConsumer)
		{
			final Point origin = getOrigin(target);
			((DragConsumer) target).consumeDrag(source, x - origin.x, y - origin.y);
			source.dragConsumed();
		}
		else
			source.dragCanceled();
	}

	/**
	 * Returns the place of c's origin in the desktop, or null when c is not inside it.
	 */
	private Point getOrigin(Component c)
	{
		final Point origin = new Point();
		for (; c != this; c = c.getParent())
		{
			if (c == null)
				return null;
			origin.translate(c.getX(), c.getY());
		}
		return origin;
	}
}
