package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripCheckBoxUI;

import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A check box for the Toolstrip framework.
 */
public class TSCheckBox extends MJCheckBox implements TSComponent, HasMnemonic {

    private String fMnemonic;

    /**
     * Creates an initially unselected check box button with no text, no icon.
     */
    public TSCheckBox() {
    }

    /**
     * Creates an initially unselected check box button with no text and the specified icon.
     *
     * @param icon the Icon image to display
     */
    public TSCheckBox(Icon icon) {
        super(icon);
    }

    /**
     * Creates a check box button with text.
     * <p/>
     * It defaults to an unselected button.
     *
     * @param text the button's text
     */
    public TSCheckBox(String text) {
        super(text);
    }

    /**
     * Creates an initially unselected check box with an icon and the specified text.
     *
     * @param text the button's text
     * @param icon the Icon image to display
     */
    public TSCheckBox(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Creates a check box with text and specifies whether or not it is initially selected.
     *
     * @param text       the button's text
     * @param isSelected a boolean value indicating the initial selection state. If {@code true} the
     *                   selection state is set to {@code selected}
     */
    public TSCheckBox(String text, boolean isSelected) {
        super(text, isSelected);
    }

    /**
     * Creates a check box button with the specified action.
     *
     * @param a the action associated with this button
     */
    public TSCheckBox(Action a) {
        super(a);
    }

    /**
     * Creates a check box with an icon and specifies whether or not it is initially selected.
     *
     * @param icon       the Icon image to display
     * @param isSelected a boolean value indicating the initial selection state. If {@code true} the
     *                   selection state is set to {@code selected}
     */
    public TSCheckBox(Icon icon, boolean isSelected) {
        super(icon, isSelected);
    }

    /**
     * Creates a check box with text and an icon and specifies whether or not it is initially
     * selected.
     *
     * @param text       the button's text
     * @param icon       the Icon image to display
     * @param isSelected a boolean value indicating the initial selection state. If {@code true} the
     *                   selection state is set to {@code selected}
     */
    public TSCheckBox(String text, Icon icon, boolean isSelected) {
        super(text, icon, isSelected);
    }

    @Override
    public void setText(final String text) {
        // Unlike TSButton, the text reaches parseMnemonic even when it is null.
        if (isAutoMnemonicEnabled()) {
            final String[] splitText = LAFUtil.parseMnemonic(text);
            super.setText(splitText[0]);
            // Every parsed set replaces the mnemonic, including one set earlier through
            // setButtonMnemonic.
            fMnemonic = splitText[1];
        } else {
            super.setText(text);
        }
        // The original text is stored on every call, whether or not it was parsed.
        fOriginalString = text;
    }

    public String getButtonMnemonic() {
        return fMnemonic;
    }

    public void setButtonMnemonic(final String mnemonic) {
        fMnemonic = mnemonic;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        // A new Mnemonic is built on each call and reads fMnemonic live. It is null when no
        // mnemonic is set.
        return (fMnemonic == null) ? null : new Mnemonic() {
            @NotNull
            @Override
            public String getMnemonic() {
                return TSCheckBox.this.fMnemonic;
            }

            @NotNull
            @Override
            public Point getLocationOnComponent() {
                // No orientation is passed, because a check box is only laid out horizontally.
                return TSUtil.getMnemonicLocation(TSCheckBox.this);
            }

            @NotNull
            @Override
            public JComponent getComponent() {
                return TSCheckBox.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        // A new provider is built on each call, and only while a mnemonic is set.
        return (fMnemonic == null) ? null : createProvider();
    }

    protected ButtonMnemonicsProvider createProvider() {
        return new ButtonMnemonicsProvider();
    }

    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        public ButtonMnemonicsProvider() {
            super(TSCheckBox.this);
        }

        @Override
        protected void execute() {
            // Clicks the check box using the keystroke derived from the current mnemonic, which
            // toggles its state.
            TSUtil.clickButton(TSCheckBox.this, TSUtil.getMnemonicStroke(TSCheckBox.this.fMnemonic));
        }
    }

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // Check boxes support only horizontal layouts that show their label.
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int knownOpposingSize) {
        // The layout mode and opposing size are ignored, and the Swing preferred width is used in
        // every layout.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(final @NotNull TSComponent other) {
        return other instanceof AbstractButton;
    }

    @Override
    public ToolstripCheckBoxUI getUI() {
        // The installed UI delegate must be a ToolstripCheckBoxUI, or this cast throws.
        return (ToolstripCheckBoxUI)ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.CheckBoxUI";
    }

    /**
     * Provide component description when debugging.
     */
    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }
}
