/*
 * Creates a flat, non-focusable button from an Action. Its rollover icon comes from one of two
 * Action values, chosen by useLightIcon.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJButton;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Utilities for the gallery popup components.
 */
class Utilities {
    static MJButton createMoveButton(Action action, boolean useLightIcon) {
        MJButton button = new MJButton(action);
        // Reads the custom "lightRollOverIcon" or "darkRollOverIcon" value from the action; if
        // that value is absent, no rollover icon is set.
        button.setRolloverIcon((Icon) action.getValue(useLightIcon ? "lightRollOverIcon" : "darkRollOverIcon"));
        button.setFocusable(false);
        button.setFocusTraversable(false);
        button.setFocusPainted(false);
        button.setOpaque(false);
        button.setFlyOverAppearance(true);
        // Margins of 3 pixels top and bottom and 2 pixels left and right.
        button.setMargin(new Insets(3, 2, 3, 2));
        // The button starts hidden when the action is disabled at creation.
        button.setVisible(button.isEnabled());
        return button;
    }
}
