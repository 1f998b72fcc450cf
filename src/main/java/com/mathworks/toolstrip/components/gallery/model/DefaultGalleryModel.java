package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mutable gallery model
 */
public class DefaultGalleryModel implements GalleryModel {


    /**
     * The list fixes category order, fItems holds one item list per category, and the two name
     * maps serve lookups. All four are updated together, and the favorites category is present
     * after construction and after clear().
     */
    private final List<Category> fCategories;
    private final Map<Category, List<Item>> fItems;
    private final Map<String, Category> fCategoriesByName;
    private final Map<String, Item> fItemsByName;

    /*
     * Property support used to notify listeners when this model changes
     */
    protected final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this){
        // Only this three-argument overload checks the suppression flag, and it is the only one
        // this class calls. Suppressed events are dropped rather than queued, which is why
        // endUpdateSequence sends one summary event.
        @Override
        public void firePropertyChange(String propertyName, Object oldValue, Object newValue){
            // Don't send out change notifications while a batch edit is in progress.
            if(!fSuppressPropertyChanges){
                super.firePropertyChange(propertyName, oldValue, newValue);
            }
        }
    };

    /*
     * Suppress listener firings
     */
    private boolean fSuppressPropertyChanges;

    /*
     * Arbitrary data associated with this model by the model's factory
     */
    private Object fFactoryData;


    /**
     * Create a new model
     */
    public DefaultGalleryModel() {
        fCategories = new ArrayList<Category>();
        fCategoriesByName = new HashMap<String, Category>();
        fItemsByName = new HashMap<String, Item>();
        fItems = new HashMap<Category, List<Item>>();

        // Favorites must exist before any isFavorite or addToFavorites call, since those read its
        // list without a null check.
        addCategory(Category.FAVORITES);
    }


    /**
     * @return the list of all categories
     */
    public List<Category> getCategories() {
        // A read-only view: later additions and moves show through it, but callers cannot change
        // it.
        return Collections.unmodifiableList(fCategories);
    }


    /**
     * @param category The category to get all the items from
     * @return the list of all items
     */
    public List<Item> getItems(Category category) {
        // An unknown category yields a null list, and Collections.unmodifiableList then throws
        // NullPointerException.
        return Collections.unmodifiableList(fItems.get(category));
    }

    /**
     * @param item Check if this item is a favorite.
     * @return true if the item was added to the favorites list.
     */
    public boolean isFavorite(Item item){
        return getItems(Category.FAVORITES).contains(item);
    }


    /**
     * @param name The name of the category that you want to retrieve
     * @return the category with the given name or null if there's no category with this name
     */
    public Category getCategory(String name) {
        return fCategoriesByName.get(name);
    }


    /**
     * @param name The name of the Item that you want to retrieve
     * @return the Item with the given name or null if there's no Item with this name
     */
    public Item getItem(String name) {
        return fItemsByName.get(name);
    }


    /**
     * @param category Adds the given category to the end of the category list. If the category already
     * exist, the request is ignored.
     */
    public void addCategory(Category category) {
        insertCategory( category, fCategories.size() );
    }

    /**
     * Inserts the specified category at the specified index in
     * the list of categories, if not already present.
     *
     * @param category The category to insert.
     * @param index the index at which to insert the category, shifting all subsequent categories down.
     * If the category already exist, the request is ignored.
     */
    public void insertCategory(Category category, int index){
        // Presence is tested by name, so a different instance with an existing name is ignored and
        // the first instance stays. An out-of-range index throws from add before the maps change.
        if( !fCategories.contains(category) ){
            fCategories.add(index, category);
            fCategoriesByName.put(category.getName(), category);
            fItems.put(category, new ArrayList<Item>());
            fPropertySupport.firePropertyChange(CATEGORIES_PROPERTY, null, category);
        }
    }

    /**
     * @param category Removes the given category and its associated items
     * from the model
     */
    public void removeCategory(Category category) {
        fCategories.remove(category);
        fCategoriesByName.remove(category.getName());

        // Only the name map forgets these items; any of them marked favorite stay in the favorites
        // list.
        for (Item item : fItems.remove(category)) {
            fItemsByName.remove(item.getName());
        }

        fPropertySupport.firePropertyChange(CATEGORIES_PROPERTY, category, null);
    }

    /**
     * Change the order in which the specified category is listed
     * in the model
     *
     * @param category The category to move.
     * @param index the index at which to insert the category, shifting
     * all subsequent categories down.
     */
    public void moveCategory(Category category, int index) {
        if (index < 0 || index >= fCategories.size()) {
	    throw new IllegalArgumentException("Invalid index: " + index + " for category " + category.getName());
        }
        fCategories.remove(category);
        fCategories.add(index, category);
        fPropertySupport.firePropertyChange(CATEGORIES_PROPERTY, null, category);
    }


    /**
     * Adds the given item to the specified category for display in the galleries
     *
     * @param category The category to add the item to
     * @param item The item to be added to the category
     */
    public void addItem(Category category, Item item) {
        // Creates the category and its empty list when missing, so the get below never returns
        // null.
        addCategory(category); // might be new

        fItems.get(category).add(item);
        // The name map keeps one entry per name; a later item with the same name replaces the
        // lookup.
        fItemsByName.put(item.getName(), item);

        fPropertySupport.firePropertyChange(ITEMS_PROPERTY_PREFIX + category.getName(), null, item);
    }

    /**
     * Removes the given item from the specified category, but doesn't remove
     * the category itself from the list even if the category becomes empty
     *
     * @param category The category to remove the item from
     * @param item The item to be removed from the category
     */
    public void removeItem(Category category, Item item) {
        // Favorites refer to items that live in another category, so removing one from favorites
        // must not drop it from the name map.
        if( category.equals(Category.FAVORITES) ){
            removeFromFavorites(item);
        }
        else{
            getOrThrowException(category).remove(item);
            fItemsByName.remove(item.getName());

            fPropertySupport.firePropertyChange(ITEMS_PROPERTY_PREFIX + category.getName(), item, null);
        }
    }

    /**
     * Change the order in which an item is displayed within a particular
     * category
     *
     * @param category The category in which to change the item
     * @param item The item to be reordered
     * @param index The index at which to insert the item
     *
     */
    public void moveItem(Category category, Item item, int index) {
        List<Item> items = getOrThrowException(category);

        int i = items.indexOf(item);
        if (i < 0)
            throw new IllegalArgumentException("Item " + item + " does not exist in category " + category);

        // The item is removed before reinsertion, so valid targets are 0 to size-1. Example: with
        // 3 items, index 2 moves the item to the end.
        if (index < 0 || index >= items.size())
            throw new IllegalArgumentException("Invalid index " + index + " in category with " + items.size() + " items");

        items.remove(i);
        items.add(index, item);

        fPropertySupport.firePropertyChange(ITEMS_PROPERTY_PREFIX + category.getName(), null, item);
    }


    /**
     * Change the category in which an item is displayed
     *
     * @param category The category in which to change the item
     * @param targetCategory The category where the item is moved to
     * @param item The item to be moved
     *
     */
    public void moveItem(Category category, Category targetCategory, Item item) {
        // An unknown source category throws here before the target is touched. The item is then
        // appended at the end of the target category, which is created if missing.
        removeItem(category, item);
        addItem(targetCategory, item);
    }

    /**
     * Add listener objects that observe both the categories and items from the
     * gallery model.
     *
     * @param listener The object that will be notified when the gallery model changes
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a listener object from this gallery model.
     *
     * @param listener The object to be removed as an observer of the model.
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Add an item from this gallery model to the list of favorites.
     *
     * @param item The item that was clicked to be added to favorites
     */
    public void addToFavorites(Item item){
        // Only items already held by some category can become favorites; the check is by name.
        if ( !contains(item.getName()) ){
            throw new IllegalArgumentException("Item " + item + " does not exist in this gallery.");
        }

        List<Item> favorites = fItems.get(Category.FAVORITES);
        if( !favorites.contains(item) ){
            favorites.add(item);
        }
        // Fires even when the item was already a favorite, since the old value is null.
        fPropertySupport.firePropertyChange(FAVORITES_PROPERTY, null, item);
    }

    /**
     * Remove an item from this gallery model from the list of favorites
     *
     * @param item The item that was clicked to be removed from favorites
     */
    public void removeFromFavorites(Item item){
        // A favorite whose item has since left its category can still be removed.
        if (!contains(item.getName()) && !isFavorite(item)){
            throw new IllegalArgumentException("Item " + item + " does not exist in the gallery.");
        }

        List<Item> favorites = fItems.get(Category.FAVORITES);

        // Unlike addToFavorites, asking to remove an item that is not a favorite is an error.
        if( favorites.contains(item) ){
            favorites.remove(item);
        }
        else{
            throw new IllegalArgumentException("Item " + item + " does not exist in favorites.");
        }
        fPropertySupport.firePropertyChange(FAVORITES_PROPERTY, item, null);
    }

    /**
     * Starts a sequence of multiple updates and suppresses property change
     * notifications until {@link #endUpdateSequence} is called.
     */
    public void startUpdateSequence() {
        // Calls are not counted: the first endUpdateSequence turns notifications back on, even
        // after several starts.
        fSuppressPropertyChanges = true;
    }
    
    /**
     * Ends an update sequence and notifies observers with a general
     * notification that the model has changed, using the property name
     * {@link GalleryModel#ARBITRARY_CHANGE_PROPERTY}.
     */
    public void endUpdateSequence() {
        // The flag must be cleared before firing, or the summary event itself would be suppressed.
        fSuppressPropertyChanges = false;
        fPropertySupport.firePropertyChange(ARBITRARY_CHANGE_PROPERTY, null, this);
    }
	
    /**
     * Clears the gallery model, leaving only the empty favorites category.
     */
    public void clear() {
        // All four structures are cleared together; favorites is then recreated, firing its own
        // categories event, before one general change event replaces per-removal notices.
        fCategories.clear();
        fCategoriesByName.clear();
        fItemsByName.clear();
        fItems.clear();

        addCategory(Category.FAVORITES);

        fPropertySupport.firePropertyChange(ARBITRARY_CHANGE_PROPERTY, null, this);
    }

    /**
     * Set arbitrary data associated with this model by the factory that builds it.
     * @param factoryData Arbitrary data
     */
    public void setFactoryData(Object factoryData)
    {
        fFactoryData = factoryData;
    }

    /**
     * Get arbitrary data associated with this model by the factory that builds it.
     * @return Arbitrary data, or null if none was set.
     */
    public Object getFactoryData(){
        return fFactoryData;
    }

    private List<Item> getOrThrowException(Category category) {
        List<Item> items = fItems.get(category);
        if (items == null)
            throw new IllegalArgumentException("Invalid category: " + category);

        return items;
    }

    private boolean contains(String itemId){
        return getItem(itemId)!=null;
    }
}
