package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSComponent;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Regular button UI variant whose preferred size and content painting include the drop-down
 * indicator.
 */
public class DropDownButtonUI extends RegularButtonUI {

    /**
     * Holds no per-button state, so a single instance serves every drop-down button.
     */
    private static final DropDownButtonUI DROP_DOWN_BUTTON_UI = new DropDownButtonUI();

    /**
     * Returns the shared instance of this UI.
     * <p>
     * This method overrides the <code>ComponentUI.createUI(JComponent)</code> method
     *
     * @param c {@link javax.swing.JComponent} the ButtonItem
     * @return component UI.
     */
    public static DropDownButtonUI createUI(final JComponent c) {
        // The component is ignored because the instance is shared.
        return DROP_DOWN_BUTTON_UI;
    }

    @Override
    protected void paintContent(final Graphics2D g2,
                                final AbstractButton button,
                                final Rectangle textRect) {
        // The extra true matches the true passed when sizing, so the painted content and the
        // preferred size agree.
        paintContent(g2, button, textRect, true);
    }

    /**
     * The preferred width includes the popup indicator arrow.
     */
    @Override
    public int getPreferredWidth(final TSComponent c, final LayoutMode mode) {
        return getPreferredSize((TSButton)c, mode, true).width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize(final JComponent c) {
        return getPreferredSize(c, true);
    }

    /**
     * Uses a listener that ignores action events on the drop down button.
     */
    @Override
    protected ToolstripButtonUI.ToolstripButtonListener newToolstripButtonListener(
            final AbstractButton button) {
        return new DropDownToolstripButtonListener(button);
    }

    class DropDownToolstripButtonListener extends RegularButtonUI.RegularToolstripButtonListener {

        DropDownToolstripButtonListener(final AbstractButton button) {
            super(button);
        }

        /**
         * Clicking the button body fires no action through this listener.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // do nothing
        }

        /**
         * Selecting the button shows its popup; deselecting hides it.
         */
        @Override
        public void itemStateChanged(final ItemEvent e) {
            handleSelectionChange(e);
        }

    }

}
