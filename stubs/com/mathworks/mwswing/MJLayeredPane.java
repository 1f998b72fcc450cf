/* Stand-in for com.mathworks.mwswing.MJLayeredPane, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.JLayeredPane;

/**
 * A JLayeredPane; the project uses only the Swing behaviour and layer constants.
 */
public class MJLayeredPane extends JLayeredPane {

    public MJLayeredPane() {
        super();
    }
}
