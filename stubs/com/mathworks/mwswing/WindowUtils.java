/* Stand-in for com.mathworks.mwswing.WindowUtils, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Window and screen geometry helpers.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * The root owner of the component's window, found by following the owners up (the hidden
     * owner Swing gives ownerless windows is not counted). Null when not in a window.
     */
    public static Window getTopmostWindow(Component component) {
        Window window = getWindowForComponent(component);
        while (window != null && window.getOwner() != null && window.getOwner().isDisplayable()) {
            window = window.getOwner();
        }
        return window;
    }

    /** The window containing the component (the component itself if it is one), or null. */
    public static Window getWindowForComponent(Component component) {
        if (component == null || component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * A new rectangle with the bounds of the screen, less its insets (task bar etc.). A null
     * configuration means the default screen; without a screen the rectangle is empty.
     */
    public static Rectangle getInsetScreenBounds(GraphicsConfiguration config) {
        if (config == null) {
            if (GraphicsEnvironment.isHeadless()) {
                return new Rectangle();
            }
            config = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        }
        Rectangle bounds = new Rectangle(config.getBounds());
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
        bounds.x += insets.left;
        bounds.y += insets.top;
        bounds.width -= insets.left + insets.right;
        bounds.height -= insets.top + insets.bottom;
        return bounds;
    }
}
