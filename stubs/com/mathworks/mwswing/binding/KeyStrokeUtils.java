/* Stand-in for com.mathworks.mwswing.binding.KeyStrokeUtils, which can't be had: written from this project's callers. */
package com.mathworks.mwswing.binding;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import com.mathworks.mwswing.ExtendedAction;

/**
 * Key stroke text helpers.
 */
public final class KeyStrokeUtils {

    private KeyStrokeUtils() {
    }

    /**
     * The text with the action's first key sequence appended, e.g. "Save (Ctrl+S)"; a sequence
     * reads "Ctrl+K, Ctrl+C". The text is returned unchanged when it is null or the action has
     * no accelerator.
     */
    public static String appendShortcut(String text, ExtendedAction action) {
        List<KeyStrokeList> accelerators = action.getAccelerators();
        if (text == null || accelerators == null || accelerators.isEmpty()) {
            return text;
        }
        StringBuilder shortcut = new StringBuilder();
        for (KeyStroke stroke : accelerators.get(0).toKeyStrokeArray()) {
            if (shortcut.length() > 0) {
                shortcut.append(", ");
            }
            String modifiers = KeyEvent.getModifiersExText(stroke.getModifiers());
            if (modifiers.length() > 0) {
                shortcut.append(modifiers).append('+');
            }
            shortcut.append(KeyEvent.getKeyText(stroke.getKeyCode()));
        }
        return text + " (" + shortcut + ")";
    }
}
