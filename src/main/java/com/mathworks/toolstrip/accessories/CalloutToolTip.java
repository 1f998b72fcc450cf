package com.mathworks.toolstrip.accessories;

import com.google.common.collect.Lists;
import com.mathworks.desktop.overlay.impl.DefaultOverlayManager;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.sun.awt.AWTUtilities;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Tool tip shown in an overlay window, with an arrow pointing at the invoker (or at a
 * given reference rectangle). The side of the tip is chosen from an ordered list of
 * placement options.
 */
public class CalloutToolTip {

    /*================================================================================*/
    /* Nested types                                                                   */
    /*================================================================================*/

    public static enum Direction {NORTH, SOUTH, EAST, WEST};

    /*================================================================================*/
    /* Static data                                                                    */
    /*================================================================================*/

    // Placement options
    public static final List<Direction> EAST_WEST_PLACEMENT = Lists.newArrayList(Direction.EAST, Direction.WEST);
    /**
     * Shared static lists that show() reads in order without copying, so callers must not modify
     * them.
     */
    public static final List<Direction> WEST_EAST_PLACEMENT = Lists.newArrayList(Direction.WEST, Direction.EAST);
    public static final List<Direction> NORTH_SOUTH_PLACEMENT = Lists.newArrayList(Direction.NORTH, Direction.SOUTH);
    public static final List<Direction> SOUTH_NORTH_PLACEMENT = Lists.newArrayList(Direction.SOUTH, Direction.NORTH);

    /*================================================================================*/
    /* Member data                                                                    */
    /*================================================================================*/

    // Basic bindings
    private final Component fInvoker;
    private final Component fContent;
    private final Rectangle fReferenceRect;
    private final List<Direction> fPlacementOptions;
    private final Dimension fMaxContentSize;

    // Window bindings
    private Window fTipWindow;

    /*================================================================================*/
    /* Constructors                                                                   */
    /*================================================================================*/

    /**
     * Convenience constructor, used when the invoker is also where the arrow tail is expected, and
     * when no limit is imposed on the content size
     * @param invoker Component requesting the tip, and around which it is expected to center
     * @param content Component to be shown in the tool tip
     * @param placementOptions Ordered list of placement preferences, should be some mutation of NORTH, SOUTH, EAST and WEST
     */
    public CalloutToolTip(Component invoker, Component content, List<Direction> placementOptions) {

        // A null reference rect makes show() use the invoker's screen bounds. A null max size
        // turns off all content clamping.
        this(invoker, null, content, null, placementOptions);
    }

    /**
     * Full constructor, to be used in more complex cases; note that if a rect specifying the arrow
     * tail location is given, that rect need not be part of the invoker's bounds. It may lie
     * outside the invoker's bounds, which can give fine control over tool tip placement and the
     * actual location of the arrow.
     * @param invoker Invoker component
     * @param referenceRect Rect around which the callout should be placed, in screen coords
     * @param content Content to be shown in the callout
     * @param maxContentSize If non null, the maximum size for the content. If the preferred width of the content
     *                       is greater than maxContentSize.width, the width is limited to it (text components are
     *                       laid out again with that width). If the preferred height is then greater than
     *                       maxContentSize.height, the final size is clipped to the given height.
     * @param placementOptions Ordered list of placement preferences, should be some mutation of NORTH, SOUTH, EAST and WEST
     */
    public CalloutToolTip(Component invoker, Rectangle referenceRect,
                          Component content, Dimension maxContentSize,
                          List<Direction> placementOptions) {

        fInvoker = invoker;
        fContent = content;
        fReferenceRect = referenceRect;
        fPlacementOptions = placementOptions;
        fMaxContentSize = maxContentSize;
    }

    /*================================================================================*/
    /* Public methods                                                                 */
    /*================================================================================*/

    /**
     * Show the tooltip
     */
    public void show() {

        // Get content size and take into account direction
        Dimension cs = fContent.getPreferredSize();
        if (fMaxContentSize != null) {
            if (cs.width > fMaxContentSize.width) {
                cs.width = fMaxContentSize.width;
                // Text components are sized to the clamped width and laid out so their text wraps.
                // The bottom of the last character then gives the wrapped height.
                if (fContent instanceof JTextComponent) {
                    fContent.setSize(cs.width, fMaxContentSize.height);
                    fContent.doLayout();
                    try {
                        // For an empty document, length - 1 is -1 and modelToView throws. The
                        // exception is ignored and the preferred height is kept.
                        Rectangle r = ((JTextComponent) fContent).modelToView(((JTextComponent) fContent).getDocument().getLength() - 1);
                        int trh = r.y + r.height;
                        if (trh > cs.height) {
                            cs.height = trh;
                        }
                    } catch (BadLocationException ignored) {
                        ;
                    }
                }
            }
            // The height clip runs after wrapping, so text that grows past the limit is cut to the
            // maximum height.
            if (cs.height > fMaxContentSize.height) {
                cs.height = fMaxContentSize.height;
            }
        }

        // Adds the border on both sides: 200x100 content becomes 202x102 before the arrow is
        // added.
        cs.width += (2 * BORDER_THICKNESS);
        cs.height += (2 * BORDER_THICKNESS);

        // Establish target placement rect
        Rectangle target = fReferenceRect;
        if (fReferenceRect == null) {
            Point p = new Point();
            SwingUtilities.convertPointToScreen(p, fInvoker);
            // The invoker's bounds are converted to screen coordinates, the same space as a given
            // reference rect.
            target = new Rectangle(p.x, p.y, fInvoker.getWidth(), fInvoker.getHeight());
        }

        // iterate the placement options until one fits; use the first option by default
        // within the screen area of the invoker's window
        Window currWindow = SwingUtilities.windowForComponent(fInvoker);

        // The invoker must be inside a window. windowForComponent returns null otherwise and this
        // call would throw.
        Rectangle r = WindowUtils.getInsetScreenBounds(currWindow.getGraphicsConfiguration());
        // Placement keeps SCREEN_MARGIN (8 px) clear of every inset screen edge.
        r.grow(-SCREEN_MARGIN, -SCREEN_MARGIN);
        Direction placement = null;
        int orthogonalOffset = 0;

        for (Direction option : fPlacementOptions) {
            switch (option) {
                // accepted when there is room above the target
                case NORTH:
                    // Each fit test counts the arrow band as well as the content size along the
                    // placement axis.
                    if (((r.y + cs.height + ARROW_SIZE) <= target.y)) {
                        placement = option;
                    }
                    break;
                // accepted when there is room below the target
                case SOUTH:
                    if ((((target.y + target.height) + cs.height + ARROW_SIZE) <= (r.y + r.height))) {
                        placement = option;
                    }
                    break;
                // accepted when there is room right of the target
                case EAST:
                    if ((((target.x + target.width) + cs.width + ARROW_SIZE) <= (r.x + r.width))) {
                        placement = option;
                    }
                    break;
                // accepted when there is room left of the target
                case WEST:
                    if (((r.x + cs.width + ARROW_SIZE) <= target.x)) {
                        placement = option;
                    }
                    break;
            }
            // The first option that fits wins, so list order is the priority.
            if (placement != null) break;
        }

        if (placement == null) {
            // When no option fits, the first preference is used anyway and the tip may run off the
            // screen along that axis.
            placement = (fPlacementOptions != null) ? fPlacementOptions.get(0) : Direction.EAST;
        }

        // The arrow band adds to the dimension along the placement axis only.
        if ((placement == Direction.NORTH) || (placement == Direction.SOUTH))
            cs.height += ARROW_SIZE;
        else cs.width += ARROW_SIZE;


        // Establish tip rect and the arrow offset according to this placement
        Point tc = new Point(target.x + (target.width / 2), target.y + (target.height / 2));
        // The tip is centred on the target's centre, then clamped to the screen along the other
        // axis.
        Rectangle tr = new Rectangle(0, 0, cs.width, cs.height);
        if ((placement == Direction.NORTH) || (placement == Direction.SOUTH)) {

            tr.x = tc.x - cs.width / 2;

            // orthogonalOffset records how far the clamp moved the tip, so the arrow can still
            // point at the target. Example: tr.x 850, width 300, right limit 1100 gives screenEdge
            // 800, tr.x 800 and an offset of 50.
            int screenEdge = r.x + r.width - tr.width;
            if (tr.x > screenEdge) {
                orthogonalOffset = tr.x - screenEdge;
                tr.x = screenEdge;
            } else if (tr.x < r.x) {
                orthogonalOffset = tr.x - r.x;
                tr.x = r.x;
            }

            // NORTH puts the tip's bottom on the target's top edge, and SOUTH puts its top on the
            // target's bottom edge.
            tr.y = (placement == Direction.NORTH) ? (target.y - tr.height) : (target.y + target.height);
        } else {

            tr.y = tc.y - cs.height / 2;

            int screenEdge = r.y + r.height - tr.height;
            if (tr.y > screenEdge) {
                orthogonalOffset = tr.y - screenEdge;
                tr.y = screenEdge;
            } else if (tr.y < r.y) {
                orthogonalOffset = tr.y - r.y;
                tr.y = r.y;
            }

            tr.x = (placement == Direction.WEST) ? (target.x - tr.width) : (target.x + target.width);
        }

        // Create and display the window, disposing one still shown by an earlier call
        hide();
        fTipWindow = new TipWindow(currWindow, fContent, cs, getOpposite(placement), orthogonalOffset);
        fTipWindow.setBounds(tr);
        fTipWindow.setVisible(true);
    }

    /**
     * Hide the tool tip
     */
    public void hide() {

        // Safe to call repeatedly; only the first call after show() disposes the window.
        if (fTipWindow != null) {
            fTipWindow.dispose();
            fTipWindow = null;
        }
    }

    /**
     * Return true when the tool tip is showing
     */
    public boolean isShowing() {

        return (fTipWindow != null);
    }

    /**
     * Get the bounds of the current tip, if one is showing
     */
    public Rectangle getBounds() {

        // When no tip is showing, this returns an empty rectangle at the origin rather than null.
        return (fTipWindow == null) ? new Rectangle() : fTipWindow.getBounds();
    }

    /*================================================================================*/
    /* Private nested types                                                           */
    /*================================================================================*/

    private static class TipWindow extends DefaultOverlayManager.ForeignOverlayWindow {

        /**
         * size already includes the border and the arrow band, and the window bounds are set to
         * the same size.
         */
        private TipWindow(Window owner, Component content, Dimension size, Direction arrowSide, int arrowOffset) {

            super(owner);

            setName(TipWindow.class.getSimpleName());

            // Make the window non-opaque, or shape it to the outline
            if (isTranslucencySupported()) {
                // With a non-opaque window, only the painted outline is visible. Otherwise the
                // window is clipped to the outline shape.
                AWTUtilities.setWindowOpaque(this, false);
            } else if (isTransparencySupported()) {
                AWTUtilities.setWindowShape(this, createOutline(new Rectangle(0, 0, size.width + 1, size.height + 1), arrowSide, arrowOffset));
            }

            // Overlay shouldn't take focus
            setFocusableWindowState(false);

            // Add the arrow panel with direction and offset
            add(new ArrowPanel(content, arrowSide, arrowOffset));
        }

        public void doLayout() {
            // The single child, the ArrowPanel, always fills the whole window.
            getComponent(0).setBounds(0, 0, getWidth(), getHeight());
        }
    }

    private static class ArrowPanel extends MJPanel {

        private final CalloutToolTip.Direction fArrowSide;
        private final int fArrowOffset;

        private ArrowPanel(Component content, CalloutToolTip.Direction arrowSide, int arrowOffset) {

            fArrowSide = arrowSide;
            fArrowOffset = arrowOffset;

            add(content);
            setOpaque(false);
        }

        /**
         * The content gets the panel minus the border and the arrow band, mirroring what show()
         * added.
         */
        public void doLayout() {

            Component content = getComponent(0);
            Rectangle bounds = getBounds();
            adjustRect(bounds, fArrowSide);
            content.setBounds(bounds);
        }

        public void paintComponent(Graphics g) {

            // The outline is filled with the tool-tip background first, then stroked with the
            // foreground so the border sits on top.
            Shape s = createOutline(getBounds(), fArrowSide, fArrowOffset);
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(UIManager.getColor("ToolTip.background"));
            g2.fill(s);
            g2.setColor(UIManager.getColor("ToolTip.foreground"));
            g2.setStroke(new BasicStroke(BORDER_THICKNESS));
            g2.draw(s);
        }
    }

    /*================================================================================*/
    /* Private methods                                                                */
    /*================================================================================*/

    private static boolean isTranslucencySupported() {

        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

        return AWTUtilities.isTranslucencyCapable(gc);
    }

    private static boolean isTransparencySupported() {

        return AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSPARENT);
    }

    /**
     * Builds a seven-point outline. Points 1 to 3 form the arrow tip and points 0, 4, 5 and 6 are
     * the body corners. The far edges use width - 1 and height - 1 so the stroke stays inside r.
     */
    private static Shape createOutline(Rectangle r, Direction arrowSide, int arrowOffset) {

        int[] x = new int[7];
        int[] y = new int[7];
        if ((arrowSide == Direction.NORTH) || (arrowSide == Direction.SOUTH)) {

            // Example: width 200 with ARROW_SIZE 10 limits the offset to plus or minus 90. The
            // arrow base then stays between r.x + 0 and r.x + 200.
            int ap = r.x + r.width / 2 + limitAbsolute(arrowOffset, r.width / 2 - ARROW_SIZE); // clamp the arrow so it stays on its edge

            // X-plane
            x[0] = r.x;
            x[1] = ap - ARROW_SIZE;
            x[2] = ap;
            x[3] = ap + ARROW_SIZE;
            x[4] = r.x + r.width - 1;
            x[5] = x[4];
            x[6] = x[0];

            // Y-plane
            if (arrowSide == Direction.NORTH) {
                y[0] = r.y + ARROW_SIZE;
                y[1] = y[0];
                y[2] = r.y;
                y[3] = y[0];
                y[4] = y[0];
                y[5] = r.y + r.height - 1;
                y[6] = y[5];
            } else {
                y[0] = r.y + r.height - ARROW_SIZE - 1;
                y[1] = y[0];
                y[2] = r.y + r.height - 1;
                y[3] = y[0];
                y[4] = y[0];
                y[5] = r.y;
                y[6] = y[5];
            }

        } else {

            int ap = r.y + r.height / 2 + limitAbsolute(arrowOffset, r.height / 2 - ARROW_SIZE); // clamp the arrow so it stays on its edge

            // Y-plane
            y[0] = r.y;
            y[1] = ap - ARROW_SIZE;
            y[2] = ap;
            y[3] = ap + ARROW_SIZE;
            y[4] = r.y + r.height - 1;
            y[5] = y[4];
            y[6] = y[0];

            // X-plane
            if (arrowSide == Direction.EAST) {
                x[0] = r.x + r.width - ARROW_SIZE - 1;
                x[1] = x[0];
                x[2] = r.x + r.width - 1;
                x[3] = x[0];
                x[4] = x[0];
                x[5] = r.x;
                x[6] = x[5];
            } else {
                x[0] = r.x + ARROW_SIZE;
                x[1] = x[0];
                x[2] = r.x;
                x[3] = x[0];
                x[4] = x[0];
                x[5] = r.x + r.width - 1;
                x[6] = x[5];
            }
        }

        return new Polygon(x, y, 7);
    }

    /**
     * Inverse of the size growth in show(): one border pixel on each side, plus ARROW_SIZE on the
     * arrow side only.
     */
    private static void adjustRect(Rectangle r, Direction arrowSide) {

        r.grow(-BORDER_THICKNESS, -BORDER_THICKNESS);

        if ((arrowSide == Direction.NORTH) || (arrowSide == Direction.SOUTH)) {

            r.height -= ARROW_SIZE;
            if (arrowSide == Direction.NORTH) r.y += ARROW_SIZE;

        } else {

            r.width -= ARROW_SIZE;
            if (arrowSide == Direction.WEST) r.x += ARROW_SIZE;
        }
    }

    /**
     * Clamps val to the range from -limit to limit. limit is expected to be non-negative.
     */
    private static int limitAbsolute(int val, int limit) {

        if (val > limit) return limit;
        if (val < -limit) return -limit;
        return val;
    }

    private static Direction getOpposite(Direction side) {

        switch (side) {
            case NORTH:
                return Direction.SOUTH;
            case SOUTH:
                return Direction.NORTH;
            case EAST:
                return Direction.WEST;
            case WEST:
                return Direction.EAST;
        }

        // Reached only if Direction gains a constant not handled above.
        return null;
    }

    /*================================================================================*/
    /* Private static data                                                            */
    /*================================================================================*/

    private static final int ARROW_SIZE = 10;
    private static final int BORDER_THICKNESS = 1;
    private static final int SCREEN_MARGIN = 8;
}
