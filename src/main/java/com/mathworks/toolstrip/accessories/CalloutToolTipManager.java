package com.mathworks.toolstrip.accessories;

import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows callout tool tips for registered clients once the mouse has rested over
 * the client's component for a while.
 */
public class CalloutToolTipManager {

    // The single instance of this class
    private static CalloutToolTipManager sInstance = new CalloutToolTipManager();

    // Bindings to the client for which a callout tool is being shown
    private Client fTipClient;

    // Timer for a callout tip
    private Timer fTimer;

    // Callout tip shown for the tip client
    private CalloutToolTip fTip;

    // Mouse listener added to registered components
    private ToolTipListener fToolTipListener = new ToolTipListener();

    /**
     * The global AWT listener is added once and never removed. This flag keeps it from being added
     * again on each show.
     */
    private boolean fGlobalListenerAttached;
    /**
     * Reset on every show. Once set, it widens the tip's hit area by OVERSHOOT_MARGIN.
     */
    private boolean fMousedOver;

    /**
     * In milliseconds, as the Swing Timer expects.
     */
    private static final int TIP_DELAY = 1000;
    /**
     * In pixels, added to the right of the tip's bounds only.
     */
    private static final int OVERSHOOT_MARGIN = 10;
    private static final String CLIENT_PROPERTY_KEY = "tool-tip-manager-client";

    // Private Constructor; singleton
    private CalloutToolTipManager() {
        ;
    }

    /**
     * Binds a component and its tip content provider to the manager.
     */
    public interface Client {

        // Access to the attached component
        public JComponent getComponent();

        // Get the content provider bound to the client
        public ToolTipContentProvider getToolTipContentProvider();
    }

    /**
     * Returns the single instance of this class.
     */
    public static CalloutToolTipManager getInstance() {

        return sInstance;
    }

    /**
     * Registers a client: its component gets a mouse listener that shows the
     * client's tip.
     *
     * @param client the client to register.
     */
    public void register(Client client) {

        // Each call adds the listener again, so a component should be registered only once.
        JComponent c = client.getComponent();
        c.putClientProperty(CLIENT_PROPERTY_KEY, client);
        c.addMouseListener(fToolTipListener);
    }

    /**
     * Cancels any pending tip and hides the current one.
     */
    public void clear() {

        cancelPendingTip();
        hideTip();
    }

    // Internal implementation of a mouse listener bound to every component registered by a client
    private class ToolTipListener extends MouseAdapter implements ActionListener {

        public void mouseEntered(MouseEvent e) {

            if (e.getComponent() instanceof JComponent) {

                // If we are showing content for a client, forget it if it is no longer showing.
                if ((fTipClient != null) && (fTip != null)) {
                    if (!fTip.isShowing()) {
                        fTip = null;
                        fTipClient = null;
                    }
                }

                // Do not respond to mouse entries if a menu is active in the application
                MenuElement[] selectedPath = MenuSelectionManager.defaultManager().getSelectedPath();
                // No tips are started while any menu is open.
                if ((selectedPath != null) && (selectedPath.length > 0)) return;

                // Do not respond to mouse entries unless the component's window or its
                // topmost window is active.
                Window w = WindowUtils.getWindowForComponent(e.getComponent());
                if (!((w != null) && w.isActive())) {
                    w = WindowUtils.getTopmostWindow(e.getComponent());
                    if (!((w != null) && w.isActive())) return;
                }

                // If we have moved to a new client, start a timer for a tip and adapt the tip client to the 
                // client under the rolled over component
                JComponent comp = ((JComponent) e.getComponent());
                // register() stores the client under this key on every component that carries this
                // listener.
                Client client = (Client) comp.getClientProperty(CLIENT_PROPERTY_KEY);
                // Re-entering the same client neither hides the tip nor restarts the timer.
                if (client != fTipClient) {

                    hideTip();

                    ToolTipContentProvider provider = client.getToolTipContentProvider();
                    if (provider == null) {
                        cancelPendingTip();
                    } else {
                        // The timer is one-shot. actionPerformed nulls it, so the next entry
                        // creates a fresh one.
                        if (fTimer == null) {
                            fTimer = new Timer(TIP_DELAY, this);
                            fTimer.setRepeats(false);
                            fTimer.start();
                        } else {
                            fTimer.restart();
                        }
                        fTipClient = client;
                    }
                }
            }
        }

        public void mouseExited(MouseEvent e) {

            cancelPendingTip();
        }

        public void mousePressed(MouseEvent e) {

            hideTip();
            cancelPendingTip();
        }

        public void actionPerformed(ActionEvent e) {

            showTip();
            // Nulling the timer after it fires keeps cancelPendingTip, and thus mouseExited, from
            // clearing fTipClient while the tip shows. From then on, only the global listener
            // hides the tip.
            fTimer = null;
        }
    }

    // Show callout tip
    private void showTip() {

        if (fTipClient != null) {
            
            // only show tip if the component has a topmost window
            JComponent tipComponent = fTipClient.getComponent();
            // The topmost window is cast to Frame, so it must be a Frame or this throws.
            Frame topmost = (Frame) WindowUtils.getTopmostWindow(tipComponent);
            if (topmost == null) {
                return;
            }
            
            Point p = new Point();
            SwingUtilities.convertPointToScreen(p, tipComponent);

            // tip is on a gallery?
            GalleryView galleryView = (GalleryView)SwingUtilities.getAncestorOfClass(GalleryView.class, tipComponent);
            // Gallery items prefer below, then above. Other components prefer right, then left.
            List<CalloutToolTip.Direction> placementPriority = (galleryView == null) ? CalloutToolTip.EAST_WEST_PLACEMENT : CalloutToolTip.SOUTH_NORTH_PLACEMENT;
            
            // Create a tip, show it, and indicate that the mouse is not yet hovering over it
            fTip = new CalloutToolTip(fTipClient.getComponent(), null, fTipClient.getToolTipContentProvider().getToolTipContent(), 
                    new Dimension(600, 600), placementPriority);

            // show the tip
            fTip.show();
            // Reset after show so the tip's plain bounds apply until the mouse first reaches it.
            fMousedOver = false;

            // Initialize the global mouse and key sensor
            if (!fGlobalListenerAttached) {
                // The single global listener stays attached and ignores events whenever no tip is
                // showing.
                Toolkit.getDefaultToolkit().addAWTEventListener(new GlobalEventListener(),
                        AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
                fGlobalListenerAttached = true;
            }
        }
    }

    // Global listener that hides the tip when the mouse leaves the client, the tip and
    // the gap between them, or when a key is pressed
    private class GlobalEventListener implements AWTEventListener {

        public void eventDispatched(AWTEvent event) {

            // If there is a client and we have a call out tip showing for it.
            if ((fTipClient != null) && (fTip != null) && fTip.isShowing()) {

                if (event.getID() == MouseEvent.MOUSE_MOVED) {

                    // Convert to screen reference
                    Point p = ((MouseEvent) event).getPoint();
                    SwingUtilities.convertPointToScreen(p, ((MouseEvent) event).getComponent());

                    // get the bounds of the tip
                    Rectangle tipBounds = fTip.getBounds();

                    // once the mouse has been over the tip, widen its bounds by a margin
                    Rectangle dstBounds = tipBounds;
                    // A copy is widened so the tip's own bounds stay unchanged for the gap tests
                    // below.
                    if (fMousedOver) {
                        dstBounds = new Rectangle(tipBounds);
                        dstBounds.width += OVERSHOOT_MARGIN; // some room for the mouse to move beyond the tip's boundaries
                    }

                    // hide the tip if mouse moves on anything else than arrow or tip bounds
                    if (dstBounds.contains(p)) {

                        // mouse overs the tip
                        fMousedOver = true;

                    } else {

                        // client component
                        JComponent clientComp = fTipClient.getComponent();

                        // client bounds
                        Point cp = new Point();
                        SwingUtilities.convertPointToScreen(cp, clientComp);
                        Rectangle tipClientBounds = new Rectangle(cp.x, cp.y, clientComp.getWidth(), clientComp.getHeight());

                        // keep tip open while the mouse is within the client component
                        if (tipClientBounds.contains(p)) return;

                        // gap between client and tip
                        if ((tipBounds.x > tipClientBounds.x + tipClientBounds.width) && (p.x <= tipBounds.x) && (p.x >= tipClientBounds.x + tipClientBounds.width)) {
                            // The gap test checks x only, so for a tip to the client's right the
                            // band spans the full screen height.
                            return;
                        }
                        // Same test for a tip to the client's left.
                        if ((tipBounds.x + tipBounds.width < tipClientBounds.x) && (p.x >= tipBounds.x + tipBounds.width) && (p.x <= tipClientBounds.x)) {
                            return;
                        }
                        // For a tip below or above the client, only y is checked.
                        if ((tipBounds.y > tipClientBounds.y + tipClientBounds.height) && (p.y <= tipBounds.y) && (p.y >= tipClientBounds.y + tipClientBounds.height)) {
                            return;
                        }
                        if ((tipBounds.y + tipBounds.height < tipClientBounds.y) && (p.y >= tipBounds.y + tipBounds.height) && (p.y <= tipClientBounds.y)) {
                            return;
                        }

                        // in any other case: hide the tip
                        hideTip();
                    }

                } else if (event.getID() == KeyEvent.KEY_PRESSED) {

                    // hide tip on key presses
                    hideTip();

                }
            }
        }
    }

    /**
     * fTipClient is cleared only while a timer is pending, so a showing tip keeps its client.
     */
    private void cancelPendingTip() {

        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
            fTipClient = null;
        }
    }

    /**
     * fTipClient is cleared only when a tip exists, so a pending timer keeps its client.
     */
    private void hideTip() {

        if (fTip != null) {
            fTip.hide();
            fTip = null;
            fTipClient = null;
        }
    }
}
