/* Stand-in for com.mathworks.mwswing.MJMenu, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * A JMenu whose label may carry an "&X" mnemonic marker, and which can be disposed of.
 */
public class MJMenu extends JMenu {

    /** "&File" is shown as "File" with F as its mnemonic. */
    public MJMenu(String label) {
        super(MJUtilities.exciseMnemonic(label));
        char mnemonic = MJUtilities.findMnemonic(label);
        if (mnemonic != '\0') {
            setMnemonic(mnemonic);
        }
    }

    /**
     * Releases the menu: sub-menus are disposed, items are detached from their actions and
     * removed, so that neither the menu nor the actions keep the other reachable.
     */
    public void dispose() {
        for (Component item : getMenuComponents()) {
            if (item instanceof MJMenu) {
                ((MJMenu) item).dispose();
            } else if (item instanceof AbstractButton) {
                ((AbstractButton) item).setAction(null);
            }
        }
        removeAll();
    }
}
