/* Stand-in for com.mathworks.mwswing.MJPopupMenu, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;

/**
 * A JPopupMenu; the project uses only the Swing behaviour.
 */
public class MJPopupMenu extends JPopupMenu {

    public MJPopupMenu() {
        super();
    }
}
