/*
 * Callbacks through which Animator moves a component stepwise and reports when the move finishes.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.Point;

public interface AnimationTarget {
    public void setAnimationLocation(Point p);

    /**
     * Animator calls this on every timer tick, not only the first.
     */
    public void animationStart();

    public void animationComplete();
}
