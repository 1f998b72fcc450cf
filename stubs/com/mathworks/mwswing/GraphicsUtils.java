/* Stand-in for com.mathworks.mwswing.GraphicsUtils, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

/**
 * Rendering helpers.
 */
public final class GraphicsUtils {

    private GraphicsUtils() {
    }

    /** The desktop's text-antialiasing hints, or null when the desktop publishes none. */
    public static RenderingHints getAntialiasingRenderingHints() {
        Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        return (hints instanceof Map) ? new RenderingHints((Map<RenderingHints.Key, ?>) hints) : null;
    }
}
