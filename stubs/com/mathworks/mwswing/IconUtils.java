/* Stand-in for com.mathworks.mwswing.IconUtils, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon helpers.
 */
public final class IconUtils {

    private IconUtils() {
    }

    /**
     * A translucent copy of the icon: ghostPercent 65 gives 35 % opacity.
     */
    public static ImageIcon createGhostedIcon(Icon icon, float ghostPercent) {
        int width = Math.max(icon.getIconWidth(), 1);
        int height = Math.max(icon.getIconHeight(), 1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        float opacity = Math.max(0f, Math.min(1f, 1f - ghostPercent / 100f));
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return new ImageIcon(image);
    }
}
