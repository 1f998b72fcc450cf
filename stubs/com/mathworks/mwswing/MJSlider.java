/* Stand-in for com.mathworks.mwswing.MJSlider, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

/**
 * A JSlider; the project uses only the Swing behaviour.
 */
public class MJSlider extends JSlider {

    public MJSlider() {
        super();
    }

    public MJSlider(BoundedRangeModel model) {
        super(model);
    }

    public MJSlider(int orientation) {
        super(orientation);
    }

    public MJSlider(int min, int max) {
        super(min, max);
    }

    public MJSlider(int min, int max, int value) {
        super(min, max, value);
    }

    public MJSlider(int orientation, int min, int max, int value) {
        super(orientation, min, max, value);
    }
}
