/* Stand-in for com.mathworks.mwswing.ColorUtils, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Color;

/**
 * Colour arithmetic, like Color.darker()/brighter() with a chosen factor. Alpha is kept.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** Each of R, G and B times the factor (0.6 keeps 60 %). */
    public static Color darker(Color color, double factor) {
        return new Color(Math.max((int) (color.getRed() * factor), 0),
                         Math.max((int) (color.getGreen() * factor), 0),
                         Math.max((int) (color.getBlue() * factor), 0),
                         color.getAlpha());
    }

    /**
     * Each of R, G and B divided by the factor, up to 255. As in Color.brighter(), black becomes a
     * dark grey and very small components are first raised, so that the result does get lighter.
     */
    public static Color brighter(Color color, double factor) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        int min = (int) (1.0 / (1.0 - factor));
        if (r == 0 && g == 0 && b == 0) {
            return new Color(min, min, min, color.getAlpha());
        }
        r = (r > 0 && r < min) ? min : r;
        g = (g > 0 && g < min) ? min : g;
        b = (b > 0 && b < min) ? min : b;
        return new Color(Math.min((int) (r / factor), 255),
                         Math.min((int) (g / factor), 255),
                         Math.min((int) (b / factor), 255),
                         color.getAlpha());
    }

    /** True when the colour's luminance is below the middle of the range. */
    public static boolean isDark(Color color) {
        return 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue() < 128;
    }
}
