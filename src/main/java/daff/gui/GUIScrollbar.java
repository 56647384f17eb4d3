package daff.gui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Scrollbar made of three GUIButtons: sub (top or left) and add (bottom or right) step the value
 * by the unit increment, and the bar between them stands at the place of the value along the
 * track. Dragging the bar sets the value, and a press on the track beside it steps by the block
 * increment.
 */
public class GUIScrollbar extends GUIWidget implements Adjustable
{

	private int orientation;

	private boolean hasButtons;

	private GUIButton subButton = new GUIButton();

	private GUIButton addButton = new GUIButton();

	private GUIButton barButton = new GUIButton();

	private int minimum, maximum, value, visibleAmount;

	private int unitIncrement = 1;

	private int blockIncrement = 10;

	private AdjustmentListener adjustmentListener;

	/**
	 * Where the mouse grabbed the bar, along the track from the bar's start.
	 */
	private int grabOffset;

	/**
	 * @param orientation Adjustable.VERTICAL or Adjustable.HORIZONTAL.
	 * @param hasButtons whether the sub and add buttons are there.
	 * @param hasBar whether the bar is there.
	 */
	public GUIScrollbar(int orientation, boolean hasButtons, boolean hasBar)
	{
		super();
		this.orientation = orientation;
		this.hasButtons = hasButtons;
		if (hasButtons) {
			add(subButton);
			add(addButton);
		}
		if (hasBar) add(barButton);
		subButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue(value - unitIncrement);
			}
		});
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue(value + unitIncrement);
			}
		});
		barButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				grabOffset = along(e.getX(), e.getY());
			}
		});
		barButton.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				// The event is relative to the bar, which moves with the value.
				final int barStart = along(barButton.getX() + e.getX(), barButton.getY() + e.getY())
						- grabOffset;
				final int room = getTrackLength() - getBarLength();
				if (room > 0) setValue(minimum + (barStart - getButtonLength()) * (maximum - minimum) / room);
			}
		});
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * A press on the track before or after the bar steps by the block increment.
	 */
	protected void processMouseEvent(MouseEvent e)
	{
		if (isEnabled() && e.getID() == MouseEvent.MOUSE_PRESSED) {
			final int pos = along(e.getX(), e.getY());
			final int barStart = along(barButton.getX(), barButton.getY());
			if (pos < barStart) setValue(value - blockIncrement);
			else if (pos >= barStart + getBarLength()) setValue(value + blockIncrement);
		}
		super.processMouseEvent(e);
	}

	public void setBounds(final int x, final int y, final int width, final int height)
	{
		super.setBounds(x, y, width, height);
		final int buttonLength = getButtonLength();
		place(subButton, 0, buttonLength);
		place(addButton, along(width, height) - buttonLength, buttonLength);
		layoutBar();
	}

	/**
	 * Moves the bar to the place of the value.
	 */
	private void layoutBar()
	{
		final int room = getTrackLength() - getBarLength();
		int pos = 0;
		if (maximum > minimum && room > 0) pos = (value - minimum) * room / (maximum - minimum);
		place(barButton, getButtonLength() + pos, getBarLength());
	}

	/**
	 * Sets the bounds of a button from its start and length along the track.
	 */
	private void place(final GUIButton button, final int start, final int length)
	{
		if (orientation == VERTICAL) button.setBounds(0, start, getWidth(), length);
		else button.setBounds(start, 0, length, getHeight());
	}

	/**
	 * The one of x and y that runs along the orientation.
	 */
	private int along(final int x, final int y)
	{
		return orientation == VERTICAL ? y : x;
	}

	private int getButtonLength()
	{
		return hasButtons ? along(getHeight(), getWidth()) : 0;
	}

	private int getTrackLength()
	{
		return along(getWidth(), getHeight()) - 2 * getButtonLength();
	}

	/**
	 * The length of the bar's icon along the track, else the scrollbar's width across it.
	 */
	private int getBarLength()
	{
		final Icon icon = barButton.getNormalIcon();
		final int length = icon != null ? along(icon.getIconWidth(), icon.getIconHeight())
				: along(getHeight(), getWidth());
		return Math.min(length, getTrackLength());
	}

	/**
	 * @return the size across the orientation, that of the button icons.
	 */
	public int getPreferredWidth()
	{
		final GUIButton[] buttons = {subButton, addButton, barButton};
		int width = 0;
		for (int i = 0; i < buttons.length; i++) {
			final Icon icon = buttons[i].getNormalIcon();
			if (icon != null) width = Math.max(width, along(icon.getIconHeight(), icon.getIconWidth()));
		}
		return width;
	}

	/**
	 * Index 0 is the normal icon, 1 the hover icon and 2 the pressed icon. They are taken out of
	 * the array now.
	 */
	private void setIcons(final GUIButton button, final Icon[] icons)
	{
		button.setNormalIcon(icons[0]);
		button.setHoverIcon(icons[1]);
		button.setPressedIcon(icons[2]);
	}

	public void setSubButtonIcons(final Icon[] icons)
	{
		setIcons(subButton, icons);
	}

	public void setAddButtonIcons(final Icon[] icons)
	{
		setIcons(addButton, icons);
	}

	public void setBarButtonIcons(final Icon[] icons)
	{
		setIcons(barButton, icons);
		layoutBar();
	}

	/**
	 * Keeps the value within minimum..maximum; every change of it is sent to the listeners.
	 */
	public void setValue(int v)
	{
		v = Math.max(minimum, Math.min(maximum, v));
		if (v == value) return;
		value = v;
		layoutBar();
		if (adjustmentListener != null) {
			adjustmentListener.adjustmentValueChanged(new AdjustmentEvent(this,
					AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
		}
	}

	public int getValue()
	{
		return value;
	}

	public void setMinimum(final int min)
	{
		minimum = min;
		setValue(value);
		layoutBar();
	}

	public int getMinimum()
	{
		return minimum;
	}

	public void setMaximum(final int max)
	{
		maximum = max;
		setValue(value);
		layoutBar();
	}

	public int getMaximum()
	{
		return maximum;
	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setUnitIncrement(final int u)
	{
		unitIncrement = u;
	}

	public int getUnitIncrement()
	{
		return unitIncrement;
	}

	public void setBlockIncrement(final int b)
	{
		blockIncrement = b;
	}

	public int getBlockIncrement()
	{
		return blockIncrement;
	}

	public void setVisibleAmount(final int v)
	{
		visibleAmount = v;
	}

	public int getVisibleAmount()
	{
		return visibleAmount;
	}

	public void addAdjustmentListener(final AdjustmentListener l)
	{
		adjustmentListener = AWTEventMulticaster.add(adjustmentListener, l);
	}

	public void removeAdjustmentListener(final AdjustmentListener l)
	{
		adjustmentListener = AWTEventMulticaster.remove(adjustmentListener, l);
	}
}
