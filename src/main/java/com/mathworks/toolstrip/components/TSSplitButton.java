/*
 * Adds a separately clickable drop-down part to the drop-down button, keeping its armed and
 * pressed state in a SplitButtonModel that setModel forces onto the button. doDropDownClick
 * simulates a press on that part by flipping those flags around an immediate repaint and a short
 * pause. The provider from createProvider calls it, so the mnemonic works the drop-down part.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class TSSplitButton extends TSDropDownButton {
    public TSSplitButton() {
        super();
    }

    public TSSplitButton(final Action action) {
        super(action);
    }

    public TSSplitButton(final Icon icon) {
        super(icon);
    }

    public TSSplitButton(final String text) {
        super(text);
    }

    public TSSplitButton(final String text, final Icon icon) {
        super(text, icon);
    }

    public void doDropDownClick() {
        doDropDownClick(null);
    }

    public void doDropDownClick(final KeyStroke keyStroke) {
        if (keyStroke != null) {
            // Only keyboard-driven clicks are logged; the no-argument overload passes null and
            // skips logging.
            UIEventLogger.logKeyPress(getName(), this, "DROP_DOWN", new KeyStroke[] { keyStroke });
        }

        final SplitButtonModel model = getModel();
        final Dimension dimension = getSize();

        model.setDropDownArmed(true);
        model.setDropDownPressed(true);
        // Painting synchronously shows the pushed look before the pause; a queued repaint could
        // run only after the flags are cleared again.
        paintImmediately(new Rectangle(0, 0, dimension.width, dimension.height));

        // Allow the button to draw in its pushed state
        try {
            // Keeps the pressed state visible for 68 milliseconds; an interrupt just ends the
            // pause early.
            Thread.sleep(68L);
        } catch (InterruptedException ignore) {
        }

        model.setDropDownPressed(false);
        model.setDropDownArmed(false);
    }

    public void addDropDownActionListener(DropDownActionListener listener) {
        getModel().addDropDownActionListener(listener);
    }

    public void removeDropDownActionListener(DropDownActionListener listener) {
        getModel().removeDropDownActionListener(listener);
    }

    @Override
    protected ButtonMnemonicsProvider createProvider() {
        return new SplitButtonMnemonicsProvider();
    }

    public class SplitButtonMnemonicsProvider extends DropDownButtonMnemonicsProvider {
        @Override
        protected void execute() {
            doDropDownClick(TSUtil.getMnemonicStroke(fMnemonic));
        }
    }


    @Override
    public void setModel(ButtonModel model) {
        // Because of the exact-class test, a null model throws, and any other model, including a
        // SplitButtonModel subclass, is replaced by a new SplitButtonModel, which the cast in
        // getModel depends on.
        ButtonModel newModel = (model.getClass() == SplitButtonModel.class) ? model : new SplitButtonModel();
        superSetModel(newModel);
    }

    @Override
    public SplitButtonModel getModel() {
        return (SplitButtonModel) super.getModel();
    }


    @Override
    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.SplitButtonUI";
    }

}
