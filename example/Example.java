/*
 * Builds a 400 by 300 GUIDesktop inside an AWT Frame, puts one draggable GUIWindow of demo widgets
 * on it, and shows the frame. The menu button, its showChoice listener and the chosen label share
 * state: picking a menu entry rewrites the label's text. Draggable starts a drag on a press. When
 * the mouse is released over DropTarget, the desktop calls its consumeDrag and then the source's
 * dragConsumed; a release anywhere else calls dragCanceled.
 */
import daff.gui.ColorBackground;
import daff.gui.DragConsumer;
import daff.gui.DragSource;
import daff.gui.GUIButton;
import daff.gui.GUIDesktop;
import daff.gui.GUIList;
import daff.gui.GUIWidget;
import daff.gui.GUIWindow;
import daff.gui.LineBorder;
import daff.gui.StringIcon;
import daff.gui.TooltipIcon;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows the parts of the widget toolkit joined on a GUIDesktop: a draggable window holding a
 * button that opens a menu, a list to scroll, a tooltip, and a drag and drop. It is not a test.
 */
public class Example {
    static final int WHITE = 0xFFFFFFFF;

    /** Starts a drag of its text when pressed. */
    static class Draggable extends GUIWidget implements DragSource {
        Draggable() {
            setIcon(new StringIcon("Drag me", 0xFFFFFF00));
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }

        /**
         * Only a press starts a drag, and the super call still passes every mouse event, that
         * press included, on to any mouse listeners.
         */
        protected void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED)
                beginDrag(new StringIcon("apple", WHITE, 0xFF800000), this, e.getX(), e.getY());
            super.processMouseEvent(e);
        }

        /**
         * Read by the drop target's consumeDrag, which then shows "Got apple at x,y".
         */
        public Object getDragData() {
            return "apple";
        }

        public void dragConsumed() {
            setIcon(new StringIcon("Dropped", 0xFFFFFF00));
        }

        public void dragCanceled() {
            setIcon(new StringIcon("Missed, again", 0xFFFFFF00));
        }
    }

    /** Shows what was dropped on it. */
    static class DropTarget extends GUIWidget implements DragConsumer {
        DropTarget() {
            setBackground(new ColorBackground(0xFF406040));
            setIcon(new StringIcon("Drop here", WHITE));
        }

        /**
         * The desktop passes x and y relative to this widget's own origin, so a drop 10 pixels
         * into it reads 10 wherever the window has been dragged.
         */
        public void consumeDrag(DragSource source, int x, int y) {
            setIcon(new StringIcon("Got " + source.getDragData() + " at " + x + "," + y, WHITE));
        }
    }

    public static void main(String[] args) {
        Frame frame = new Frame("daff example");
        frame.setLayout(null);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // Creating the peer first makes getInsets return the real border sizes. With insets of 4
        // on each side, the frame becomes 408 by 308 and the desktop still gets 400 by 300.
        frame.addNotify();
        Insets insets = frame.getInsets();
        frame.setSize(400 + insets.left + insets.right, 300 + insets.top + insets.bottom);

        GUIDesktop desktop = new GUIDesktop();
        desktop.setBackground(new ColorBackground(0xFF204060));
        frame.add(desktop);
        // The null layout leaves these bounds in place, so the desktop sits just inside the
        // frame's borders.
        desktop.setBounds(insets.left, insets.top, 400, 300);

        GUIWindow window = new GUIWindow();
        window.setBackground(new ColorBackground(0xFF303030));
        window.setBorder(new LineBorder(0xFFC0C0C0));
        window.setDraggable(true);
        window.setBounds(20, 20, 340, 240);
        desktop.add(window);

        // Final so that the anonymous showChoice listener may capture it; button is final for the
        // same reason.
        final GUIWidget chosen = new GUIWidget();
        chosen.setIcon(new StringIcon("Nothing chosen", WHITE));
        chosen.setBounds(90, 14, 200, 12);
        window.add(chosen);

        final ActionListener showChoice = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chosen.setIcon(new StringIcon("Chosen: " + e.getActionCommand(), WHITE));
            }
        };
        final GUIButton button = new GUIButton();
        button.setNormalIcon(new StringIcon(" Menu ", WHITE, 0xFF505050));
        button.setHoverIcon(new StringIcon(" Menu ", 0xFFFFFF00, 0xFF505050));
        button.setPressedIcon(new StringIcon(" Menu ", 0xFFFF8000, 0xFF707070));
        button.setBounds(10, 10, 60, 20);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each press opens a fresh menu at 0,20, where 20 matches the button's height.
                button.showMenu(new String[] {"New", "Open", "Save"},
                    new String[] {"new", "open", "save"}, showChoice, 0, 20);
            }
        });
        window.add(button);

        GUIList list = new GUIList();
        list.setBackground(new ColorBackground(0xFF101010));
        list.setBounds(10, 40, 150, 100);
        // Twelve items give the list something to scroll.
        for (int i = 1; i <= 12; i++) {
            GUIWidget item = new GUIWidget();
            item.setIcon(new StringIcon("Item " + i, WHITE));
            list.addItem(item);
        }
        window.add(list);

        GUIWidget tipped = new GUIWidget();
        tipped.setIcon(new StringIcon("Hover me", 0xFF80FF80));
        tipped.setTooltip(new TooltipIcon("A tooltip"));
        tipped.setBounds(180, 40, 80, 14);
        window.add(tipped);

        Draggable draggable = new Draggable();
        draggable.setBounds(180, 80, 80, 14);
        window.add(draggable);
        DropTarget target = new DropTarget();
        target.setBounds(180, 120, 140, 60);
        window.add(target);

        frame.setVisible(true);
    }
}
