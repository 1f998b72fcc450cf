package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Instances of this class represent an object that can start an animation.
 * 
 */
public final class Animator implements ActionListener {

    /**
     * Reverse mode uses its own speed, acceleration and stop rule. Set it before the timer starts.
     */
    private boolean fReverse = false;
    private boolean fIsInitialized;
    private long fStart;
    private Point fStartPoint;
    private Point fEndPoint;
    private AnimationTarget fAnimationTarget;

    /**
     * Units are pixels per second and pixels per second squared, since t is in seconds. The
     * negative speed makes the forward motion first dip back, about 10 px at t = 0.1 s, before it
     * accelerates toward the end.
     */
    private final static double INITIAL_SPEED = -250;
    private final static double INITIAL_ACCELERATION = 3000;

    private final static double INITIAL_REVERSE_SPEED = 1000;
    private final static double INITIAL_REVERSE_ACCELERATION = -70;

    /**
     * Creates an animator object for a given animation target. An animation
     * target is an object implementing AnimationTarget, which can be animated
     * by changing its location dynamically.
     *
     * @param animationTarget
     *         The animation target to be animated.
     * @param start
     *         Starting point.
     * @param end
     *         Destination point.
     */
    public Animator(AnimationTarget animationTarget, Point start, Point end) {
        fAnimationTarget = animationTarget;
        fStartPoint = start;
        fEndPoint = end;
        fIsInitialized = false;
    }

    /**
     * Sets whether the animation should be run in reverse.
     *
     * @param reverse
     *         True, if the animation should be run in reverse.
     */
    public void setReverse(boolean reverse) {
        fReverse = reverse;
    }

    /**
     * Callback method, invoked by the timer with a regular frequency.
     *
     * @param e
     *         Timer events.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // The clock starts at the first tick, not at construction, so a delayed timer start does
        // not skip frames.
        if (!fIsInitialized) {
            fIsInitialized = true;
            fStart = System.currentTimeMillis();
        }

        //Target class should perform any special functionality at animation start
        fAnimationTarget.animationStart();

        // Determine time from the start of the animation
        double t = (System.currentTimeMillis() - fStart) / 1000.0;

        // Determine direction vector, and normalize it
        double dirX = -fStartPoint.x + fEndPoint.x;
        double dirY = -fStartPoint.y + fEndPoint.y;
        // Euclidean distance from start to end, used both to scale the direction and as the finish
        // distance.
        double norm = Math.sqrt(dirX * dirX + dirY * dirY);
        dirX /= norm;
        dirY /= norm;

        //Calculate the distance travelled so far.
        double initialSpeed = fReverse ? INITIAL_REVERSE_SPEED : INITIAL_SPEED;
        // Travelled distance is 0.5*a*t*t + v0*t. Forward at t = 0.5 s gives 1500*0.25 - 250*0.5 =
        // 250 px; reverse at t = 0.2 s gives -35*0.04 + 1000*0.2 = 198.6 px.
        double initialAcceleration = 0.5 * (fReverse ?
                INITIAL_REVERSE_ACCELERATION :
                INITIAL_ACCELERATION);
        double distance = initialAcceleration * t * t + initialSpeed * t;

        //Find the new point
        int x = (int) (distance * dirX);
        int y = (int) (distance * dirY);

        //Determine whether the animation process is complete
        boolean complete;
        // Reverse finishes once it is within 20 px of the end. Forward finishes once it covers the
        // full distance.
        if (fReverse) {
            complete = (-Math.abs(distance) + norm < 20);
        } else {
            complete = (Math.abs(distance) >= norm);
        }

        //Process the completion
        if (complete) {
            ((Timer) e.getSource()).stop();
            //Target class should perform any special functionality at animation end
            fAnimationTarget.setAnimationLocation(fEndPoint);
            // Deferred so animationComplete runs after this timer event has finished. The timer
            // must be the event source, because it is cast and stopped above.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // The target was already snapped exactly to fEndPoint, so this frame never
                    // shows the truncated int position.
                    fAnimationTarget.animationComplete();
                }
            });
        } else {
            //Set the new location of the target class
            fAnimationTarget.setAnimationLocation(
                    new Point(fStartPoint.x + x, fStartPoint.y + y));
        }
    }
}
