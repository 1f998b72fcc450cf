/* Stand-in for com.mathworks.util.ResolutionUtils, which can't be had: written from this project's callers. */
package com.mathworks.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Scales pixel sizes for high-resolution screens. The factor is the screen resolution over 96 DPI,
 * divided by the scale Java2D already applies when it renders, rounded to a quarter and never
 * below 1. It is 1 in headless mode.
 */
public final class ResolutionUtils {
    private static final double FACTOR = computeFactor();

    private ResolutionUtils() {
    }

    public static int scaleSize(int px) {
        return (int) Math.round(px * FACTOR);
    }

    public static boolean scalingEnabled() {
        return FACTOR != 1.0;
    }

    private static double computeFactor() {
        try {
            if (GraphicsEnvironment.isHeadless()) {
                return 1.0;
            }
            double rendered = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
            double factor = Toolkit.getDefaultToolkit().getScreenResolution() / 96.0 / rendered;
            return Math.max(1.0, Math.round(factor * 4) / 4.0);
        } catch (Throwable t) {
            return 1.0;
        }
    }
}
