/* Stand-in for com.mathworks.mwswing.ResizableIcon, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.Icon;

/**
 * An icon that can be painted at a chosen size; getIconWidth/Height follow that size.
 */
public interface ResizableIcon extends Icon {
    void setDimension(int width, int height);

    /** Back to the natural size. */
    void setToPreferredSize();

    int getLargestIconWidth();

    int getLargestIconHeight();
}
