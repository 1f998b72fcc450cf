/*
 * Adapts a radio button to the toolstrip and gives it a keyboard mnemonic. When auto mnemonics are
 * enabled, setText splits the mnemonic out of the label text; otherwise setButtonMnemonic supplies
 * it. While the mnemonic is non-null, getComponentMnemonic places it on the button and
 * getMnemonicsProvider returns a provider whose execute clicks the button with the matching key
 * stroke.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripRadioButtonUI;

import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * The TSRadioButton behaves just like the MJRadioButton component, but also implements TSComponent.
 */
public class TSRadioButton extends MJRadioButton implements TSComponent, HasMnemonic {
    /**
     * Mnemonic key string; null disables both getComponentMnemonic and getMnemonicsProvider.
     */
    private String fMnemonic;

    public TSRadioButton() {
        super();
    }

    public TSRadioButton(Action a) {
        super(a);
    }

    public TSRadioButton(Icon icon) {
        super(icon);
    }

    public TSRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public TSRadioButton(String text) {
        super(text);
    }

    public TSRadioButton(String text, boolean selected) {
        super(text, selected);
    }

    public TSRadioButton(String text, Icon icon) {
        super(text, icon);
    }

    public TSRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public void setText(String text) {
        if (isAutoMnemonicEnabled()) {
            // Element 0 is the display text and element 1 the mnemonic; the mnemonic field is
            // overwritten on every call, so it becomes whatever the parser returns for the new
            // text.
            String[] parsedText = LAFUtil.parseMnemonic(text);
            super.setText(parsedText[0]);
            fMnemonic = parsedText[1];
        } else {
            // With auto mnemonics off, the text is shown as given and any mnemonic set earlier is
            // kept.
            super.setText(text);
        }
        // The unparsed text is stored in both branches.
        fOriginalString = text;
    }

    public String getButtonMnemonic() {
        return fMnemonic;
    }

    public void setButtonMnemonic(String mnemonic) {
        fMnemonic = mnemonic;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        return (fMnemonic == null) ? null : new Mnemonic() {
            @Override @NotNull
            public String getMnemonic() {
                return fMnemonic;
            }

            @Override @NotNull
            public Point getLocationOnComponent() {
                return TSUtil.getMnemonicLocation(TSRadioButton.this);
            }

            @Override @NotNull
            public JComponent getComponent() {
                return TSRadioButton.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        // Goes through createProvider so subclasses can supply a different provider type.
        return (fMnemonic == null) ? null : createProvider();
    }

    protected ButtonMnemonicsProvider createProvider() {
        return new ButtonMnemonicsProvider();
    }

    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        public ButtonMnemonicsProvider() {
            super(TSRadioButton.this);
        }

        protected void execute() {
            // Reads fMnemonic when executed, so it uses the current mnemonic rather than the one
            // present when the provider was built.
            TSUtil.clickButton(TSRadioButton.this, TSUtil.getMnemonicStroke(fMnemonic));
        }
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int maxHeight) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent comp) {
        // Grouping is allowed with any TSComponent that is also an AbstractButton subclass.
        return (comp instanceof AbstractButton);
    }

    @Override
    public ToolstripRadioButtonUI getUI() {
        // The cast throws ClassCastException if the installed delegate is not a
        // ToolstripRadioButtonUI.
        return (ToolstripRadioButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.RadioButtonUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }
}
