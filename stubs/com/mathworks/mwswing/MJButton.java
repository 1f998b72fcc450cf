/* Stand-in for com.mathworks.mwswing.MJButton, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A JButton that can hide its label (icon-only), look flat until the mouse is over it, and take
 * its component name from its action's "ComponentName" value.
 * <p>
 * The fields have no initialisers on purpose: JButton's constructors call setText, which
 * subclasses override to write fOriginalString before this class's initialisers would run.
 */
public class MJButton extends JButton implements ExtendedButton {

    /** The label as last given to setText (subclasses store the unparsed label here). */
    protected String fOriginalString;
    /** True between hideText() and unHideText(). */
    protected boolean fTextHidden;
    /** The displayed text that unHideText() puts back. */
    String fHiddenText;
    private boolean fAutoMnemonicDisabled;
    private boolean fNotFocusTraversable;

    public MJButton() {
        super();
        doCustomSetup();
    }

    public MJButton(Action action) {
        super(action);
        doCustomSetup();
    }

    public MJButton(Icon icon) {
        super(icon);
        doCustomSetup();
    }

    public MJButton(String text) {
        super(text);
        doCustomSetup();
    }

    public MJButton(String text, Icon icon) {
        super(text, icon);
        doCustomSetup();
    }

    /**
     * Setup run by every constructor: Enter clicks the focused button, like Space does.
     * Subclasses override it to leave the button as plain Swing builds it.
     */
    protected void doCustomSetup() {
        bindEnter(this);
    }

    static void bindEnter(JComponent button) {
        button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "pressed");
        button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "released");
    }

    /** Whether subclasses parse mnemonic markup ("&X", "[X]") in setText. On by default. */
    public boolean isAutoMnemonicEnabled() {
        return !fAutoMnemonicDisabled;
    }

    public void setAutoMnemonicEnabled(boolean enabled) {
        fAutoMnemonicDisabled = !enabled;
    }

    /**
     * While the label is hidden, a new non-empty text is remembered for unHideText() and the
     * button stays icon-only; an empty one leaves the remembered label alone.
     */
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

    /** With true, the button is flat and transparent and shows its border only on rollover. */
    public void setFlyOverAppearance(boolean flyOver) {
        MJToolBar.applyFlyOver(this, flyOver);
    }

    /** With false, the button is left out of keyboard focus traversal. */
    public void setFocusTraversable(boolean traversable) {
        fNotFocusTraversable = !traversable;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isFocusTraversable() {
        return !fNotFocusTraversable && super.isFocusTraversable();
    }

    /** The plain Swing answer, without this class's setFocusTraversable switch. */
    @SuppressWarnings("deprecation")
    protected boolean super_isFocusTraversable() {
        return super.isFocusTraversable();
    }

    @Override
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        applyComponentName(this, action);
    }

    @Override
    protected void actionPropertyChanged(Action action, String propertyName) {
        super.actionPropertyChanged(action, propertyName);
        if (MJAbstractAction.COMPONENT_NAME.equals(propertyName)) {
            applyComponentName(this, action);
        }
    }

    /** Names the component after the action's "ComponentName" value, when it has one. */
    static void applyComponentName(JComponent c, Action action) {
        Object name = (action == null) ? null : action.getValue(MJAbstractAction.COMPONENT_NAME);
        if (name instanceof String) {
            c.setName((String) name);
        }
    }
}
