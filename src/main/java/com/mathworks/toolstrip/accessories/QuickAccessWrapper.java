package com.mathworks.toolstrip.accessories;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A component wrapper for a {@link QuickAccessToolBar}.
 */
public class QuickAccessWrapper extends MJPanel {

    // LEFT tapers the left edge, RIGHT tapers the right edge, anything else paints a plain rectangle
    private final int fTaperedEdge;

    public QuickAccessWrapper(JComponent component) {
        this(component, SwingConstants.LEFT);
    }
    
    /**
     * Only LEFT or RIGHT adds 8 pixels of padding on the tapered side, so content clears the slanted
     * edge.
     */
    public QuickAccessWrapper(JComponent component, int taperedEdge) {
        super(new BorderLayout());
        fTaperedEdge = taperedEdge;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, (fTaperedEdge == SwingConstants.LEFT ? 8 : 0), 0, (fTaperedEdge == SwingConstants.RIGHT ? 8 : 0)));
        add(component, BorderLayout.CENTER);
    }

    @Override
    public void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        
        int halfHeight = height/2;
        // The point sits at mid-height and reaches in a quarter of the height, e.g. height 24
        // gives taper 6 and tip y 12.
        int taper = height/4;
        
        int[] xPoints;
        int[] yPoints;
        
        if (fTaperedEdge == SwingConstants.LEFT) {
            xPoints = new int[] { 0, taper, width, width, taper };
            yPoints = new int[] { halfHeight, 0, 0, height, height };
        } else if (fTaperedEdge == SwingConstants.RIGHT) {
            xPoints = new int[] { 0, width - taper, width, width - taper, 0 };
            yPoints = new int[] { 0, 0, halfHeight, height, height };
        } else {
            xPoints = new int[] { 0, width, width, 0 };
            yPoints = new int[] { 0, 0, height, height };
        }
        
        Graphics2D g2 = (Graphics2D) g;
        // Translucent white, alpha 140 of 255, over whatever the parent painted.
        g.setColor(new Color(255, 255, 255, 140));  //with the white color
        // The antialiasing hint is saved and restored so painting that shares this Graphics is
        // unaffected.
        Object aa = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fillPolygon(xPoints, yPoints, xPoints.length);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
    }

}
