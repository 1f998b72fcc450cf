/*
 * Gives every toggle button one shared UI instance and makes a selected toggle paint like a
 * pressed button.
 */
package com.mathworks.toolstrip.plaf;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * The special toggle case
 */
public class ToggleButtonUI extends RegularButtonUI {

    private final static ToggleButtonUI TOGGLE_BUTTON_UI = new ToggleButtonUI();

    public static ToggleButtonUI createUI(JComponent c) {
        return TOGGLE_BUTTON_UI;
    }

    /**
     * The cast requires a ToggleButtonModel; paint uses this result to pick the pressed look.
     */
    protected boolean isPressed(AbstractButton b){
        final JToggleButton.ToggleButtonModel model = (JToggleButton.ToggleButtonModel) b.getModel();
        return (model.isPressed() || model.isSelected());
    }
}
