/* Stand-in for com.mathworks.mwswing.MJScrollPane, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;

/**
 * A JScrollPane that can tell whether it is scrolled all the way down.
 */
public class MJScrollPane extends JScrollPane {

    public MJScrollPane() {
        super();
    }

    public MJScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public MJScrollPane(Component view) {
        super(view);
    }

    public MJScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    /** True when the vertical scroll bar is at its end (value + extent reaches the maximum). */
    public boolean isAtBottom() {
        BoundedRangeModel model = getVerticalScrollBar().getModel();
        return model.getValue() + model.getExtent() >= model.getMaximum();
    }
}
