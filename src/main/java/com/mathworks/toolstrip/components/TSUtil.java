package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.MnemonicsManagerImpl;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.TSRobot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * This class encapsulates common utilities required by classes in this package.
 */
public class TSUtil {
    /**
     * Client property key used to indicate that popups should be kept open following a user
     * action.
     */
    public static final String KEEP_POPUPS_OPEN_PROPERTY_KEY = "keep-popups-open";

    /**
     * Client property key used to indicate that a component is part of the toolstrip.
     * This key is used in conjunction with {@link #isPartOfToolstrip} to determine if
     * a component is in the toolstrip containment hierarchy.
     */
    public static final String IS_PART_OF_TOOLSTRIP_KEY = "is-part-of-toolstrip";

    /**
     * Holds at most one listener per toolstrip and is shared by all callers. An entry stays until
     * it is removed with the same listener.
     */
    private static Map<Toolstrip, KeyTriggerListener> sKeyTriggerListenerMap = new HashMap<Toolstrip, KeyTriggerListener>();

    private TSUtil() {
    }

    /**
     * Sets the client property indicating that popups should be kept open after this
     * action is processed.
     */
    public static void keyPopupsOpenFollowingAction(JComponent comp) {
        // Autoboxed to Boolean.TRUE, which the identity check in toolstripActionProcessed relies
        // on.
        comp.putClientProperty(KEEP_POPUPS_OPEN_PROPERTY_KEY, true);
    }

    /**
     * Mnemonics are always cleared. Single-select popups are closed unless the component asked to
     * keep them open. The popup step is skipped when there is no overlay manager.
     */
    public static void toolstripActionProcessed(Component comp) {
        // Make sure to clear out mnemonics
        MnemonicsManagers.get().clear();

        if (comp instanceof JComponent) {
            if (((JComponent) comp).getClientProperty(KEEP_POPUPS_OPEN_PROPERTY_KEY) == Boolean.TRUE) {
                return;
            }
        }

        final OverlayManager manager = OverlayManagers.get(comp);
        if (manager != null) {
            manager.removeSingleSelectPopups();
        }
    }

    /**
     * Only a DefaultToolstrip gives up focus; any other toolstrip, or none, does nothing.
     */
    public static void relinquishFocus(Component comp) {
        final Toolstrip toolstrip = TSRobot.getToolstripFor(comp);
        if (toolstrip instanceof DefaultToolstrip) {
            ((DefaultToolstrip)toolstrip).relinquishFocus();
        }
    }

    /**
     * Toggle buttons log the selection state after the click; other buttons log null. Without a
     * key trigger, the click runs at once on the caller's thread.
     */
    public static void clickButton(final AbstractButton button, KeyStroke keyStroke) {
        UIEventLogger.logKeyPress(
            getQualifiedButtonName(button),
            button,
            "BUTTON",
            (button instanceof JToggleButton) ? !button.isSelected() : null,
            new KeyStroke[] { keyStroke });

        if (fireKeyTriggerListener(button)) {
            // Key-triggered clicks do not return focus afterwards
            ((MnemonicsManagerImpl) MnemonicsManagers.get()).suppressFocusReturn();

            // Let the current mnemonic processing finish, then click the button
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    button.doClick();
                }
            });
        } else
            button.doClick();
    }

    /**
     * Gives "qualifier:name"; for example, qualifier "Plots" and name "Save" give "Plots:Save". A
     * null name becomes "Plots:null".
     */
    public static String getQualifiedButtonName(final AbstractButton button) {
        String buttonName = button.getName();
        String qualifier = (String) button.getClientProperty("nameQualifier");
        if (qualifier != null) {
            buttonName = qualifier + ":" + buttonName;
        }
        return buttonName;
    }

    public interface KeyTriggerListener {
        boolean triggeredByKey();
    }

    /**
     * Replaces any listener already registered for this toolstrip.
     */
    public static void addKeyTriggerListener(Toolstrip toolstrip, KeyTriggerListener listener) {
        sKeyTriggerListenerMap.put(toolstrip, listener); 
    }

    /**
     * Removes only if this listener is still the registered one, so a late removal cannot drop a
     * newer listener.
     */
    public static void removeKeyTriggerListener(Toolstrip toolstrip, KeyTriggerListener listener) {
        if (listener == sKeyTriggerListenerMap.get(toolstrip))
            sKeyTriggerListenerMap.remove(toolstrip);
    }

    /**
     * False when the component has no toolstrip or no listener is registered.
     */
    private static boolean fireKeyTriggerListener(Component comp) {
        final Toolstrip toolstrip = TSRobot.getToolstripFor(comp);
        if (toolstrip != null) {
            KeyTriggerListener listener = sKeyTriggerListenerMap.get(toolstrip);
            if (listener != null) {
                return listener.triggeredByKey();
            }
        }
        return false;
    }

    public static void setDefaultRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Examples: 0 gives "1", 8 gives "9", 9 gives "01", 17 gives "09", 18 gives "0A", 43 gives
     * "0Z", and 44 or more gives null.
     */
    public static String getSequentialMnemonic(int pos) {
        if (pos < 9) {
            return Integer.toString(pos + 1);
        }
        if (pos < 18) { // Positions 9-17 map to "01".."09"
            return "0" + (pos - 8);
        }
        if (pos < 44) { // Positions 18-43 map to "0A".."0Z"
            return "0" + (char) ('A' + (pos - 18));
        }
        return null; // Out of mnemonic range
    }

    public static Point getMnemonicLocation(AbstractButton button) {
        return getMnemonicLocation(button, ButtonOrientation.HORIZONTAL);
    }

    public static Point getMnemonicLocation(AbstractButton button, ButtonOrientation orientation) {
        return TSUtil.getMnemonicLocation(button, orientation, (button.getText() != null) && (button.getText().length() > 0));
    }

    /**
     * x is 32 pixels from the left for a button with text that is not vertical; otherwise it is
     * the horizontal centre. y is always the bottom edge. For example, a vertical 60x70 button
     * gives (30, 70).
     */
    public static Point getMnemonicLocation(JComponent comp, ButtonOrientation orientation, boolean hasText) {
        final Dimension d = comp.getSize();
        return new Point(
            hasText && (orientation != ButtonOrientation.VERTICAL) ? (32) : d.width / 2,
            d.height);
    }

    /**
     * Only the last character is used, upper-cased, with Alt, so "0a" gives Alt+A. mnemonic must
     * be non-null and non-empty.
     */
    public static KeyStroke getMnemonicStroke(final String mnemonic) {
        return KeyStroke.getKeyStroke(mnemonic.toUpperCase().charAt(mnemonic.length() - 1), InputEvent.ALT_MASK);
    }

    /**
     * Returns whether a component is part of the toolstrip containment hierarchy.
     *
     * @param component the component to check
     *
     * @return whether or not the component is in the toolstrip containment hierarchy
     */
    public static boolean isPartOfToolstrip(Component component) {
        // Walks up the parent chain. A false flag does not stop the walk, so any ancestor marked
        // true counts. A non-null property value must be a Boolean.
        while (component != null) {
            if (component instanceof JComponent) {
                Object isPartOf = ((JComponent) component).getClientProperty(IS_PART_OF_TOOLSTRIP_KEY);
                if (isPartOf != null && (Boolean) isPartOf) {
                    return true;
                }
            }
            component = component.getParent();
        }

        return false;
    }
}
