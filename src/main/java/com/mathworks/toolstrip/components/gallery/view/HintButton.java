/*
 * Draws a translucent pill-shaped button with centered bold text, and shows a preview while the
 * mouse hovers over it. The previewer is read from the button's Action under the key "previewer"
 * each time the mouse enters. The previewer that is shown is remembered in fShowingPreviewer.
 * Leaving the button or setting a new action hides that previewer and clears it. getPreferredSize
 * and paint both use VERTICAL_MARGIN, so the text baseline drawn by paint matches the height the
 * button asks for.
 */
package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolstrip.Previewer;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.Action;

class HintButton extends MJButton {
    private static final int VERTICAL_MARGIN = ToolstripSize.GALLERY_VERTICAL_MARGIN.get();
    
    /**
     * Alpha 64 of 255 gives a light translucent black fill; the rollover color uses 96, so
     * hovering darkens the pill.
     */
    private static final Color BACKGROUND_COLOR = new Color(0,0,0,64);
    private static final Color ROLLOVER_BACKGROUND = new Color(0,0,0,96);
    private static final Color FOREGROUND_COLOR = Color.white;

    /**
     * Previewer shown by the last mouse entry, or null when none is showing; hidePreview uses it,
     * so it hides the same previewer even after the action has changed.
     */
    private Previewer fShowingPreviewer;
    
    HintButton() {
        setName("GalleryHintButton");
        // Not opaque, so the corners outside the pill show whatever is behind the button.
        setOpaque(false);
        setFocusable(false);
        setFocusTraversable(false);
        Font f = ToolstripTheme.getInstance().getSectionTitleFont();
        setFont(f.deriveFont(Font.BOLD, 14.0f));
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                // Looked up on every entry, so the preview always follows the action currently
                // set.
                Previewer previewer = getPreviewer();
                if (previewer != null) {
                    showPreview(previewer);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hidePreview();
            }
            
            private Previewer getPreviewer() {
                Action a = getAction();
                // The stored value is cast directly, so a non-Previewer value under "previewer"
                // throws ClassCastException.
                return a == null ? null : (Previewer)a.getValue("previewer");
            }
        });
    }

    private void showPreview(Previewer previewer) {
        fShowingPreviewer = previewer;
        previewer.showPreview();
    }
    
    private void hidePreview() {
        if (fShowingPreviewer != null) {
            fShowingPreviewer.hidePreview();
            fShowingPreviewer = null;
        }
    }

    @Override
    public void setAction(Action a) {
        super.setAction(a);
        // Runs after the new action is installed, so a preview opened through the old action does
        // not stay open.
        hidePreview();
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = this.getFontMetrics(this.getFont());
        Graphics g = this.getGraphics();
        Dimension dim = fm.getStringBounds(this.getText(), g).getBounds().getSize();
        dim.height += 2*VERTICAL_MARGIN;
        // Adding the height to the width leaves half a height at each end for the round caps; for
        // example, if the text bounds were 60 by 17 with a margin of 4, the height would be 25 and
        // the width 85.
        dim.width = dim.width + dim.height;
        // No graphics exist while the button is not displayable
        if (g != null) {
            g.dispose();
        }
        return dim;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2dg = (Graphics2D)g;
        int h = this.getHeight();
        int w = this.getWidth();
        // The pill is a rectangle from h/2 to w-h/2, joined with two circles of diameter h at the
        // left and right ends.
        Area pillShape = new Area(new Rectangle(h/2, 0, w-h, h));
        pillShape.add(new Area(new Ellipse2D.Float(0, 0, h, h)));
        pillShape.add(new Area(new Ellipse2D.Float(w-h, 0, h, h)));
        // The rollover shade is used only when the button is enabled; a disabled button keeps the
        // base fill.
        g2dg.setColor(isEnabled() && model.isRollover() ? ROLLOVER_BACKGROUND : BACKGROUND_COLOR);
        g2dg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dg.fill(pillShape);
        String text = this.getText();
        g2dg.setFont(this.getFont());
        FontMetrics fm = g2dg.getFontMetrics();
        int textWidth = fm.stringWidth(text);
        g2dg.setColor(FOREGROUND_COLOR);
        // super.paint is not called, so only the pill and text are drawn; the text is centered
        // horizontally and its baseline sits at the top margin plus the font ascent.
        LAFUtil.drawString(g2dg, text, (w-textWidth)/2, VERTICAL_MARGIN+fm.getAscent());
    }
}
