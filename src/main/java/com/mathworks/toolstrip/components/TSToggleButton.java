/*
 * Adapts the toggle button to the toolstrip: its orientation picks the layout modes it offers and
 * where its mnemonic hint sits, while widths come from the ToolstripButtonUI. With automatic
 * mnemonics enabled, setText splits the label into display text and mnemonic and keeps the raw
 * string, which the tooltip methods reuse while the text is hidden. A mnemonic, parsed or set
 * directly, enables both the hint and the provider. The provider comes from the overridable
 * createProvider and clicks the button through TSUtil.clickButton.
 */
package com.mathworks.toolstrip.components;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJToggleButton;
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
 * Toolstrip version of {@link MJToggleButton}.
 */
public class TSToggleButton extends MJToggleButton implements HasMnemonic, TSComponent {
    public static final String BUTTON_ORIENTATION_PROPERTY = "buttonOrientation";

    /**
     * AUTO by default, which offers both vertical and horizontal layouts.
     */
    private ButtonOrientation fOrientation = ButtonOrientation.AUTO;

    /**
     * Set either by setText parsing or by setButtonMnemonic; null disables the hint and the
     * provider.
     */
    private String fMnemonic;

    public TSToggleButton() {
        super();
    }

    public TSToggleButton(Action action) {
        super(action);
    }

    public TSToggleButton(Icon icon) {
        super(icon);
    }

    public TSToggleButton(String text) {
        super(text);
    }

    public TSToggleButton(String text, Icon icon) {
        super(text, icon);
    }

    public TSToggleButton(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public TSToggleButton(String text, boolean selected) {
        super(text, selected);
    }

    public TSToggleButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public ButtonOrientation getOrientation() {
        return fOrientation;
    }

    public TSToggleButton setOrientation(ButtonOrientation orientation) {
        // A null orientation is rejected with a NullPointerException before any state changes.
        Preconditions.checkNotNull(orientation, "Orientation cannot be null");
        ButtonOrientation oldOrientation = fOrientation;
        fOrientation = orientation;

        // The event fires only on a real change, and the method returns this so calls can be
        // chained.
        if (oldOrientation != orientation) {
            firePropertyChange(BUTTON_ORIENTATION_PROPERTY, oldOrientation, orientation);
        }
        return this;
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        // Return the orientation-appropriate layout mode
        switch (getOrientation()) {
            case VERTICAL:
                return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
            case HORIZONTAL:
                return LayoutMode.HORIZONTAL_NO_LABELS_CAPABILITIES;
        }
        return LayoutMode.VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int height) {
        return getUI().getPreferredWidth(this, layoutMode);
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        return (other instanceof AbstractButton);
    }

    @Override
    public void setText(String text) {
        // With auto mnemonics off, or for null text, the label is stored unparsed and fMnemonic is
        // left as it was.
        if (isAutoMnemonicEnabled() && text != null) {
            final String[] splitText = LAFUtil.parseMnemonic(text);
            super.setText(splitText[0]);
            fMnemonic = splitText[1];

            // The unparsed string is kept so getHiddenLabelTip can rebuild the label when the text
            // is hidden.
            fOriginalString = text;
        } else {
            super.setText(text);
        }
    }

    public String getButtonMnemonic() {
        return fMnemonic;
    }

    public void setButtonMnemonic(String mnemonic) {
        this.fMnemonic = mnemonic;
    }

    public Mnemonic getComponentMnemonic() {
        return (fMnemonic == null) ? null :
            new Mnemonic() {
                @NotNull
                public String getMnemonic() {
                    return fMnemonic;
                }

                @NotNull
                public Point getLocationOnComponent()  {
                    // TSUtil puts the hint on the bottom edge, at x = 32 when the button has text
                    // and is not VERTICAL and at the horizontal centre otherwise; an 80 by 24
                    // VERTICAL button gets (40, 24).
                    return TSUtil.getMnemonicLocation(TSToggleButton.this, getOrientation());
                }

                @NotNull
                public JComponent getComponent() {
                    return TSToggleButton.this;
                }
            };
    }

    public ToolstripButtonUI getUI() {
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ToggleButtonUI";
    }

    protected void doCustomSetup() {
        // Hook for subclasses; does nothing by default
    }

    @Override
    public boolean isFocusTraversable() {
        return super_isFocusTraversable();
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    public MnemonicsProvider getMnemonicsProvider() {
        return (fMnemonic == null) ? null : createProvider();
    }

    /**
     * Subclasses override this factory to change what a mnemonic does; it is called only while
     * fMnemonic is set.
     */
    protected ButtonMnemonicsProvider createProvider() {
        return new ButtonMnemonicsProvider();
    }

    public class ButtonMnemonicsProvider extends ComponentMnemonicsProvider {
        public ButtonMnemonicsProvider() {
            super(TSToggleButton.this);
        }

        protected void execute() {
            // The keystroke is Alt plus the last character of the mnemonic in upper case.
            // clickButton clicks at once, or later on the event queue when the toolstrip's
            // key-trigger listener reports a key trigger.
            TSUtil.clickButton(TSToggleButton.this, TSUtil.getMnemonicStroke(fMnemonic));
        }
    }

    @Override
    public String getToolTipText() {
        String hiddenLabelTip = getHiddenLabelTip();
        return hiddenLabelTip != null ? hiddenLabelTip : super.getToolTipText();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        String hiddenLabelTip = getHiddenLabelTip();
        return hiddenLabelTip != null ? hiddenLabelTip : super.getToolTipText(event);
    }

    private String getHiddenLabelTip() {
        // A tip is produced only when the text is hidden and the original label is non-empty;
        // otherwise callers fall back to the normal tooltip.
        if ((fTextHidden) && (fOriginalString != null) && (fOriginalString.length() > 0)) {
            final String text = LAFUtil.parseMnemonic(fOriginalString)[0];
            final Action action = getAction();
            // For an ExtendedAction, its keyboard shortcut is appended to the label text.
            return (action instanceof ExtendedAction) ?
                    KeyStrokeUtils.appendShortcut(text, (ExtendedAction) action) :
                    text;
        } else {
            return null;
        }
    } 
}
