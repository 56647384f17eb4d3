/*
 * Checks GUIList scrolling on a 100x140 list holding 20 default items of 14 pixels, 280 pixels in
 * all, so the scroll range is 280 - 140 = 140. Tests click or drag the GUIScrollbar's parts with
 * synthetic button-1 events and read the scroll position through contentY.
 */
package daff.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import org.junit.Before;
import org.junit.Test;

public class GUIListTest {
    private GUIList list = new GUIList();
    private GUIScrollbar scrollbar;

    static void mouse(Component c, int id, int x, int y) {
        // dispatchEvent delivers the event synchronously with button 1 held and a click count of
        // 1, so effects are visible right after the call.
        c.dispatchEvent(new MouseEvent(c, id, 0L, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
            MouseEvent.BUTTON1));
    }

    static void click(Component c, int x, int y) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
    }

    @Before
    public void fillList() {
        // ten lines of 14 pixels show at once
        list.setBounds(0, 0, 100, 140);
        for (int i = 0; i < 20; i++)
            list.addItem(new GUIWidget());
        scrollbar = list.getScrollbar();
    }

    private int contentY() {
        // The items share a content container whose y is minus the scroll offset.
        return list.getItem(0).getParent().getY();
    }

    @Test
    public void buttonsStepByALineAndTheTrackByFive() {
        assertEquals(16, scrollbar.getPreferredWidth());
        // The scrollbar is 16 pixels wide and sits at the right edge: 100 - 16 = 84.
        assertEquals(84, scrollbar.getX());
        Component addButton = scrollbar.getComponentAt(5, 130);
        Component subButton = scrollbar.getComponentAt(5, 5);
        click(addButton, 5, 5);
        assertEquals(-14, contentY());
        click(subButton, 5, 5);
        assertEquals(0, contentY());

        // A press on the track below the bar pages by five lines, 5 * 14 = 70; a press above it
        // pages back.
        mouse(scrollbar, MouseEvent.MOUSE_PRESSED, 5, 100);
        assertEquals(-70, contentY());
        mouse(scrollbar, MouseEvent.MOUSE_PRESSED, 5, 20);
        assertEquals(0, contentY());
    }

    @Test
    public void draggingTheBarToTheEndShowsTheLastItem() {
        Component bar = scrollbar.getComponentAt(5, 30);
        mouse(bar, MouseEvent.MOUSE_PRESSED, 5, 5);
        // Dragging the bar 34 pixels scrolls 70. Dragging far past the end clamps the value at
        // 140, where the last item's bottom meets the list's bottom.
        mouse(bar, MouseEvent.MOUSE_DRAGGED, 5, 39);
        assertEquals(-70, contentY());
        mouse(bar, MouseEvent.MOUSE_DRAGGED, 5, 500);
        assertEquals(140, scrollbar.getValue());
        GUIWidget last = list.getItem(19);
        assertEquals(140, contentY() + last.getY() + last.getHeight());
    }

    @Test
    public void scrollingKeepsWithinTheRangeAndSnapsToLines() {
        list.scrollToBottom();
        assertEquals(-140, contentY());
        list.scrollToTop();
        assertEquals(0, contentY());

        // Values outside 0..140 are clamped.
        scrollbar.setValue(1000);
        assertEquals(140, scrollbar.getValue());
        scrollbar.setValue(-5);
        assertEquals(0, scrollbar.getValue());

        list.setScrollByLine(true);
        // In line mode the offset snaps to a multiple of 14: 30 gives 28.
        scrollbar.setValue(30);
        assertEquals(-28, contentY());

        // once all items fit, nothing is left to scroll
        list.setBounds(0, 0, 100, 300);
        assertEquals(0, scrollbar.getMaximum());
        assertEquals(0, contentY());
    }

    @Test
    public void removingItemsLaysTheListOutAgain() {
        GUIWidget second = list.getItem(1);
        scrollbar.setValue(50);
        // 19 items make 266 pixels, so the range is 266 - 140 = 126; the remaining items move up
        // and the scroll resets to 0.
        list.removeItem(0);
        assertEquals(19, list.getItemCount());
        assertEquals(0, second.getY());
        assertEquals(0, contentY());
        assertEquals(126, scrollbar.getMaximum());

        scrollbar.setValue(50);
        Container content = second.getParent();
        // clear removes every item from the content container and resets the scroll value.
        list.clear();
        assertEquals(0, list.getItemCount());
        assertEquals(0, content.getComponentCount());
        assertEquals(0, scrollbar.getValue());
    }
}
