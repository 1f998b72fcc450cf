/*
 * Reuses the check-box UI and swaps in the radio icons; createUI hands the same static instance to
 * every radio button.
 */
package com.mathworks.toolstrip.plaf;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Radio button UI intended for use inside Toolstrip.
 */
public class ToolstripRadioButtonUI extends ToolstripCheckBoxUI {
    /**
     * This one instance is shared by all radio buttons that use this UI.
     */
    private static final ToolstripRadioButtonUI RADIOBUTTON_UI = new ToolstripRadioButtonUI();

    public static ToolstripRadioButtonUI createUI(JComponent c) {
        return RADIOBUTTON_UI;
    }

    @Override
    protected Icon getCheckedIcon() {
        return ToolstripIcons.RADIO_CHECKED.getIcon();
    }

    @Override
    protected Icon getUnCheckedIcon() {
        return ToolstripIcons.RADIO_UNCHECKED.getIcon();
    }
}
