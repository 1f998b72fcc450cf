/*
 * Paints a toolstrip check box using this UI's checked and unchecked icons instead of the button's
 * own icons. The icon and text are placed with Swing's compound-label layout inside the insets
 * plus a left gap. HTML text is rendered by its view; plain text goes to the inherited
 * paintContent hook. The preferred size comes from the same layout run in an unbounded view. All
 * check boxes share one instance, whose paint scratch fields are reused on every call, so paint is
 * synchronized; getPreferredSize uses its own separate scratch fields.
 */
package com.mathworks.toolstrip.plaf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import sun.swing.SwingUtilities2;

/**
 * Check box UI.
 */

public class ToolstripCheckBoxUI extends ToggleButtonUI {

    /**
     * Extra left indent added to the view rectangle in paint and to the preferred width.
     */
    public static final int LEFT_GAP_H = ToolstripSize.CHECK_BOX_LEFT_GAP.get();

    private static final ToolstripCheckBoxUI CHECKBOX_UI = new ToolstripCheckBoxUI();

    public static ToolstripCheckBoxUI createUI(JComponent c) {
        return CHECKBOX_UI;
    }

    protected Icon getCheckedIcon(){
        return ToolstripIcons.CHECKBOX_CHECKED.getIcon();
    }

    protected Icon getUnCheckedIcon(){
        return ToolstripIcons.CHECKBOX_UNCHECKED.getIcon();
    }

    /**
     * Scratch objects overwritten on every paint.
     */
    private Dimension fSize = new Dimension();
    private Rectangle fViewRect = new Rectangle();
    private Rectangle fIconRect = new Rectangle();
    private Rectangle fTextRect = new Rectangle();
    /*
     * Paints the check box with the UI-defined icons instead of the button's own ones,
     * and offers a hook for focus painting.
     */
    @Override
    public synchronized void paint(Graphics g, JComponent c) {
        final AbstractButton b = (AbstractButton) c;
        final Font f = c.getFont();
        g.setFont(f);
        final FontMetrics fm = SwingUtilities2.getFontMetrics(c, g, f);

        final Insets i = c.getInsets();

        fSize = b.getSize(fSize);

        // Example: with insets left 2 and right 2, a LEFT_GAP_H of 4 and a width of 100, the view
        // starts at x = 6 and is 100 - (2 + 6) = 92 wide.
        fViewRect.x = i.left + LEFT_GAP_H;
        fViewRect.y = i.top;
        fViewRect.width = fSize.width - (i.right + fViewRect.x);
        fViewRect.height = fSize.height - (i.bottom + fViewRect.y);

        // Cleared because layoutCompoundLabel writes its results into these rectangles.
        fIconRect.x = fIconRect.y = fIconRect.width = fIconRect.height = 0;
        fTextRect.x = fTextRect.y = fTextRect.width = fTextRect.height = 0;

        // The icon follows selection only; the button's own icon properties are ignored.
        final Icon altIcon = b.isSelected() ? getCheckedIcon() : getUnCheckedIcon();

        final String text = SwingUtilities.layoutCompoundLabel(
                c, fm, b.getText(), altIcon,
                b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                fViewRect, fIconRect, fTextRect,
                b.getText() == null ? 0 : b.getIconTextGap());

        // Filled only when opaque; installDefaults sets opaque to false, so the fill normally does
        // not run.
        if (c.isOpaque()) {
            g.setColor(b.getBackground());
            g.fillRect(0,0, fSize.width, fSize.height);
        }

        final Icon icon;
        if (!b.isEnabled()) {
            icon = LAFUtil.getDisabledIcon(b, altIcon);
        } else {
            icon = altIcon;
        }
        icon.paintIcon(c, g, fIconRect.x, fIconRect.y);

        if (text != null) {
            // HTML text is painted by its view. Plain text goes to paintContent with the text
            // rectangle rather than the work area.
            final View v = (View) c.getClientProperty(BasicHTML.propertyKey);
            if (v != null) {
                v.paint(g, fTextRect);
            } else {
                paintContent((Graphics2D) g, b, fTextRect);
            }
            // Focus is painted only when the text area is non-empty.
            if (b.hasFocus() && b.isFocusPainted() &&
                    fTextRect.width > 0 && fTextRect.height > 0) {
                paintFocus(g, fTextRect, fSize);
            }
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void paintFocus(Graphics g, Rectangle t, Dimension d){
    }

    private Rectangle fPrefViewRect = new Rectangle();
    private Rectangle fPrefIconRect = new Rectangle();
    private Rectangle fPrefTextRect = new Rectangle();
    private Insets fPrefInsets = new Insets(0,0,0,0);

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // A check box with child components returns null, so JComponent falls back to its layout
        // manager for the size.
        if (c.getComponentCount() > 0){
            return null;
        }

        final AbstractButton b = (AbstractButton) c;
        final String text = b.getText();
        // Measured with the checked icon whatever the current state, so the preferred size does
        // not depend on selection.
        final Icon altIcon = getCheckedIcon();
        final FontMetrics fm = b.getFontMetrics(b.getFont());
        fPrefViewRect.x = fPrefViewRect.y = fPrefViewRect.width = fPrefViewRect.height = 0;
        fPrefIconRect.x = fPrefIconRect.y = fPrefIconRect.width = fPrefIconRect.height = 0;
        // A very large view keeps the layout from clipping the text.
        fPrefViewRect.width = fPrefViewRect.height = Short.MAX_VALUE;
        fPrefTextRect.x = fPrefTextRect.y = fPrefTextRect.width = fPrefTextRect.height = 0;

        SwingUtilities.layoutCompoundLabel(c, fm, text, altIcon,
                b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                fPrefViewRect, fPrefIconRect, fPrefTextRect,
                text == null ? 0 : b.getIconTextGap());
     // The width is the union of the icon and text spans. For example, an icon at x 0 that is 13
     // wide and text at x 17 that is 40 wide give 57, plus LEFT_GAP_H.
     int prefRectX = Math.min(fPrefIconRect.x, fPrefTextRect.x);
        int prefRectMaxX = Math.max(fPrefIconRect.x + fPrefIconRect.width, fPrefTextRect.x + fPrefTextRect.width);
        int prefWidth = prefRectMaxX - prefRectX + LEFT_GAP_H;


        int prefRectTop = Math.min(fPrefIconRect.y, fPrefTextRect.y);
        int prefHeight = Math.max(fPrefIconRect.y + fPrefIconRect.height,
                fPrefTextRect.y + fPrefTextRect.height) - prefRectTop;


        // Insets are added after the layout, which was run without them.
        fPrefInsets = b.getInsets(fPrefInsets);

        prefWidth += fPrefInsets.left + fPrefInsets.right;
        prefHeight += fPrefInsets.top + fPrefInsets.bottom;
        return new Dimension(prefWidth, prefHeight);
    }
}
