/*
 * Paints a gallery button as an icon centred above a reserved strip for label lines, with one
 * stateless instance shared by every button. paintContent sets up the font so that a line fits in
 * MAX_FONT_HEIGHT pixels and reserves the label line count times the line height at the bottom. It
 * then sizes a ResizableIcon into the remaining area and paints the icon. Finally it draws the
 * label as a single line or as lines from wrapText, and drawText shortens and centres each line.
 * The margins set in installUI are the insets this layout reads back.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * GalleryButtonUI implements the UI for button in ToolstripGallery.
 */
public class GalleryButtonUI extends RegularButtonUI {

    /**
     * createUI returns this one instance for every component, so no per-button state may be kept
     * in fields.
     */
    private static final GalleryButtonUI GALLERY_BUTTON_UI = new GalleryButtonUI();

    private static final int MAX_FONT_HEIGHT = 15;
    private static final int MIN_FONT_SIZE = 6;
    private static final Insets DEFAULT_MARGINS = new Insets(1, 1, 1, 1);
    /**
     * Vertical pixels between the icon area and the text strip; zero when LanguageUtils reports a
     * CJK locale.
     */
    private static final int GAP = LanguageUtils.isCJK() ? 0 : 1;
    
    public static GalleryButtonUI createUI(JComponent b) {
        return GALLERY_BUTTON_UI;
    }
    
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        AbstractButton b = (AbstractButton) c;
        // paintContent reads these margins back through getMargin as its layout insets.
        b.setMargin(DEFAULT_MARGINS);
    }

    @Override
    protected void paintContent(Graphics2D g, AbstractButton b, Rectangle buttonBounds, boolean valid) {
        GalleryButton button = (GalleryButton) b;

        FontMetrics fm;
        // A count of zero or less means icon only: no font is set, fm stays null, and the icon
        // gets the whole height.
        final int maxLines = button.getLabelLineCount();
        final int maxTextAreaHeight;
        final int lineHeight;
        if (maxLines > 0) {
            int size;
            Font f = button.getFont();
            g.setFont(f);
            fm = g.getFontMetrics();
            // size is decremented before each derive and stops below MIN_FONT_SIZE; for example, a
            // font 17 pixels high tries sizes one point smaller until its height is at most 15 or
            // the size would drop under 6.
            size = f.getSize();
            // Shrink the font until a line fits in the maximum height.
            while (fm.getHeight() > MAX_FONT_HEIGHT && --size >= MIN_FONT_SIZE) {
                f = f.deriveFont((float) size);
                g.setFont(f);
                fm = g.getFontMetrics();
            }
            // If even the smallest size is taller than 15, the line height is clamped to 15 so the
            // text strip keeps its reserved height.
            lineHeight = Math.min(fm.getHeight(), MAX_FONT_HEIGHT);
            final Color textColor = b.isEnabled() ? button.getForeground() : fTheme.getButtonDisabledTextColor();
            g.setColor(textColor);
            maxTextAreaHeight = maxLines * lineHeight;
        } else {
            fm = null;
            lineHeight = 0;
            maxTextAreaHeight = 0;
        }

        final int w = b.getWidth();
        final int h = b.getHeight();
        final Insets insets = b.getMargin();

        // Resize the icon to fit.
        final int maxIconWidth = w - insets.left - insets.right;
        // For a 64-pixel-high button with 1-pixel margins, two 15-pixel lines and GAP 1: 64 - 2 -
        // 30 - 1 = 31 pixels for the icon.
        final int maxIconHeight = h - insets.top - insets.bottom - maxTextAreaHeight - GAP;
        Icon i = b.getIcon();
        if (i instanceof ResizableIcon) {
            ((ResizableIcon) i).setDimension(maxIconWidth, maxIconHeight);
        }

        // Icon first!
        if (i != null) {
            final Icon icon = b.isEnabled() ? i : LAFUtil.getDisabledIcon(b, i);
            int iconWidth = icon.getIconWidth();
            int iconHeight = icon.getIconHeight();
            // Centred in the icon area; an icon larger than that area gets a negative offset and
            // overlaps the margins.
            icon.paintIcon(b, g, insets.left + ((maxIconWidth - iconWidth) / 2), insets.top + ((maxIconHeight - iconHeight) / 2));
        }

        if (maxLines > 0) {
            int x = insets.left;
            // y is the top of the reserved text strip, just below the icon area and the gap.
            int y = insets.top + maxIconHeight + GAP;
            if (maxLines == 1) {
                // A single line is drawn without wrapping, so any newlines stay in the string and
                // drawText shortens it to the width.
                drawText(g, b.getText(), x, y, maxIconWidth, fm);
            } else {
                // Explicit newlines can yield more lines than maxLines, and all of them are drawn,
                // each lineHeight lower than the last.
                final List<String> lines = wrapText(b.getText(), maxIconWidth, fm);
                for (String line : lines) {
                    drawText(g, line, x, y, maxIconWidth, fm);
                    y += lineHeight;
                }
            }
        }
    }

    /**
     * Explicit newlines take precedence; otherwise the result has at most two lines, split at the
     * rightmost whitespace whose prefix fits in w, which makes the first line as long as possible.
     * Only the first line is checked against w; drawText shortens an overlong second line.
     */
    private static List<String> wrapText(String text, int w, FontMetrics fm) {

        text = text.trim();
        if (text.indexOf('\n') >= 0) {
            return StringUtils.split(text, "\n");
        }

        final List<String> result = new ArrayList<String>(2);
        final int textWidth = fm.stringWidth(text);
        if (textWidth <= w) {
            // Everything fits on one line
            result.add(text);
        } else {
            // Everything doesn't fit on one line
            for (int i = text.length() - 1; i > 0; --i) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    // Find a whitespace to separate on
                    continue;
                }

                // Stuff before the whitespace
                final String wrapPart = text.substring(0, i);
                if (fm.stringWidth(wrapPart) <= w) {
                    // Stuff before the whitespace fits on one line
                    result.add(wrapPart);
                    // Stuff after the whitespace
                    result.add(text.substring(i + 1, text.length()));
                    break;
                }
            }
            // No whitespace, or no prefix narrow enough, leaves the result empty, so the whole
            // text becomes one line that drawText shortens.
            if (result.isEmpty()) {
                result.add(text);
            }
        }

        return result;
    }

    /**
     * y is the top of the line; adding the ascent gives the baseline that drawString needs, and x
     * is shifted so the shortened text is centred within width.
     */
    private static void drawText(Graphics2D g, String text, int x, int  y, int width, FontMetrics fm) {
        StringTrimmer trimmer = new SimpleStringTrimmer();
        text = trimmer.shortenString(text, fm, width);
        int textWidth = fm.stringWidth(text);
        x += (width - textWidth) / 2;
        y += fm.getAscent();
        LAFUtil.drawString(g, text, x, y);
    }
}
