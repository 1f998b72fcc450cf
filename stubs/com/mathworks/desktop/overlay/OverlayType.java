/* Stand-in for com.mathworks.desktop.overlay.OverlayType, which can't be had: written from this project's callers. */
package com.mathworks.desktop.overlay;

/**
 * The kind of an overlay: its stacking order within the popup layer, how it is realised, and
 * whether it is a transient popup (dismissed by a press outside it or by Escape).
 */
public class OverlayType {
    private final int fZOrder;
    private final boolean fPopup;

    public OverlayType(int zOrder, Overlay.Mode mode, boolean popup) {
        // Only Mode.AUTO exists: the manager always shows overlays in the window's layered pane.
        fZOrder = zOrder;
        fPopup = popup;
    }

    public int getZOrder() {
        return fZOrder;
    }

    public boolean isPopup() {
        return fPopup;
    }
}
