/* Stand-in for com.mathworks.mwswing.MJLabel, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel that can take its displayed mnemonic from an "&X" marker in its text.
 */
public class MJLabel extends JLabel {

    public MJLabel() {
        super();
    }

    public MJLabel(Icon icon) {
        super(icon);
    }

    public MJLabel(Icon icon, int horizontalAlignment) {
        super(icon, horizontalAlignment);
    }

    public MJLabel(String text) {
        super(text);
    }

    /**
     * With enableAutoMnemonic, "&Name" is shown as "Name" with N as its displayed mnemonic;
     * otherwise the text is shown as given.
     */
    public MJLabel(String text, boolean enableAutoMnemonic) {
        super(enableAutoMnemonic ? MJUtilities.exciseMnemonic(text) : text);
        if (enableAutoMnemonic) {
            char mnemonic = MJUtilities.findMnemonic(text);
            if (mnemonic != '\0') {
                setDisplayedMnemonic(mnemonic);
            }
        }
    }

    public MJLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public MJLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }
}
