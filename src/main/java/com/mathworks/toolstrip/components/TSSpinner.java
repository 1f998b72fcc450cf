/*
 * Adapts the spinner to the toolstrip as a horizontal-only item whose width is its preferred
 * width, and names the neighbours it may be grouped with. A single mnemonic string in fMnemonic
 * drives the keyboard hints. While it is null, getComponentMnemonic and getMnemonicsProvider both
 * return null. Once it is set, each call builds a fresh hint and a fresh provider, and selecting
 * the mnemonic runs no action: it only reports the spinner itself.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSpinnerUI;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SpinnerModel;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip version of {@link MJSpinner}.
 */
public class TSSpinner extends MJSpinner implements TSComponent, HasMnemonic, AcceptsMnemonic {
    /**
     * Mnemonic text for the keyboard hint; null means the spinner takes no part in mnemonic
     * navigation.
     */
    protected String fMnemonic;

    public TSSpinner() {
        super();
    }

    public TSSpinner(SpinnerModel model) {
        super(model);
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int height) {
        // Both arguments are ignored, so the width does not change with the layout mode or the
        // available height.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        return (other instanceof TSComboBox) ||
        (other instanceof TSTextField) ||
        (other instanceof TSFormattedTextField) ||
        (other instanceof TSSpinner);
    }

    @Override
    public ToolstripSpinnerUI getUI() {
        // The cast holds only while the UI installed for the Toolstrip.SpinnerUI key is a
        // ToolstripSpinnerUI.
        return (ToolstripSpinnerUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.SpinnerUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }

    @Override
    public void paint(Graphics g) {
        // Fill the whole component with the background colour before normal painting
        g.setColor(getBackground());
        // Filling the full bounds first means any area the UI delegate leaves unpainted shows the
        // background colour.
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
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
                    // Anchors the hint at the bottom-left corner, for example (0, 24) on a spinner
                    // 24 pixels high.
                    return new Point(0, getHeight());
                }

                @NotNull
                public JComponent getComponent() {
                    return TSSpinner.this;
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
                    execute();
                    return new Status.Success<Component>(TSSpinner.this);
                }
            };
    }
}
