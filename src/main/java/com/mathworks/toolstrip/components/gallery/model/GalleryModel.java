package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The data model for the {@link com.mathworks.toolstrip.components.gallery.Gallery},
 * which behaves like a map of {@link #getCategories() Categories} to the {@link #getItems(Category) Items} associated
 * with each Category.
 */
public interface GalleryModel {

    /**
     * The property name used for notifying property changes for category items.
     * Note that this does not imply any particular set of changes.
     */
    final String ITEMS_PROPERTY_PREFIX = "items-";

    /**
     * The property name used for notifying property changes on the categories.
     * Note that this does not imply any particular set of changes.
     */
    final String CATEGORIES_PROPERTY = "categories";

    /**
     * The property name used for notifying property changes on the favorites.
     * Note that this does not imply any particular set of changes.
     */
    final String FAVORITES_PROPERTY = ITEMS_PROPERTY_PREFIX + Category.FAVORITES.getName();
    
    /**
     * The property name used for arbitrary notification of a model change.
     */
    final String ARBITRARY_CHANGE_PROPERTY = "arbitrary";

    /**
     * @return the list of all categories
     */
    List<Category> getCategories();


    /**
     * @param category The category to get all the items from
     * @return the list of all items
     */
    List<Item> getItems(Category category);

    /**
     * @param item Check if this item is a favorite.
     * @return true if the item was added to the favorites list.
     */
    boolean isFavorite(Item item);

    /**
     * @param name The name of the category that you want to retrieve
     * @return the category with the given name or null if there's no category with this name
     */
    public Category getCategory(String name);

    /**
     * @param name The name of the Item that you want to retrieve
     * @return the Item with the given name or null if there's no Item with this name
     */
    public Item getItem(String name);

    /**
     * @param category Adds the given category to the end of the category list. If the category already
     * exist, the request is ignored.
     */
    public void addCategory(Category category);

    /**
     * Inserts the specified category at the specified index in
     * the list of categories, if not already present.
     *
     * @param category The category to insert.
     * @param index the index at which to insert the category, shifting all subsequent categories down.
     * If the category already exist, the request is ignored.
     */
    public void insertCategory(Category category, int index);

    /**
     * @param category Removes the given category and its associated information from the list of categories
     */
    public void removeCategory(Category category);

    /**
     * Change the order in which the specified category is listed
     * in the model
     *
     * @param category The category to move.
     * @param index the index at which to insert the category, shifting
     * all subsequent categories down.
     */
    public void moveCategory(Category category, int index);

    /**
     * Adds the given item to the specified category for display in the galleries.
     *
     * @param category The category in which to add the new item
     * @param item The item to be added to the category
     */
    public void addItem(Category category, Item item);

    /**
     * Removes the given item from the specified category, but doesn't remove
     * the category itself from the list even if the category becomes empty.
     *
     * @param category The category from which to remove the item
     * @param item The item to be removed from the category
     */
    public void removeItem(Category category, Item item);

    /**
     * Change the order in which an item is displayed within a particular
     * category
     *
     * @param category The category in which to change the item
     * @param item The item to be reordered
     * @param index The index at which to insert the item
     *
     */
    public void moveItem(Category category, Item item, int index);

    /**
     * Move the specified item from the given source category to the given
     * destination target category.
     *
     * @param category The category in which to change the item
     * @param targetCategory The category where the item is moved to
     * @param item The item to be moved
     *
     */
    public void moveItem(Category category, Category targetCategory, Item item);

    /**
     * Add listener objects that observe both the categories and items from the
     * gallery model.
     *
     * @param listener The object that will be notified when the gallery model changes
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a listener object from this gallery model.
     *
     * @param listener The object to be removed as an observer of the model.
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Add an item from this gallery model to the list of favorites.
     *
     * @param item The item that was clicked to be added to favorites
     */
    public void addToFavorites(Item item);


    /**
     * Remove an item from this gallery model from the list of favorites
     *
     * @param item The item that was clicked to be removed from favorites
     */
    public void removeFromFavorites(Item item);
}
