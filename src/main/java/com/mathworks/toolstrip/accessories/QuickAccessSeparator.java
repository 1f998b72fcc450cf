/*
 * Draws a faint, translucent vertical line in a transparent component that prefers 9 pixels of
 * width and may stretch up to 1000 tall.
 */
package com.mathworks.toolstrip.accessories;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class QuickAccessSeparator extends JComponent {
    public QuickAccessSeparator() {
        setOpaque(false);
    }

    public Dimension getPreferredSize() {
        return new Dimension(9, 0);
    }
    
    public Dimension getMaximumSize() {
        return new Dimension(9, 1000);
    }
    
    public void paint(Graphics g) {
        // At width 9, x = 9/2 + 1 = 5, and the line is inset 2 pixels at the top and 4 at the
        // bottom.
        int x = getWidth()/2 + 1;
        g.setColor(new Color(0, 0, 0, 48));
        g.drawLine(x, 2, x, getHeight() - 4);
    }
}
