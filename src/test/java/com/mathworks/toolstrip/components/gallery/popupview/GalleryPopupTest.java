/*
 * Drives the gallery popup in a shown Swing frame with java.awt.Robot, checking search, view
 * switching, keyboard navigation, running items, favourites, category moves and drag-and-drop.
 * Each test builds a toolstrip whose model holds categories a and b with two items each, shown
 * either as a GalleryView with a More button or as a TSDropDownButton whose popup comes from a
 * GalleryPopupListenerShower. Components are found by name with a recursive search that returns
 * only showing components, so a null result means absent or hidden. Work on components goes
 * through Swing.call and Swing.run, robot input is followed by Swing.settle before assertions, and
 * running an item appends its name to fRan.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryOptions.PopupViewType;
import com.mathworks.toolstrip.components.gallery.GalleryViewSetting;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryPopupListenerShower;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

public class GalleryPopupTest {
    /**
     * One test points the toolstrip.preferences.dir property at this per-test folder before saving
     * a view setting; tearDown clears the property again.
     */
    @Rule
    public TemporaryFolder fPreferences = new TemporaryFolder();

    /**
     * Names of the items whose actions ran, in order; an empty list proves a click only toggled or
     * moved something.
     */
    private final List<String> fRan = new ArrayList<String>();
    /**
     * Assigned inside show for each test and read afterwards to check favourites, orders and
     * items.
     */
    private DefaultGalleryModel fModel;
    private JFrame fFrame;

    @After
    public void tearDown() throws Exception {
        // keys leaves Control pressed when it is passed on its own, so it is released here in case
        // a test ended mid-chord; then the frame is disposed and the property cleared so the next
        // test starts from the defaults.
        new Robot().keyRelease(KeyEvent.VK_CONTROL);
        Swing.dispose(fFrame);
        System.clearProperty("toolstrip.preferences.dir");
    }

    /**
     * Each item gets the upper-case name as label, a 24x24 icon with one red pixel at its centre,
     * the tooltip "about <name>" and null keywords; running its action records the name in fRan.
     */
    private Item item(final String name) {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(12, 12, Color.RED.getRGB());
        Action action = new AbstractAction(name.toUpperCase(), new ImageIcon(image)) {
            public void actionPerformed(ActionEvent e) {
                fRan.add(name);
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, "about " + name);
        return new Item(name, action, null);
    }

    /** Shows a toolstrip holding the given component; the model has categories a (a0, a1) and b (b0, b1). */
    private void show(final Callable<TSComponent> component) throws Exception {
        DefaultToolstrip toolstrip = Swing.call(() -> {
            DefaultToolstrip t = new DefaultToolstrip();
            fModel = new DefaultGalleryModel();
            // The first letter of each name picks its category, so a0 and a1 go to a (label A) and
            // b0 and b1 to b (label B).
            for (String name : new String[]{"a0", "a1", "b0", "b1"}) {
                String c = name.substring(0, 1);
                fModel.addItem(new Category(c, c.toUpperCase()), item(name));
            }
            DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
            tab.getModel().add(new FlowToolstripSection("gallery", "Gallery").add(component.call()));
            t.getModel().add(tab);
            t.setCurrentTab("home");
            return t;
        });
        fFrame = Swing.show(toolstrip, 900);
        Swing.run(() -> fFrame.setSize(900, 700));
        Swing.settle();
    }

    private GalleryView showGallery(final GalleryOptions options) throws Exception {
        // The one-element array lets the lambda hand the view it creates back out; the given
        // options are set to one label line.
        final GalleryView[] view = new GalleryView[1];
        show(() -> view[0] = new GalleryView(fModel, options.setLabelLineCount(1)));
        return view[0];
    }

    /** A drop-down button with a GalleryPopupListenerShower, remembering its view under the id if given. */
    private TSDropDownButton showShower(final GalleryOptions options, final String id) throws Exception {
        final TSDropDownButton[] button = new TSDropDownButton[1];
        show(() -> {
            // With an id the shower also gets a GalleryViewSetting, which the browse test reads
            // back under the same id to check the remembered view.
            GalleryPopupListenerShower shower = id == null ? new GalleryPopupListenerShower(fModel, options)
                    : new GalleryPopupListenerShower(fModel, options, new GalleryViewSetting(id, options));
            button[0] = new TSDropDownButton("Shapes");
            // The same shower object serves as both popup listener and popup shower.
            button[0].setPopupListener(shower);
            button[0].setPopupShower(shower);
            return button[0];
        });
        return button[0];
    }

    private static GalleryOptions options(PopupViewType... views) {
        // views[0] appears twice in EnumSet.of, which keeps one copy; an empty call fails on
        // views[0], so at least one view is required. Every popup also gets one label line and at
        // least five columns.
        return new GalleryOptions().setPopupViews(EnumSet.of(views[0], views)).setLabelLineCount(1)
                .setMinColumnCount(5);
    }

    /** The showing component of that name under c, or null. */
    private static Component find(Container c, String name) throws Exception {
        return Swing.call(() -> findShowing(c, name));
    }

    /**
     * Like find, but fails the test with the name as message when nothing showing has that name.
     */
    private static Component get(Container c, String name) throws Exception {
        Component found = find(c, name);
        assertNotNull(name, found);
        return found;
    }

    /**
     * Depth-first in child order, returning the first showing match; a matching hidden child is
     * not returned, but its own children are still searched.
     */
    private static Component findShowing(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName()) && child.isShowing()) {
                return child;
            }
            if (child instanceof Container) {
                Component found = findShowing((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Component inFrame(String name) throws Exception {
        // Searches from the frame's layered pane rather than from a popup component; the shower
        // tests locate the popup's parts this way, having no view to ask.
        return find(fFrame.getLayeredPane(), name);
    }

    private static void search(GalleryPopup popup, String text) throws Exception {
        // The search field may wrap its editor, so the first text component inside it receives the
        // text; settling afterwards lets the filtering finish before the caller asserts.
        Swing.run(() -> ((JTextComponent) textField(popup.getSearchField())).setText(text));
        Swing.settle();
    }

    /**
     * Returns c itself if it is a text component, otherwise the first one found depth-first;
     * non-text components are cast to Container.
     */
    private static Component textField(Component c) {
        if (c instanceof JTextComponent) {
            return c;
        }
        for (Component child : ((Container) c).getComponents()) {
            Component found = textField(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls c into view and moves the mouse onto it. */
    private static void hover(Component c) throws Exception {
        Swing.run(() -> ((JComponent) c).scrollRectToVisible(new Rectangle(c.getSize())));
        Point p = Swing.call(() -> c.getLocationOnScreen());
        Robot robot = new Robot();
        // Two moves, one pixel left of centre and then the centre, so the pointer really moves
        // even if it already sat at the centre.
        robot.mouseMove(p.x + c.getWidth() / 2 - 1, p.y + c.getHeight() / 2);
        Swing.settle();
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        Swing.settle();
    }

    /**
     * Control is pressed and left down so the next code forms a chord with it; every other key is
     * pressed and released, then Control is released whether or not it was down. Example:
     * keys(VK_CONTROL, VK_H) sends Ctrl-H.
     */
    private static void keys(int... codes) throws Exception {
        Robot robot = new Robot();
        for (int code : codes) {
            robot.keyPress(code);
            if (code != KeyEvent.VK_CONTROL) {
                robot.keyRelease(code);
                robot.keyRelease(KeyEvent.VK_CONTROL);
            }
            Swing.settle();
        }
    }

    /**
     * Polls up to 50 times, 100 ms apart (about five seconds), for changes that show up later;
     * after settling it asserts the condition once more, so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !Swing.call(condition); i++) {
            Thread.sleep(100);
        }
        Swing.settle();
        assertTrue(Swing.call(condition));
    }

    @Test
    public void job19_moreButtonPopupSearchesSwitchesViewsAndRunsClickedItem() throws Exception {
        final GalleryView view = showGallery(options(PopupViewType.ICON, PopupViewType.LIST, PopupViewType.BROWSE));
        Swing.click(view.getMoreButton());
        final GalleryPopup popup = view.getPopupView();
        final JComponent pc = popup.getComponent();
        // Search field, all three view buttons, the close button, a category header and panel, and
        // icon items must all be showing.
        for (String name : new String[]{"Gallery_Search_TextField", "Gallery_Icon_View_Button", "Gallery_List_View_Button",
                                        "Gallery_Browse_View_Button", "CloseGalleryPopupButton", "CategoryHeader_a",
                                        "Category_b", "a0", "b1"}) {
            assertNotNull(name, find(pc, name));
        }
        assertNull(find(pc, "Category_favorites")); // empty categories are left out
        final List<Object> viewTypes = new ArrayList<Object>();
        // Records each new attribute value; switching to the list view is expected to report LIST
        // exactly once.
        popup.addAttributeChangeListener(e -> viewTypes.add(e.getNewValue()));

        search(popup, "A1"); // label
        assertNotNull(find(pc, "a1"));
        assertNull(find(pc, "a0"));
        assertNull(find(pc, "Category_b"));
        search(popup, "about B"); // description
        assertNotNull(find(pc, "b0"));
        assertNull(find(pc, "a1"));
        // With no match a NO_SEARCH_MATCH component is shown, and clearing the text removes it
        // again.
        search(popup, "zzz");
        assertNotNull(find(pc, "NO_SEARCH_MATCH"));
        search(popup, "");
        assertNull(find(pc, "NO_SEARCH_MATCH"));
        assertNotNull(find(pc, "a0"));

        // In the list view items are named Item_<name>, so the icon named a0 is no longer showing.
        Swing.click(get(pc, "Gallery_List_View_Button"));
        assertEquals(List.of(PopupViewType.LIST), viewTypes);
        assertNull(find(pc, "a0"));
        Swing.click(get(pc, "Item_b0"));
        assertEquals(List.of("b0"), fRan);
        assertNull(view.getPopupView()); // a single-select popup closes after the item ran
        assertFalse(pc.isShowing());

        // the next popup opens in the last view
        Swing.click(view.getMoreButton());
        // The reopened popup is in the list view, since Item_a0 is found.
        JComponent pc2 = view.getPopupView().getComponent();
        assertNotNull(find(pc2, "Item_a0"));
        Swing.click(get(pc2, "CloseGalleryPopupButton"));
        assertNull(view.getPopupView());
        assertFalse(pc2.isShowing());

        // the keys work at once: the first item is selected
        Swing.click(view.getMoreButton());
        new Robot().mouseMove(5, 1000); // keep the mouse off the items
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_ENTER); // a0 -> a1
        assertEquals(List.of("b0", "a1"), fRan);
        assertNull(view.getPopupView());
    }

    @Test
    public void job19_keyboardMovesRunsFindsAndCloses() throws Exception {
        final TSDropDownButton button = showShower(options(PopupViewType.ICON, PopupViewType.LIST), null);
        Swing.click(button);
        new Robot().mouseMove(5, 1000); // keep the mouse off the items
        // The popup opens with the keyboard focus in the search field.
        final JTextComponent text = (JTextComponent) textField(inFrame("Gallery_Search_TextField"));
        assertTrue(Swing.call(text::isFocusOwner));
        keys(KeyEvent.VK_DOWN); // into the view, on the first item
        assertFalse(Swing.call(text::isFocusOwner));
        keys(KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_ENTER); // a0 -> a1 -> b0 -> a1
        assertEquals(List.of("a1"), fRan);
        assertNull(inFrame("Gallery_Search_TextField")); // closed

        Swing.click(button);
        new Robot().mouseMove(5, 1000);
        final JTextComponent text2 = (JTextComponent) textField(inFrame("Gallery_Search_TextField"));
        // b and 0 are typed into the focused search field, leaving only b0; Down then moves focus
        // out of the field.
        keys(KeyEvent.VK_B, KeyEvent.VK_0, KeyEvent.VK_DOWN); // search, then into the view
        assertNull(inFrame("a0"));
        assertNotNull(inFrame("b0"));
        assertFalse(Swing.call(text2::isFocusOwner));
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_H); // find: Ctrl-H on Linux
        assertTrue(Swing.call(text2::isFocusOwner));
        keys(KeyEvent.VK_ESCAPE); // the first Escape clears the search text
        assertEquals("", Swing.call(text2::getText));
        assertNotNull(inFrame("a0"));
        // The second Escape closes the popup; nothing ran this time, so fRan still holds only a1.
        keys(KeyEvent.VK_ESCAPE);
        assertFalse(text2.isShowing());
        assertEquals(List.of("a1"), fRan);
    }

    @Test
    public void job19_showerPopupBrowsesAndRemembersTheLastView() throws Exception {
        // Set before the shower is built, so the view setting is saved under the temporary folder.
        System.setProperty("toolstrip.preferences.dir", fPreferences.getRoot().getPath());
        final GalleryOptions options = options(PopupViewType.ICON, PopupViewType.LIST, PopupViewType.BROWSE);
        final TSDropDownButton button = showShower(options, "tools_gallery_view");
        Swing.click(button);
        assertNotNull(inFrame("Category_a"));
        // Switching to browse replaces the category panels and is stored at once: a new
        // GalleryViewSetting with the same id reads BROWSE back.
        Swing.click(inFrame("Gallery_Browse_View_Button"));
        assertNull(inFrame("Category_a"));
        assertEquals(PopupViewType.BROWSE, new GalleryViewSetting("tools_gallery_view", options).getViewType());

        final JList<?> categories = (JList<?>) inFrame("Gallery_Browse_Categories");
        final JList<?> items = (JList<?>) inFrame("Gallery_Browse_Items");
        assertEquals(2, categories.getModel().getSize());
        // Selecting the second category, b, selects its first item, b0, and shows its tooltip text
        // as the description.
        Swing.run(() -> categories.setSelectedIndex(1));
        assertEquals(fModel.getItem("b0"), Swing.call(items::getSelectedValue));
        assertEquals("about b0", ((JTextComponent) inFrame("Gallery_Browse_Description")).getText());
        // Cell 1 of the items list holds b1; two press-release pairs near its left edge, with no
        // settle between them, form a double click.
        Rectangle cell = Swing.call(() -> items.getCellBounds(1, 1));
        Point p = Swing.call(() -> items.getLocationOnScreen());
        Robot robot = new Robot();
        robot.mouseMove(p.x + cell.x + 10, p.y + cell.y + cell.height / 2);
        for (int i = 0; i < 2; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        Swing.settle();
        assertEquals(List.of("b1"), fRan); // a double click runs the item and closes
        assertFalse(items.isShowing());

        // The reopened popup starts in the browse view saved before.
        Swing.click(button);
        assertNotNull(inFrame("Gallery_Browse_Items"));
    }

    @Test
    public void job20_starAndContextMenuToggleFavoritesAndHeadersMoveCategories() throws Exception {
        final GalleryView view = showGallery(options(PopupViewType.ICON, PopupViewType.LIST));
        Swing.click(view.getMoreButton());
        final JComponent pc = view.getPopupView().getComponent();
        final Item a1 = fModel.getItem("a1");

        // The star for a1 is clicked after hovering; waitFor polls until both the model and the
        // popup show the new favourite.
        hover(get(pc, "a1"));
        Swing.click(get(pc, "Favorite_a1"));
        waitFor(() -> fModel.isFavorite(a1) && findShowing(pc, "Category_favorites") != null);
        Component favorites = find(pc, "Category_favorites");
        assertEquals(0, favorites.getY()); // shown first
        assertNotNull(find((Container) favorites, "a1"));
        // Clicking the star toggled the favourite without running the item.
        assertEquals(List.of(), fRan);

        // the context menu of an item offers the favourite toggle first, then the item's contributions
        final Component b0 = find(pc, "b0");
        // Both items get a contributor under the action key "toolstrip-context-menu-contributor";
        // the menu is built for a press on b0, so only b0's entry is expected, after the favourite
        // toggle at index 0.
        a1.getAction().putValue("toolstrip-context-menu-contributor",
                (TSContextMenuContributor) (menu, e) -> menu.add("from a1"));
        fModel.getItem("b0").getAction().putValue("toolstrip-context-menu-contributor",
                (TSContextMenuContributor) (menu, e) -> menu.add("from b0"));
        final JPopupMenu menu = Swing.call(() -> {
            JPopupMenu m = new JPopupMenu();
            TSContextMenuContributor panel = (TSContextMenuContributor)
                    SwingUtilities.getAncestorOfClass(CategoryContentPanel.class, b0);
            // The CategoryContentPanel holding b0 fills the menu for a synthetic press at (5, 5)
            // with the popup-trigger flag set.
            panel.contributeToToolsripContextMenu(m, new MouseEvent(b0, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
            return m;
        });
        assertEquals(2, menu.getComponentCount());
        assertEquals("from b0", ((JMenuItem) menu.getComponent(1)).getText());
        assertEquals(Boolean.TRUE, menu.getClientProperty("retain-overlays"));
        // The first entry is the favourite toggle; clicking it makes b0 a favourite.
        Swing.run(((JMenuItem) menu.getComponent(0))::doClick);
        waitFor(() -> fModel.isFavorite(fModel.getItem("b0")));

        // moving to the top keeps Favorites first
        hover(get(pc, "CategoryHeader_b"));
        Swing.click(get(pc, "MoveToTop_b"));
        // b is expected at index 1, not 0, because favourites stays at index 0.
        waitFor(() -> fModel.getCategories().get(1).getName().equals("b"));
        assertEquals(Category.FAVORITES, fModel.getCategories().get(0));
        hover(get(pc, "CategoryHeader_b"));
        Swing.click(get(pc, "MoveToBottom_b"));
        // With favourites, a and b, the bottom position is index 2.
        waitFor(() -> fModel.getCategories().get(2).getName().equals("b"));

        // the star in Favorites removes the favourite
        hover(get((Container) find(pc, "Category_favorites"), "a1"));
        // The category panel is looked up again, since the favourites changed after the last
        // lookup.
        Swing.click(get((Container) find(pc, "Category_favorites"), "Favorite_a1"));
        waitFor(() -> !fModel.isFavorite(a1));
        assertEquals(List.of(), fRan);
    }

    @Test
    public void job20_draggingAListItemMovesItAcrossCategories() throws Exception {
        // The popup opens in the list view and allows moves across categories.
        final GalleryView view = showGallery(options(PopupViewType.ICON, PopupViewType.LIST)
                .setInitialPopupView(PopupViewType.LIST).setMoveOption(GalleryOptions.MoveOption.ACROSS_CATEGORIES));
        Swing.click(view.getMoreButton());
        final JComponent pc = view.getPopupView().getComponent();
        Component from = find(pc, "Item_a0");
        Component to = find(pc, "Item_b1");
        Point start = Swing.call(from::getLocationOnScreen);
        Point end = Swing.call(to::getLocationOnScreen);
        Robot robot = new Robot();
        // The press is 40 px right and 10 px down from a0's corner; the pointer then moves in ten
        // settled steps to 2 px below b1's top, so a0 drops before b1 and category b becomes b0,
        // a0, b1.
        robot.mouseMove(start.x + 40, start.y + 10);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(start.x + 40, start.y + 10 + (end.y - start.y + 2) * i / 10);
            Swing.settle();
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Swing.settle();
        assertEquals(List.of("a1"), names(fModel.getItems(fModel.getCategory("a"))));
        assertEquals(List.of("b0", "a0", "b1"), names(fModel.getItems(fModel.getCategory("b"))));
        assertEquals(List.of(), fRan);
    }

    @Test
    public void job20_draggingAnIconOntoALowerRowDropsItInThatRow() throws Exception {
        final GalleryView view = showGallery(options(PopupViewType.ICON)
                .setMoveOption(GalleryOptions.MoveOption.WITHIN_CATEGORIES));
        // Adds 22 items, a2 to a23, so category a holds 24.
        Swing.run(() -> {
            for (int i = 2; i < 24; i++) { // three rows or more
                fModel.addItem(fModel.getCategory("a"), item("a" + i));
            }
        });
        Swing.click(view.getMoreButton());
        final JComponent pc = view.getPopupView().getComponent();
        final Component a0 = get(pc, "a0");
        // the first icon of the second row
        final int columns = Swing.call(() -> {
            int i = 1;
            while (findShowing(pc, "a" + i).getY() == a0.getY()) {
                i++;
            }
            return i;
        });
        final Component below = get(pc, "a" + columns);
        Point start = Swing.call(a0::getLocationOnScreen);
        start.translate(a0.getWidth() / 2, a0.getHeight() / 2);
        Point end = Swing.call(below::getLocationOnScreen);
        end.translate(below.getWidth() / 2, below.getHeight() - 3); // low in that row's slot
        Robot robot = new Robot();
        robot.mouseMove(start.x, start.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(start.x + (end.x - start.x) * i / 10, start.y + (end.y - start.y) * i / 10);
            Swing.settle();
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Swing.settle();
        // After a0 leaves index 0 the rest shift up by one, so dropping it in the first slot of
        // row two leaves it at index columns - 1; with six columns a0 ends at index 5, just before
        // a6.
        assertEquals(columns - 1, names(fModel.getItems(fModel.getCategory("a"))).indexOf("a0"));
        assertEquals(List.of(), fRan);
    }

    @Test
    public void job20_minimalHeaderSpacingAndArmedCategoryButtons() throws Exception {
        final Category c = new Category("c", "C");
        // The category's actions provider returns one Sort action, and a button for it is expected
        // in the header.
        c.setActionsProvider(() -> new Action[]{new AbstractAction("Sort") {
            public void actionPerformed(ActionEvent e) {
            }
        }});
        final CategoryHeader header = Swing.call(() -> new CategoryHeader(c, true, null));
        // The header built with true and null is expected to have a top inset of 8.
        assertEquals(8, (int) Swing.call(() -> header.getComponent().getInsets().top));
        fFrame = Swing.call(() -> {
            JFrame f = new JFrame();
            f.add(header.getComponent());
            f.setSize(300, 80);
            f.setVisible(true);
            return f;
        });
        Swing.settle();
        Swing.run(() -> header.setArmed(true));
        Swing.settle();
        // Once armed, the first component of the header's second child, the button box, must be
        // showing with a positive width.
        Component button = Swing.call(() -> ((Container) header.getComponent().getComponent(1)).getComponent(0)); // in the button box
        assertTrue(Swing.call(() -> button.getWidth() > 0 && button.isShowing()));
    }

    /**
     * This helper takes only items, unlike the model test's, which also accepts categories.
     */
    private static List<String> names(List<Item> items) {
        List<String> result = new ArrayList<String>();
        for (Item item : items) {
            result.add(item.getName());
        }
        return result;
    }
}
