package com.mathworks.toolstrip.components;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

/**
 * Model for a split button. Tracks the "drop-down armed" and "drop-down pressed" states in
 * addition to the regular button states.
 */
public class SplitButtonModel extends DropDownButtonModel {

    /**
     * These bits sit far above the flags DefaultButtonModel keeps in stateMask (1 to 16), so both
     * sets of flags share one mask without clashing.
     */
    public static final int DD_ARMED = 0x10000;
    public static final int DD_PRESSED = 0x20000;

    /**
     * Skips the selection flip of DropDownButtonModel. In a split button only the drop-down part
     * flips selection.
     */
    @Override
    public void setPressed(boolean pressed) {
        originalSetPressed(pressed);
    }

    /**
     * Sets the drop down armed state of the button.
     *
     * @param isArmed Whether the drop down button is in the armed state.
     */
    public void setDropDownArmed(boolean isArmed) {
        // No change when the state is unchanged or the button is disabled.
        if ((isDropDownArmed() == isArmed) || !isEnabled()) {
            return;
        }
        if (isArmed) {
            stateMask |= DD_ARMED;
        } else {
            stateMask &= ~DD_ARMED;
        }

        fireStateChanged();
    }

    /**
     * Sets the drop down pressed state of the button.
     *
     * @param isPressed Whether the drop down button is in the pressed state.
     */
    public void setDropDownPressed(boolean isPressed) {
        if ((isDropDownPressed() == isPressed) || !isEnabled()) {
            return;
        }

        if (isPressed) {
            stateMask |= DD_PRESSED;
        } else {
            stateMask &= ~DD_PRESSED;
        }

        // Fires on the press itself, not on release. It fires only if the drop-down part is also
        // armed.
        if (isDropDownPressed() && isDropDownArmed()) {
            int modifiers = 0;
            // Modifiers come from the event being dispatched, if it has any. Otherwise they are 0.
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent)currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent)currentEvent).getModifiers();
            }
            // The command is the action command with "DropDown" appended. For example, "Open"
            // becomes "OpenDropDown".
            fireDropDownActionPerformed(new DropDownActionEvent(this,
                                                                ActionEvent.ACTION_PERFORMED,
                                                                this.getActionCommand() + "DropDown",
                                                                EventQueue.getMostRecentEventTime(),
                                                                modifiers));
        }

        // The state change is fired before selection flips, so listeners get the press and the
        // selection as two separate changes.
        fireStateChanged();
        if (isDropDownPressed() && getPopupListener() != null) {
            setSelected(!isSelected());
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        // The main part is reset first, then the drop-down flags are cleared. Each step does
        // nothing on a disabled button.
        setDropDownArmed(false);
        setDropDownPressed(false);
    }

    /**
     * Queries whether the drop down button is armed. This means that the button has been primed for
     * activation.
     */
    public boolean isDropDownArmed() {
        return (stateMask & DD_ARMED) != 0;
    }

    /**
     * Queries whether the drop down button is pressed. This means that the button has been pressed
     * and is awaiting release.
     */
    public boolean isDropDownPressed() {
        return (stateMask & DD_PRESSED) != 0;
    }

    /**
     * Adds a DropDownActionListener to the button.
     */
    public void addDropDownActionListener(DropDownActionListener listener) {
        listenerList.add(DropDownActionListener.class, listener);
    }

    /**
     * Removes a DropDownActionListener from the button.
     */
    public void removeDropDownActionListener(DropDownActionListener listener) {
        listenerList.remove(DropDownActionListener.class, listener);
    }

    protected void fireDropDownActionPerformed(final DropDownActionEvent dropDownActionEvent) {
        Object[] listeners = listenerList.getListenerList();
        // listenerList holds pairs of type and listener. Walking from the end notifies the most
        // recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DropDownActionListener.class) {
                ((DropDownActionListener)listeners[i + 1])
                        .dropDownActionPerformed(dropDownActionEvent);
            }
        }
    }
}
