package daff.gui;

import daff.util.LinkedList;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Liste von GUIWidgets. 
 * 
 */
public class GUIList extends GUIWidget implements AdjustmentListener
{

	/**
	 * Height der Einträge in Pixel.
	 */
	private int lineHeight = 14;

	/**
	 * Gibt an ob ein Eintrag selected ist.
	 */
	private boolean hasSelection;

	/**
	 * Gewählter Index.
	 */
	private int selectedIndex;

	/**
	 * Scrollbar.
	 */
	private GUIScrollbar scrollbar = new GUIScrollbar(Adjustable.VERTICAL, true, true);

	/**
	 * Liste aller Einträge.
	 */
	private LinkedList items = new LinkedList();

	/**
	 * Abstand von den Seiten.
	 */
	private int leftMargin, rightMargin, topMargin, bottomMargin;

	/**
	 * Das GUIWidget welches alle anderen beinhaltet.
	 */
	private GUIWidget content = new GUIWidget();

	/**
	 * Ob von Strich zu Strich scrollen.
	 */
	private boolean scrollByLine;

	public GUIScrollbar getScrollbar() {
		return scrollbar;
	}

	public void scrollToBottom() {
		final int max = scrollbar.getMaximum();
		scrollbar.setValue(max);
		// The parent of content is the viewport created in the constructor.
		final int viewportHeight = content.getParent().getHeight();
		final int contentHeight = content.getHeight();
		// Shifts content up by its overflow, e.g. 200 px of items in a 140 px viewport gives y =
		// -60. Shorter content stays where it is.
		if (contentHeight > viewportHeight) content.setLocation(0, viewportHeight - contentHeight);
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		final int value = e.getValue();
		if (scrollByLine) {
			// Must scroll by line
			final int location = content.getY();
			// Integer division snaps the offset to whole lines, e.g. value 30 with lineHeight 14
			// gives -28.
			final int lineVal = -value / lineHeight * lineHeight;
			if (location != lineVal) {
				content.setLocation(0, lineVal);
			}
		} else content.setLocation(0, -value);
	}

	public boolean isScrollByLine() {
		return scrollByLine;
	}

	/**
	 * @param id GUIWidget-Id.
	 * @return Associated GUIWidget or null.
	 */
	public GUIWidget getItem(int id)
	{
		// Out-of-range ids return null instead of throwing.
		if (id >= 0 && id < items.size())
		{
			return (GUIWidget) items.get(id);
		}
		return null;
	}

	public Background getScrollbarBackground() {
		return scrollbar.getBack();
	}

	public GUIList() {
		super();
		final GUIWidget viewport = new GUIWidget();
		viewport.add(content);
		// super.addImpl is used because this class's addImpl discards additions. The viewport sits
		// at index 0 and the scrollbar at index 1.
		super.addImpl(viewport, null, 0);
		super.addImpl(scrollbar, null, 1);
		initScrollbar();
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setScrollbarBackground(final Background scrollbarBackground) {
		scrollbar.setBackground(scrollbarBackground);
	}

	/**
	 * Verhindert das direkte Hinzufügen von Komponenten.
	 */
	protected final void addImpl(Component component, Object o, int i)
	{

	}

	/**
	 * Returns the selected GUIWidget or null if none is selected.
	 * 
	 * @return the selected GUIWidget or null if none is selected.
	 */
	public GUIWidget getSelectedItem()
	{
		if (!hasSelection)
			return null;
		return null;
	}

	/**
	 * Remove an item.
	 * 
	 * @param ci Item to remove
	 */
	public void removeItem(GUIWidget ci)
	{
		items.remove(ci);
		layoutItems();
	}

	/**
	 * Remove an item.
	 * 
	 * @param index Index of the item to remove.
	 */
	public void removeItem(int index)
	{
		// Out-of-range indices are ignored, but the items are still laid out again.
		if (index >= 0 && index < items.size()) items.remove(index);
		layoutItems();
	}

	public void setScrollbarIcons(final Icon[] scrollbarBarIcons, final Icon[] scrollbarAddIcons, final Icon[] scrollbarSubIcons) {
		scrollbar.setBarButtonIcons(scrollbarBarIcons);
		scrollbar.setAddButtonIcons(scrollbarAddIcons);
		scrollbar.setSubButtonIcons(scrollbarSubIcons);
	}

	/**
	 * Get the number of items in the list.
	 * 
	 * @return number of items in the list.
	 */
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Add GUIWidget to this list.
	 * 
	 * @param ci Item to add.
	 */
	public void addItem(GUIWidget ci)
	{
		items.add(ci);
		layoutItems();
	}

	/**
	 * Gibt die Gesamtbreite eines Eintrages zurück.
	 * 
	 * @return Breit eines einzelnen Listeneintrags.
	 */
	public int getItemWidth() {
		// Uses the same width formula as layoutItems and setBounds.
		return getWidth() - scrollbar.getWidth() - leftMargin - rightMargin;
	}

	/**
	 * Return the selected index.
	 * 
	 * @return interger selected index.
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void scrollToTop() {
		content.setLocation(0, 0);
		scrollbar.setValue(0);
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(final int lineHeight) {
		// Skips the relayout, which also resets selection and scrolling, when the height is
		// unchanged.
		if (this.lineHeight == lineHeight) return;
		this.lineHeight = lineHeight;
		layoutItems();
	}

	/**
	 * Clear the list from all items.
	 */
	public void clear()
	{
		items.clear();
		// Lays out the empty list: content is emptied, the selection and the scrollbar reset.
		layoutItems();
		repaint();
	}

	/**
	 * Init the scrollbar.
	 */
	private void initScrollbar()
	{
		final Icon[] iconsArray = new Icon[3];
		// Only slot 0 of the three-slot array is set; the other slots stay null.
		iconsArray[0] = new ShapeIcon(16, 40, 0xFFD4D0C8, ShapeIcon.SHAPE_RECTANGLE);
		// The maximum is 0 until items overflow the viewport.
		scrollbar.setMaximum(0);
		scrollbar.setBarButtonIcons(iconsArray);
		scrollbar.addAdjustmentListener(this);
		iconsArray[0] = new ShapeIcon(16, 16, 0xFFFF00FF, ShapeIcon.SHAPE_DOWN_TRIANGLE);
		scrollbar.setAddButtonIcons(iconsArray);
		iconsArray[0] = new ShapeIcon(16, 16, 0xFFFF00FF, ShapeIcon.SHAPE_UP_TRIANGLE);
		scrollbar.setSubButtonIcons(iconsArray);
	}

	public void setBounds(final int x, final int y, final int width, final int height)
	{
		super.setBounds(x, y, width, height);
		// Position the scrollbar at the right side.
		scrollbar.setBounds(width - scrollbar.getPreferredWidth() - rightMargin, topMargin, scrollbar.getPreferredWidth(), height - topMargin - bottomMargin);
		// BodyRect includes left, right, top and bottom margins.
		final int contentWidth = getWidth() - scrollbar.getWidth() - leftMargin - rightMargin;
		final int viewportHeight = getHeight() - topMargin - bottomMargin;
		content.getParent().setBounds(leftMargin, topMargin, contentWidth, viewportHeight);
		
		// Scrollbar Sache.
		final int contentHeight = content.getHeight();
		// The maximum is the overflow, or 0 when content fits, as in layoutItems.
		if (contentHeight > content.getParent().getHeight())
		{
			final int max = contentHeight - content.getParent().getHeight();
			scrollbar.setMaximum(max);
		} else {
			scrollbar.setMaximum(0);
		}
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public void setMargin(final int left, final int right, final int top, final int bottom) {
		leftMargin = left;
		rightMargin = right;
		topMargin = top;
		bottomMargin = bottom;
		layoutItems();
	}

	public void setScrollByLine(final boolean scrollByLine) {
		this.scrollByLine = scrollByLine;
	}

	/**
	 * Layout the elements.
	 */
	private void layoutItems()
	{
		int x = 0;
		int y = 0;
		// content is emptied and refilled on every layout, so it always matches items in order.
		content.removeAll();
		final int contentWidth = getWidth() - scrollbar.getWidth() - leftMargin - rightMargin;
		final int viewportHeight = getHeight() - topMargin - bottomMargin;
		content.getParent().setBounds(leftMargin, topMargin, contentWidth, viewportHeight);
		LinkedList.Node next = items.getFirst();
		while (next != null) {
			final GUIWidget c = (GUIWidget) next.getData();
			// Items are stacked at full width, e.g. with the default lineHeight of 14 the fourth
			// item starts at y = 42.
			c.setBounds(x, y, contentWidth, lineHeight);
			content.add(c);
			next = next.getNext();
			y += lineHeight;
		}
		// Any relayout clears the selection and scrolls back to the top.
		selectedIndex = -1;
		scrollbar.setMinimum(0);
		scrollbar.setValue(0);
		
		// Layouted die Widgets richtig.
		if (y > viewportHeight)
		{
			// The maximum equals the overflow, e.g. 10 items of 14 px in a 100 px viewport give
			// 40.
			scrollbar.setMaximum(y - viewportHeight);
		} else {
			scrollbar.setMaximum(0);
		}
		// One step scrolls one line, and a block scrolls five lines.
		scrollbar.setUnitIncrement(lineHeight);
		scrollbar.setBlockIncrement(lineHeight * 5);
		content.setBounds(0, 0, contentWidth, y);
	}
}
