/* Stand-in for com.mathworks.mwswing.MJSpinner, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * A JSpinner; the project uses only the Swing behaviour.
 */
public class MJSpinner extends JSpinner {

    public MJSpinner() {
        super();
    }

    public MJSpinner(SpinnerModel model) {
        super(model);
    }
}
