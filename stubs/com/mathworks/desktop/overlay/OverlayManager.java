/* Stand-in for com.mathworks.desktop.overlay.OverlayManager, which can't be had: written from this project's callers. */
package com.mathworks.desktop.overlay;

import java.awt.Component;
import java.awt.Window;

/**
 * Shows overlays above the content of one window. Get one with OverlayManagers.get(component).
 */
public interface OverlayManager {
    /** Shows content at the place the constraints give and returns the live overlay. */
    Overlay addOverlay(Component content, OverlayConstraints constraints);

    /** Hides the overlay and disposes it through Disposer; does nothing if it is already gone. */
    void removeOverlay(Overlay overlay);

    /** Resizes the overlay to its component's preferred size, keeping its location. */
    void packOverlay(Overlay overlay);

    /** Removes every popup whose constraints do not allow multi-select. */
    void removeSingleSelectPopups();

    /** Removes every popup. */
    void removePopups();

    /** The window whose coordinates overlay bounds use. */
    Window getWindow();
}
