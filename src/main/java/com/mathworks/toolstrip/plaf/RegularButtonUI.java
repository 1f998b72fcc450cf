/*
 * Paints regular toolstrip buttons and computes their preferred size in one of two layouts:
 * vertical, with the icon centred near the top and label lines stacked toward the bottom, or
 * horizontal, with icon, label and optional triangle left to right. paintContent and
 * getPreferredSize repeat the same steps to settle orientation, icon and label, so a change to one
 * must be copied to the other or the painted content will not match the measured size. createUI
 * hands the same UI object to every button. Per-button state lives in the listener built by
 * newToolstripButtonListener, which sets the model's armed and pressed flags from mouse events,
 * drops the release after a fast second press, logs clicks and picks the font when the text
 * changes.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.util.StringUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;

/**
 * The UI for all regular buttons.
 */
public class RegularButtonUI extends ToolstripButtonUI {
    // SINGLETON
    private static final RegularButtonUI REGULAR_BUTTON_UI = new RegularButtonUI();

    /**
     * The same instance serves every component, so fields here must not hold anything specific to
     * one button.
     */
    public static RegularButtonUI createUI(JComponent component) {
        return REGULAR_BUTTON_UI;
    }

    /**
     * The pressed highlight fills the rounded shape derived from the bounds, while the armed
     * highlight below covers the full bounds.
     */
    protected void paintPressed(Graphics2D g, AbstractButton button, Rectangle bounds) {
        Shape pressRect = LAFUtil.getButtonRect(bounds);
        LAFUtil.drawRoundButtonPressedRect(g, pressRect, fTheme);
    }

    /**
     * An idle button shows only its icon and label, with no background.
     */
    protected void paintUnArmed(Graphics2D g, AbstractButton button, Rectangle bounds) {
        // don't paint anything
    }

    protected void paintArmed(Graphics2D g, AbstractButton button, Rectangle bounds) {
        LAFUtil.drawButtonArmedRect(g, bounds, fTheme);
    }

    /**
     * Plain buttons never draw the drop-down triangle; the four-argument form takes it as a flag.
     */
    protected void paintContent(Graphics2D g, AbstractButton button, Rectangle bounds) {
        paintContent(g, button, bounds, false);
    }
    
    /*****************************************************************************************
     * BEGIN PAINTING CODE
     *****************************************************************************************/
    
    protected void paintContent(Graphics2D g, AbstractButton button, Rectangle bounds, boolean paintTriangle) {
        String txt = button.getText();
        LayoutMode mode = LAFUtil.getLayoutMode(button);
        boolean hasText = !mode.hasProperty(LayoutMode.Property.NO_LABEL);
        boolean isVertical = mode.hasProperty(LayoutMode.Property.VERTICAL);

        // An explicit button orientation overrides the layout mode's VERTICAL property; AUTO keeps
        // the mode's choice.
        ButtonOrientation orientation = this.getButtonOrientation(button);
        if (orientation != ButtonOrientation.AUTO) {
            isVertical = orientation == ButtonOrientation.VERTICAL;
        }

        // The icon is chosen before the big-icon check below, so a layout that turns vertical only
        // because of a big icon still paints the icon picked for horizontal mode.
        Icon icon = getIcon(button, isVertical);

        if (isVertical || icon == null) { // vertical buttons and buttons without icon always show their label
            hasText = true;
        }

        boolean hasIcon = icon != null;

        // An icon taller than BIG_ICON_HEIGHT forces vertical layout only under AUTO; an explicit
        // HORIZONTAL keeps it beside the text.
        boolean iconIsBig = hasIcon && icon.getIconHeight() > BIG_ICON_HEIGHT;
        if (!isVertical && iconIsBig && orientation == ButtonOrientation.AUTO) {
            // Set vertical mode if the icon is big, unless it was explicitly set to horizontal
            isVertical = true;
        }

        // Empty text cancels the label even when vertical or iconless layout asked for one.
        if (StringUtils.isEmpty(txt)) {
            hasText = false;
        }

        if (hasText) {
            g.setFont(button.getFont());
            g.setColor(button.isEnabled() ? button.getForeground() : fTheme.getButtonDisabledTextColor());
        }

        if (isVertical) {
            FontMetrics fm = g.getFontMetrics();
            // Each newline in the text starts a new stacked line; with no label the list is empty
            // and drawLines draws no text.
            List<String> lines = hasText ? StringUtils.split(txt, "\n") : Collections.<String>emptyList();

            if (hasIcon) {
                drawIconWithShadow(g, button, icon,
                                   bounds.x + (bounds.width - icon.getIconWidth()) / 2,
                                   bounds.y + TOP_GAP_V);
                // The big-icon flag is passed as singleLineForced, which leaves room for one text
                // row instead of two.
                drawLines(g, bounds, fm, lines, paintTriangle, iconIsBig);
            } else {
                drawLines(g, bounds, fm, lines, paintTriangle, iconIsBig);
            }
        } else {
            // curH is the running x offset from bounds.x, advanced past the icon and its gap.
            int curH = LEFT_GAP_H;

            if (hasIcon) {
                drawIconWithShadow(g, button, icon,
                                   bounds.x + curH,
                                   bounds.y + (bounds.height - icon.getIconHeight()) / 2);

                // The icon-text gap is added only when a label follows the icon.
                curH += icon.getIconWidth() + (hasText ? ICON_TEXT_GAP_H : 0);
            }
            
            int textWidth = 0;
            if (hasText && txt != null) {
                FontMetrics fm = g.getFontMetrics();
                textWidth = fm.stringWidth(txt);

                if (icon == null) {
                    // Without an icon, center the text (and triangle) horizontally
                    int triangleWidth = paintTriangle ? TRIANGLE_TEXT_GAP_H + TRIANGLE_WIDTH : 0;
                    // Example: bounds width 60, text width 30 and no triangle give curH = (60 -
                    // 30) / 2 = 15.
                    curH = (bounds.width - textWidth - triangleWidth) / 2;
                }

                // The baseline centres the font's line height within the bounds, then adds the
                // ascent.
                LAFUtil.drawString(g, txt, bounds.x + curH,
                                   bounds.y + (bounds.height - fm.getHeight()) / 2 + fm.getAscent());
            }
                        
            // With no label textWidth stays 0, so the triangle follows the icon directly; a dark
            // foreground gets the dark triangle, any other gets the white one.
            if (paintTriangle) {    
                if(ColorUtils.isDark(button.getForeground())){
                    LAFUtil.paintDarkTriangle(g,
                            bounds.x + curH + textWidth + TRIANGLE_TEXT_GAP_H,
                            bounds.y + (bounds.height - TRIANGLE_HEIGHT) / 2);
                }else{
                    LAFUtil.paintWhiteTriangle(g,
                            bounds.x + curH + textWidth + TRIANGLE_TEXT_GAP_H,
                            bounds.y + (bounds.height - TRIANGLE_HEIGHT) / 2);
                }                
            }
        }
    }

    /**
     * Lines go downward from a start y that leaves two line heights above BOTTOM_GAP_V, or one
     * when singleLineForced. Example: bounds y 0, height 60, BOTTOM_GAP_V 2 and line height 14 put
     * the first line at 60 - 2 - 28 = 30.
     */
    protected static void drawLines(Graphics2D g, Rectangle bounds, FontMetrics fm, List<String> lines, boolean paintTriangle, boolean singleLineForced) {
        int numLines = lines.size();

        int curY = bounds.y + bounds.height - BOTTOM_GAP_V - (singleLineForced ? fm.getHeight() : 2 * fm.getHeight());

        for (int i = 0; i < numLines; i++) {
            String line = lines.get(i);
            int lineWidth = fm.stringWidth(line);
            // The triangle goes at the end of the last line when there are several lines, or on
            // the single line when forced; centring uses the line width plus the triangle so both
            // are centred together.
            boolean shouldPaintTriangle = paintTriangle && (numLines > 1 && i == numLines - 1 || numLines == 1 && singleLineForced);
            int startX = bounds.x + (bounds.width - (lineWidth + (shouldPaintTriangle ? TRIANGLE_TEXT_GAP_H + TRIANGLE_WIDTH : 0))) / 2;
            
            LAFUtil.drawString(g, line, startX, curY + fm.getAscent());

            if (shouldPaintTriangle) {
                LAFUtil.paintDarkTriangle(g, startX + lineWidth + TRIANGLE_TEXT_GAP_H, curY + (fm.getHeight() - TRIANGLE_HEIGHT) / 2);
            }

            curY += fm.getHeight();
        }

        // A single line that is not forced gets the triangle centred on its own row in the second
        // reserved slot; curY has already moved past the text line.
        if (numLines == 1 && paintTriangle && !singleLineForced) {
            LAFUtil.paintDarkTriangle(g, bounds.x + (bounds.width - TRIANGLE_WIDTH)/ 2, curY + (fm.getHeight() - TRIANGLE_HEIGHT)/ 2);
        }
    }

    /*****************************************************************************************
     * BEGIN SIZE CALCULATION
     *****************************************************************************************/

    public int getPreferredWidth(TSComponent component, LayoutMode mode) {
        // Width is measured without a triangle.
        return getPreferredSize((AbstractButton) component, mode, false).width;
    }

    /**
     * Uses the same orientation, icon and label steps as paintContent so the size fits what is
     * painted.
     */
    public Dimension getPreferredSize(AbstractButton button, LayoutMode mode, boolean hasTriangle) {

        String txt = button.getText();
        boolean hasText = !mode.hasProperty(LayoutMode.Property.NO_LABEL);
        boolean isVertical = mode.hasProperty(LayoutMode.Property.VERTICAL);

        ButtonOrientation orientation = this.getButtonOrientation(button);
        if (orientation != ButtonOrientation.AUTO) {
            isVertical = orientation == ButtonOrientation.VERTICAL;
        }

        Icon icon = getIcon(button, isVertical);

        if (isVertical || icon == null) { // vertical buttons and buttons without icon always show their label
            hasText = true;
        }

        boolean hasIcon = icon != null;

        boolean iconIsBig = hasIcon && icon.getIconHeight() > BIG_ICON_HEIGHT;
        if (!isVertical && iconIsBig && orientation == ButtonOrientation.AUTO) {
            // Set vertical mode if the icon is big, unless it was explicitly set to horizontal
            isVertical = true;
        }

        if (StringUtils.isEmpty(txt)) {
            hasText = false;
        }

        int width = 0, height = 0;

        if (isVertical) {
            // Vertical width is the larger of icon plus side gaps and widest line plus text gaps;
            // the height is fixed at CONTROL_CONTENT_HEIGHT whatever the line count.
            int iconW = hasIcon ? icon.getIconWidth() + 2 * ICON_SIDE_GAP_V : 0;

            int textW = 0;
            FontMetrics fm = FontUtils.getFontMetrics(button.getFont());

            List<String> lines = hasText ? StringUtils.split(txt, "\n") : Collections.<String>emptyList();

            int numLines = lines.size();
            for (int i = 0; i < numLines; i++) {
                int lineWidth = fm.stringWidth(lines.get(i));

                // Triangle width is added to the same line that drawLines draws it on.
                if (hasTriangle && (numLines > 1 && i == numLines - 1 || numLines == 1 && iconIsBig)) {
                    lineWidth += TRIANGLE_WIDTH + TRIANGLE_TEXT_GAP_H;
                }

                textW = Math.max(textW, lineWidth);
            }

            // Text side gaps are added even when there are no lines, so a vertical button is at
            // least 2 * TEXT_SIDE_GAP_V wide.
            textW += 2 * TEXT_SIDE_GAP_V;

            width = Math.max(textW, iconW);
            height = ToolstripSize.CONTROL_CONTENT_HEIGHT.get();
        } else {
            // Example: a 16x16 icon, text 40 wide, font height 15 and no triangle give width
            // LEFT_GAP_H + RIGHT_GAP_H + 16 + ICON_TEXT_GAP_H + 40 and height 2 * VERTICAL_GAP_H +
            // 16.
            height += 2 * VERTICAL_GAP_H;
            width += LEFT_GAP_H + RIGHT_GAP_H;

            // With no icon a fixed 16 is the minimum content height.
            int heightFromContent = hasIcon ? icon.getIconHeight() : 16;

            width += hasIcon ? icon.getIconWidth() + (hasText ? ICON_TEXT_GAP_H : 0) : 0;
            if (hasText) {
                FontMetrics fm = FontUtils.getFontMetrics(button.getFont());
                width += fm.stringWidth(txt);
                heightFromContent = Math.max(heightFromContent, fm.getHeight());
            }
            if(hasTriangle){
                width += TRIANGLE_WIDTH + TRIANGLE_TEXT_GAP_H;
            }
            height += heightFromContent;
        }

        return new Dimension(width, height);
    }

    protected Dimension getPreferredSize(JComponent component, boolean hasTriangle) {
        // The layout mode is read from the component itself.
        LayoutMode mode = LAFUtil.getLayoutMode(component);
        return getPreferredSize((AbstractButton) component, mode, hasTriangle);
    }

    @Override
    public Dimension getPreferredSize(JComponent component) {
        return getPreferredSize(component, false);
    }

    @Override
    protected ToolstripButtonListener newToolstripButtonListener(AbstractButton button) {
        // Each button gets its own listener, which keeps that button's press timing.
        return new RegularToolstripButtonListener(button);
    }
    static class RegularToolstripButtonListener extends ToolstripButtonListener
                                                implements ActionListener {
        /**
         * Time of the previous left press inside the button; it is updated on every such press,
         * including discarded ones.
         */
        private long lastPressedTimestamp;
        /**
         * Set by a fast second press so its matching release neither logs nor clears pressed;
         * cleared by that release.
         */
        private boolean shouldDiscardRelease;

        RegularToolstripButtonListener(AbstractButton button) {
            super(button);

            // The font is chosen before first layout; registering as action listener lets
            // actionPerformed report each action.
            updateFont(button.getText());
            button.addActionListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // A text change may need the fallback font; every property change revalidates because
            // the size depends on text, icon and font.
            if (AbstractButton.TEXT_CHANGED_PROPERTY.equals(e.getPropertyName())) {
                updateFont((String) e.getNewValue());
            }

            fButton.revalidate();
            fButton.repaint();
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            fButton.revalidate();
            fButton.repaint();
        }

        @Override
        public void focusGained(FocusEvent e) {
            fButton.repaint();
        }

        @Override
        public void focusLost(FocusEvent e) {
            fButton.repaint();
        }

        @Override
        public void mouseClicked(MouseEvent e) { }

        @Override
        public void mouseDragged(MouseEvent e) { }

        @Override
        public void mouseMoved(MouseEvent e) { }

        @Override
        public void mousePressed(MouseEvent e) {
            // Only left presses that land inside the button are handled.
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            if (!fButton.contains(e.getX(), e.getY())) {
                return;
            }

            // Example: with a threshold of 300 and presses at 1000 and 1200, the second press arms
            // nothing and its release is dropped.
            long multiClickThreshold = fButton.getMultiClickThreshhold();
            long lastPressed = lastPressedTimestamp;
            long eventPressed = lastPressedTimestamp = e.getWhen();


            // We sometimes see double-clicks in Toolstrip which result in these events not generating
            // mouse clicked events.  To get around this just ignore these double clicks.
            // Otherwise things looks glitchy.
            if(lastPressed != -1 && (eventPressed - lastPressed < multiClickThreshold)){
                // this press is a double press;
                // we must discard the mouseReleased event that follows it
                shouldDiscardRelease = true;
            } else if (fButton.getModel().isEnabled()) {
                mousePressedImpl(e);
            }
        }

        protected void mousePressedImpl(MouseEvent e) {
            // With DefaultButtonModel, clearing pressed in mouseReleasedImpl while still armed is
            // what fires the action.
            ButtonModel model = fButton.getModel();
            model.setArmed(true);
            model.setPressed(true);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            // The flag is consumed by exactly one release.
            if (shouldDiscardRelease) {
                shouldDiscardRelease = false;
            } else {
                mouseReleasedImpl();
            }
        }

        protected void mouseReleasedImpl() {
            if (fButton.isEnabled()) {
                String name = fButton.getName();
                // Logging happens whenever the button is enabled; for a toggle button it passes
                // the inverse of the current selection, otherwise null.
                UIEventLogger.logClick(name, fButton, "BUTTON", fButton instanceof JToggleButton ? !fButton.isSelected() : null);
            }

            ButtonModel model = fButton.getModel();
            model.setPressed(false);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover arms and exit disarms, so releasing outside the button clears pressed while
            // unarmed and no action fires.
            fButton.getModel().setArmed(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            fButton.getModel().setArmed(false);
        }

        @Override
        public void ancestorAdded(AncestorEvent e) {
            // Only events whose source is this button clear armed, so a button moved while hovered
            // does not stay highlighted.
            if (e.getSource() == fButton) {
                fButton.getModel().setArmed(false);
            }
        }

        @Override
        public void ancestorRemoved(AncestorEvent e) {
            // Removal is handled like addition.
            ancestorAdded(e);
        }

        @Override
        public void ancestorMoved(AncestorEvent e) { }

        @Override
        public void actionPerformed(ActionEvent e) {
            TSUtil.toolstripActionProcessed(fButton);
        }

        protected void updateFont(String text) {
            // Called from the constructor and on every text change.
            if(LAFUtil.requiresFallbackFont(text)){
                fButton.setFont(ToolstripTheme.getInstance().getFallbackButtonTextFont());
            }else{
                fButton.setFont(ToolstripTheme.getInstance().getButtonTextFont());
            }
        }
    }
}
