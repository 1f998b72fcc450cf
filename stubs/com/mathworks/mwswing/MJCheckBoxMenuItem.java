/* Stand-in for com.mathworks.mwswing.MJCheckBoxMenuItem, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * A JCheckBoxMenuItem driven by an action.
 */
public class MJCheckBoxMenuItem extends JCheckBoxMenuItem {

    public MJCheckBoxMenuItem(Action action) {
        super(action);
    }
}
