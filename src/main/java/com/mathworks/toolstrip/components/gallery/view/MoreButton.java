/*
 * Paints a drop-down button as a vertical gradient panel whose right side has rounded corners,
 * with a dark triangle centered on it. The outline has no left edge. Colors come from
 * ToolstripTheme, and the button switches to the "more" color pair while armed or while it has
 * focus with focus painting enabled.
 */
package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

class MoreButton extends TSDropDownButton {

    MoreButton() {
        this.setName("Gallery_Popup_Button");
        this.setOpaque(false);
    }

    @Override
    public void paint(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        // x and y are the last pixel column and row, so the stroked outline stays inside the
        // component.
        int x = w -1;
        int y = h -1;
        int roundBit = LAFUtil.CORNER_RADIUS;
        
        // The open path runs along the top, around the top-right corner, down the right side,
        // around the bottom-right corner and back to the bottom-left, so the stroke draws no left
        // edge.
        Path2D.Float p = new Path2D.Float();
        p.moveTo(0,0);
        p.lineTo(x-roundBit, 0);
        // Both control points sit on the corner point, which bends the line into a rounded corner
        // of radius roundBit.
        p.curveTo(x,0,x,0,x,roundBit);
        p.lineTo(x,h-roundBit);
        p.curveTo(x,y,x,y,x-roundBit,y);
        p.lineTo(0, y);
        
        // Closed copy of the outline, used for the fill
        Path2D.Float solidP = new Path2D.Float(p);
        solidP.closePath();
        
        ToolstripTheme theme = ToolstripTheme.getInstance();

        Color topColor = theme.getGalleryViewTopColor();
        Color bottomColor = theme.getGalleryViewBottomColor();
        
        // Armed means the button is being pressed.
        if(model.isArmed()|| (this.isFocusPainted() && this.hasFocus())){
            topColor = theme.getGalleryMoreTopColor();
            bottomColor = theme.getGalleryMoreBottomColor();
        }
        
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Gradient runs vertically from y=0 to y=h, so every column has the same shading.
        g2d.setPaint(new GradientPaint(0, 0, topColor, 0, h, bottomColor));
        
        g2d.fill(solidP);
        g2d.setColor(ToolstripTheme.getInstance().getGalleryViewOutlineColor());
        g2d.draw(p);
        // Antialiasing is turned off again before the triangle is painted.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // Centers the triangle; for example, with x=19 and a triangle width of 7, startX is 6.
        int startX = (x-LAFUtil.TRIANGLE_WIDTH)/2;
        int startY = (h-LAFUtil.TRIANGLE_HEIGHT)/2;
        LAFUtil.paintDarkTriangle(g2d, startX, startY);
    }
}
