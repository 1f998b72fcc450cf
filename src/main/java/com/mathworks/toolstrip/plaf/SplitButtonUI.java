package com.mathworks.toolstrip.plaf;

import com.google.common.collect.ImmutableList;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.SplitButtonModel;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;

/**
 * UI delegate for toolstrip split buttons. A split button consists of a main
 * button area and a drop-down area, separated by a line. Depending on the
 * layout mode and orientation the drop-down area is placed to the right of
 * (horizontal) or below (vertical) the main area.
 */
public class SplitButtonUI extends ToolstripButtonUI {

    /**
     * One delegate is shared by every split button, so it keeps no per-button state; the layout is
     * recomputed on each paint, size query and mouse test.
     */
    private static final SplitButtonUI sSplitButtonUI = new SplitButtonUI();

    /**
     * Creates a SplitButtonUI for the given {@link JComponent}.
     * 
     * @param c
     *            the split button
     * @return a SplitButtonUI shared by all the buttons.
     */
    public static SplitButtonUI createUI(JComponent c) {
        return sSplitButtonUI;
    }

    /**
     * Paints the split button.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g;
        TSSplitButton b = (TSSplitButton) c;
        SplitButtonModel model = b.getModel();
        Shape clipShape = g2.getClip();
        TSUtil.setDefaultRenderingHints(g2);
        // create a layout data structure.
        Layout lo = layout(b);
        // paint the button background including shadow if applicable.
        if (model.isPressed()) {
            paintPressed(g2, lo);
        } else if (model.isDropDownPressed() || model.isSelected()) { 
            paintDropDownPressed(g2, lo);
        } else if(model.isDropDownArmed()) {
            paintDropDownArmed(g2, lo);
        } else if (model.isArmed() || (b.isFocusPainted() && b.hasFocus())) {
            paintArmed(g2, lo);
        } else {
            paintUnArmed(g2, lo);
        }

        // Content is painted against the clip captured on entry, not whatever a background painter
        // left behind.
        if (clipShape != null) {
            g2.setClip(clipShape);
        }

        // paint content.
        paintContent(g2, lo);
    }

    // paint the pressed state of the button.
    protected void paintPressed(Graphics2D g, Layout lo) {
        RectangularShape shape;
        Rectangle area = lo.workArea;

        // set up a path to front button.

        shape = LAFUtil.getButtonRect(area);

        // paint the pressed shape.
        Shape oldShape = g.getClip();
        // The pressed fill must cover only the main part, above or to the left of the separator.
        // In the horizontal case the right part is drawn before the clip is narrowed.
        if (lo.vertical) {
            g.clip(new Rectangle(area.x, area.y, area.width, lo.sepOrg.y - area.y));
        } else {
            LAFUtil.drawbuttonHorizontalRight(g, new Rectangle(lo.sepOrg.x, lo.sepOrg.y, area.width - lo.sepOrg.x, area.height), fTheme);
            g.clip(new Rectangle(area.x, area.y, lo.sepOrg.x - area.x, area.height));
        }
        LAFUtil.drawRoundButtonPressedRect(g, shape, fTheme);
        g.setClip(oldShape);
    }

    // paint the drop down pressed state of the button
    protected void paintDropDownPressed(Graphics2D g, Layout lo) {
        RectangularShape shape = paintDropDownPressedUpper(g, lo);
        Rectangle area = lo.workArea;
        int x1, y1, w, h;
        Shape clipShape = g.getClip();
        x1 = (int) shape.getX();
        y1 = (int) shape.getY();
        w = (int) shape.getWidth();
        h = (int) shape.getHeight();
        Area outerArea, innerArea;
        Area areaShape;
        if (lo.vertical) {
            areaShape = new Area(shape);
            // Only the drop-down part below the separator is filled. The +1 also removes the
            // separator row, and the inner area removes one more row so its edge starts a pixel
            // lower. For example, area.y 0 and sepOrg.y 40 remove rows 0 to 40, or 0 to 41 for the
            // inner area.
            areaShape.subtract(new Area(new Rectangle(area.x, area.y, area.width, lo.sepOrg.y - area.y + 1)));
            g.clip(areaShape);

            // The outer edge is inset 1 pixel from the sides and the inner edge 2, both with 8
            // pixel corner arcs.
            RoundRectangle2D.Float rect = new RoundRectangle2D.Float(x1 + 1, y1, w - 2, h - 1, 8.0F, 8.0F);
            outerArea = new Area(rect);
            outerArea.subtract(new Area(new Rectangle(area.x, area.y, area.width, lo.sepOrg.y - area.y + 1)));

            rect = new RoundRectangle2D.Float(x1 + 2, y1, w - 4, h - 1, 8.0F, 8.0F);
            innerArea = new Area(rect);
            innerArea.subtract(new Area(new Rectangle(area.x, area.y, area.width, lo.sepOrg.y - area.y + 2)));
            LAFUtil.drawButtonPressedRect(g, areaShape, outerArea, innerArea, fTheme);
        } else {
            // draw button background, initially set clip to button region.
            int sX = lo.sepOrg.x;
            areaShape = new Area(shape);
            // Same as the vertical case, but the region from the left edge up to and including the
            // separator column is removed.
            areaShape.subtract(new Area(new Rectangle(area.x, area.y, sX - area.x + 1, area.height)));
            g.clip(areaShape);
            RoundRectangle2D.Float rect = new RoundRectangle2D.Float(x1, y1 + 1, w - 1, h - 2, 8.0F, 8.0F);
            outerArea = new Area(rect);
            outerArea.subtract(new Area(new Rectangle(area.x, area.y, sX - area.x + 1, area.height)));

            rect = new RoundRectangle2D.Float(x1, y1 + 2, w - 1, h - 4, 8.0F, 8.0F);
            innerArea = new Area(rect);
            innerArea.subtract(new Area(new Rectangle(area.x, area.y, sX - area.x + 2, area.height)));           
            LAFUtil.drawButtonPressedRect(g, areaShape, outerArea, innerArea, fTheme);            
        }
        g.setClip(clipShape);
    }

    // paint the drop down armed sate of the button
    protected RectangularShape paintDropDownArmed(Graphics2D g, Layout lo) {
        if (lo.vertical) {
            return paintArmed(g, lo, new Rectangle(lo.workArea.x, lo.sepOrg.y, lo.workArea.width, lo.workArea.y + lo.workArea.height - lo.sepOrg.y));
        } else {
            return paintArmed(g, lo, new Rectangle(lo.sepOrg.x, lo.sepOrg.y, lo.workArea.width, lo.workArea.y + lo.workArea.height - lo.sepOrg.y));
        }
      
    }

    // paint the upper half of drop down pressed state
    protected RectangularShape paintDropDownPressedUpper(Graphics2D g, Layout lo) {
        if (lo.vertical) {
            return paintArmedDropDown(g, lo, new Rectangle(lo.workArea.x, lo.sepOrg.y, lo.workArea.width, lo.workArea.y + lo.workArea.height - lo.sepOrg.y));
        } else {
            return paintArmedHorizontalDropDown(g, lo, new Rectangle(lo.workArea.x, lo.sepOrg.y, (lo.sepOrg.x - lo.workArea.x), lo.workArea.height));
        }
    }

    // paint the armed drop down pressed state for horizontal button
    protected RectangularShape paintArmedHorizontalDropDown(Graphics2D g, Layout lo, Rectangle clip) {

        RectangularShape shape;
        Shape old = g.getClip();
        g.clip(clip);

        shape = paintArmedDropDownHorizontal(g, lo);

        g.setClip(old);
        g.draw(shape);

        int x;
        Rectangle area;
        LAFUtil.composeWithAlpha(Color.white, 69);
        Color oldColor = g.getColor();
        // paint separator.
        area = lo.workArea;
        x = lo.sepOrg.x;
        g.drawLine(x, area.y + 1, x, area.y + area.height - 2);

        g.setColor(oldColor);

        g.drawLine(x + 1, area.y + 1, x + 1, area.y + area.height - 2);
        return shape;

    }

    // paint the armed drop down pressed state for the vertical split button
    protected RectangularShape paintArmedDropDown(Graphics2D g, Layout lo, Rectangle clip) {
        RectangularShape shape;
        Shape old = g.getClip();

        g.clip(clip);

        shape = paintArmedDropDown(g, lo);

        g.setClip(old);
        g.draw(shape);

        int x, y;
        Rectangle area;
        Color color = LAFUtil.composeWithAlpha(Color.white, 69);
        Color oldColor = g.getColor();
        // paint separator.
        area = lo.workArea;
        if (lo.vertical) {
            y = lo.sepOrg.y;

            g.drawLine(area.x + 1, y, area.x + area.width - 2, y);

            // draw the highlight.
            g.setColor(color);
            g.drawLine(area.x + 1, y + 1, area.x + area.width - 2, y + 1);
        } else {
            x = lo.sepOrg.x;
            g.drawLine(x, area.y + 1, x, area.y + area.height - 2);

            g.setColor(oldColor);

            g.drawLine(x + 1, area.y + 1, x + 1, area.y + area.height - 2);
        }
        return shape;
    }

    /**
     * Paints the unarmed state of the button. dummy method used to nullify
     * background painting upon unarmed state;
     */
    protected void paintUnArmed(Graphics2D g, Layout lo) {
	// do nothing.
    }

    /**
     * Paints the armed state of the button, clipped to the main (non drop
     * down) part of the button.
     */
    protected RectangularShape paintArmed(Graphics2D g, Layout lo) {
        Rectangle area = lo.workArea;

        if (lo.vertical) {
            return paintArmed(g, lo, new Rectangle(area.x, area.y, area.width, lo.sepOrg.y - area.y));
        } else {
            return paintArmed(g, lo, new Rectangle(area.x, area.y, lo.sepOrg.x - area.x, area.height));
        }
    }

    // Paint the armed state of the button.
    protected RectangularShape paintArmed(Graphics2D g, Layout lo, Rectangle clip) {
        RectangularShape shape;
        Shape old = g.getClip();
        g.clip(clip);

        // The fill is limited to the clip, but the clip is restored before the outline is drawn,
        // so the outline follows the whole button shape.
        shape = paintArmedRect(g, lo);
        g.setClip(old);
        g.draw(shape);

        int x, y;
        Rectangle area;
        Color color = LAFUtil.composeWithAlpha(Color.white, 69);
        Color shadow = LAFUtil.composeWithAlpha(new Color(0, 0, 0), 32);

        // paint separator.
        area = lo.workArea;
        if (lo.vertical) {
            y = lo.sepOrg.y;
            g.drawLine(area.x + 1, y, area.x + area.width - 2, y);
            // draw the highlight.
            g.setColor(color);
            g.drawLine(area.x + 1, y + 1, area.x + area.width - 2, y + 1);
            g.drawLine(area.x + 1, area.y + 1, area.x + area.width - 2, area.y + 1);
        } else {
            x = lo.sepOrg.x;
            g.setColor(shadow);
            g.drawLine(x, area.y + 1, x, area.y + area.height - 2);

            g.setColor(shadow);
            g.drawLine(x + 1, area.y + 1, x + 1, area.y + area.height - 2);
            // draw the highlight.
            g.setColor(color);
            g.drawLine(area.x + 1, area.y + 1, lo.sepOrg.x - 1, area.y + 1);
        }
        return shape;
    }

    private RectangularShape paintArmedRect(Graphics2D g, Layout lo) {
        return LAFUtil.drawButtonArmedRect(g, lo.workArea, fTheme);
    }

    private RectangularShape paintArmedDropDown(Graphics2D g, Layout lo) {
        return LAFUtil.drawbuttonArmedDropDownRect(g, lo.workArea, fTheme);
    }

    private RectangularShape paintArmedDropDownHorizontal(Graphics2D g, Layout lo) {
        return LAFUtil.drawbuttonArmedDropDownRectHorizontalLeft(g, lo.workArea, fTheme);
    }

    // this is the main layout that needs to be done based on the layout mode.
    // button could be in vertical or horizontal, text styles, multiline text.
    private class Layout {
	TSButton button;
	String text;
	Icon icon;
	Point iconOrg;
	Point sepOrg;
	Point triOrg;
	Rectangle workArea;
	List<String> strings;
	Point textOrgs[];
	boolean no_labels;
	boolean vertical;
	boolean bigIcon;

	private Layout(TSButton button, LayoutMode mode) {
	    this.button = button;
	    this.text = button.getText();
	    if (text == null) {
		text = "";
	    }

	    workArea = LAFUtil.getWorkArea(button);
	    no_labels = mode.hasProperty(LayoutMode.Property.NO_LABEL);
	    vertical = mode.hasProperty(LayoutMode.Property.VERTICAL);
	    ButtonOrientation orientation = button.getOrientation();
	    // An explicit orientation on the button overrides the vertical property of the layout
	    // mode.
	    if (orientation != ButtonOrientation.AUTO) {
		vertical = orientation == ButtonOrientation.VERTICAL;
	    }

	    icon = ToolstripButtonUI.getIcon(button, vertical);

	    if (StringUtils.isEmpty(text)) {
		no_labels = true;
	    }

	    // A vertical button, or one without an icon, always lays out its label, whatever the
	    // layout mode or the empty-text rule above said.
	    if (vertical || icon == null) {
		no_labels = false;
	    }

	    bigIcon = (icon != null && icon.getIconHeight() > 30);
	    // An icon taller than 30 pixels switches to vertical layout only under AUTO orientation;
	    // an explicit orientation is kept. The icon was already fetched for the earlier
	    // orientation, and no_labels is not recomputed after this switch.
	    if (!vertical && bigIcon && orientation == ButtonOrientation.AUTO) {
                vertical = true;
	    }
	}
    }

    // provides the layout.
    private Layout layout(TSButton button) {
	Layout lo = new Layout(button, LAFUtil.getLayoutMode((JComponent) button));
	Rectangle area = lo.workArea;

	if (lo.vertical) {
	    // text may span several lines.
	    Point org;
	    FontMetrics fm = FontUtils.getFontMetrics(button.getFont());
	    // One text origin is computed per line, so textOrgs and strings always have the same
	    // length.
	    List<String> strings = lo.strings = StringUtils.split(lo.text, "\n");
	    // compute the position of the upper image.
	    if (lo.icon != null) {
		org = new Point(area.x + (area.width - lo.icon.getIconWidth()) / 2, area.y + 5);
		lo.iconOrg = org;
	    }
	    layoutLines(area, fm, strings, lo);
	} else {
	    // compute the position of the leading image.
	    int ldec = 4;
	    if (lo.icon != null) {
		lo.iconOrg = new Point(area.x + ldec, area.y + (area.height - lo.icon.getIconHeight()) / 2);
		ldec += lo.icon.getIconWidth() + (lo.no_labels ? 0 : 4);
	    }
	    // compute the width for the label.
	    FontMetrics fm = FontUtils.getFontMetrics(button.getFont());
	    int mwid = (lo.no_labels ? 0 : fm.stringWidth(lo.text));

	    if (lo.icon == null) {
		// Without an icon the label is centred in the width left after the 6 pixel gap, the 7
		// pixel arrow and the separator with its gaps. For example, width 60 and text width 20
		// give ldec = (60 - 20 - 20) / 2 = 10.
		ldec = (area.width - mwid - 6 - 7 - 2 /* gap */
		- 3 /* separator */- 2 /* gap */) / 2;
	    }

	    // The baseline centres the font height in the work area; for example, height 24, font
	    // height 14 and ascent 11 give area.y + 5 + 11.
	    Point lorg = new Point(area.x + ldec, area.y
		    + (area.height - fm.getHeight()) / 2 + fm.getAscent());

	    // compute the seprator line position.
	    lo.sepOrg = new Point(area.x + ldec + mwid + 6, area.y);
	    // compute the position of the drop down arrow.
	    lo.triOrg = new Point(lo.sepOrg.x + 2 + 3, area.y + (area.height - 4) / 2);

	    // compute the label position.
	    lo.textOrgs = new Point[]{lorg};
	    // Single-element list so the text loop in paintContent indexes strings and textOrgs alike.
	    lo.strings = ImmutableList.of(lo.text);
	}
	return lo;
    }

    // helper for laying out lines for column style.
    private void layoutLines(Rectangle area, FontMetrics fm, List<String> strings, Layout lo) {
	int hgt, y;
	boolean withdd;
	Point org;

	hgt = fm.getHeight();
	// the label block starts one or two lines above the bottom, depending on the icon size.
	y = area.y + area.height - 5 - hgt * (lo.bigIcon ? 1 : 2);
	lo.sepOrg = new Point(area.x, y - 4);
	// compute the position of label start, drop arrow is positioned only at
	// the last label. but with multi-line or Big icon
	// compute the lines of label positions.
	int sz = strings.size();
	lo.textOrgs = new Point[strings.size()];
	for (int i = 0; i < sz; i++) {
	    int wid = fm.stringWidth(strings.get(i));
	    // The arrow shares the last line of multi-line text, or the only line when the icon is
	    // big. Thirteen pixels (a 6 pixel gap plus the 7 pixel arrow) are then reserved, matching
	    // the 6 + 7 added in getPreferredSize.
	    withdd = (sz > 1 && i == sz - 1) || (sz == 1 && lo.bigIcon);
	    int dec = withdd ? 13 : 0;
	    // for last line of multi-lines button it needs to account for the
	    // drop arrow if it is the big image.
	    org = new Point(area.x + (area.width - (wid + dec)) / 2, y + fm.getAscent());
	    lo.textOrgs[i] = org;
	    if (withdd) {
		// compute the position of the drop down triangle
		lo.triOrg = new Point(org.x + wid + 6, y + (fm.getHeight() - 4) / 2);
	    }
	    y += hgt;
	}

	// if only single line, and small image, triangle is at the bottom
	if (sz == 1 && !lo.bigIcon) {
	    lo.triOrg = new Point(area.x + (area.width - 7) / 2, y + (fm.getHeight() - 4) / 2);
	}
    }

    // paint the content of the button excluding the backgrounds.
    protected void paintContent(Graphics2D g, Layout lo) {
	Icon icon;
	TSButton button;
	Point org;

	button = lo.button;
	icon = lo.icon;
	if (icon != null) {
	    drawIconWithShadow(g, button, icon, lo.iconOrg.x, lo.iconOrg.y);
	}

	if (!lo.no_labels) {

	    // prepare for drawing strings
	    Color c;
	    g.setFont(button.getFont());
	    // Disabled buttons take their text colour from the theme instead of the foreground.
	    c = button.isEnabled() ? button.getForeground() : fTheme.getButtonDisabledTextColor();
	    g.setColor(c);

	    // draw multiple lines of text for column style.
	    String str;
	    int sz = lo.textOrgs.length;
	    for (int i = 0; i < sz; i++) {
		org = lo.textOrgs[i];
		str = lo.strings.get(i);
		LAFUtil.drawString(g, str, org.x, org.y);
	    }
	}

	// paint the drop down triangle.
	LAFUtil.paintDarkTriangle(g, lo.triOrg.x, lo.triOrg.y);
    }

    @Override
    public int getPreferredWidth(TSComponent button, LayoutMode mode) {
	return getPreferredSize((TSSplitButton) button, mode).width;
    }

    public Dimension getPreferredSize(TSSplitButton button, LayoutMode mode) {
	Layout lo = new Layout(button, mode);
	boolean no_labels = lo.no_labels;
	boolean vertical = lo.vertical;
	Icon icon = lo.icon;

	String text = button.getText();
	if (text == null) {
	    text = "";
	}
	int wid = 0;
	int hgt = 0;

	if (vertical) {

	    int iconWidth = icon != null ? 12 + icon.getIconWidth() : 0;
	    int labelWidth = 0;
	    FontMetrics fm = FontUtils.getFontMetrics(button.getFont());
	    List<String> strings = StringUtils.split(text, "\n");
	    int sz = strings.size();
	    for (int i = 0; i < sz; i++) {
		String str = strings.get(i);
		int wid2 = fm.stringWidth(str);
		if (sz > 1 && i == sz - 1 || sz == 1 && lo.bigIcon) {
		    wid2 += 6 + 7; // space for drop arrow and space.
		}
		labelWidth = Math.max(labelWidth, wid2);
	    }

	    // Vertical width is a 4 pixel inset on each side plus the widest line, but never less than
	    // the icon plus 12. The height always comes from the theme.
	    wid = 4 + 4 + labelWidth;

	    wid = Math.max(wid, iconWidth);

	    hgt = fTheme.getToolstripControlContentHeight();
	} else {

	    // gap between left inset.
	    wid += 2 + 3 + 3;

	    // include icon
	    hgt += 6;
	    // With no icon the content height is at least 16, or the font height when a label is
	    // shown.
	    int contentHgt = icon != null ? icon.getIconHeight() : 16;
	    wid += icon != null ? icon.getIconWidth() + (no_labels ? 0 : 4) : 0;

	    // include text
	    if (!no_labels) {
		FontMetrics fm = FontUtils.getFontMetrics(button.getFont());
		wid += fm.stringWidth(text);
		contentHgt = Math.max(contentHgt, fm.getHeight());
	    }

	    // room for the separator and the drop arrow
	    wid += 20;
	    hgt += contentHgt;
	}

	return new Dimension(wid, hgt);
    }

    @Override
    public Dimension getPreferredSize(JComponent button) {
        return getPreferredSize((TSSplitButton) button, LAFUtil.getLayoutMode(button));
    }


    @Override
    protected ToolstripButtonListener newToolstripButtonListener(AbstractButton b) {
        return new MyToolstripButtonListener(b);
    }

    /**
     * If the current MouseEvent occurred over the drop down portion of the
     * button, this method returns true, otherwise returns false. Used for
     * tracking the mouse events of the button.
     * 
     * @return boolean Returns true if mouse is inside the drop down of the
     *         button, false otherwise
     */
    protected boolean isInsideDropDown(TSSplitButton button, MouseEvent e) {
	// The test area runs from the separator to the far edge of the button, using the layout for
	// the current size and mode.
	Layout lo = layout(button);
	if (lo.vertical) {
	    return new Rectangle(lo.workArea.x, lo.sepOrg.y, lo.workArea.width, button.getHeight() - lo.sepOrg.y)
	    .contains(e.getX(), e.getY());
	} else {
	    return new Rectangle(lo.sepOrg.x, lo.workArea.y, button.getWidth() - lo.sepOrg.x, lo.workArea.height).contains(e.getX(), e.getY());
	}
    }

    /**
     * Split button Listener for tracking the button actions such as mouse
     * pressed, mouse released, key typed, mouse moved, mouse entered, mouse
     * exited.
     * 
     */
    class MyToolstripButtonListener extends ToolstripButtonUI.ToolstripButtonListener implements ActionListener {
        private long lastPressedTimestamp;
        private boolean shouldDiscardRelease;

        MyToolstripButtonListener(AbstractButton b) {
            super(b);
            // The listener registers itself for actions so each activation is reported through
            // TSUtil.
            b.addActionListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Text, icon or model changes may alter the preferred size, so layout is redone as
            // well as paint.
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
        public void mouseClicked(MouseEvent e) {
            // Intentionally ignored.
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Intentionally ignored.
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            SplitButtonModel model = (SplitButtonModel) fButton.getModel();
            model.setDropDownArmed(isInsideDropDown((TSSplitButton) fButton, e));
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                TSSplitButton button = (TSSplitButton) fButton;
                long threshold = button.getMultiClickThreshhold();
                if (!button.contains(e.getX(), e.getY())) {
                    // Do nothing if the event did not occur inside the bounds of this button.
                }
                else {
                    long prev = lastPressedTimestamp;
                    long cur = e.getWhen();
                    lastPressedTimestamp = cur;

                    // A press that follows the previous in-bounds left press within the
                    // multi-click threshold only sets the discard flag, so the model is not
                    // changed and its release is swallowed. The timestamp is updated before this
                    // test, so every press in a rapid series is measured against the one just
                    // before it.
                    if (prev != -1 && ((cur - prev) < threshold)) {
                        // Two clicks in short period of time cause opening and closing of a drop-down if this button.
                        // Do not allow this to happen by ignoring the second click
                        shouldDiscardRelease = true;
                    } else {
                        SplitButtonModel model = button.getModel();
                        // A disabled button records the press time but arms nothing.
                        if (!model.isEnabled()) {
                            return;
                        }
                        model.setArmed(true);
                        // A press arms either the drop-down or the main part, never both. The
                        // pressed flag that is set decides which background paint() chooses.
                        model.setDropDownArmed(isInsideDropDown(button, e));
                        if (model.isDropDownArmed()) {
                            model.setDropDownPressed(true);
                        } else {
                            model.setPressed(true);
                        }
                    }
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                // The flag is consumed by exactly one left release; that release leaves the
                // pressed and drop-down pressed states as they were.
                if (shouldDiscardRelease) {
                    shouldDiscardRelease = false;
                } else {
                    SplitButtonModel model = ((TSSplitButton) fButton).getModel();
                    model.setPressed(false);
                    model.setDropDownPressed(false);
                }
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            handleSelectionChange(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            SplitButtonModel model = ((TSSplitButton) fButton).getModel();
            model.setArmed(true);
            model.setDropDownArmed(isInsideDropDown((TSSplitButton) fButton, e));
            if (model.isPressed()) {
                model.setArmed(true);
            }
            if (model.isDropDownPressed()) {
                model.setDropDownArmed(true);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            unArmModel();
        }

        private void unArmModel() {
            SplitButtonModel model = ((TSSplitButton) fButton).getModel();
            model.setArmed(false);
            model.setDropDownArmed(false);

        }

        @Override
        public void ancestorAdded(AncestorEvent event) {
            unArmModel();
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
            unArmModel();
        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
            unArmModel();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TSUtil.toolstripActionProcessed(fButton);
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // The Enter key opens the drop-down rather than firing the main action.
            if(e.getKeyChar() =='\n') {
                ((TSSplitButton) fButton).doDropDownClick();
            }
        }
    }
}
