/* Stand-in for com.mathworks.mwswing.MJCheckBox, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * A JCheckBox whose subclasses parse mnemonic markup in setText.
 */
public class MJCheckBox extends JCheckBox {

    /** The unparsed label; no initialiser, as subclasses write it during construction. */
    protected String fOriginalString;

    public MJCheckBox() {
        super();
    }

    public MJCheckBox(Icon icon) {
        super(icon);
    }

    public MJCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public MJCheckBox(String text) {
        super(text);
    }

    public MJCheckBox(String text, boolean selected) {
        super(text, selected);
    }

    public MJCheckBox(String text, Icon icon) {
        super(text, icon);
    }

    public MJCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public MJCheckBox(Action action) {
        super(action);
    }

    /**
     * Mnemonic markup is always parsed for check boxes; nothing here turns it off. It must
     * answer before any field is initialised, as it is asked from setText during construction.
     */
    public boolean isAutoMnemonicEnabled() {
        return true;
    }
}
