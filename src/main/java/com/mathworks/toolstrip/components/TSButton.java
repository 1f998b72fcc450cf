package com.mathworks.toolstrip.components;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A simple action button with a single click action.
 */
public class TSButton extends MJButton implements HasMnemonic, TSComponent {

    /**
     * Property controlling button orientation as defined by {@link ButtonOrientation}.
     */
    public static final String BUTTON_ORIENTATION_PROPERTY = "buttonOrientation";
    /**
     * AUTO allows both vertical and horizontal layouts.
     */
    protected ButtonOrientation fOrientation = ButtonOrientation.AUTO;
    protected String fMnemonic;

    /**
     * Create an empty Toolstrip button
     */
    public TSButton() {
    }

    /**
     * Create a Toolstrip button with an {@link javax.swing.Action} controlling state.
     *
     * @param action Action to control the button.
     */
    public TSButton(Action action) {
        super(action);
    }

    /**
     * Create a toolstrip button with icon.
     *
     * @param icon Button icon.
     */
    public TSButton(Icon icon) {
        super(icon);
    }

    /**
     * Create a toolstrip button with text.
     *
     * @param text Button text.
     */
    public TSButton(String text) {
        super(text);
    }

    /**
     * Create a toolstrip button with text and icon.
     *
     * @param text Button text.
     * @param icon Button icon.
     */
    public TSButton(String text, Icon icon) {
        super(text, icon);
    }

    public ButtonOrientation getOrientation() {
        return fOrientation;
    }

    /**
     * Force configuration of the orientation.
     *
     * @param orientation {@link ButtonOrientation} instance.
     * @return This instance.
     */
    public TSButton setOrientation(final ButtonOrientation orientation) {
        // A null orientation throws before any state changes.
        Preconditions.checkNotNull(orientation, "Orientation cannot be null");
        ButtonOrientation old = fOrientation;
        fOrientation = orientation;
        // An event is fired only on a real change. Setting the same orientation again is silent.
        if (old != orientation) {
            firePropertyChange(BUTTON_ORIENTATION_PROPERTY, old, orientation);
        }
        return this;
    }

    /**
     * Obtain a complete {@link LayoutMode} describing the orientations a button can be arranged in.
     * Buttons supporting only orientation in one type of container will reflect that in the {@link
     * LayoutMode} (see {@link LayoutMode#HORIZONTAL_NO_LABELS_CAPABILITIES} and {@link
     * LayoutMode#VERTICAL_ONLY_CAPABILITIES}.
     *
     * @return {@link LayoutMode} describing the symbolic names the button can be packed with.
     */
    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        switch (getOrientation()) {
        case VERTICAL:
            return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
        case HORIZONTAL:
            return LayoutMode.HORIZONTAL_NO_LABELS_CAPABILITIES;
        }
        // AUTO, the default, falls through the switch to the full vertical, horizontal and
        // no-label set.
        return LayoutMode.VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int knownOpposingSize) {
        // knownOpposingSize is ignored. The width comes from the UI delegate for the given layout
        // mode.
        return this.getUI().getPreferredWidth(this, layoutMode);
    }

    @Override
    public boolean canBeGroupedWith(final @NotNull TSComponent other) {
        // Groups with any TSComponent that is also a Swing button.
        return other instanceof AbstractButton;
    }

    @Override
    public void setText(final String text) {
        // Text is parsed only with auto mnemonics on and non-null text. Otherwise it is set as
        // given, and fMnemonic and fOriginalString keep their previous values.
        if (isAutoMnemonicEnabled() && (text != null)) {
            final String[] splitText = LAFUtil.parseMnemonic(text);
            super.setText(splitText[0]);
            // Index 0 of the parsed result is the displayed text and index 1 is the mnemonic.
            fMnemonic = splitText[1];
            // The unparsed text is kept for the tooltip shown when the label is hidden.
            fOriginalString = text;
        } else {
            super.setText(text);
        }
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
        // mnemonic is set, so the button then takes no part in mnemonics.
        return (fMnemonic == null) ? null : new Mnemonic() {
            @NotNull
            @Override
            public String getMnemonic() {
                return TSButton.this.fMnemonic;
            }

            @NotNull
            @Override
            public Point getLocationOnComponent() {
                // The hint position depends on the current orientation.
                return TSUtil.getMnemonicLocation(TSButton.this, TSButton.this.getOrientation());
            }

            @NotNull
            @Override
            public JComponent getComponent() {
                return TSButton.this;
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

    @Override
    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI)ui;
    }

    @Override
    public String getUIClassID() {
        // The UI delegate is looked up by this key. getUI casts it to ToolstripButtonUI, so the
        // installed UI must be of that type.
        return "Toolstrip.RegularButtonUI";
    }

    protected void doCustomSetup() {
    }

    /**
     * Return whether the component can be focused.
     */
    @Override
    public boolean isFocusTraversable() {
        return super_isFocusTraversable();
    }

    /**
     * Provide component description when debugging.
     */
    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        public ButtonMnemonicsProvider() {
            super(TSButton.this);
        }

        @Override
        protected void execute() {
            // Clicks the button using the keystroke derived from the current mnemonic.
            TSUtil.clickButton(TSButton.this, TSUtil.getMnemonicStroke(TSButton.this.fMnemonic));
        }
    }

    @Override
    public String getToolTipText() {
        String hiddenLabelTip = getHiddenLabelTip();
        // A hidden-label tip takes precedence over any tooltip set on the button.
        return hiddenLabelTip != null ? hiddenLabelTip : super.getToolTipText();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        String hiddenLabelTip = getHiddenLabelTip();
        return hiddenLabelTip != null ? hiddenLabelTip : super.getToolTipText(e);
    }

    private String getHiddenLabelTip() {
        // Applies only while the label is hidden and the original text is non-empty. The mnemonic
        // marker is stripped, and the shortcut is appended for an ExtendedAction.
        if (fTextHidden && (fOriginalString != null) && (fOriginalString.length() > 0)) {
            String text = LAFUtil.parseMnemonic(fOriginalString)[0];
            Action action = getAction();
            return (action instanceof ExtendedAction)
                   ? KeyStrokeUtils.appendShortcut(text, (ExtendedAction)action) : text;
        }
        return null;
    }
}
