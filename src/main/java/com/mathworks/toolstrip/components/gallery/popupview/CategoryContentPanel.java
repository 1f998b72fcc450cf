package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Abstract class that defines a content panel for a category within a gallery
 * 
 */
abstract class CategoryContentPanel extends MJPanel implements TSContextMenuContributor {

    /**
     * Lets the content panel hand a started drag, with its ghost image and grab point, to whoever
     * owns the drag overlay.
     */
    interface ItemDragListener {

        public void itemDragStarted(Category category, Item item, Component origin, Point startPoint,
                                    Point grabPoint,
                                    int itemIndex, BufferedImage ghostImage);
    }

    protected final CategorizedView fView;
    protected final Category fCategory;
    protected final GalleryModel fModel;
    protected final GallerySelectionModel fSelectionModel;
    protected final GalleryOptions fOptions;
    /**
     * Not final. It may be null, since the constructor stores whatever is passed.
     */
    protected ItemDragListener fItemDragListener;
    protected Runnable fFavoritesAnimation;

    CategoryContentPanel(CategorizedView view, Category category,
                         GalleryModel model, GallerySelectionModel selectionModel,
                         GalleryOptions options,  ItemDragListener dragListener,
                         Runnable favoritesAnimation) {
        fView = view;
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fOptions = options;
        fItemDragListener = dragListener;
        fFavoritesAnimation = favoritesAnimation;
    }

    /**
     * Sets the action listener that will be called each time the user clicks
     * on an Item. Usually, this listener method closes the gallery.
     *
     * @param listener
     *         The action listener to be called when an Item is clicked.
     */
    abstract void setCloseListener(ActionListener listener);

    /**
     * Gets the drop index given the drop point.
     *
     * @param dropPoint
     *         The current drop point.
     * @return The drop index.
     */
    abstract int getDropIndex(Point dropPoint);

    /**
     * Draws a drop indicator.
     *
     * @param g
     *         GUI's graphics to draw a drop indicator.
     */
    abstract void drawDropIndicator(Graphics2D g, int x, int y, int dropIndex);

    /**
     * Gets the item whose component covers the given point.
     *
     * @param p
     *         The point on the category panel.
     * @return The item at the given location, or {@code null} if none.
     */
    abstract Item getItemAtPoint(Point p);

    /**
     * Method invoked to release any resources which have been allocated for the
     * panel.
     */
    public abstract void dispose();

    /**
     * Retrieves the component associated with the supplied item.
     *
     * @param item
     *         The item whose component is sought.
     * @return The component associated with the item.
     */
    abstract Component getComponentForItem(Item item);

    /**
     * Returns the next enabled item in the category's model.
     */
    Item getNextItem(Item item) {
        // Disabled items are skipped. Returns null when no enabled item follows.
        List<Item> items = fModel.getItems(fCategory);
        int i = -1;
        if (item != null) {
            // A null item, or one not found (index -1), both start the search at the first item.
            i = items.indexOf(item);
        }
        for (i++; i < items.size(); i++) {
            Item nextItem = items.get(i);
            if (nextItem.isEnabled()) {
                return nextItem;
            }
        }
        return null;
    }

    /**
     * Returns the previous enabled item in the category's model.
     */
    Item getPreviousItem(Item item) {
        // Disabled items are skipped. Returns null when no enabled item precedes.
        List<Item> items = fModel.getItems(fCategory);
        int i = items.size();
        if (item != null) {
            // A null item starts the search at the last item. An item not found gives -1, so the
            // loop starts at -2 and returns null.
            i = items.indexOf(item);
        }
        for (i--; i >= 0; i--) {
            Item previousItem = items.get(i);
            if (previousItem.isEnabled()) {
                return previousItem;
            }
        }
        return null;
    }

    //
    // Methods to implement the TSContextMenuContributor interface
    //

    /**
     * Adds the content's contribution to the context menu.
     */
    @Override
    public void contributeToToolsripContextMenu(final JPopupMenu menu, MouseEvent e) {
        // getItemAtPoint expects this panel's coordinates, but the event may come from a child
        // component.
        final Point localPt = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
        Item item = getItemAtPoint(localPt);
        if (item != null) {
            if (fOptions.supportFavorites()) {
                // Inserted at index 0 so the favorite toggle heads the menu, above any
                // item-specific entries.
                MJAbstractAction act = new FavoriteAction(item, fModel, fFavoritesAnimation);
                act.putValue(Action.SMALL_ICON, null);
                act.setComponentName("Favorite_");
                menu.insert(act, 0);
            }

            Action itemAction = item.getAction();

            if (itemAction != null) {
                // The value stored under this key must implement TSContextMenuContributor, or the
                // cast throws.
                TSContextMenuContributor actionContributor = (TSContextMenuContributor)
                        itemAction.getValue("toolstrip-context-menu-contributor");

                if (actionContributor != null) {
                    actionContributor.contributeToToolsripContextMenu(menu, e);
                }
            }
        }

        // Set on every call, even when no item lies under the pointer.
        menu.putClientProperty("retain-overlays", true);
    }
}
