/* Stand-in for com.mathworks.mwswing.MJUtilities, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Swing helpers: disposal, mouse-event and menu tests, and mnemonic markup.
 * A mnemonic is marked by "&" before its character ("&Open"); "&&" stands for a plain "&".
 */
public final class MJUtilities {

    private static final int MODIFIER_KEYS = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
                                             | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK
                                             | InputEvent.ALT_GRAPH_DOWN_MASK;

    private MJUtilities() {
    }

    /**
     * Releases a discarded component and its children: buttons drop their actions (and with them
     * the action's listener on the button), and tooltips are unregistered.
     */
    public static void dispose(Component component) {
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).setAction(null);
        }
        if (component instanceof JComponent) {
            ((JComponent) component).setToolTipText(null);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                dispose(child);
            }
        }
    }

    /** A plain primary-button event: no modifier keys and not a popup trigger. */
    public static boolean isBasicMouseEvent(MouseEvent event) {
        return SwingUtilities.isLeftMouseButton(event)
               && !event.isPopupTrigger()
               && (event.getModifiersEx() & MODIFIER_KEYS) == 0;
    }

    /** True while a menu or context menu (not a combo box list) is open. */
    public static boolean isShowingContextMenu() {
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        return path.length > 0 && !(path[0] instanceof ComboPopup);
    }

    /** Runs the runnable after the current event has been dispatched. */
    public static void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * The text without its "&" marker: "&Open" gives "Open", "A&&B" gives "A&B", and a trailing
     * "(&S)" group is dropped ("Save (&S)" gives "Save"). Null stays null.
     */
    public static String exciseMnemonic(String text) {
        if (text == null) {
            return null;
        }
        int index = markerIndex(text);
        if (index > 0 && text.charAt(index - 1) == '('
            && index + 2 < text.length() && text.charAt(index + 2) == ')') {
            text = text.substring(0, index - 1).trim() + text.substring(index + 3);
        } else if (index >= 0) {
            text = text.substring(0, index) + text.substring(index + 1);
        }
        return text.replace("&&", "&");
    }

    /** The text without a "[X]" marker: "Plot[P]" gives "Plot". Null stays null. */
    public static String exciseBracketMnemonic(String text) {
        if (text == null) {
            return null;
        }
        int open = text.indexOf('[');
        int close = (open >= 0) ? text.indexOf(']', open + 1) : -1;
        return (close > open + 1) ? text.substring(0, open) + text.substring(close + 1) : text;
    }

    /** The character after the "&" marker, or '\0' when there is none. */
    public static char findMnemonic(String text) {
        int index = (text == null) ? -1 : markerIndex(text);
        return (index >= 0) ? text.charAt(index + 1) : '\0';
    }

    /** Index of the "&" that marks a mnemonic (followed by a character other than "&" or space). */
    private static int markerIndex(String text) {
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) == '&') {
                char next = text.charAt(i + 1);
                if (next == '&') {
                    i++;
                } else if (!Character.isWhitespace(next)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
