/* Stand-in for com.mathworks.mwswing.FontUtils, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.UIManager;

/**
 * Font helpers that need no displayed component.
 */
public final class FontUtils {

    private static final Component METRICS_SOURCE = new Canvas();

    private FontUtils() {
    }

    public static FontMetrics getFontMetrics(Font font) {
        return METRICS_SOURCE.getFontMetrics(font);
    }

    /**
     * The platform's UI font: the Windows GUI font when there is one, else the look and feel's
     * label font, else 12-point Dialog. Never null.
     */
    public static Font getSystemUIFont() {
        Object font = Toolkit.getDefaultToolkit().getDesktopProperty("win.defaultGUI.font");
        if (!(font instanceof Font)) {
            font = UIManager.getFont("Label.font");
        }
        return (font instanceof Font) ? (Font) font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }
}
