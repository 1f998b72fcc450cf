/*
 * Checks where callout tool tips appear and when they go away. The first test shows a toolstrip
 * holding a button registered with CalloutToolTipManager and a gallery whose item action carries a
 * content provider. It uses rest to trigger each tip and compares the bounds of the window
 * tipWindow finds with the target's screen bounds. The second test builds CalloutToolTip objects
 * directly against targets at the screen edges to check side fallback and clamping. Every asserted
 * size is the content size plus 2 px across the placement axis and 12 px along it.
 */
package com.mathworks.toolstrip.accessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.Test;

import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.sections.FlowToolstripSection;
import com.mathworks.toolstrip.sections.ToolstripSections;

/** Job 24: callout tool tips. */
public class CalloutToolTipTest {

    /**
     * Each call makes a new panel, so the tip size depends only on the given preferred size; for
     * example, 80 by 40 content gives the 52 px high tip asserted below a gallery item.
     */
    private static ToolTipContentProvider provider(final int width, final int height) {
        return () -> {
            JPanel content = new JPanel();
            content.setPreferredSize(new Dimension(width, height));
            return content;
        };
    }

    /**
     * Only a window that is both named "TipWindow" and showing counts, so a hidden tip window
     * reads as null, as the hide checks expect.
     */
    private static Window tipWindow() {
        for (Window w : Window.getWindows())
            if ("TipWindow".equals(w.getName()) && w.isShowing())
                return w;
        return null;
    }

    /**
     * Reads on the event thread; the component must be showing, since getLocationOnScreen throws
     * otherwise.
     */
    private static Rectangle screenBounds(final Component c) throws Exception {
        return Swing.call(() -> new Rectangle(c.getLocationOnScreen(), c.getSize()));
    }

    /**
     * Depth-first in component order, testing each child before descending into it; null when the
     * tree holds no gallery button.
     */
    private static GalleryButton galleryButton(Container c) {
        for (Component child : c.getComponents()) {
            GalleryButton found = child instanceof GalleryButton ? (GalleryButton) child
                    : child instanceof Container ? galleryButton((Container) child) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Moves the mouse onto c from outside it and lets the 1 s tip delay pass. */
    private static void rest(Component c) throws Exception {
        Rectangle r = screenBounds(c);
        Robot robot = new Robot();
        // Starting 150 px below the component makes the next move an entry from outside.
        robot.mouseMove(r.x + r.width / 2, r.y + r.height + 150);
        Swing.settle();
        robot.mouseMove(r.x + r.width / 2, r.y + r.height / 2);
        Swing.settle();
        // Gives 300 ms of margin past the delay.
        Thread.sleep(1300);
        Swing.settle();
    }

    @Test
    public void job24_calloutTipAppearsBesideComponentOrBelowGalleryItem() throws Exception {
        final DefaultToolstrip ts = Swing.call(DefaultToolstrip::new);
        final TSButton button = Swing.call(() -> new TSButton("Plot"));
        Action itemAction = new AbstractAction("Item", new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB))) {
            public void actionPerformed(ActionEvent e) {
            }
        };
        // The gallery item's tip content is read from this action property.
        itemAction.putValue("tool-tip-content-provider", provider(80, 40));
        final DefaultGalleryModel model = new DefaultGalleryModel();
        model.addItem(new Category("c", "C"), new Item("item", itemAction, null));
        final GalleryView gallery = Swing.call(() -> new GalleryView(model, new GalleryOptions()));
        Swing.run(() -> {
            // The 900 px wide content is wider than a tip accepts, so the bounds below show the
            // clamp to 600.
            CalloutToolTipManager.getInstance().register(new CalloutToolTipManager.Client() {
                public JComponent getComponent() {
                    return button;
                }

                public ToolTipContentProvider getToolTipContentProvider() {
                    return provider(900, 50);
                }
            });
            DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
            tab.getModel().add(ToolstripSections.newSectionBuilder("s", "S").add(button).build());
            tab.getModel().add(new FlowToolstripSection("g", "G").add(gallery));
            ts.getModel().add(tab);
            ts.setCurrentTab("home");
        });
        final JFrame frame = Swing.show(ts, 700);
        try {
            rest(button);
            Window tip = tipWindow();
            assertNotNull("no tip after resting on the button", tip);
            // The tip starts at the button's right edge, and its 52 px height is centred by
            // subtracting 26 from the button's vertical middle.
            Rectangle b = screenBounds(button);
            // East of the button, centred on it; content clamped to 600 wide, plus border and arrow.
            assertEquals(new Rectangle(b.x + b.width, b.y + b.height / 2 - 26, 612, 52), tip.getBounds());
            Robot robot = new Robot();
            // A bare Shift press must close the tip, as the null check that follows requires.
            robot.keyPress(KeyEvent.VK_SHIFT);
            robot.keyRelease(KeyEvent.VK_SHIFT);
            Swing.settle();
            assertNull("a key press keeps the tip", tipWindow());

            // No tip while a menu is open.
            final JPopupMenu menu = Swing.call(() -> {
                JPopupMenu m = new JPopupMenu();
                m.add("entry");
                // The menu stays open through the next rest, so its presence alone must keep the
                // tip away.
                m.show(frame.getContentPane(), 600, 200);
                return m;
            });
            rest(button);
            assertNull("a tip while a menu is open", tipWindow());
            Swing.run(() -> menu.setVisible(false));

            GalleryButton item = Swing.call(() -> galleryButton(gallery));
            rest(item);
            tip = tipWindow();
            assertNotNull("no tip after resting on the gallery item", tip);
            Rectangle g = screenBounds(item);
            // Below the gallery item.
            assertEquals(g.y + g.height, tip.getY());
            // 52 is the 40 px content height plus 12 along a placement below the item.
            assertEquals(52, tip.getHeight());
            // Moving away hides it.
            robot.mouseMove(g.x + g.width / 2, g.y + g.height + 200);
            Swing.settle();
            assertNull("moving away keeps the tip", tipWindow());
        } finally {
            Swing.dispose(frame);
        }
    }

    @Test
    public void placementFallsBackToNextSideAndStaysOnScreen() throws Exception {
        // The small frame only supplies a graphics configuration and a parent for the tips.
        final JFrame frame = Swing.call(() -> {
            JFrame f = new JFrame();
            f.setBounds(20, 20, 200, 100);
            f.setVisible(true);
            return f;
        });
        try {
            Swing.run(() -> {
                // Every expected position is computed from these inset bounds, so the checks hold
                // on any screen size.
                Rectangle screen = WindowUtils.getInsetScreenBounds(frame.getGraphicsConfiguration());
                // No room east of a target at the right edge: the tip goes west.
                Rectangle target = new Rectangle(screen.x + screen.width - 50, screen.y + 100, 20, 20);
                JPanel content = new JPanel();
                content.setPreferredSize(new Dimension(100, 50));
                // Only 30 px lie east of the target, too little for a 112 px tip, so it goes west:
                // x is target.x minus 112, and y is the target middle (target.y plus 10) minus 26.
                CalloutToolTip tip = new CalloutToolTip(frame.getContentPane(), target, content, null, CalloutToolTip.EAST_WEST_PLACEMENT);
                tip.show();
                assertEquals(new Rectangle(target.x - 112, target.y + 10 - 26, 112, 52), tip.getBounds());
                tip.hide();
                assertEquals(new Rectangle(), tip.getBounds());

                // West takes an exact fit, as the other sides do; a second show replaces the tip.
                target.x = screen.x + 8 + 112;
                tip = new CalloutToolTip(frame.getContentPane(), target, content, null, CalloutToolTip.WEST_EAST_PLACEMENT);
                tip.show();
                // The second show must not leave the first window showing, as the check after hide
                // confirms.
                tip.show();
                assertEquals(new Rectangle(screen.x + 8, target.y + 10 - 26, 112, 52), tip.getBounds());
                tip.hide();
                assertNull("the first tip window stays", tipWindow());

                // In the bottom right corner neither side fits: the first choice is kept, moved left
                // to stay 8 px inside the screen.
                target = new Rectangle(screen.x + screen.width - 30, screen.y + screen.height - 20, 20, 20);
                // Content as high as the screen fits neither below nor above the target, so the
                // first choice, south, is kept.
                content.setPreferredSize(new Dimension(100, screen.height));
                tip = new CalloutToolTip(frame.getContentPane(), target, content, null, CalloutToolTip.SOUTH_NORTH_PLACEMENT);
                tip.show();
                // x is the right edge less the 8 px margin and the 102 px width (100 plus 2 across
                // a south placement), and y is the target's bottom edge.
                assertEquals(new Point(screen.x + screen.width - 8 - 102, target.y + target.height), tip.getBounds().getLocation());
                tip.hide();
            });
        } finally {
            Swing.dispose(frame);
        }
    }
}
