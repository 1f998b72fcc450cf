/* Stand-in for com.mathworks.mwswing.MJRadioButtonMenuItem, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

/**
 * A JRadioButtonMenuItem driven by an action.
 */
public class MJRadioButtonMenuItem extends JRadioButtonMenuItem {

    public MJRadioButtonMenuItem(Action action) {
        super(action);
    }
}
