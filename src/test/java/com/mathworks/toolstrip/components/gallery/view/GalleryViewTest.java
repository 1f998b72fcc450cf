/*
 * Checks how a GalleryView turns a DefaultGalleryModel into buttons: which items get buttons and
 * in what order, how the buttons are laid out in columns and rows, how options change the more
 * button and the items shown, and how an overlay hint drives a Previewer. Models are built from
 * item(), whose actions record their item names in fRan, so a click can be checked against the
 * item it ran. Some tests build views directly inside Swing.run, and others place them on a real
 * toolstrip through show(), which stores the frame in fFrame for tearDown. The helpers buttons(),
 * names() and find() walk the component tree to reach the parts under test.
 */
package com.mathworks.toolstrip.components.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Previewer;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

public class GalleryViewTest {
    /**
     * Names of the items whose actions have run, in order. JUnit 4 makes a new instance for each
     * test method, so each test starts with this list empty.
     */
    private final List<String> fRan = new ArrayList<String>();
    /**
     * Set only by show(); tests that build views without a frame leave it null when tearDown runs.
     */
    private JFrame fFrame;

    /**
     * Runs once before any test, so views built directly without a toolstrip still get the
     * toolstrip look and feel.
     */
    @BeforeClass
    public static void installLookAndFeel() throws Exception {
        Swing.run(TSLookAndFeel::install); // as creating a toolstrip does
    }

    @After
    public void tearDown() throws Exception {
        Swing.dispose(fFrame);
    }

    private Item item(final String name) {
        // A 24 by 24 transparent image with one blue pixel at its centre (12, 12), so each item
        // has a real icon of a fixed size.
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(12, 12, Color.BLUE.getRGB());
        // The action's name is the upper-cased item name, while the Item keeps the lower-case name
        // that the buttons report through getName(). Running the action appends that lower-case
        // name to fRan.
        Action action = new AbstractAction(name.toUpperCase(), new ImageIcon(image)) {
            public void actionPerformed(ActionEvent e) {
                fRan.add(name);
            }
        };
        return new Item(name, action, null);
    }

    /** A model with categories "a" and "b" holding the given numbers of items a0.., b0... */
    private DefaultGalleryModel model(int a, int b) {
        DefaultGalleryModel model = new DefaultGalleryModel();
        for (int i = 0; i < a; i++) {
            // A new Category object is made for each item; the later assertions expect the items
            // of one category name to be grouped together in insertion order.
            model.addItem(new Category("a", "A"), item("a" + i));
        }
        for (int i = 0; i < b; i++) {
            model.addItem(new Category("b", "B"), item("b" + i));
        }
        return model;
    }

    /**
     * Collects GalleryButtons depth first, in component order. A GalleryButton is taken without
     * looking inside it, and any other container is searched recursively; a tree without buttons
     * gives an empty list.
     */
    private static List<GalleryButton> buttons(Container c) {
        List<GalleryButton> result = new ArrayList<GalleryButton>();
        for (Component child : c.getComponents()) {
            if (child instanceof GalleryButton) {
                result.add((GalleryButton) child);
            } else if (child instanceof Container) {
                result.addAll(buttons((Container) child));
            }
        }
        return result;
    }

    private static List<String> names(List<GalleryButton> buttons) {
        List<String> result = new ArrayList<String>();
        for (GalleryButton b : buttons) {
            result.add(b.getName());
        }
        return result;
    }

    /**
     * Puts the view in a FlowToolstripSection of tab "home" and makes that tab current so the view
     * is actually showing. The frame is kept in fFrame so tearDown disposes it.
     */
    private JFrame show(final GalleryView view) throws Exception {
        DefaultToolstrip toolstrip = Swing.call(() -> {
            DefaultToolstrip t = new DefaultToolstrip();
            DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
            tab.getModel().add(new FlowToolstripSection("gallery", "Gallery").add(view));
            t.getModel().add(tab);
            t.setCurrentTab("home");
            return t;
        });
        fFrame = Swing.show(toolstrip, 900);
        return fFrame;
    }

    /**
     * Four items show four buttons in model order, and clicking the third runs b0 only. After a2
     * is added and b1 is made a favourite, b1 moves to the front and leaves its category, which
     * gives five buttons and five columns.
     */
    @Test
    public void job18_galleryOnStripShowsItemButtonsAndRunsClickedItem() throws Exception {
        final DefaultGalleryModel model = model(2, 2);
        final GalleryView view = Swing.call(() -> new GalleryView(model, new GalleryOptions().setLabelLineCount(1)));
        show(view);
        assertTrue(view.isShowing());
        assertEquals("Gallery_Popup_Button", view.getMoreButton().getName());
        assertTrue(view.getMoreButton().isShowing());
        assertEquals(4, view.getNumberOfColumnsInGalleryView());
        // The component tree is read inside Swing.call, like the other reads of Swing state in
        // this test.
        List<GalleryButton> buttons = Swing.call(() -> buttons(view));
        assertEquals(List.of("a0", "a1", "b0", "b1"), names(buttons));
        assertTrue(buttons.get(2).getWidth() > 0);

        Swing.click(buttons.get(2));
        assertEquals(List.of("b0"), fRan);

        // the buttons follow the model; a favourite is not shown twice
        Swing.run(() -> {
            model.addItem(model.getCategory("a"), item("a2"));
            model.addToFavorites(model.getItem("b1"));
        });
        Swing.settle();
        assertEquals(List.of("b1", "a0", "a1", "a2", "b0"), names(Swing.call(() -> buttons(view))));
        assertEquals(5, view.getNumberOfColumnsInGalleryView());
    }

    /**
     * With two rows, seven items fill the columns top row first: column n holds items n and n + 4.
     * So items 0 and 4 share an x, item 4 lies below item 0, and column 3 lies to the right of
     * column 2.
     */
    @Test
    public void columnsRowsCapAndCollapseOfButtonsThatDoNotFit() throws Exception {
        Swing.run(() -> {
            // 7 items in 2 rows make 4 columns: 0-3 on top, 4-6 below
            GalleryView view = new GalleryView(model(4, 3), new GalleryOptions().setRowCount(2));
            assertEquals(4, view.getNumberOfColumnsInGalleryView());
            // getPreferredWidth(4, 80) is the width the view asks for to fit four columns at
            // height 80. doLayout is called by hand because nothing here is shown.
            view.setSize(view.getPreferredWidth(4, 80), 80);
            view.doLayout();
            List<GalleryButton> b = buttons(view);
            assertEquals(b.get(0).getX(), b.get(4).getX());
            assertTrue(b.get(4).getY() > b.get(0).getY());
            assertTrue(b.get(3).getX() > b.get(2).getX());
            assertTrue(b.get(6).getWidth() > 0);
            // narrowed to 2 columns: the others collapse to zero size
            view.setSize(view.getPreferredWidth(2, 80), 80);
            view.doLayout();
            assertTrue(b.get(1).getWidth() > 0 && b.get(5).getWidth() > 0);
            assertEquals(new Rectangle(), b.get(2).getBounds());
            assertEquals(new Rectangle(), b.get(6).getBounds());

            // a maximum column count caps the buttons at rows x columns
            view = new GalleryView(model(4, 3), new GalleryOptions().setMaxColumnCount(3));
            assertEquals(3, view.getNumberOfColumnsInGalleryView());
            assertEquals(List.of("a0", "a1", "a2"), names(buttons(view)));
        });
    }

    /**
     * PopupViewType.NONE removes the more button, and showing only favourites leaves b0 alone.
     * With default options the view holds b0 first as a favourite, then a0 and a1. Disabling the
     * view disables the more button and the buttons; re-enabling restores all of them except a
     * button whose action is disabled.
     */
    @Test
    public void optionsNoPopupFavoritesOnlyAndEnabling() throws Exception {
        Swing.run(() -> {
            DefaultGalleryModel model = model(2, 1);
            model.addToFavorites(model.getItem("b0"));
            GalleryView view = new GalleryView(model, new GalleryOptions()
                    .setInitialPopupView(GalleryOptions.PopupViewType.NONE).setShowOnlyFavoritesOnToolstrip(true));
            assertNull(view.getMoreButton());
            assertEquals(List.of("b0"), names(buttons(view)));

            // Disabled before the second view is built; the last assertion expects this button to
            // stay disabled after the view is re-enabled.
            model.getItem("a1").setEnabled(false);
            view = new GalleryView(model, new GalleryOptions());
            JButton more = view.getMoreButton();
            List<GalleryButton> b = buttons(view); // b0 (favourite), a0, a1
            view.setEnabled(false);
            assertFalse(more.isEnabled() || b.get(0).isEnabled() || b.get(1).isEnabled());
            view.setEnabled(true);
            assertTrue(more.isEnabled() && b.get(0).isEnabled() && b.get(1).isEnabled());
            assertFalse(b.get(2).isEnabled()); // its action is still disabled
        });
    }

    /**
     * A GalleryButton whose action has no text is laid out horizontally at 60 by 30. The favourite
     * button takes its preferred 10 by 10 size and is placed at x = 60 - 2 - 10 = 48, y = 0.
     */
    @Test
    public void job18_favoriteButtonSitsInsideATextlessHorizontalButton() throws Exception {
        Swing.run(() -> {
            Action action = new AbstractAction(null, new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))) {
                public void actionPerformed(ActionEvent e) {
                }
            };
            GalleryButton button = new GalleryButton(action, ButtonOrientation.HORIZONTAL);
            JButton star = new JButton();
            star.setPreferredSize(new Dimension(10, 10));
            button.setFavoriteButton(star, false);
            button.setSize(60, 30);
            button.doLayout();
            assertEquals(new Rectangle(48, 0, 10, 10), star.getBounds()); // 2 pixels inside the right edge
        });
    }

    /**
     * setOverlayText shows a disabled hint button named GalleryHintButton that carries the text.
     * setOverlayAction gives that hint a Previewer, which is told to show when the pointer enters
     * the hint and to hide when it leaves. Clearing the text hides the hint again. The pointer is
     * moved with java.awt.Robot, so this test needs a real display.
     */
    @Test
    public void overlayHintShowsTextAndDrivesThePreviewer() throws Exception {
        final List<String> previews = new ArrayList<String>();
        final GalleryView view = Swing.call(() -> new GalleryView(model(3, 0), new GalleryOptions()));
        show(view);
        Swing.run(() -> view.setOverlayText("Nothing to show"));
        Swing.settle();
        final JButton hint = (JButton) Swing.call(() -> find(view, "GalleryHintButton"));
        assertTrue(hint.isShowing());
        assertEquals("Nothing to show", hint.getText());
        assertFalse(hint.isEnabled());

        Action action = new AbstractAction("Preview me") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        // Stored under Previewer.PROPERTY_KEY. Each call is logged, so the order show then hide
        // can be checked.
        action.putValue(Previewer.PROPERTY_KEY, new Previewer() {
            public void showPreview() {
                previews.add("show");
            }

            public void hidePreview() {
                previews.add("hide");
            }
        });
        Swing.run(() -> view.setOverlayAction(action));
        Swing.settle();
        // The centre of the hint, in screen coordinates.
        moveMouse(hint.getLocationOnScreen(), hint.getWidth() / 2, hint.getHeight() / 2);
        assertEquals(List.of("show"), previews);
        // Five pixels inside the frame's top-left corner, away from the hint, so the pointer
        // leaves it.
        moveMouse(fFrame.getLocationOnScreen(), 5, 5);
        assertEquals(List.of("show", "hide"), previews);
        Swing.run(() -> view.setOverlayText(null));
        assertFalse(hint.isVisible());
    }

    /**
     * Moves the real pointer to the screen point at, shifted by dx and dy, then goes through
     * Swing.settle before the caller checks the previews.
     */
    private static void moveMouse(Point at, int dx, int dy) throws Exception {
        new Robot().mouseMove(at.x + dx, at.y + dy);
        Swing.settle();
    }

    /**
     * Depth-first search for the first descendant with the given name. The container c itself is
     * not tested, and the method returns null when nothing matches.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
