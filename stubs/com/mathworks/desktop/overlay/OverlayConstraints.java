/* Stand-in for com.mathworks.desktop.overlay.OverlayConstraints, which can't be had: written from this project's callers. */
package com.mathworks.desktop.overlay;

import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Where and how an overlay is shown. Both factories make a transient popup anchored to a
 * component: it is dismissed by a mouse press outside it or by Escape.
 */
public class OverlayConstraints {
    /** A width or height of -1 means the anchor's size. */
    private static final int ANCHOR_SIZE = -1;
    /** The content's preferred size, used when no size was given. */
    private static final int PREFERRED_SIZE = -2;

    private final Component fAnchor;
    private final int fX;
    private final int fY;
    private final int fWidth;
    private final int fHeight;
    private final OverlayType fType = new OverlayType(0, Overlay.Mode.AUTO, true);
    private Rectangle fBounds;
    private Predicate<MouseEvent> fConsumeDismissEvent;
    private boolean fAllowMultiSelect;

    private OverlayConstraints(Component anchor, int x, int y, int width, int height) {
        fAnchor = anchor;
        fX = x;
        fY = y;
        fWidth = width;
        fHeight = height;
    }

    /** A popup below the anchor, left-aligned, at the content's preferred size unless setBounds is called. */
    public static OverlayConstraints popup(Component anchor, Component content) {
        return new OverlayConstraints(anchor, 0, 0, PREFERRED_SIZE, PREFERRED_SIZE);
    }

    /**
     * A popup placed at position relative to the anchor, moved by (x, y). A width or height of -1
     * takes the anchor's width or height.
     */
    public static OverlayConstraints popup(JComponent anchor, AnchorPosition position, int x, int y, int width, int height) {
        // SOUTHWEST is the only position there is.
        return new OverlayConstraints(anchor, x, y, width, height);
    }

    /** Explicit bounds in the coordinates of the manager's window. */
    public void setBounds(Rectangle bounds) {
        fBounds = new Rectangle(bounds);
    }

    /** A dismissing press is consumed, so it does not reach its target, when this accepts it. */
    public void setShouldConsumeDismissEvent(Predicate<MouseEvent> predicate) {
        fConsumeDismissEvent = predicate;
    }

    /** A multi-select popup survives OverlayManager.removeSingleSelectPopups. */
    public void setAllowMultiSelect(boolean allow) {
        fAllowMultiSelect = allow;
    }

    public Component getAnchor() {
        return fAnchor;
    }

    public OverlayType getType() {
        return fType;
    }

    public boolean isAllowMultiSelect() {
        return fAllowMultiSelect;
    }

    /** Whether the press that dismisses the popup should be consumed; not consumed by default. */
    public boolean shouldConsumeDismissEvent(MouseEvent e) {
        return fConsumeDismissEvent != null && fConsumeDismissEvent.accept(e);
    }

    /**
     * The bounds in window's coordinates. The content's preferred size is read only when no size
     * was given, so call this once the content has its parent.
     */
    public Rectangle getBounds(Component content, Window window) {
        if (fBounds != null) {
            return new Rectangle(fBounds);
        }
        Rectangle a = new Rectangle(0, 0, fAnchor.getWidth(), fAnchor.getHeight());
        a = SwingUtilities.convertRectangle(fAnchor, a, window);
        Dimension pref = (fWidth == PREFERRED_SIZE || fHeight == PREFERRED_SIZE) ? content.getPreferredSize() : null;
        int width = (fWidth == ANCHOR_SIZE) ? a.width : (fWidth == PREFERRED_SIZE) ? pref.width : fWidth;
        int height = (fHeight == ANCHOR_SIZE) ? a.height : (fHeight == PREFERRED_SIZE) ? pref.height : fHeight;
        // SOUTHWEST, the only position: the top-left corner at the anchor's bottom-left corner.
        return new Rectangle(a.x + fX, a.y + a.height + fY, width, height);
    }
}
