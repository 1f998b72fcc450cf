/*
 * Paints a toolstrip header panel in a flat style. The inactive-tab background is a vertical
 * gradient taken from the toolstrip's background colour, filled and then outlined as a rounded
 * rectangle. createUI builds a separate instance for each panel rather than sharing one.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class FlatToolstripHeaderUI extends ToolstripHeaderUI {

    /**
     * The panel we're drawing.
     */
    public FlatToolstripHeaderUI(final ToolstripHeaderPanel panel) {
        super(panel);
    }

    /**
     * Paints only the image background.
     */
    @Override
    public void update(final Graphics g, final JComponent c) {
        paintImageBackground((Graphics2D)g, c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawInActiveTabBkg(final Graphics2D g2,
                                      final Dimension headerPanelSize,
                                      final DefaultToolstrip toolstrip) {
        // Clips one pixel above the bottom edge, and the rectangle below starts at y 3 with the
        // full panel height, so its lower edge and corners are cut off and the tab looks open at
        // the bottom.
        g2.clip(new Rectangle(0, 0, headerPanelSize.width, headerPanelSize.height - 1));

        final Color headerBackgroundColor = toolstrip.getComponent().getBackground();

        // Shades run from brighter at the top to darker at the bottom.
        final GradientPaint toolstripTabBackgroundGradient = new GradientPaint(0, 0,
                                                                               ColorUtils.brighter(headerBackgroundColor, 0.90d), 0,
                                                                               headerPanelSize.height,
                                                                               ColorUtils.darker(headerBackgroundColor, 0.90d));

        g2.setPaint(toolstripTabBackgroundGradient);

        // Insets 4 pixels on the left and leaves 5 on the right; a 100-pixel-wide panel gives x 4
        // to 95.
        g2.fillRoundRect(4, 3,
                         headerPanelSize.width - 9, headerPanelSize.height,
                         10, 10);

        g2.setColor(Color.lightGray);

        g2.drawRoundRect(4, 3,
                         headerPanelSize.width - 9, headerPanelSize.height,
                         10, 10);
    }

    /**
     * Required UI method.
     */
    public static FlatToolstripHeaderUI createUI(final JComponent c) {
        // Any component that is not a ToolstripHeaderPanel fails this cast with a
        // ClassCastException.
        return new FlatToolstripHeaderUI((ToolstripHeaderPanel)c);
    }
}
