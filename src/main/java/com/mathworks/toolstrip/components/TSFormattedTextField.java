/*
 * Adapts a formatted text field to the toolstrip: it reports horizontal-only layout, its preferred
 * width, which neighbours it may be grouped with, and the text-field UI delegate, and it offers a
 * mnemonic only once setMnemonic has been given a non-null string. Both the Mnemonic and the
 * MnemonicsProvider are built fresh on each request, and they read fMnemonic and the component's
 * height when they are called, not when they are created.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTextFieldUI;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Point;
import java.text.Format;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The TSFormattedTextField behaves just like the MJFormattedTextField component
 * widget, but also provides the ability to set its mnemonic.
 */
public class TSFormattedTextField extends MJFormattedTextField implements TSComponent, HasMnemonic, AcceptsMnemonic {
    /**
     * Mnemonic string; while it is null, getComponentMnemonic and getMnemonicsProvider both return
     * null.
     */
    protected String fMnemonic;

    public TSFormattedTextField() {
        super();
    }

    public TSFormattedTextField(Object value) {
        super(value);
    }

    public TSFormattedTextField(Format format) {
        super(format);
    }

    public TSFormattedTextField(JFormattedTextField.AbstractFormatter formatter) {
        super(formatter);
    }

    public TSFormattedTextField(JFormattedTextField.AbstractFormatterFactory factory) {
        super(factory);
    }

    public TSFormattedTextField(JFormattedTextField.AbstractFormatterFactory factory, Object initialValue) {
        super(factory, initialValue);
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int maxHeight) {
        // Ignores the layout mode and height limit; the width is the Swing preferred width.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent comp) {
        // Grouping is allowed only with the four single-line input component types listed; any
        // other TSComponent returns false.
        return (comp instanceof TSComboBox || comp instanceof TSTextField ||
            comp instanceof TSFormattedTextField || comp instanceof TSSpinner);
    }

    @Override
    public ToolstripTextFieldUI getUI() {
        // The cast assumes the delegate installed for the key below is a ToolstripTextFieldUI; any
        // other delegate throws ClassCastException.
        return (ToolstripTextFieldUI) ui ;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.TextFieldUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    public String getMnemonic() {
        return fMnemonic;
    }

    public void setMnemonic(String mnemonic) {
        fMnemonic = mnemonic;
    }

    public Mnemonic getComponentMnemonic() {
        return (fMnemonic == null) ? null : new Mnemonic() {
            @Override @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override @NotNull
            public Point getLocationOnComponent() {
                // Anchors the mnemonic at the bottom-left corner, using the height at call time;
                // for a field 22 pixels high this gives (0, 22).
                return new Point(0,getHeight());
            }

            @Override @NotNull
            public JComponent getComponent() {
                return TSFormattedTextField.this;
            }
        };
    }

    public MnemonicsProvider getMnemonicsProvider() {
        return (fMnemonic == null) ? null : new ComponentMnemonicsProvider(this) {
            // Selecting the mnemonic performs no action on the field.
            protected void execute() {
            }

            @Override @NotNull
            public Status<Component> select(@NotNull MnemonicPath path) {
                execute();
                // Always succeeds and hands back the field itself as the selected component.
                return new Status.Success<Component>(TSFormattedTextField.this);
            }
        };
    }
}
