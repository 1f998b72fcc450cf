package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.client.Client;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWithHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * A section shows content on top, a header strip along the bottom and a one-pixel separator at the
 * right edge.
 */
public class SectionWithHeaderUI extends PanelUI {

    // Define the gap from the section (e.g. the right Separator border) to the headers (top and
    // bottom) and where the text starts (left gap). both vertical and horizontal gaps are the same
    private static final int LEFT_GAP = ToolstripSize.SECTION_HEADER_HORIZONTAL_GAP.get();
    /**
     * Both horizontal gaps are the same size.
     */
    private static final int RIGHT_GAP = ToolstripSize.SECTION_HEADER_HORIZONTAL_GAP.get();
    private static final int SEPARATOR_WIDTH = 1;

    // Define the height of the header as well as top and bottom gaps. If the gap is even the top
    // and bottom gaps will be equal but if its odd the top gap will be one pixel less.
    private static final int HEADER_HEIGHT = ToolstripSize.HEIGHT.get() - ToolstripSize.CONTENT_HEIGHT.get();
    private static final int TOP_GAP;
    private static final int BOTTOM_GAP;

    // Define the various colours and fonts used by the section header
    private static final Color HEADER_TEXT_COLOR;
    private static final Font HEADER_FONT;
    private static final Font FALLBACK_FONT;

    static {
        final ToolstripTheme theme = ToolstripTheme.getInstance();
        int totalGap = ToolstripSize.CONTENT_HEIGHT.get() - ToolstripSize.CONTROL_CONTENT_HEIGHT.get();
        // An odd total goes to the bottom, e.g. a gap of 7 gives top 3 and bottom 4.
        TOP_GAP = totalGap / 2;
        BOTTOM_GAP = totalGap - TOP_GAP;

        // Define the various colours and fonts used by the section header
        HEADER_TEXT_COLOR = theme.getSectionTitleColor();
        HEADER_FONT = theme.getSectionTitleFont();
        FALLBACK_FONT = theme.getFallbackSectionTitleFont();
    }

    /**
     * {@inheritDoc}
     */
    public void installUI(JComponent c) {
        // createUI returns a new instance per component, so each section gets its own layout.
        c.setLayout(new SectionWithHeaderLayout());
        c.setOpaque(false);
    }

    /**
     * {@inheritDoc}
     */
    public void uninstallUI(JComponent c) {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    public void paint(Graphics g, JComponent c) {
        // This works on a copy so font and colour changes do not leak to the caller. The copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();

        Dimension dim = c.getSize();
        int headerStartX = 0;
        int headerEndX = dim.width;
        int headerWidth = dim.width;
        int headerHeight = HEADER_HEIGHT;
        // The header occupies the bottom HEADER_HEIGHT pixels.
        int headerStartY = dim.height - headerHeight;

        LAFUtil.drawSectionHeaderBackground(g2, headerStartX, headerStartY, headerWidth, headerHeight);

        g2.setColor(HEADER_TEXT_COLOR);

        ToolstripSectionComponentWithHeader cpt = (ToolstripSectionComponentWithHeader) c;
        String headerTxt = cpt.getSection().getAttribute(ToolstripSection.ALTERNATE_TITLE);
        int startX;
        if (headerTxt == null) {
            //apparently there is no alternate title
            // in that case we use the title but it must be uppercase.
            headerTxt = cpt.getSection().getAttribute(Client.TITLE).trim().toUpperCase();
            // A title is centred from 0 and an alternate title from LEFT_GAP. For example, width
            // 100 with a right gap of 4 and text 40 wide gives startX 28.
            startX = 0;
        } else {
            //we have an alternate title, we must use it as such (it shouldn't be uppercased)
            startX = LEFT_GAP;
        }
        g2.setFont((LAFUtil.requiresFallbackFont(headerTxt)) ? FALLBACK_FONT : HEADER_FONT);
        FontMetrics fm = g2.getFontMetrics();
        int headerTxtWidth = fm.stringWidth(headerTxt);
        int maxHeaderTxtW = headerEndX - startX - RIGHT_GAP;
        // The baseline sits a quarter of the font height below the middle of the header.
        int startY = headerStartY + headerHeight / 2 + fm.getHeight() / 4;

        // Text narrower than the space is centred. Otherwise it is trimmed to fit and drawn from
        // startX.
        if (headerTxtWidth < maxHeaderTxtW) {
            startX += (maxHeaderTxtW - headerTxtWidth) / 2;
        } else {
            SimpleStringTrimmer trimmer = new SimpleStringTrimmer();
            headerTxt = trimmer.shortenString(headerTxt, fm, maxHeaderTxtW);
        }

        LAFUtil.drawString(g2, headerTxt, startX, startY);
        // The separator occupies the last pixel column, matching SEPARATOR_WIDTH.
        LAFUtil.drawSectionBorder(g2, c, dim.width - 1, 0, dim.height);

        g2.dispose();
    }

    /**
     * Calculates the size that a section should use given a certain contentWidth.
     * This includes any gaps, borders, headers and the contentWidth itself.
     */
    public int getTotalSectionWidth(int contentWidth) {
        return _getTotalSectionWidth(contentWidth);
    }

    /**
     * Gets the extra height that a section & header must add to the height of its contents
     */
    public int getSectionExtraHeight() {
        // This must match the height subtracted from the child in layoutContainer.
        return TOP_GAP + BOTTOM_GAP + HEADER_HEIGHT;
    }

    private static int _getTotalSectionWidth(int contentWidth) {
        // For example, 100 pixels of content with gaps of 4 gives 109.
        return LEFT_GAP + contentWidth + RIGHT_GAP + SEPARATOR_WIDTH;
    }

    public static SectionWithHeaderUI createUI(JComponent comp) {
        return new SectionWithHeaderUI();
    }

    /**
     * Layout for a section specified by <code>SectionWithHeaderUI</code>
     */
    public static class SectionWithHeaderLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container comp) {
            // Get the component pref width
            int contentWidth = 0;
            // Only the first child is sized and laid out. Any others are ignored.
            if (comp.getComponentCount() > 0) {
                contentWidth = comp.getComponent(0).getPreferredSize().width;
            }

            // Calculate the preferred section width as the content + 2 gaps + separator
            int width = _getTotalSectionWidth(contentWidth);

            // Caluculate the height as the height of the component
            int height = comp.getHeight();

            // Calcualte totals
            return new Dimension(width, height);
        }

        /**
         * Minimum equals preferred, so layouts honouring it will not squeeze the content below its
         * preferred width.
         */
        public Dimension minimumLayoutSize(Container comp) {
            return preferredLayoutSize(comp);
        }

        public void layoutContainer(Container comp) {
            if (comp.getComponentCount() > 0) {
                Component zeroth = comp.getComponent(0);
                Dimension parentSize = comp.getSize();

                // set the component X bounds to be "LEFT_GAP" and "RIGHT_GAP"
                // away from the lhs and rhs and subtract any right separator width
                int compX = LEFT_GAP;
                // This is the inverse of _getTotalSectionWidth.
                int compWidth = parentSize.width - SEPARATOR_WIDTH - LEFT_GAP - RIGHT_GAP;

                // set the y bounds to be TOP_GAP & BOTTOM_GAP away from the top & bottom
                int compY = TOP_GAP;
                int compHeight = parentSize.height - HEADER_HEIGHT - TOP_GAP - BOTTOM_GAP;

                zeroth.setBounds(compX, compY, compWidth, compHeight);
            }
        }



    }

}
