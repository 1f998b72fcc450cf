/* Stand-in for com.sun.awt.AWTUtilities, which JDK 17 no longer has: written from this project's callers,
   mapped onto the standard Window and GraphicsDevice calls. */
package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities {
    public enum Translucency {
        PERPIXEL_TRANSPARENT
    }

    private AWTUtilities() {
    }

    /**
     * Makes the (undecorated) window's background fully transparent, or opaque again. Does nothing
     * where per-pixel translucency is unsupported.
     */
    public static void setWindowOpaque(Window window, boolean opaque) {
        if (!window.getGraphicsConfiguration().getDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
            return;
        }
        Color bg = window.getBackground();
        if (bg == null) {
            bg = Color.WHITE;
        }
        window.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), opaque ? 255 : 0));
    }

    public static void setWindowShape(Window window, Shape shape) {
        window.setShape(shape);
    }

    public static boolean isTranslucencyCapable(GraphicsConfiguration gc) {
        return gc.isTranslucencyCapable();
    }

    /** False in headless mode. */
    public static boolean isTranslucencySupported(Translucency translucency) {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(translucency.name()));
    }
}
