/* Stand-in for com.mathworks.desktop.overlay.OverlayManagers, which can't be had: written from this project's callers. */
package com.mathworks.desktop.overlay;

import com.mathworks.desktop.overlay.impl.DefaultOverlayManager;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Finds the overlay manager of a component's window.
 */
public final class OverlayManagers {
    private static final String MANAGER_KEY = "com.mathworks.desktop.overlay.OverlayManager";

    private OverlayManagers() {
    }

    /**
     * The manager of the topmost window above c (following window owners), created on first use
     * and kept on that window's root pane. Null when c is in no Swing window.
     */
    public static OverlayManager get(Component c) {
        Window w = (c == null || c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
        // Owners that are not Swing windows (such as the hidden shared owner frame of ownerless
        // dialogs) end the walk.
        while (w != null && w.getOwner() instanceof RootPaneContainer) {
            w = w.getOwner();
        }
        if (!(w instanceof RootPaneContainer)) {
            return null;
        }
        JRootPane rootPane = ((RootPaneContainer) w).getRootPane();
        Object manager = rootPane.getClientProperty(MANAGER_KEY);
        if (!(manager instanceof OverlayManager)) {
            manager = new DefaultOverlayManager(w);
            rootPane.putClientProperty(MANAGER_KEY, manager);
        }
        return (OverlayManager) manager;
    }
}
