/*
 * Paints and lays out toolstrip sliders with a two-line track, an icon knob and themed ticks.
 * Horizontal sliders can also show a title centered above the track. BasicSliderUI's geometry pass
 * calls the overridden calculateTrackRect, calculateTickRect and calculateLabelRect in that order,
 * and each one places its rectangle relative to the one before. calculateTrackRect also fills
 * fTitleRect, which paint and getPreferredSize read afterwards. The slider must be a TSSlider,
 * because the title accessors cast to it and calculateTrackRect calls them on every layout.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.toolstrip.components.TSSlider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

public class ToolstripSliderUI extends BasicSliderUI {

    /**
     * Both gaps are already resolution scaled by ToolstripSize and are fixed once this class
     * loads.
     */
    private final static int TRACK_LABEL_GAP_V = ToolstripSize.SLIDER_TRACK_LABEL_VERTICAL_GAP.get();
    private final static int TRACK_LABEL_GAP_H = ToolstripSize.SLIDER_TRACK_LABEL_HORIZONTAL_GAP.get();

    /**
     * Title area above a horizontal track. calculateTrackRect sets it, and paintTitle and
     * getPreferredSize read it; its height is 4 when labels show without a title.
     */
    private Rectangle fTitleRect = new Rectangle();
    private final ToolstripTheme fTheme = ToolstripTheme.getInstance();

    public static ComponentUI createUI(JComponent c) {
        return new ToolstripSliderUI((JSlider) c);
    }

    public ToolstripSliderUI(JSlider slider) {
        super(slider);
    }
    
    /**
     * focusInsets is zeroed so the base layout reserves no space for a focus ring, which
     * paintFocus never draws anyway.
     */
    protected void installDefaults(JSlider slider) {
        super.installDefaults(slider);
        slider.setOpaque(false);
        slider.setFont(fTheme.getSliderLabelFont());
        slider.setBorder(new EmptyBorder(0, 0, 0, 0));
        slider.setForeground(fTheme.getTrackColor0());
        focusInsets = new Insets(0, 0, 0, 0);
    }

    /**
     * The base class sizes thumbRect from this, so the knob icon's own dimensions set the thumb
     * size and, through it, the track height.
     */
    protected Dimension getThumbSize() {
        Dimension d = new Dimension();
        Icon knobIcon = getKnobIcon();
        d.width = knobIcon.getIconWidth();
        d.height = knobIcon.getIconHeight();
        return d;
    }

    /**
     * The value is not resolution scaled; it sets both the tick rectangle size and the minimum
     * center spacing in calculateTrackRect.
     */
    protected int getTickLength(){
        return 10;
    }

    /**
     * Parts are painted in back-to-front order (ticks, track, labels, focus, thumb) so the knob
     * ends up over the track. The title comes last and is not checked against the clip.
     */
    public void paint(Graphics g, JComponent c) {
        recalculateIfInsetsChanged();
        recalculateIfOrientationChanged();
        Rectangle clipRect = g.getClipBounds();

        if (!clipRect.intersects(trackRect)
                && slider.getPaintTrack()) {
            calculateGeometry(); // Recalculate if need be.
        }

        if (slider.getPaintTicks()
                && clipRect.intersects(tickRect)) {
            paintTicks(g);
        }

        if (slider.getPaintTrack()
                && clipRect.intersects(trackRect)) {
            paintTrack(g);

        }

        if (slider.getPaintLabels()
                && clipRect.intersects(labelRect)) {
            paintLabels(g);
        }

        if (slider.hasFocus()
                && clipRect.intersects(focusRect)) {
            paintFocus(g);
        }

        if (clipRect.intersects(thumbRect)) {
            paintThumb(g);
        }
        
        paintTitle(g,c);
    }

    /**
     * The title is only drawn for horizontal sliders. It is centered in fTitleRect with its
     * baseline one ascent below the top; with a width of 100 and a string 40 wide, it starts 30
     * pixels in.
     */
    private void paintTitle(Graphics g, JComponent c) {
        if (isPaintTitle()) {
            FontMetrics fontMetrics = getTitleFontMetrics();
            String title = getTitle();
            Rectangle titleRect = fTitleRect;
            g.setFont(fontMetrics.getFont());
            g.setColor(slider.getForeground());
            if (slider.getOrientation() == JSlider.HORIZONTAL ) {
                LAFUtil.drawString(
                        g,
                        title,
                        titleRect.x + (titleRect.width - fontMetrics.stringWidth(title)) / 2,
                        titleRect.y + fontMetrics.getAscent());
            }
        }
    }

	/**
	 * The knob icon is drawn at thumbRect's top-left corner without centering, which matches
	 * because getThumbSize takes the icon's own size.
	 */
	public void paintThumb(Graphics g){
        Rectangle knobBounds = thumbRect;
        Icon knobIcon = getKnobIcon();

        knobIcon.paintIcon(slider, g, knobBounds.x, knobBounds.y);
    }

    /**
     * A disabled slider gets a derived disabled icon, so the thumb size stays the same whether or
     * not the slider is enabled.
     */
    private Icon getKnobIcon(){
        ImageIcon baseIcon = ToolstripIcons.SLIDER_THUMB.getIcon();
        return slider.isEnabled() ? baseIcon : LAFUtil.getDisabledIcon(slider, baseIcon);
    }
    
    /**
     * Intentionally empty, so no focus indication is drawn.
     */
    @Override
    public void paintFocus(Graphics g) {
    }
    
    @Override
    public void paintTicks(Graphics g) {
        // The base class takes the tick color from the UI defaults.
        UIManager.getDefaults().put("Slider.tickColor", getTickColor());
        super.paintTicks(g);
    }

    private Color getTickColor(){
        return slider.isEnabled() ? fTheme.getTickColor() : fTheme.getTickDisabledColor();
    }
    
    /**
     * The track is two 1-pixel lines in two track colors, centered across the thumb-high track
     * rectangle; with a height of 20, cy is 9, so the lines fall on rows 9 and 10. The translation
     * is undone so later painting keeps its coordinates.
     */
    public void paintTrack(Graphics g) {
        Rectangle trackBounds = trackRect;
        if ( slider.getOrientation() == JSlider.HORIZONTAL ){
            int cy = (trackBounds.height / 2) - 1;
            int cw = trackBounds.width;

            g.translate(trackBounds.x, trackBounds.y + cy);

            g.setColor(slider.isEnabled() ? fTheme.getTrackColor0() : fTheme.getTickDisabledColor());
            g.drawLine(0, 0, cw - 1, 0);

            g.setColor(slider.isEnabled() ? fTheme.getTrackColor1() : fTheme.getTickDisabledColor());
            g.drawLine(0, 1, cw - 1, 1);

            g.translate(-trackBounds.x, -(trackBounds.y + cy));
        } else {
            int cx = (trackBounds.width / 2) - 1;
            int ch = trackBounds.height;

            g.translate(trackBounds.x + cx, trackBounds.y);

            g.setColor(slider.isEnabled() ? fTheme.getTrackColor0() : fTheme.getTickDisabledColor());
            g.drawLine(0, 0, 0, ch - 1);

            g.setColor(slider.isEnabled() ? fTheme.getTrackColor1() : fTheme.getTickDisabledColor());
            g.drawLine(1, 0, 1, ch - 1);

            g.translate(-(trackBounds.x + cx), -trackBounds.y);
        }
    }

    @Override
    protected void paintMinorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
        // A minor tick is two thirds of the tick height and centered: with a height of 10, h is 6
        // and y is 2, so the line spans 2 to 7. A major tick spans the full height.
        int h = 2 * tickBounds.height / 3;
        int y = (tickBounds.height - h) / 2;
        g.drawLine(x, y, x, y+h-1);
    }

    @Override
    protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
        g.drawLine(x, 0, x, tickBounds.height-1);
    }
    
    @Override
    protected void paintMinorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
        // This is the vertical counterpart of the minor tick: two thirds of the tick width,
        // centered horizontally.
        int w = 2 * tickBounds.width / 3;
        int x = (tickBounds.width - w) / 2;
        g.drawLine( x , y , x+w-1 , y);
    }

    @Override
    protected void paintMajorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
        g.drawLine( 0 , y , tickBounds.width-1 , y);
    }

    private String getTitle() {
        return ((TSSlider) slider).getTitle();
    }

    private boolean isPaintTitle() {
        // A title is only shown when the TSSlider asks for one and it is non-null, so paintTitle
        // and the layout never measure a null string.
        return ((TSSlider) slider).isPaintTitle() && getTitle() != null;
    }

    private Font getTitleFont() {
        return fTheme.getSliderTitleFont();
    }

    private FontMetrics getTitleFontMetrics() {
        return FontUtils.getFontMetrics(getTitleFont());
    }

    /**
     * Width or length comes from the base preferred size; the cross dimension is rebuilt from
     * insets plus the rectangles from the last geometry pass. Horizontal sliders add the title
     * height, vertical ones do not.
     */
    public Dimension getPreferredSize(JComponent c) {
        recalculateIfInsetsChanged();
        Dimension d;
        if ( slider.getOrientation() == JSlider.HORIZONTAL ) {
        	d = new Dimension(getPreferredHorizontalSize());
            d.height = insetCache.top + insetCache.bottom;
            d.height += (focusInsets.top + focusInsets.bottom);
            
            d.height += trackRect.height + tickRect.height + labelRect.height + fTitleRect.height
                        + TRACK_LABEL_GAP_H;
       } else {
            d = new Dimension(getPreferredVerticalSize());
            d.width = insetCache.left + insetCache.right;
            d.width += (focusInsets.left + focusInsets.right);
            d.width += trackRect.width + tickRect.width + labelRect.width
                       + TRACK_LABEL_GAP_V;
       }
        return d;
    }

    /**
     * Horizontal example with a content area starting at y=0 and 60 high, a 16 thumb, ticks of 10,
     * 12-high labels, a gap of 2 and a 15 title: centerSpacing is 16+14+15=45, so the title starts
     * at 7 and the track at 22. The 4-pixel label spacer is not added to centerSpacing.
     */
    protected void calculateTrackRect() {
        int centerSpacing; // used to center sliders added using BorderLayout.CENTER

        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            centerSpacing = Math.max(thumbRect.height, (slider.getPaintTicks()) ? getTickLength() : 0);
            if (slider.getPaintLabels()) {
                centerSpacing += getHeightOfTallestLabel() + TRACK_LABEL_GAP_H;
            }

            if(isPaintTitle()){
                FontMetrics fontMetrics = getTitleFontMetrics();
                fTitleRect.height = fontMetrics.getHeight();
                centerSpacing += fTitleRect.height;
            } else {
                fTitleRect.height = (slider.getPaintLabels()? 4: 0); // Just a bit of space between the labels and the track.
            }

            fTitleRect.y = contentRect.y + (contentRect.height - centerSpacing) / 2;
            // trackBuffer is removed at both ends so the thumb can reach the extreme values
            // without leaving the content area.
            trackRect.x = contentRect.x + trackBuffer;
            trackRect.y = fTitleRect.y + fTitleRect.height;
            trackRect.width = contentRect.width - (trackBuffer * 2);
            trackRect.height = thumbRect.height;
            fTitleRect.x = trackRect.x;
            fTitleRect.width = trackRect.width;
        } else {
            // make room for any labels and ticks that can push out past the width of the thumb
            centerSpacing = Math.max(thumbRect.width, (slider.getPaintTicks() ? getTickLength(): 0));
            if (isLeftToRight(slider)) {
                if (slider.getPaintLabels()) {
                    centerSpacing += getWidthOfWidestLabel() + TRACK_LABEL_GAP_V;
                }
            } else {
                if (slider.getPaintLabels()) {
                    centerSpacing -= getWidthOfWidestLabel() + TRACK_LABEL_GAP_V;
                }
            }
            // In left-to-right mode the spacing includes the label width, so the track and label
            // block is centered as a whole rather than the track alone.
            trackRect.x = contentRect.x + (contentRect.width -  centerSpacing )/2;
            trackRect.y = contentRect.y + trackBuffer;
            trackRect.width = thumbRect.width;
            trackRect.height = contentRect.height - (trackBuffer * 2);
        }
    }



    /**
     * Returns the largest single-character width in the title, or 0 for an empty title; the title
     * must be non-null.
     */
    private int getWidthOfVerticalTitle() {
        String title = getTitle();
        FontMetrics fontMetrics = getTitleFontMetrics();
        int w = 0;
        for (int i = 0; i < title.length(); i++) {
            w = Math.max(w, fontMetrics.charWidth(title.charAt(i)));
        }
        return w;
    }

    protected void calculateTickRect() {
        int tickLength = (slider.getPaintTicks()) ? getTickLength() : 0;
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            tickRect.x = trackRect.x;
            // Ticks are centered on the track's middle: with the track at y 22 and 16 high and
            // ticks of 10, the tick top is 25. With ticks off, the rectangle has zero height at
            // the center line.
            tickRect.y = trackRect.y + trackRect.height / 2 - tickLength / 2;
            tickRect.width = trackRect.width;
            tickRect.height = tickLength;
        } else {
            tickRect.width = tickLength;
            if (isLeftToRight(slider)) {
                tickRect.x = trackRect.x + trackRect.width / 2 - tickLength / 2;
            } else {
                tickRect.x = trackRect.x + trackRect.width / 2 - tickLength / 2;
            }
            tickRect.y = trackRect.y;
            tickRect.height = trackRect.height;
        }
    }

    protected void calculateLabelRect() {
        if (slider.getPaintLabels()) {
            if (slider.getOrientation() == JSlider.HORIZONTAL) {
                // Labels sit one gap below the ticks and are widened by trackBuffer on each side,
                // so labels centered on the end values still fit.
                labelRect.x = tickRect.x - trackBuffer;
                labelRect.y = tickRect.y + tickRect.height + TRACK_LABEL_GAP_H;
                labelRect.width = tickRect.width + (trackBuffer * 2);
                labelRect.height = getHeightOfTallestLabel();
            } else { //vertical
                if (isLeftToRight(slider)) {
                    labelRect.x = tickRect.x + tickRect.width + TRACK_LABEL_GAP_V;
                    labelRect.width = getWidthOfWidestLabel();
                } else {
                    labelRect.width = getWidthOfWidestLabel();
                    labelRect.x = tickRect.x - labelRect.width - TRACK_LABEL_GAP_V;
                }
                labelRect.y = tickRect.y - trackBuffer;
                labelRect.height = tickRect.height + (trackBuffer * 2);
            }
        } else {
            if (slider.getOrientation() == JSlider.HORIZONTAL) {
                // Without labels, a zero-size rectangle is still placed next to the ticks so that
                // preferred-size and clip checks get consistent bounds.
                labelRect.x = tickRect.x;
                labelRect.y = tickRect.y + tickRect.height;
                labelRect.width = tickRect.width;
                labelRect.height = 0;
            } else {
                if (isLeftToRight(slider)) {
                    labelRect.x = tickRect.x + tickRect.width;
                } else {
                    labelRect.x = tickRect.x;
                }
                labelRect.y = tickRect.y;
                labelRect.width = 0;
                labelRect.height = tickRect.height;
            }
        }
    }

    /**
     * Package-visible helper that uses the component's orientation.
     */
    static boolean isLeftToRight(Component c) {
        return c.getComponentOrientation().isLeftToRight();
    }

}
