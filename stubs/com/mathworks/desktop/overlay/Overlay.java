/* Stand-in for com.mathworks.desktop.overlay.Overlay, which can't be had: written from this project's callers. */
package com.mathworks.desktop.overlay;

import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * A component shown above a window's content. dispose() hides it and removes it from its manager;
 * it is reached through Disposer.dispose(overlay), which then runs the clean-ups registered under
 * the overlay.
 */
public interface Overlay extends Disposable {
    Component getComponent();

    /** The overlay's bounds in the coordinates of the given window. */
    Rectangle layout(Window window);

    OverlayType getType();

    /** How an overlay is realised; AUTO lets the manager choose. */
    enum Mode {
        AUTO
    }
}
