/*
 * Draws a minimal scroll bar: icon-only arrow buttons sized from the scroll icon plus margins, no
 * track, and a rounded thumb inset by MARGIN in the theme's scroll-bar color. installDefaults sets
 * the global ScrollBar.width only for the duration of the superclass call, so the buttons get the
 * icon-based size. A thumb is drawn only when the bar is enabled, the thumb is not empty and it
 * meets the clip.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class ToolstripScrollBarUI extends BasicScrollBarUI {
    private static final int MARGIN = ToolstripSize.SCROLL_BAR_MARGIN.get();
    private static final int RADIUS = ToolstripSize.SCROLL_BAR_RADIUS.get();

    public static ComponentUI createUI(JComponent c) {
        return new ToolstripScrollBarUI();
    }

    @Override
    protected void installDefaults() {
        // The bar is as wide as the down-scroll icon plus a margin on each side; for example, an
        // 8-pixel icon with a margin of 2 gives 12.
        int buttonSize = ToolstripIcons.SCROLL_DOWN.getIcon().getIconWidth() + MARGIN * 2;
        
        // set the width before installing defaults so that buttons are correct size
        int oldSize = UIManager.getInt("ScrollBar.width");
        // super.installDefaults reads this width, after which the old value is restored for other
        // scroll bars. If the key was unset, getInt returns 0 and 0 is written back.
        UIManager.getDefaults().put("ScrollBar.width", buttonSize);
        
        super.installDefaults();
        UIManager.getDefaults().put("ScrollBar.width", oldSize);

        // Reset the thumb sizing
        minimumThumbSize = (Dimension)UIManager.get("ScrollBar.minimumThumbSize");
        maximumThumbSize = (Dimension)UIManager.get("ScrollBar.maximumThumbSize");
    }
    
    @Override
    protected void configureScrollBarColors() {
        LookAndFeel.installColors(scrollbar, "ScrollBar.background", "ScrollBar.foreground");
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createButton(orientation);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return createButton(orientation);
    }

    private JButton createButton(int orientation) {
        // The increase and decrease buttons both come through here, and the icon follows the arrow
        // direction. An orientation not listed falls back to the right arrow.
        switch (orientation) {
            case SOUTH:
                return createButton(ToolstripIcons.SCROLL_DOWN.getIcon());
            case NORTH:
                return createButton(ToolstripIcons.SCROLL_UP.getIcon());
            case EAST:
                return createButton(ToolstripIcons.SCROLL_RIGHT.getIcon());
            case WEST:
                return createButton(ToolstripIcons.SCROLL_LEFT.getIcon());
        }
        return createButton(ToolstripIcons.SCROLL_RIGHT.getIcon());
    }
    
    protected JButton createButton(Icon icon) {
        MJButton button = new MJButton(icon);
        button.setOpaque(false);
        // The border is cleared after MJToolBar.configureButton, so the button draws only its
        // icon.
        MJToolBar.configureButton(button); 
        // Forget all the borders of the parent class.
        button.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        
        return button;
    }
    
    @Override
    public void paint(Graphics g, JComponent c) {
        paintTrack(g, c, getTrackBounds());
        Rectangle thumbBounds = getThumbBounds();
        // Only paint the thumb when it lies within the clip.
        if (thumbBounds.intersects(g.getClipBounds())) {
            paintThumb(g, c, thumbBounds);
        }
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        // no track, just the thumb
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // An empty thumb or a disabled bar draws nothing, so a disabled bar shows no thumb at all.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Object antialias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int w = thumbBounds.width;
        int h = thumbBounds.height;

        // Translating makes the rounded rectangle use thumb-local coordinates. A 12x40 thumb with
        // a margin of 2 gets an 8x36 shape at (2, 2). The later translate back and the restored
        // antialias hint keep this setup from affecting other painting.
        g.translate(thumbBounds.x, thumbBounds.y);
        
        g.setColor(ToolstripTheme.getInstance().getScrollBarColor());
        g.fillRoundRect(MARGIN,
                        MARGIN,
                        w - MARGIN * 2,
                        h - MARGIN * 2,
                        RADIUS,
                        RADIUS);

        g.translate(-thumbBounds.x, -thumbBounds.y);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
    }

}
