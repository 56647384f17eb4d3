/*
 * Shows an icon-based button that swaps between normal, hover, pressed, selected and disabled
 * icons as mouse events arrive, and fires an ActionEvent carrying actionCommand when a press is
 * released inside its bounds. processMouseEvent drives the icon changes and the listener call from
 * one selected flag, which setSelected and the autoSelected toggle also change. setSelectedIcon
 * and setEnabled keep the shown icon in step with that state. Listeners are chained through
 * AWTEventMulticaster.
 */
package daff.gui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Animierten Knopf darstellen.
 */
public class GUIButton extends GUIWidget
{

    /**
     * Icons, welche angezeigt werden.
     */
    private Icon normalIcon;
    private Icon pressedIcon;
    private Icon hoverIcon;
    private Icon selectedIcon;
    private Icon disabledIcon;

    /**
     * Ob der Button ausgewählt ist.
     */
    private boolean selected;

    /**
     * Ob der Button bei jedem Mausdruck zwischen ausgewählt und nicht ausgewählt wechselt.
     */
    private boolean autoSelected;
    /**
     * Holds one listener or an AWTEventMulticaster chain of several; it is null when none is
     * registered, which processMouseEvent checks before firing.
     */
    private ActionListener actionListener;

    /**
     * Kommandobezeichnung, welche in einem {@link ActionEvent} mitgesendet wird.
     */
    private String actionCommand = "";

    public Icon getHoverIcon() {
        return hoverIcon;
    }

    public void setHoverIcon(final Icon hoverIcon) {
        this.hoverIcon = hoverIcon;
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    /**
     * Returns early when nothing changes, so an unchanged state does not reset the shown icon;
     * deselecting always shows normalIcon, even while the mouse hovers.
     */
    public void setSelected(final boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        if (selected) {
            if (selectedIcon != null) {
                setIcon(selectedIcon);
            }
        } else {
            setIcon(normalIcon);
        }
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(final String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public GUIButton() {
        super();
        // Enabling these masks makes AWT deliver mouse events to processMouseEvent even when no
        // mouse listener is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    protected void processMouseEvent(java.awt.event.MouseEvent event)
    {
        // A disabled button ignores every mouse event, and because this returns before
        // super.processMouseEvent, registered mouse listeners receive none either.
        if (!isEnabled()) return;
        if (event.getID() == java.awt.event.MouseEvent.MOUSE_ENTERED)
        {
            // Hover and exit leave a selected button's icon alone, so the selected icon stays
            // visible.
            if (hoverIcon != null && !selected) {
                setIcon(hoverIcon);
            }
        } else if (event.getID() == java.awt.event.MouseEvent.MOUSE_EXITED)
        {
            if (!selected) setIcon(normalIcon);
        } else if (event.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED)
        {
            // In toggle mode each press flips the selection and pressedIcon is never shown;
            // otherwise the press only shows pressedIcon, if one is set.
            if (autoSelected) {
                selected = !selected;
                if (selected) {
                    // As in setSelected, no selectedIcon keeps the current icon.
                    if (selectedIcon != null) setIcon(selectedIcon);
                } else {
                    setIcon(normalIcon);
                }
            } else if (pressedIcon != null) {
                setIcon(pressedIcon);
            }
        } else if (event.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED)
        {
            // The action fires only when the release lands inside the button, so pressing and then
            // dragging off cancels it; the icon returns to hover while the mouse is still over it,
            // or else to normal.
            if (contains(event.getX(), event.getY()))
            {
                if (!selected) {
                    if (hoverIcon != null) {
                        setIcon(hoverIcon);
                    } else {
                        setIcon(normalIcon);
                    }
                }
                if (actionListener != null)
                {
                    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
                    actionListener.actionPerformed(e);
                }
            } else {
                if (!selected) {
                    setIcon(normalIcon);
                }
            }
        }
        // Passing the event on lets AWT deliver it to registered MouseListeners.
        super.processMouseEvent(event);
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void removeActionListener(ActionListener l)
    {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public Icon getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(final Icon normalIcon) {
        this.normalIcon = normalIcon;
        // The new normal icon is shown at once, whatever the selected or enabled state.
        setIcon(this.normalIcon);
    }

    public void addActionListener(ActionListener listener)
    {
        actionListener = AWTEventMulticaster.add(actionListener, listener);
    }

    public Icon getPressedIcon() {
        return pressedIcon;
    }

    public void setPressedIcon(final Icon pressedIcon) {
        this.pressedIcon = pressedIcon;
    }

    public Icon getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(final Icon selectedIcon) {
        Icon oldIcon = this.selectedIcon;
        this.selectedIcon = selectedIcon;
        // Shows the new icon if selected and the icon object changed; a null one keeps the current
        // icon, as in setSelected.
        if (isSelected() && oldIcon != selectedIcon && selectedIcon != null) {
            setIcon(selectedIcon);
        }
    }

    public Icon getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(final Icon disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public void setAutoSelected(final boolean autoSelected) {
        this.autoSelected = autoSelected;
    }

    /**
     * Disabling shows disabledIcon, which may be null; enabling returns to normalIcon.
     */
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        if (!flag) {
            setIcon(disabledIcon);
        } else {
            setIcon(normalIcon);
        }
    }
}
