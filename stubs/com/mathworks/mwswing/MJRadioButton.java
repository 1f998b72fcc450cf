/* Stand-in for com.mathworks.mwswing.MJRadioButton, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * A JRadioButton whose subclasses parse mnemonic markup in setText.
 */
public class MJRadioButton extends JRadioButton {

    /** The unparsed label; no initialiser, as subclasses write it during construction. */
    protected String fOriginalString;

    public MJRadioButton() {
        super();
    }

    public MJRadioButton(Icon icon) {
        super(icon);
    }

    public MJRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public MJRadioButton(String text) {
        super(text);
    }

    public MJRadioButton(String text, boolean selected) {
        super(text, selected);
    }

    public MJRadioButton(String text, Icon icon) {
        super(text, icon);
    }

    public MJRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public MJRadioButton(Action action) {
        super(action);
    }

    /**
     * Mnemonic markup is always parsed for radio buttons; nothing here turns it off. It must
     * answer before any field is initialised, as it is asked from setText during construction.
     */
    public boolean isAutoMnemonicEnabled() {
        return true;
    }
}
