/*
 * Draws a vertical menu with one StringIcon row per command text, highlights the row under the
 * mouse, and fires an ActionEvent with the matching commands entry on a mouse press.
 * processMouseMotionEvent sets selectedIndex from the pointer's y, paint draws the highlight from
 * it, and processMouseEvent reads it; leaving the menu clears it to -1. commands needs at least as
 * many entries as commandTexts, and commandTexts needs at least one.
 */
package daff.gui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Grafisches Menu anzeigen.
 */
class GUIMenu extends GUIWidget
{
	private String[] commands;
	private StringIcon[] icons;
	private int selectedIndex = 0;

	private int width, itemHeight;
	private ActionListener actionListener;
	
	public GUIMenu(String[] commandTexts, String[] commands, ActionListener actionListener) {
		super();
		this.commands = commands;
		icons = new StringIcon[commandTexts.length];
		int maxIconWidth = 0;
		for (int i = 0; i < icons.length; i++) {
			icons[i] = new StringIcon(commandTexts[i], 0xFFFFD461);
			maxIconWidth = Math.max(maxIconWidth, icons[i].getIconWidth());
		}
		// Every row is twice the first label's height; for example, 10-pixel labels and three
		// texts give 20-pixel rows and a height of 3*20+4 = 64.
		itemHeight = icons[0].getIconHeight()*2;
		setSize(maxIconWidth + 32, icons.length * itemHeight + 4);
		
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		if (actionListener != null) addActionListener(actionListener);

	}
	
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && selectedIndex != -1) {
			// A press fires the command of the highlighted row; with none, after the mouse left, it
			// does nothing.
			ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, commands[selectedIndex]);
			if (actionListener != null) actionListener.actionPerformed(evt);
		} else if (e.getID() == MouseEvent.MOUSE_EXITED) {
			repaint(0, selectedIndex*itemHeight, getWidth(), itemHeight);
			selectedIndex = -1;
		}
	}

	/**
	 * Paint-Methode.
	 * @param g Buffer
	 */
	public void paint (ShortBufferGraphics g)
	{
		// Four pixels at the right and bottom stay unpainted; the constructor adds 4 to the height
		// for this.
		final int realWidth = getWidth() - 4;
		g.fillRect(0, 0, realWidth, getHeight()-4, 0xBF000000);
		// Highlight den gewählten Eintrag.
		if (selectedIndex != -1) g.fillRect(0, selectedIndex*itemHeight, realWidth, itemHeight, 0xFF007F8A); 

		// Draws one separator fewer than there are rows, at each inner boundary; with three rows,
		// at y = itemHeight and 2*itemHeight.
		for (int j = icons.length-2, k = itemHeight; j >= 0; j--) {
			// Render Linie.
			g.drawLine(0, k, realWidth, k, 0xFF000000);
			k+=itemHeight;
		}

		// Centers each label in its row: 20-pixel rows and 10-pixel labels start the text at y =
		// 5, 25 and 45.
		for (int l = itemHeight/2-icons[0].getIconHeight()/2, k = 0; k < icons.length; k++) {
			// Render Label
			icons[k].drawIcon(g, 16, l, 0, 0);
			l+=itemHeight;
		}
	}
	
	public void removeActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}
	
	/**
	 * Event-Prozessor.
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			// The row index is y divided by itemHeight; y = 45 with 20-pixel rows gives row 2.
			final int id = e.getY()/itemHeight;
			if (id != selectedIndex && id < icons.length) {
				// Muss gezeichnet werden.
				repaint(0, selectedIndex*itemHeight, getWidth(), itemHeight);
				selectedIndex = id;
				repaint(0, selectedIndex*itemHeight, getWidth(), itemHeight);
			}
		}
	}
	protected void processKeyEvent(KeyEvent e) {
	}
	
	public boolean isFocusTraversable() {
		return true;
	}
	public void addActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}
	
}
