/*
 * Drives a GUIDesktop inside a shown AWT frame and checks it in two ways: by painting the widget
 * tree into a 200x200 image and reading pixels, and by dispatching synthetic mouse events and
 * recording listener callbacks in calls. Each test body runs on the event thread through onEdt.
 * The frame is created once for the class. Before each test the frame is emptied and a fresh
 * desktop with an opaque black background is placed inside its insets. render paints the current
 * tree on demand, so each pixel check sees the state left by the earlier steps of the same test.
 */
package daff.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GUIDesktopTest {
    /**
     * Expected pixels: colours read back with each channel cut to its top five bits, so a widget
     * filled with 0xFFFF0000 shows as 0xF80000.
     */
    static final int RED = 0xF80000, GREEN = 0x00F800, BLACK = 0;

    /**
     * Shared by every test; created in showFrame and disposed in closeFrame.
     */
    private static Frame frame;
    private GUIDesktop desktop;
    /**
     * Records action commands and drag callbacks in the order they happen; JUnit makes a new
     * instance per test, so each test starts with an empty list and compares its toString to the
     * exact sequence.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Like Runnable, but may throw checked exceptions, so test bodies can call code that declares
     * them.
     */
    interface Body {
        void run() throws Exception;
    }

    /** Runs on the event thread, where AWT paints the desktop too. */
    static void onEdt(final Body body) throws Throwable {
        try {
            // invokeAndWait blocks until the body has finished on the event thread, so the
            // assertions inside it complete before the test method returns.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        body.run();
                    } catch (Exception e) {
                        // A checked exception cannot leave Runnable.run, so it travels wrapped; an
                        // AssertionError is not an Exception and passes through unchanged.
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever run threw; rethrowing the cause makes a failed
            // assertion report as itself instead of as an InvocationTargetException.
            throw e.getCause();
        }
    }

    @BeforeClass
    public static void showFrame() throws Throwable {
        onEdt(new Body() {
            public void run() {
                frame = new Frame();
                // With no layout manager, the desktop keeps exactly the bounds given to it in
                // addDesktop.
                frame.setLayout(null);
                frame.setSize(300, 300);
                frame.setVisible(true);
            }
        });
    }

    @AfterClass
    public static void closeFrame() {
        frame.dispose();
    }

    @Before
    public void addDesktop() throws Throwable {
        onEdt(new Body() {
            public void run() {
                // Drops the previous test's desktop, so each test starts with one desktop and no
                // widgets.
                frame.removeAll();
                desktop = new GUIDesktop();
                // The opaque black fill is what every BLACK assertion relies on to show that
                // nothing else was drawn there.
                desktop.setBackground(new ColorBackground(0xFF000000));
                frame.add(desktop);
                Insets insets = frame.getInsets();
                // Offsetting by the insets keeps the desktop inside the frame's border and title
                // area.
                desktop.setBounds(insets.left, insets.top, 200, 200);
            }
        });
    }

    private BufferedImage render() {
        // Paints straight into an off-screen image instead of waiting for an AWT repaint, so the
        // result depends only on the tree's current state; the clip is set to cover the whole
        // image.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setClip(0, 0, 200, 200);
        desktop.paint(g);
        g.dispose();
        return image;
    }

    static int rgb(BufferedImage image, int x, int y) {
        // Masks off the alpha byte so results compare with the plain 24-bit constants.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    static GUIWidget widget(int x, int y, int w, int h, int color) {
        GUIWidget widget = new GUIWidget();
        widget.setBounds(x, y, w, h);
        // A colour of 0 leaves the widget without a background, so only its icon or children draw.
        if (color != 0)
            widget.setBackground(new ColorBackground(color));
        return widget;
    }

    static void mouse(java.awt.Component c, int id, int x, int y) {
        // Reuses GUIListTest's helper, which dispatches a button-1 event synchronously.
        GUIListTest.mouse(c, id, x, y);
    }

    @Test
    public void theTreeIsDrawnWithTheFrontChildOnTop() throws Throwable {
        onEdt(new Body() {
            public void run() {
                GUIWidget red = widget(10, 10, 20, 20, 0xFFFF0000);
                GUIWidget green = widget(20, 20, 20, 20, 0xFF00FF00);
                desktop.add(red);
                desktop.add(green);
                BufferedImage image = render();
                // Where red (10..30) and green (20..40) overlap, red shows: the child added first
                // sits at index 0 and is drawn on top.
                assertEquals(RED, rgb(image, 25, 25));
                assertEquals(GREEN, rgb(image, 35, 35));
                assertEquals(BLACK, rgb(image, 45, 45));

                // After bringToFront, green covers the overlap. Moving red away also shows that
                // nothing is left behind at its old place (15,15 is black).
                green.bringToFront();
                red.setLocation(100, 100);
                image = render();
                assertEquals(GREEN, rgb(image, 25, 25));
                assertEquals(BLACK, rgb(image, 15, 15));
                assertEquals(RED, rgb(image, 105, 105));
            }
        });
    }

    @Test
    public void textIsDrawnThroughTheFont() throws Throwable {
        onEdt(new Body() {
            public void run() {
                GUIWidget label = widget(10, 100, 60, 12, 0);
                label.setIcon(new StringIcon("Hello", 0xFFFFFFFF));
                desktop.add(label);
                BufferedImage image = render();
                // Every lit pixel must fall inside the label's bounds, and more than ten must be
                // lit, so the text is drawn only where the label is.
                int lit = 0;
                for (int y = 0; y < 200; y++)
                    for (int x = 0; x < 200; x++)
                        if (rgb(image, x, y) != BLACK) {
                            assertTrue(label.getBounds().contains(x, y));
                            lit++;
                        }
                assertTrue(lit > 10);

                // a long text wraps into as many lines as it needs, and an empty one draws too
                char[] text = new char[216];
                java.util.Arrays.fill(text, 'x');
                label.setBounds(0, 0, 120, 200);
                label.setIcon(new MultiLineTextIcon(new String(text), 120, 0xFFFFFFFF));
                // 216 characters in a 120-pixel width wrap into 11 lines of 14 pixels, 154 in all.
                assertEquals(11 * 14, label.getIcon().getIconHeight());
                GUIWidget empty = widget(0, 0, 120, 14, 0);
                empty.setIcon(new MultiLineTextIcon("", 120, 0xFFFFFFFF));
                desktop.add(empty);
                image = render();
                lit = 0;
                // Rows 140 to 153 hold the eleventh wrapped line. The empty icon added at the top
                // only has to paint without throwing.
                for (int y = 140; y < 154; y++)
                    for (int x = 0; x < 120; x++)
                        if (rgb(image, x, y) != BLACK)
                            lit++;
                assertTrue(lit > 10);
            }
        });
    }

    @Test
    public void aMenuOpensOnTopFiresItsCommandAndCloses() throws Throwable {
        onEdt(new Body() {
            public void run() {
                desktop.add(widget(40, 40, 50, 50, 0xFFFF0000));
                desktop.showMenu(new String[] {"Open", "Close"}, new String[] {"open", "close"},
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            calls.add(e.getActionCommand());
                        }
                    }, 50, 50);
                // The menu lands at index 0, above the red widget added before it.
                GUIWidget menu = (GUIWidget) desktop.getComponent(0);
                assertTrue(menu instanceof GUIMenu);
                // the first entry is highlighted
                assertEquals(0x007888, rgb(render(), 52, 52));
                // after the mouse leaves, a press with no row highlighted fires nothing
                mouse(menu, MouseEvent.MOUSE_EXITED, 5, 5);
                mouse(menu, MouseEvent.MOUSE_PRESSED, 5, 5);
                assertEquals("[]", calls.toString());

                // The move to y 30 highlights the second entry; the press there fires its command,
                // removes the menu from the desktop, and leaves the red widget visible again at
                // 52,52.
                mouse(menu, MouseEvent.MOUSE_MOVED, 5, 30);
                mouse(menu, MouseEvent.MOUSE_PRESSED, 5, 30);
                assertEquals("[close]", calls.toString());
                assertNull(menu.getParent());
                assertEquals(RED, rgb(render(), 52, 52));

                // a menu with no listener takes a press too
                GUIMenu unheard = new GUIMenu(new String[] {"Open"}, new String[] {"open"}, null);
                // With a null listener, the press must not throw.
                mouse(unheard, MouseEvent.MOUSE_PRESSED, 5, 5);
            }
        });
    }

    @Test
    public void aTooltipShowsWhileTheMouseIsOver() throws Throwable {
        onEdt(new Body() {
            public void run() {
                GUIWidget tipped = widget(100, 10, 30, 30, 0);
                tipped.setTooltip(new TooltipIcon("tip"));
                desktop.add(tipped);
                // The press point 5,5 inside the widget at 100,10 is 105,15 on the desktop. The
                // tooltip is drawn 20 pixels lower, so 107,37 lies inside it; 0xFFFFFFE1 reads
                // back as 0xF8F8E0.
                mouse(tipped, MouseEvent.MOUSE_ENTERED, 5, 5);
                // drawn 20 pixels below the mouse, filled with 0xFFFFFFE1
                assertEquals(0xF8F8E0, rgb(render(), 107, 37));
                // and it follows the mouse
                mouse(tipped, MouseEvent.MOUSE_MOVED, 25, 15);
                BufferedImage image = render();
                assertEquals(0xF8F8E0, rgb(image, 127, 47));
                assertEquals(BLACK, rgb(image, 107, 37));
                // Leaving the widget removes the tooltip.
                mouse(tipped, MouseEvent.MOUSE_EXITED, 5, 5);
                assertEquals(BLACK, rgb(render(), 127, 47));

                // a fixed one stays below the widget
                tipped.setTooltipFollowedMouse(false);
                mouse(tipped, MouseEvent.MOUSE_ENTERED, 5, 5);
                mouse(tipped, MouseEvent.MOUSE_MOVED, 25, 15);
                // The mouse is at 125,25, yet the pixel just below the widget's lower-left corner
                // (bottom edge at y 40) is covered.
                assertEquals(0xF8F8E0, rgb(render(), 102, 42));
            }
        });
    }

    @Test
    public void aWidgetPastTheRightEdgeIsDrawnUpToIt() throws Throwable {
        onEdt(new Body() {
            public void run() {
                // Without a background, any coloured pixel can only come from the triangle.
                desktop.setBackground((Background) null);
                // Spans x 193 to 209, past the desktop's 200-pixel width; the visible part up to
                // the edge must still be drawn.
                GUIWidget triangle = widget(193, 10, 16, 16, 0);
                triangle.setIcon(new ShapeIcon(16, 16, 0xFFFF00FF, ShapeIcon.SHAPE_UP_TRIANGLE));
                desktop.add(triangle);
                assertEquals(0xF800F8, rgb(render(), 198, 20));
            }
        });
    }

    class Consumer extends GUIWidget implements DragConsumer {
        /**
         * Records the drag data and the drop point in the consumer's own coordinates.
         */
        public void consumeDrag(DragSource source, int x, int y) {
            calls.add("consumed " + source.getDragData() + " at " + x + "," + y);
        }
    }

    class Source extends GUIWidget implements DragSource {
        Source() {
            // Enabling mouse events makes processMouseEvent receive them even though no listener
            // is registered.
            enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
        }

        protected void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED)
                beginDrag(new ShapeIcon(4, 4, 0xFF00FF00, 0), this, e.getX(), e.getY());
            super.processMouseEvent(e);
        }

        public void dragConsumed() {
            calls.add("dragConsumed");
        }

        public Object getDragData() {
            return "data";
        }

        public void dragCanceled() {
            calls.add("dragCanceled");
        }
    }

    @Test
    public void aDragEndsInTheConsumerUnderTheMouseOrIsCanceled() throws Throwable {
        onEdt(new Body() {
            public void run() {
                Source source = new Source();
                source.setBounds(10, 150, 20, 20);
                Consumer consumer = new Consumer();
                consumer.setBounds(100, 150, 40, 40);
                consumer.add(widget(0, 0, 10, 10, 0));
                desktop.add(source);
                desktop.add(consumer);

                mouse(source, MouseEvent.MOUSE_PRESSED, 5, 5);
                // Dragging to 95,5 from the source at 10,150 puts the mouse at 105,155, inside the
                // consumer; the drag icon is drawn there.
                mouse(source, MouseEvent.MOUSE_DRAGGED, 95, 5);
                assertEquals(GREEN, rgb(render(), 105, 155));
                // The release at 105,155 is 5,5 inside the consumer. Its plain child covers that
                // point, yet the consumer still gets the drop. consumeDrag runs before
                // dragConsumed, and the drag icon is gone afterwards.
                mouse(source, MouseEvent.MOUSE_RELEASED, 95, 5);
                assertEquals(BLACK, rgb(render(), 105, 155));
                assertEquals("[consumed data at 5,5, dragConsumed]", calls.toString());

                calls.clear();
                mouse(source, MouseEvent.MOUSE_PRESSED, 5, 5);
                // Released at 60,155, where no consumer lies, so the source receives only
                // dragCanceled.
                mouse(source, MouseEvent.MOUSE_RELEASED, 50, 5);
                assertEquals("[dragCanceled]", calls.toString());
            }
        });
    }

    @Test
    public void aButtonShowsItsStatesAndFiresOnAReleaseInside() throws Throwable {
        onEdt(new Body() {
            public void run() {
                GUIButton button = new GUIButton();
                Icon normal = new StringIcon("n"), hover = new StringIcon("h"),
                    pressed = new StringIcon("p"), selected = new StringIcon("s"),
                    disabled = new StringIcon("d");
                button.setNormalIcon(normal);
                button.setHoverIcon(hover);
                button.setPressedIcon(pressed);
                button.setSelectedIcon(selected);
                button.setDisabledIcon(disabled);
                button.setBounds(10, 10, 40, 20);
                button.setActionCommand("go");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        calls.add(e.getActionCommand());
                    }
                });
                desktop.add(button);

                // The icon follows the state: hover on enter, pressed while down, hover again
                // after a release inside.
                mouse(button, MouseEvent.MOUSE_ENTERED, 5, 5);
                assertSame(hover, button.getIcon());
                mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5);
                assertSame(pressed, button.getIcon());
                mouse(button, MouseEvent.MOUSE_RELEASED, 5, 5);
                assertSame(hover, button.getIcon());
                mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5);
                // A release at x 60 is outside the 40-pixel-wide button. The icon falls back to
                // normal and nothing fires, so only the first click produced "go".
                mouse(button, MouseEvent.MOUSE_RELEASED, 60, 5);
                assertSame(normal, button.getIcon());
                assertEquals("[go]", calls.toString());

                // With auto-selection on, each press toggles isSelected, and the selected icon
                // shows while it is set.
                button.setAutoSelected(true);
                mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5);
                assertTrue(button.isSelected());
                assertSame(selected, button.getIcon());
                mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5);
                assertFalse(button.isSelected());
                assertSame(normal, button.getIcon());

                // A disabled button shows its disabled icon, keeps it through a click, and fires
                // nothing.
                button.setEnabled(false);
                assertSame(disabled, button.getIcon());
                click(button);
                assertSame(disabled, button.getIcon());
                assertEquals("[go]", calls.toString());
            }
        });
    }

    static void click(java.awt.Component c) {
        GUIListTest.click(c, 5, 5);
    }

    @Test
    public void aDraggableWindowFollowsTheMouseAndComesToTheFront() throws Throwable {
        onEdt(new Body() {
            public void run() {
                GUIWindow window = new GUIWindow();
                window.setBounds(20, 20, 50, 50);
                window.setDraggable(true);
                desktop.add(window);
                // Inserted at index 0, so the window starts second.
                desktop.add(widget(0, 0, 10, 10, 0), 0);

                // A press brings the window to index 0.
                mouse(window, MouseEvent.MOUSE_PRESSED, 5, 5);
                assertSame(window, desktop.getComponent(0));
                // The mouse moved by 10,20 from the press point, so the window moves from 20,20 to
                // 30,40.
                mouse(window, MouseEvent.MOUSE_DRAGGED, 15, 25);
                assertEquals(30, window.getX());
                assertEquals(40, window.getY());
                mouse(window, MouseEvent.MOUSE_RELEASED, 5, 5);
                // After the release, further drags no longer move the window.
                mouse(window, MouseEvent.MOUSE_DRAGGED, 50, 50);
                assertEquals(30, window.getX());
            }
        });
    }
}
