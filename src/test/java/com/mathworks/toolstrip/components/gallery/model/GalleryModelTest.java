/*
 * Exercises the gallery models through their public calls: DefaultGalleryModel for adding, moving,
 * removing, favourites and batched change events, and for rejecting bad arguments;
 * SearchableGalleryModel for case-insensitive search over a parent model; and FilteredGalleryModel
 * for mapping visible indices back to the parent. Helpers build items with a blank icon, turn item
 * or category lists into name lists so a whole ordering fits in one assertion, and check that a
 * call throws IllegalArgumentException. Listeners record only property names, so each test checks
 * the kind and order of notifications as well as the model's contents.
 */
package com.mathworks.toolstrip.components.gallery.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.junit.Test;

import com.mathworks.util.Predicate;

public class GalleryModelTest {

    /**
     * Builds an Item whose action carries the label, a blank 16x16 ARGB icon and the description
     * as its tooltip text, with the keywords copied into a fresh ArrayList; the icon is always
     * supplied because an action without one is expected to be rejected.
     */
    static Item item(String name, String label, String description, String... keywords) {
        Action action = new AbstractAction(label, new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))) {
            public void actionPerformed(ActionEvent e) {
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, description);
        return new Item(name, action, new ArrayList<String>(Arrays.asList(keywords)));
    }

    /**
     * Any element that is not an Item is cast to Category, so a list holding anything else fails
     * with ClassCastException rather than being skipped.
     */
    private static List<String> names(List<?> list) {
        List<String> result = new ArrayList<String>();
        for (Object o : list) {
            result.add(o instanceof Item ? ((Item) o).getName() : ((Category) o).getName());
        }
        return result;
    }

    /**
     * Passes only if IllegalArgumentException is thrown; a normal return fails the test, and any
     * other exception propagates and fails it as well.
     */
    private static void expectIllegal(Runnable r) {
        try {
            r.run();
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void job17_modelKeepsFavoritesFirstAndReportsChanges() {
        final DefaultGalleryModel model = new DefaultGalleryModel();
        final List<String> events = new ArrayList<String>();
        model.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        // A new model already holds the favourites category and nothing else.
        assertEquals(Collections.singletonList(Category.FAVORITES), model.getCategories());

        Category shapes = new Category("shapes", "Shapes");
        Category colors = new Category("colors", "Colors");
        Item circle = item("circle", "Circle", "round");
        Item square = item("square", "Square", "four sides");
        Item red = item("red", "Red", "warm");
        model.addCategory(shapes);
        model.addItem(shapes, circle);
        model.addItem(shapes, square);
        model.addItem(colors, red); // creates the category
        model.addCategory(new Category("shapes", "Again")); // same name: ignored
        assertEquals(Arrays.asList("favorites", "shapes", "colors"), names(model.getCategories()));
        // One "categories" event per new category and one "items-<name>" per added item; the
        // ignored duplicate sends nothing, and adding red to the unseen colors sends "categories"
        // before "items-colors".
        assertEquals(Arrays.asList("categories", "items-shapes", "items-shapes", "categories", "items-colors"), events);
        assertSame(shapes, model.getCategory("shapes"));
        assertSame(red, model.getItem("red"));

        events.clear();
        model.addToFavorites(square);
        assertTrue(model.isFavorite(square));
        assertFalse(model.isFavorite(circle));
        assertEquals(Arrays.asList("square"), names(model.getItems(Category.FAVORITES)));
        // The index form reorders within one category: square moves from index 1 to 0.
        model.moveItem(shapes, square, 0);
        assertEquals(Arrays.asList("square", "circle"), names(model.getItems(shapes)));
        // The three-argument form moves circle out of shapes and to the end of colors, after red.
        model.moveItem(shapes, colors, circle);
        assertEquals(Arrays.asList("square"), names(model.getItems(shapes)));
        assertEquals(Arrays.asList("red", "circle"), names(model.getItems(colors)));
        // Index 1 is just after favourites, so colors and shapes swap places.
        model.moveCategory(colors, 1);
        assertEquals(Arrays.asList("favorites", "colors", "shapes"), names(model.getCategories()));
        model.removeItem(Category.FAVORITES, square); // leaves the favourites only
        assertFalse(model.isFavorite(square));
        assertSame(square, model.getItem("square"));
        // Traced in order: favourite added, square moved, circle leaving shapes and entering
        // colors (two events), the category move, and the favourite removal.
        assertEquals(Arrays.asList("items-favorites", "items-shapes", "items-shapes", "items-colors",
                                   "categories", "items-favorites"), events);

        events.clear();
        // Inside an update sequence no single events are expected; ending it yields one
        // "arbitrary" event for the whole batch.
        model.startUpdateSequence();
        model.removeCategory(colors);
        model.addItem(shapes, item("triangle", "Triangle", null));
        model.endUpdateSequence();
        assertEquals(Arrays.asList("arbitrary"), events);
        // Removing colors also dropped its items, so circle can no longer be looked up by name.
        assertNull(model.getItem("circle"));
        assertEquals(Arrays.asList("favorites", "shapes"), names(model.getCategories()));

        // clear returns the model to its initial state, only an empty favourites category, and
        // ends with an "arbitrary" event.
        model.clear();
        assertEquals(Collections.singletonList(Category.FAVORITES), model.getCategories());
        assertTrue(model.getItems(Category.FAVORITES).isEmpty());
        assertNull(model.getItem("square"));
        assertEquals("arbitrary", events.get(events.size() - 1));
    }

    @Test
    public void modelRejectsUnknownCategoriesItemsAndBadIndices() {
        final DefaultGalleryModel model = new DefaultGalleryModel();
        final Category shapes = new Category("shapes", "Shapes");
        final Category unknown = new Category("unknown", "Unknown");
        final Item circle = item("circle", "Circle", null);
        final Item square = item("square", "Square", null);
        final Item stranger = item("stranger", "Stranger", null);
        // Adding to an unseen category creates it, so shapes is known while unknown never is.
        model.addItem(shapes, circle);
        model.addItem(shapes, square);

        expectIllegal(() -> model.removeItem(unknown, circle));
        expectIllegal(() -> model.moveItem(unknown, circle, 0));
        expectIllegal(() -> model.moveItem(unknown, shapes, circle));
        expectIllegal(() -> model.moveItem(shapes, stranger, 0));
        expectIllegal(() -> model.moveItem(shapes, circle, -1));
        // With two items the valid move indices are 0 and 1, so both 2 and -1 are rejected.
        expectIllegal(() -> model.moveItem(shapes, circle, 2));
        expectIllegal(() -> model.moveCategory(shapes, 2)); // removing it first leaves no index 2
        expectIllegal(() -> model.moveCategory(shapes, -1));
        // stranger was never added, so it can neither become nor stop being a favourite.
        expectIllegal(() -> model.addToFavorites(stranger));
        expectIllegal(() -> model.removeFromFavorites(stranger));
        expectIllegal(() -> model.removeFromFavorites(circle)); // not a favourite
        // Items with null keywords are accepted elsewhere, so this rejection comes from the action
        // having no icon.
        expectIllegal(() -> new Item("noicon", new AbstractAction("No icon") {
            public void actionPerformed(ActionEvent e) {
            }
        }, null));
        // the failed calls changed nothing
        assertEquals(Arrays.asList("circle", "square"), names(model.getItems(shapes)));
        assertEquals(Arrays.asList("favorites", "shapes"), names(model.getCategories()));
        // After all the failures the model still works: moving circle to the last index, 1,
        // succeeds.
        model.moveItem(shapes, circle, 1);
        assertEquals(Arrays.asList("square", "circle"), names(model.getItems(shapes)));
    }

    @Test
    public void job17_favoriteOfARemovedItemCanStillBeRemoved() {
        DefaultGalleryModel model = new DefaultGalleryModel();
        Category shapes = new Category("shapes", "Shapes");
        Item circle = item("circle", "Circle", null);
        model.addItem(shapes, circle);
        model.addToFavorites(circle);
        // The favourite outlives removal of its item from the category: getItem no longer finds
        // circle, yet the first removeFromFavorites succeeds and only the second fails, because
        // circle is then in neither place.
        model.removeItem(shapes, circle);
        assertNull(model.getItem("circle"));
        model.removeFromFavorites(circle);
        assertFalse(model.isFavorite(circle));
        expectIllegal(() -> model.removeFromFavorites(circle)); // no longer anywhere
    }

    @Test
    public void searchMatchesLabelDescriptionAndKeywordsIgnoringCase() {
        DefaultGalleryModel parent = new DefaultGalleryModel();
        Category shapes = new Category("shapes", "Shapes");
        parent.addItem(shapes, item("circle", "Circle", "A round shape"));
        parent.addItem(shapes, item("square", "Square", null, "Quadrat"));
        parent.addItem(shapes, item("triangle", "Triangle", "Three sides"));
        // The wrapper filters only what it returns; the parent keeps all three items, as checked
        // below.
        SearchableGalleryModel model = new SearchableGalleryModel(parent);
        final List<String> events = new ArrayList<String>();
        PropertyChangeListener listener = e -> events.add(e.getPropertyName());
        model.addPropertyChangeListener(listener);

        // Matching ignores case and looks at the label ("cIRc" in Circle), the description
        // ("ROUND") and the keywords ("quad" in Quadrat).
        model.search("cIRc");
        assertTrue(model.isSearchInProgress());
        assertEquals(Arrays.asList("circle"), names(model.getItems(shapes)));
        model.search("ROUND");
        assertEquals(Arrays.asList("circle"), names(model.getItems(shapes)));
        model.search("quad");
        assertEquals(Arrays.asList("square"), names(model.getItems(shapes)));
        // "s" matches all three: Circle through "shape", Square through its label, Triangle
        // through "sides".
        model.search("s");
        assertEquals(Arrays.asList("circle", "square", "triangle"), names(model.getItems(shapes)));
        model.search("zzz");
        assertTrue(model.getItems(shapes).isEmpty());
        assertEquals(3, parent.getItems(shapes).size());
        // An empty search ends the search and shows every item again.
        model.search("");
        assertFalse(model.isSearchInProgress());
        assertEquals(3, model.getItems(shapes).size());
        // Each of the six search calls, the clearing one included, sends exactly one
        // "filtered-results" event.
        assertEquals(Collections.nCopies(6, "filtered-results"), events);

        // parent changes reach the wrapper's listeners
        parent.addItem(shapes, item("oval", "Oval", "long round shape"));
        assertEquals("items-shapes", events.get(events.size() - 1));
        // After dispose the wrapper no longer forwards parent events, so the count stays at seven.
        model.dispose();
        parent.addItem(shapes, item("star", "Star", null));
        assertEquals(7, events.size());
    }

    @Test
    public void filteredMoveTranslatesVisibleIndexToParent() {
        DefaultGalleryModel parent = new DefaultGalleryModel();
        Category c = new Category("c", "C");
        for (String n : new String[]{"A", "b", "C", "d"}) {
            parent.addItem(c, item(n, n, null));
        }
        FilteredGalleryModel model = new FilteredGalleryModel(parent);
        // Only names starting with an upper-case letter stay visible, so A and C are shown and b
        // and d hidden.
        model.setFilter(new Predicate<Item>() {
            public boolean accept(Item i) {
                return Character.isUpperCase(i.getName().charAt(0));
            }
        });
        assertEquals(Arrays.asList("A", "C"), names(model.getItems(c)));
        model.moveItem(c, model.getItem("A"), 1); // visible index 1 is parent index 2
        // Parent [A, b, C, d] becomes [b, C, A, d]: A now sits right after C, and the hidden b and
        // d keep their relative order.
        assertEquals(Arrays.asList("b", "C", "A", "d"), names(parent.getItems(c)));
        assertEquals(Arrays.asList("C", "A"), names(model.getItems(c)));
    }
}
