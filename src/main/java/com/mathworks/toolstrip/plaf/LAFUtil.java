/*
 * Shared painting and lookup helpers for the toolstrip look and feel, all static in a class that
 * is never instantiated. The drawing methods take a Graphics2D from a UI delegate and leave its
 * paint or color set to whatever they used last, so callers that need their own paint must set it
 * again afterwards. Tab colors come from a tab attribute, and theme colors from the ToolstripTheme
 * singleton. Component settings such as priority, layout mode and cached disabled icons are stored
 * as JComponent client properties, so each component carries its own values. The text helpers
 * split labels into two lines and pull mnemonic characters out of marked-up label text.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.text.BreakIterator;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class LAFUtil {

    public static final String SHOW_SECTION_BORDER_PROP = "show.section.border";

    public static final Color SECTION_HEADER_COLOR0 = new Color(255, 255, 255, 0x33);
    public static final Color SECTION_HEADER_COLOR1 = new Color(255, 255, 255, 0x4C);
    public static final Color BUTTON_PRESSED_TRANSPARENT = new Color(255, 255, 255, 0x00);
    private static final Color DEFAULT_COLOR_1 = new Color(230 - 8, 230 - 8, 230 - 8);
    private static final Color DEFAULT_COLOR_2 = new Color(170 - 9, 170 - 9, 170 - 9);

    /**
     * XOR with 1 flips the lowest bit, so the configured size always becomes a neighbouring number
     * of the other parity: 8 gives 9 and 9 gives 8. The height is then half the width rounded up,
     * so width 9 gives height 5.
     */
    public static final int TRIANGLE_WIDTH = ToolstripSize.DROP_DOWN_TRIANGLE_WIDTH.get() ^ 1;
    public static final int TRIANGLE_HEIGHT = (TRIANGLE_WIDTH + 1) / 2;

    public static final int BIG_TRIANGLE_WIDTH = ToolstripSize.BIG_TRIANGLE_WIDTH.get() ^ 1;
    public static final int BIG_TRIANGLE_HEIGHT = (BIG_TRIANGLE_WIDTH + 1) / 2;

    public static final int CORNER_RADIUS = ToolstripSize.BUTTON_CORNER_RADIUS.get();


    private LAFUtil() {
    }


    /**
     * Starts from the tab's own array and replaces the first two entries with fixed grays. When
     * the tab has a toolstrip, the third, darkened tab color is kept as it was.
     */
    public static Color[] getTabContentBackgroundColors(ToolstripTab tab) {
        Color[] colors = getBackgroundColors(tab);
        colors[0] = DEFAULT_COLOR_1;
        colors[1] = DEFAULT_COLOR_2;
        return colors;
    }

    public static Color[] getTabBackgroundColors(ToolstripTab tab) {
        return getBackgroundColors(tab);
    }

    /**
     * Returns two fixed grays when the tab is not attached to a toolstrip, and otherwise three
     * colors: the tab color twice, then a darker shade of it. The cast requires the tab's
     * toolstrip to be a DefaultToolstrip.
     */
    private static Color[] getBackgroundColors(ToolstripTab tab) {
        DefaultToolstrip toolstrip = (DefaultToolstrip) tab.getToolstrip();
        if (toolstrip == null) {
            return new Color[]{
                    DEFAULT_COLOR_1,
                    DEFAULT_COLOR_2,
            };
        }
        int headerHeight = toolstrip.getHeaderHeight();
        float f = headerHeight / (float) (headerHeight + toolstrip.getContentHeight());
        Color c0 = getTabColor(tab);
        Color c1 = c0;
        Color c2 = ColorUtils.darker(c0, 0.82);
        return new Color[]{c0, c1, c2};
    }

    /**
     * A null tab, or a tab without a COLOR attribute, gets a fixed fallback color.
     */
    public static Color getTabColor(ToolstripTab tab) {
        Color color = tab != null ? tab.getAttribute(ToolstripTab.COLOR) : null;
        return color != null ? color : new Color(0xe6e6e6);
    }

    public static Rectangle getWorkArea(JComponent c) {
        return getWorkArea(c, c.getWidth(), c.getHeight());
    }

    /**
     * Subtracts the insets from the given size, not from the component's bounds. For example,
     * width 100 with left inset 3 and right inset 5 gives x 3 and width 92. The result can be
     * negative when the insets are larger than the size.
     */
    public static Rectangle getWorkArea(JComponent c, int width, int height) {
        Insets insets = c.getInsets();
        Rectangle rect = new Rectangle();
        rect.x = insets.left;
        rect.y = insets.top;
        rect.width = width - (insets.right + insets.left);
        rect.height = height - (insets.bottom + insets.top);
        return rect;
    }

    /**
     * Both inner outlines are rounded like the button. For bounds (0,0,40,20) the outer line is
     * (1,1,38,18) and the inner one is (2,2,36,16).
     */
    public static void drawRoundButtonPressedRect(Graphics2D g2, Shape shape, ToolstripTheme theme) {
        Rectangle r = shape.getBounds();
        Shape outerRect = new RoundRectangle2D.Float(r.x + 1, r.y + 1, r.width - 2, r.height - 2, CORNER_RADIUS, CORNER_RADIUS);
        Shape clipRect = new RoundRectangle2D.Float(r.x + 2, r.y + 2, r.width - 4, r.height - 4, CORNER_RADIUS, CORNER_RADIUS);
        drawButtonPressedRect(g2, shape, outerRect, clipRect, theme);
    }

    public static void drawButtonPressedRect(Graphics2D g2, Shape shape, ToolstripTheme theme) {
        Rectangle r = shape.getBounds();
        Shape outerRect = new Rectangle2D.Float(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
        Shape clipRect = new Rectangle2D.Float(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
        drawButtonPressedRect(g2, shape, outerRect, clipRect, theme);
    }

    /**
     * The fill comes first so the outline and inner lines are drawn on top of it. Each inner line
     * fades from top to bottom: the outer line from alpha 128 to 32, the inner one from 80 to 16.
     * A flat line at alpha 48 then runs one pixel below the top of clipRect.
     */
    public static void drawButtonPressedRect(Graphics2D g2, Shape shape, Shape outerRect, Shape clipRect, ToolstripTheme theme) {

        g2.setColor(theme.getPressedBackground());
        g2.fill(shape);

        g2.setColor(theme.getPressedSplitbuttonBorder());
        g2.draw(shape);

        // Draw inset inner border
        Color borderBaseColor = new Color(0, 0, 0);

        // Paint a 2-pixel-wide border, with the outer edge more
        // apparent than the inner edge. We use a gradient paint
        // to dim the lines more distant

        // Put line just inside rounded corner
        Rectangle bounds = outerRect.getBounds();

        g2.setPaint(new GradientPaint(bounds.x, bounds.y, composeWithAlpha(borderBaseColor, 128),
                bounds.x, bounds.y + bounds.height, composeWithAlpha(borderBaseColor, 32)));
        g2.draw(outerRect);

        bounds = clipRect.getBounds();
        g2.setPaint(new GradientPaint(bounds.x, bounds.y, composeWithAlpha(borderBaseColor, 80),
                bounds.x, bounds.y + bounds.height, composeWithAlpha(borderBaseColor, 16)));
        g2.draw(clipRect);

        // Draw a horizontal dark top line near the rounded corner
        int x0 = bounds.x + 1;
        int x1 = bounds.x + bounds.width - 1;
        int y = bounds.y + 1;
        g2.setPaint(composeWithAlpha(borderBaseColor, 48));
        g2.drawLine(x0, y, x1, y);
    }

    public static RectangularShape getButtonRect(Rectangle r) {
        return getButtonRect(r, r.width, r.height);
    }

    /**
     * Fills the rounded button area with the white armed gradient, then outlines it in the theme's
     * armed border color at alpha 32. The shape is returned so the caller can reuse it.
     */
    public static RectangularShape drawButtonArmedRect(Graphics2D g2, Rectangle r, ToolstripTheme theme) {
        RectangularShape rect = getButtonRect(r, r.width, r.height);
        drawArmedRect(g2, rect);
        g2.setColor(composeWithAlpha(theme.getArmedBorder(), 32));
        g2.draw(rect);
        return rect;
    }

    /**
     * The shape must be a RoundRectangle2D or a Rectangle2D, because any other RectangularShape
     * fails the cast. The white overlay is strongest at mid-height (alpha 0x50) and fades to 0x20
     * at the top and bottom edges.
     */
    public static void drawArmedRect(Graphics2D g2, RectangularShape rect) {
        RectangularShape crect
                = rect instanceof RoundRectangle2D ? (RoundRectangle2D) rect.clone()
                : (Rectangle2D) rect.clone();
        float x0 = (float) crect.getX();
        float y0 = (float) crect.getY();
        float y1 = y0 + (float) crect.getHeight();
        g2.setPaint(new LinearGradientPaint(
                x0, y0, x0, y1
                , new float[]{0.0F, 0.5F, 1.0F}
                , new Color[]{
                    composeWithAlpha(Color.white, 0x20),
                    composeWithAlpha(Color.white, 0x50),
                    composeWithAlpha(Color.white, 0x20),
                }));
        g2.fill(crect);
    }

    public static RectangularShape drawbuttonArmedDropDownRect(Graphics2D g2, Rectangle r, ToolstripTheme theme) {
        RectangularShape rect = getButtonRect(r, r.width, r.height);
        g2.setPaint(theme.getArmedBackground());
        g2.fill(rect);
        g2.setColor(theme.getPressedSplitbuttonBorder());
        g2.draw(rect);
        return rect;
    }

    /**
     * With the default source-over composite, filling with a fully transparent color leaves the
     * pixels unchanged, so the visible result is the split-button border.
     */
    public static RectangularShape drawbuttonArmedDropDownRectHorizontalLeft(Graphics2D g2, Rectangle r, ToolstripTheme theme) {
        RectangularShape rect = getButtonRect(r, r.width, r.height);
        g2.setPaint(BUTTON_PRESSED_TRANSPARENT);

        g2.fill(rect);
        g2.setColor(theme.getPressedSplitbuttonBorder());
        g2.draw(rect);
        return rect;
    }

    public static void drawbuttonHorizontalRight(Graphics2D g2, Rectangle r, ToolstripTheme theme) {
        RectangularShape rect = getButtonRect(r, r.width, r.height);
        g2.setPaint(BUTTON_PRESSED_TRANSPARENT);

        g2.fill(rect);
        g2.setColor(theme.getPressedSplitbuttonBorder());
        g2.draw(rect);
    }

    /**
     * Width and height are reduced by one so that a stroked outline stays inside the w by h pixel
     * area. Without this, the right and bottom edges would fall one pixel outside it.
     */
    public static RectangularShape getButtonRect(Rectangle r, int w, int h) {
        return new RoundRectangle2D.Float(r.x, r.y, w - 1, h - 1, CORNER_RADIUS, CORNER_RADIUS);
    }

    /**
     * Returns two strings that always join back to the original text. The split is at the last
     * line-break opportunity at or before half the length. For "Run Section" (length 11, half 5)
     * the breaks are 11, 4 and 0, and 4 is the first at or below 5, giving "Run " and "Section". A
     * single word such as "Import" only has breaks 6 and 0, so it gives "" and "Import". Null or
     * blank text gives two empty strings.
     */
    public static String[] breakText(String text) {
        if (text == null || text.trim().length() <= 0) {
            return new String[]{"", ""};
        } else {
            int half = text.length() / 2;
            BreakIterator wb = BreakIterator.getLineInstance();
            wb.setText(text);
            int last = wb.last();

            while (last != BreakIterator.DONE) {
                if (last <= half) {
                    return new String[]{text.substring(0, last), text.substring(last, text.length())};
                }
                last = wb.previous();
            }

            return new String[]{text, ""};
        }
    }

    /**
     * The alpha must be between 0 and 255, or the Color constructor throws
     * IllegalArgumentException.
     */
    public static Color composeWithAlpha(Color baseColor, int alpha) {
        return new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), alpha);
    }

    /**
     * Draws a downward-pointing triangle. fillPolygon uses only the first three points. For left
     * 0, top 0, triW 9 and triH 5: r is 4, right is 11 and bottom is 6, so the triangle is (0,0),
     * (11,0), (5,6). It is filled with the dark color, then a light line is drawn over its top
     * edge from x 0 to x 10.
     */
    public static void paintTriangleAt(Graphics2D g2, int left, int top, int triW, int triH, Color light, Color dark) {
        int r = triW / 2;
        int bottom = top + triH + 1;
        int right = left + triW + 2;
        int centerTop = left + r;
        int centerBottom = left + r + 1;
        int[] upXPoints = {left, right, centerBottom, centerTop};
        int[] upYPoints = {top, top, bottom, bottom};
        g2.setColor(dark);
        g2.fillPolygon(upXPoints, upYPoints, 3);
        g2.setColor(light);
        g2.drawLine(left, top, left + triW + 1, top);
    }

    /**
     * Theme color 0 is used for the top highlight and color 1 for the fill.
     */
    public static void paintDarkTriangle(Graphics2D g2, int left, int top) {
        ToolstripTheme theme = ToolstripTheme.getInstance();
        paintTriangleAt(g2, left, top, TRIANGLE_WIDTH, TRIANGLE_HEIGHT, theme.getDarkTriangle0(), theme.getDarkTriangle1());
    }

    public static void paintWhiteTriangle(Graphics2D g2, int left, int top) {
        ToolstripTheme theme = ToolstripTheme.getInstance();
        paintTriangleAt(g2, left, top, TRIANGLE_WIDTH, TRIANGLE_HEIGHT, theme.getWhiteTriangle0(), theme.getWhiteTriangle1());
    }

    public static void paintBigDarkTriangle(Graphics2D g2, int left, int top) {
        ToolstripTheme theme = ToolstripTheme.getInstance();
        paintTriangleAt(g2, left, top, BIG_TRIANGLE_WIDTH, BIG_TRIANGLE_HEIGHT, theme.getDarkTriangle0(), theme.getDarkTriangle1());
    }

    /**
     * Painting into the image needs a positive icon width and height, because BufferedImage
     * rejects zero sizes. The source check compares identity, so a different Icon object of the
     * same width replaces the cached image.
     */
    public static Icon getDisabledIcon(JComponent component, Icon icon) {
        // The cache key holds the selection state and the icon width. Checked and unchecked images
        // are kept apart; an entry is reused only for the icon object it was made from.
        String disablePropertyName = "disabledIcon.";
        if (component instanceof AbstractButton) {
            disablePropertyName += ((AbstractButton) component).isSelected() ? "checked." : "unchecked.";
        }
        disablePropertyName += icon.getIconWidth();
        Icon disabledIcon = (Icon) component.getClientProperty(disablePropertyName);
        if (disabledIcon == null || component.getClientProperty(disablePropertyName + ".source") != icon) {
            BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(component, img.getGraphics(), 0, 0);
            disabledIcon = new ImageIcon(disableImage(img));
            component.putClientProperty(disablePropertyName, disabledIcon);
            component.putClientProperty(disablePropertyName + ".source", icon);
        }
        return disabledIcon;
    }

    /**
     * Changes the image in place and returns the same object. The raster must use an int data
     * buffer, such as TYPE_INT_ARGB, or the cast fails. Fully transparent pixels become 0. Every
     * other pixel keeps 30% of its alpha and becomes the weighted luminance gray, because
     * saturation 0 collapses each channel to the mean. An opaque pure red pixel gets alpha 76 and
     * all three channels set to 76.
     */
    public static BufferedImage disableImage(BufferedImage img) {
        int[] buffer = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < buffer.length; i++) {
            int c = buffer[i];
            int a = (c >> 24) & 0x00FF;
            if (a == 0) {
                buffer[i] = 0;
            } else {
                int r = (c >> 16) & 0x00FF;
                int g = (c >> 8) & 0x00FF;
                int b = c & 0x00FF;
                a = (int) (0.3f * a);
                double saturation = 0.0;
                double mean = r * 0.299 + g * 0.587 + b * 0.114;
                int r2 = (int) (mean + saturation * (r - mean));
                int g2 = (int) (mean + saturation * (g - mean));
                int b2 = (int) (mean + saturation * (b - mean));
                buffer[i] = (a << 24) | (r2 << 16) | (g2 << 8) | b2;
            }
        }
        return img;
    }

    /**
     * The border is drawn when the property is absent or its string form is "true", so both
     * Boolean.TRUE and "true" draw it. The padding trims both ends: ystart 0, ystop 60 and padding
     * 4 give a line from 4 to 56.
     */
    public static void drawSectionBorder(Graphics2D g2, JComponent c, int xpos, int ystart, int ystop) {
        Object showSectionBorderObject = c.getClientProperty(SHOW_SECTION_BORDER_PROP);
        if (showSectionBorderObject == null || showSectionBorderObject.toString().equals("true")) {
            final ToolstripTheme theme = ToolstripTheme.getInstance();
            int padding = ToolstripSize.SECTION_TITLE_BORDER_PADDING.get();
            ystart += padding;
            ystop -= padding;
            g2.setPaint(new GradientPaint(
                    xpos, ystart, theme.getSectionTitleVBorderColor0()
                    , xpos, ystop, theme.getSectionTitleVBorderColor1()));
            g2.drawLine(xpos, ystart, xpos, ystop);
        }
    }

    public static void drawSectionHeaderBackground(Graphics2D g2, Rectangle rectangle) {
        drawSectionHeaderBackground(g2, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    /**
     * Splits the width into three bands: a fade in, a solid middle and a fade out. Integer
     * division gives any remainder to the middle band, so width 100 gives bands of 33, 34 and 33
     * pixels.
     */
    public static void drawSectionHeaderBackground(Graphics2D g2, int x, int y, int width, int height) {
        final int x2 = x + width / 3;
        final int x3 = x + width - width / 3;
        g2.setPaint(new GradientPaint(x, y, SECTION_HEADER_COLOR0
                , x2, y, SECTION_HEADER_COLOR1));
        g2.fillRect(x, y, x2 - x, height);
        g2.setPaint(SECTION_HEADER_COLOR1);
        g2.fillRect(x2, y, x3 - x2, height);
        g2.setPaint(new GradientPaint(x3, y, SECTION_HEADER_COLOR1
                , x + width, y, SECTION_HEADER_COLOR0));
        g2.fillRect(x3, y, x + width - x3, height);
    }

    /**
     * Only the text-antialiasing hint is restored afterwards. Any other keys set from the shared
     * antialiasing hints stay on the Graphics.
     */
    public static void drawString(Graphics g, String text, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;

        Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        RenderingHints rh = GraphicsUtils.getAntialiasingRenderingHints();
        if (rh != null) {
            g2.setRenderingHints(rh);
        } else {
            g2.setRenderingHint(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        g2.drawString(text, x, y);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldRenderingHint);
    }

    public static String getComponentDescription(TSComponent component) {
        return getComponentDescription(component, null);
    }

    /**
     * The component must also be a JComponent. A null text leaves an empty field, as in
     * "Name[button,,mode,priority]".
     */
    public static String getComponentDescription(TSComponent component, String text) {
        return component.getClass().getName()
                + "[" + ((JComponent) component).getName()
                + "," + (text == null ? "" : "\"" + text + "\"")
                + "," + getLayoutMode(component)
                + "," + getPriority(component)
                + "]";
    }

    /**
     * Returns the text without its marker and the mnemonic string. "&File" gives "File" and "F".
     * When the '&' follows '(', everything from the '(' onward is dropped, so "Open (&O)" gives
     * "Open " and "O". A non-empty "[...]" marker is checked second and overrides the '&' result,
     * with the bracket content as the mnemonic. When there is no usable marker, the mnemonic is
     * null, and null text gives two nulls.
     */
    public static String[] parseMnemonic(String text) {
        String[] textAndMnemonic = null;
        if (text != null) {
            int markerIndex = text.indexOf('&');
            if (markerIndex >= 0 && markerIndex != text.length() - 1 && text.charAt(markerIndex + 1) != ' ') {
                String newText;
                if (markerIndex > 0 && text.charAt(markerIndex - 1) == '(')
                    newText = text.substring(0, markerIndex - 1);
                else
                    newText = text.substring(0, markerIndex) + text.substring(markerIndex + 1);
                textAndMnemonic = new String[]{newText, text.substring(markerIndex + 1, markerIndex + 2)};
            }
            markerIndex = text.indexOf('[');
            if (markerIndex >= 0) {
                int endMarkerIndex = text.indexOf(']', markerIndex + 1);
                if (endMarkerIndex >= 0 && markerIndex + 1 != endMarkerIndex) {
                    textAndMnemonic = new String[]{text.substring(0, markerIndex) + text.substring(endMarkerIndex + 1),
                            text.substring(markerIndex + 1, endMarkerIndex)};
                }
            }
        }
        if (textAndMnemonic == null)
            textAndMnemonic = new String[]{text, null};
        return textAndMnemonic;
    }

    public static TSPriority getPriority(TSComponent tsComponent) {
        return getPriority((JComponent) tsComponent);
    }

    /**
     * When the client property is absent, the priority is NORMAL.
     */
    public static TSPriority getPriority(JComponent jComponent) {
        TSPriority componentPriority = (TSPriority) jComponent.getClientProperty("toolstripPriority");
        return componentPriority == null ? TSPriority.NORMAL : componentPriority;
    }

    public static TSComponent setPriority(TSComponent tsComponent, TSPriority priority) {
        return (TSComponent) setPriority((JComponent) tsComponent, priority);
    }

    /**
     * Passing null removes the client property, so getPriority falls back to NORMAL again.
     */
    public static JComponent setPriority(JComponent jComponent, TSPriority priority) {
        jComponent.putClientProperty("toolstripPriority", priority);
        return jComponent;
    }

    public static LayoutMode getLayoutMode(TSComponent tsComponent) {
        return getLayoutMode((JComponent) tsComponent);
    }

    /**
     * When the client property is absent, the layout mode is HORIZONTAL_ONLY_CAPABILITIES. Passing
     * null to setLayoutMode clears the property, which brings back this default.
     */
    public static LayoutMode getLayoutMode(JComponent jComponent) {
        LayoutMode componentLayoutMode = (LayoutMode) jComponent.getClientProperty("toolstripLayoutMode");
        return componentLayoutMode == null ? LayoutMode.HORIZONTAL_ONLY_CAPABILITIES : componentLayoutMode;
    }

    public static TSComponent setLayoutMode(TSComponent tsComponent, LayoutMode layoutMode) {
        setLayoutMode((JComponent) tsComponent, layoutMode);
        return tsComponent;
    }

    public static JComponent setLayoutMode(JComponent jComponent, LayoutMode layoutMode) {
        jComponent.putClientProperty("toolstripLayoutMode", layoutMode);
        return jComponent;
    }

    /**
     * Only the location is converted and the size is kept. getLocation returns a copy, so the
     * argument rectangle is not changed.
     */
    public static Rectangle convertRectangleToScreen(Rectangle rectangle, Component component) {
        Point point = rectangle.getLocation();
        SwingUtilities.convertPointToScreen(point, component);
        return new Rectangle(point.x, point.y, rectangle.width, rectangle.height);
    }

    public static Rectangle convertRectangleFromScreen(Rectangle rectangle, Component component) {
        Point point = rectangle.getLocation();
        SwingUtilities.convertPointFromScreen(point, component);
        return new Rectangle(point.x, point.y, rectangle.width, rectangle.height);
    }

    /**
     * A disabled component, a hidden one or a read-only text component is never active. Otherwise
     * the component is active when it has focus or when its mouse-over client property is Boolean
     * true.
     */
    public static boolean isActive(Component component) {
        if (!component.isEnabled() || !component.isShowing() || component instanceof JTextComponent && !((JTextComponent) component).isEditable()) {
            return false;
        }
        if (component.hasFocus()) {
            return true;
        }
        if (component instanceof JComponent) {
            Object mouseIsOverProperty = ((JComponent) component).getClientProperty(TSComponentUI.MOUSE_OVER_PROPERTY_KEY);
            if (mouseIsOverProperty instanceof Boolean && (Boolean) mouseIsOverProperty) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only characters above 255 count, so Latin-1 letters such as 'é' return false.
     */
    public static boolean containsNonAscii(String text) {
        if (text == null) {
            return false;
        }
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) > 255) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only on Windows, with a non-CJK language, when the text has a character above 255.
     */
    public static boolean requiresFallbackFont(final String text) {
        return PlatformInfo.isWindows() && !LanguageUtils.isCJK() && containsNonAscii(text);
    }

}
