/* Stand-in for com.mathworks.mwswing.MJPanel, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A JPanel; the project uses only the Swing behaviour.
 */
public class MJPanel extends JPanel {

    public MJPanel() {
        super();
    }

    public MJPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public MJPanel(LayoutManager layout) {
        super(layout);
    }

    public MJPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }
}
