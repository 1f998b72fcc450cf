/* Stand-in for com.mathworks.desktop.overlay.impl.DefaultOverlayManager, which can't be had: written from this project's callers. */
package com.mathworks.desktop.overlay.impl;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayType;
import com.mathworks.util.Disposer;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Shows overlays in the POPUP_LAYER of a window's layered pane. Popups close on a mouse press
 * outside every popup of the manager (presses in menus and foreign overlay windows don't count)
 * and on Escape, which closes the topmost one. However an overlay goes, it ends in
 * Disposer.dispose(overlay).
 */
public class DefaultOverlayManager implements OverlayManager {
    private static final String ESCAPE_ACTION_KEY = "overlay.closeTopPopup";
    /** Managers that show at least one popup; the press listener looks only at these. */
    private static final List<DefaultOverlayManager> sWithPopups = new ArrayList<DefaultOverlayManager>();
    private static boolean sListening;

    private final Window fWindow;
    private final JLayeredPane fLayeredPane;
    /** Bottom to top. */
    private final List<ManagedOverlay> fOverlays = new ArrayList<ManagedOverlay>();

    /** window must be a RootPaneContainer. */
    public DefaultOverlayManager(Window window) {
        fWindow = window;
        JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
        fLayeredPane = rootPane.getLayeredPane();
        // Reached only when nothing nearer the focus owner handles Escape; disabled (so the key
        // passes on) while no popup is shown.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION_KEY);
        rootPane.getActionMap().put(ESCAPE_ACTION_KEY, new AbstractAction() {
            @Override
            public boolean isEnabled() {
                return !popups().isEmpty();
            }

            public void actionPerformed(ActionEvent e) {
                List<ManagedOverlay> popups = popups();
                if (!popups.isEmpty()) {
                    removeOverlay(popups.get(0));
                }
            }
        });
        if (!sListening) {
            sListening = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                public void eventDispatched(AWTEvent event) {
                    if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                        dismissOnPress((MouseEvent) event);
                    }
                }
            }, AWTEvent.MOUSE_EVENT_MASK);
        }
    }

    public Overlay addOverlay(Component content, OverlayConstraints constraints) {
        ManagedOverlay overlay = new ManagedOverlay(content, constraints);
        fLayeredPane.add(content, Integer.valueOf(JLayeredPane.POPUP_LAYER + constraints.getType().getZOrder()), 0);
        fOverlays.add(overlay);
        // Sizes that come from the content are read only now that it has a parent.
        overlay.fBounds = constraints.getBounds(content, fWindow);
        place(overlay);
        if (constraints.getType().isPopup() && !sWithPopups.contains(this)) {
            sWithPopups.add(this);
        }
        return overlay;
    }

    public void removeOverlay(Overlay overlay) {
        if (!fOverlays.remove(overlay)) {
            return;
        }
        if (popups().isEmpty()) {
            sWithPopups.remove(this);
        }
        Component content = overlay.getComponent();
        // The content may already have been moved elsewhere by its owner.
        if (content.getParent() == fLayeredPane) {
            Rectangle r = content.getBounds();
            fLayeredPane.remove(content);
            fLayeredPane.repaint(r.x, r.y, r.width, r.height);
        }
        // Runs overlay.dispose() (which finds it gone) and the clean-ups registered on it.
        Disposer.dispose(overlay);
    }

    public void packOverlay(Overlay overlay) {
        if (fOverlays.contains(overlay)) {
            ManagedOverlay o = (ManagedOverlay) overlay;
            o.fBounds.setSize(o.fContent.getPreferredSize());
            place(o);
        }
    }

    public void removeSingleSelectPopups() {
        for (ManagedOverlay o : popups()) {
            if (!o.fConstraints.isAllowMultiSelect()) {
                removeOverlay(o);
            }
        }
    }

    public void removePopups() {
        for (ManagedOverlay o : popups()) {
            removeOverlay(o);
        }
    }

    public Window getWindow() {
        return fWindow;
    }

    /** The popups, topmost first. */
    private List<ManagedOverlay> popups() {
        List<ManagedOverlay> popups = new ArrayList<ManagedOverlay>();
        for (int i = fOverlays.size() - 1; i >= 0; i--) {
            if (fOverlays.get(i).getType().isPopup()) {
                popups.add(fOverlays.get(i));
            }
        }
        return popups;
    }

    /** Puts the content at its bounds, moved (not cut) to stay inside the window where it can. */
    private void place(ManagedOverlay o) {
        Rectangle r = SwingUtilities.convertRectangle(fWindow, o.fBounds, fLayeredPane);
        r.x = Math.max(0, Math.min(r.x, fLayeredPane.getWidth() - r.width));
        r.y = Math.max(0, Math.min(r.y, fLayeredPane.getHeight() - r.height));
        o.fContent.setBounds(r);
        o.fContent.validate();
        o.fContent.repaint();
    }

    private static void dismissOnPress(MouseEvent e) {
        if (sWithPopups.isEmpty()) {
            return;
        }
        // Menus (including those opened from a popup) and foreign overlay windows belong to the
        // overlay layer: a press there dismisses nothing.
        for (Component c = e.getComponent(); c != null; c = c.getParent()) {
            if (c instanceof JPopupMenu || c instanceof ForeignOverlayWindow) {
                return;
            }
        }
        boolean consume = false;
        for (DefaultOverlayManager manager : new ArrayList<DefaultOverlayManager>(sWithPopups)) {
            consume |= manager.dismiss(e);
        }
        if (consume) {
            e.consume();
        }
    }

    /** Closes the popups the press is outside of; returns whether the press should be consumed. */
    private boolean dismiss(MouseEvent e) {
        Component source = e.getComponent();
        List<ManagedOverlay> popups = popups();
        // A press inside any popup leaves the popups beneath (and above) it open.
        for (ManagedOverlay o : popups) {
            if (SwingUtilities.isDescendingFrom(source, o.fContent)) {
                return false;
            }
        }
        boolean consume = false;
        List<ManagedOverlay> dismissed = new ArrayList<ManagedOverlay>();
        for (ManagedOverlay o : popups) {
            Component anchor = o.fConstraints.getAnchor();
            // A press inside the anchor is left to the anchor: a selected drop-down button closes
            // its popup itself, and a header toggles its popup by tab (dismissing first would make
            // that press open it again). Only an unselected button anchor is dismissed as usual.
            if (SwingUtilities.isDescendingFrom(source, anchor)
                    && (!(anchor instanceof AbstractButton) || ((AbstractButton) anchor).isSelected())) {
                continue;
            }
            dismissed.add(o);
            consume |= o.fConstraints.shouldConsumeDismissEvent(e);
        }
        for (ManagedOverlay o : dismissed) {
            removeOverlay(o);
        }
        return consume;
    }

    private final class ManagedOverlay implements Overlay {
        private final Component fContent;
        private final OverlayConstraints fConstraints;
        /** In fWindow's coordinates. */
        private Rectangle fBounds;

        private ManagedOverlay(Component content, OverlayConstraints constraints) {
            fContent = content;
            fConstraints = constraints;
        }

        public Component getComponent() {
            return fContent;
        }

        public Rectangle layout(Window window) {
            return SwingUtilities.convertRectangle(fWindow, fBounds, window);
        }

        public OverlayType getType() {
            return fConstraints.getType();
        }

        public void dispose() {
            removeOverlay(this);
        }
    }

    /**
     * An owned window that counts as part of its owner's overlay layer: presses inside it do not
     * dismiss popups.
     */
    public static class ForeignOverlayWindow extends Window {
        public ForeignOverlayWindow(Window owner) {
            super(owner);
        }
    }
}
