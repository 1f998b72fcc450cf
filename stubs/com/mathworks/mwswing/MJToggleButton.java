/* Stand-in for com.mathworks.mwswing.MJToggleButton, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A JToggleButton that can hide its label (icon-only) and takes its component name from its
 * action's "ComponentName" value. As in MJButton, the fields have no initialisers because
 * subclasses' setText overrides write them during JToggleButton's constructors.
 */
public class MJToggleButton extends JToggleButton implements ExtendedButton {

    /** The label as last given to setText (subclasses store the unparsed label here). */
    protected String fOriginalString;
    /** True between hideText() and unHideText(). */
    protected boolean fTextHidden;
    /** The displayed text that unHideText() puts back. */
    String fHiddenText;
    private boolean fAutoMnemonicDisabled;

    public MJToggleButton() {
        super();
        doCustomSetup();
    }

    public MJToggleButton(Action action) {
        super(action);
        doCustomSetup();
    }

    public MJToggleButton(Icon icon) {
        super(icon);
        doCustomSetup();
    }

    public MJToggleButton(Icon icon, boolean selected) {
        super(icon, selected);
        doCustomSetup();
    }

    public MJToggleButton(String text) {
        super(text);
        doCustomSetup();
    }

    public MJToggleButton(String text, boolean selected) {
        super(text, selected);
        doCustomSetup();
    }

    public MJToggleButton(String text, Icon icon) {
        super(text, icon);
        doCustomSetup();
    }

    public MJToggleButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        doCustomSetup();
    }

    /** Setup run by every constructor: Enter toggles the focused button, like Space does. */
    protected void doCustomSetup() {
        MJButton.bindEnter(this);
    }

    /** Whether subclasses parse mnemonic markup ("&X", "[X]") in setText. On by default. */
    public boolean isAutoMnemonicEnabled() {
        return !fAutoMnemonicDisabled;
    }

    public void setAutoMnemonicEnabled(boolean enabled) {
        fAutoMnemonicDisabled = !enabled;
    }

    /** While the label is hidden, see MJButton.setText. */
    @Override
    public void setText(String text) {
        if (!fTextHidden) {
            fOriginalString = text;
            super.setText(text);
        } else if (text != null && text.length() > 0) {
            fOriginalString = text;
            fHiddenText = text;
        }
    }

    /** Makes the button icon-only; the label is kept for unHideText(). */
    public void hideText() {
        if (!fTextHidden) {
            fHiddenText = getText();
            fTextHidden = true;
            super.setText("");
        }
    }

    /** Shows the label hidden by hideText() again. */
    public void unHideText() {
        if (fTextHidden) {
            fTextHidden = false;
            super.setText(fHiddenText);
        }
    }

    /** The plain Swing answer. */
    @SuppressWarnings("deprecation")
    protected boolean super_isFocusTraversable() {
        return super.isFocusTraversable();
    }

    @Override
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        MJButton.applyComponentName(this, action);
    }

    @Override
    protected void actionPropertyChanged(Action action, String propertyName) {
        super.actionPropertyChanged(action, propertyName);
        if (MJAbstractAction.COMPONENT_NAME.equals(propertyName)) {
            MJButton.applyComponentName(this, action);
        }
    }
}
