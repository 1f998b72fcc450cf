/* Stand-in for com.mathworks.util.IconUtils, which can't be had: written from this project's callers. */
package com.mathworks.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconUtils {
    private IconUtils() {
    }

    /** Paints icon into a width × height image, stretched to fit, with smooth interpolation. */
    public static Icon createScaledIcon(Icon icon, int width, int height) {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
                g.scale((double) width / icon.getIconWidth(), (double) height / icon.getIconHeight());
            }
            icon.paintIcon(null, g, 0, 0);
        } finally {
            g.dispose();
        }
        return new ImageIcon(image);
    }
}
