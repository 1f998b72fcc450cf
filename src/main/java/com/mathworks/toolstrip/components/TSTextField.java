/*
 * Adapts the single-line text field to the toolstrip as a horizontal-only item that may be grouped
 * only with combo boxes and other text fields. Its width comes from the column count when one is
 * set and from the ToolstripTextFieldUI otherwise. A single mnemonic string in fMnemonic drives
 * the keyboard hints. While it is null, no hint or provider is returned. Once it is set, each call
 * builds new ones whose selection runs no action and reports the field itself.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTextFieldUI;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip version of {@link com.mathworks.mwswing.MJTextField}.
 */
public class TSTextField extends MJTextField implements TSComponent, HasMnemonic, AcceptsMnemonic {
    /**
     * Null means the field has no mnemonic and takes no part in mnemonic navigation.
     */
    protected String fMnemonic;

    public TSTextField() {
        super();
    }

    public TSTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
    }

    public TSTextField(int columns) {
        super(columns);
    }

    public TSTextField(String text) {
        super(text);
    }

    public TSTextField(String text, int columns) {
        super(text, columns);
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int height) {
        // If an explicit column size is set, return it
        // otherwise ask the UI
        if (getColumns() != 0) {
            Insets insets = getInsets();
            // Example: 10 columns of width 8 with insets of 3 on each side give 10 * 8 + 3 + 3 =
            // 86 pixels.
            return getColumns() * getColumnWidth() + insets.left + insets.right;
        } else {
            // With zero columns the UI delegate decides the width for the given layout mode;
            // height is unused in both branches.
            return getUI().getPreferredWidth(this, layoutMode);
        }
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        // instanceof accepts subclasses of either type as well.
        return (other instanceof TSComboBox) ||
                (other instanceof TSTextField);
    }

    @Override
    public ToolstripTextFieldUI getUI() {
        return (ToolstripTextFieldUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.TextFieldUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    @Override
    public String getMnemonic() {
        return fMnemonic;
    }

    @Override
    public void setMnemonic(String mnemonic) {
        fMnemonic = mnemonic;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        return (fMnemonic == null) ?
            null :
            new Mnemonic() {
                @NotNull
                public String getMnemonic() {
                    return fMnemonic;
                }

                @NotNull
                public Point getLocationOnComponent() {
                    // Anchors the hint at the bottom-left corner, for example (0, 22) on a field
                    // 22 pixels high.
                    return new Point(0, getHeight());
                }

                @NotNull
                public JComponent getComponent() {
                    return TSTextField.this;
                }
            };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        return (fMnemonic == null) ?
            null :
            new ComponentMnemonicsProvider(this) {
                protected void execute() {
                    // do nothing
                }

                @NotNull
                public Status<Component> select(@NotNull MnemonicPath path) {
                    // The empty execute means selecting the mnemonic does nothing beyond returning
                    // this field as the target.
                    execute();
                    return new Status.Success<Component>(TSTextField.this);
                }
            };
    }
}
