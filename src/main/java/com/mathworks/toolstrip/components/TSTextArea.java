/*
 * Adapts the text area to the toolstrip as a vertical-only item that is never grouped with
 * neighbours. Its width comes from the column count when one is set and from the
 * ToolstripTextAreaUI otherwise. A single mnemonic string in fMnemonic drives the keyboard hints.
 * While it is null, no hint or provider exists. Once it is set, each call builds new ones whose
 * selection runs no action and reports the text area itself.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTextAreaUI;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip version of {@link MJTextArea}.
 */
public class TSTextArea extends MJTextArea implements TSComponent, HasMnemonic, AcceptsMnemonic {
    /**
     * Mnemonic text for the keyboard hint; null disables both hint methods below.
     */
    protected String fMnemonic;

    public TSTextArea() {
        super();
    }

    public TSTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
    }

    public TSTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    public TSTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public TSTextArea(String text) {
        super(text);
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int height) {
        // If an explicit column size is set, return it
        // otherwise ask the UI
        if (getColumns() != 0) {
            Insets insets = getInsets();
            // Example: 20 columns of width 7 with left and right insets of 2 give 20 * 7 + 2 + 2 =
            // 144; the layout mode and height play no part in this branch.
            return getColumns() * getColumnWidth() + insets.left + insets.right;
        } else {
            // Zero columns means no explicit width, so the UI delegate measures for the given
            // layout mode.
            return getUI().getPreferredWidth(this, layoutMode);
        }
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        return false;
    }

    @Override
    public ToolstripTextAreaUI getUI() {
        return (ToolstripTextAreaUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.TextAreaUI";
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
                    // The hint sits on the left edge halfway down, for example (0, 30) on an area
                    // 60 pixels high.
                    return new Point(0, getHeight() / 2);
                }

                @NotNull
                public JComponent getComponent() {
                    return TSTextArea.this;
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
                    // execute is empty, so selection only hands back this component as the
                    // successful target.
                    execute();
                    return new Status.Success<Component>(TSTextArea.this);
                }
            };
    }
}
