package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * WrappedGalleryModel is a GalleryModel implementation that wraps all
 * methods of the interface and delegates the request to the underlying parent model.
 * A simple example of a wrapped model is the {@link FilteredGalleryModel}. This
 * filtered model delegates everything to the parent model except for the list of items
 * returned in a category which only include items accepted by the filter.
 */
public class WrappedGalleryModel implements GalleryModel {

    /**
     * Reference to the underlying gallery model
     */
    protected final GalleryModel fParentModel;

    /**
     * PropertySupport that fires every time the underlying parent's property
     * changes
     */
    protected final PropertyChangeSupport fPropertySupport;

    /**
     * Property change listener that listens to changes in the parent model and
     * notifies as necessary through this model fPropertySupport.
     */
    protected final PropertyChangeListener fPropertyListener;    

    /**
     * Construct the model with the given parent model  <code>NotNull</code>
     * @param parentModel the parent model
     */
    public WrappedGalleryModel(@NotNull GalleryModel parentModel ){
        // The parent is given a listener at once, so it holds a reference to this wrapper until
        // dispose removes it.
        fParentModel = parentModel;
        fPropertySupport = new PropertyChangeSupport(this);
        fPropertyListener = new PropertyChangeListener(){
            @Override
            public void propertyChange( PropertyChangeEvent e ){
                // The parent's event object is re-fired unchanged, so its source stays the parent
                // model rather than this wrapper. Events fired directly on fPropertySupport, such
                // as filtered-results, reach the same listeners.
                fPropertySupport.firePropertyChange(e);
            }
        };

        parentModel.addPropertyChangeListener(fPropertyListener);
    }
    

    /**
     * @return the parent model
     */
    public GalleryModel getParentModel(){
        return fParentModel;
    }


    /**
     * @return the topmost parent gallery model, walking up all the
     * parents until we find a GalleryModel with no parent.
     */
    public GalleryModel getRootModel(){
        // Starts at this model, so the result is the first model in the chain that is not a
        // WrappedGalleryModel.
        GalleryModel result = this;

        while( result instanceof WrappedGalleryModel ){
            result = ((WrappedGalleryModel) result).getParentModel();
        }
        return result;
    }


    /**
     * Cleans any resources related to this model
     */
    public void dispose(){
        // Disposal walks up the whole chain, so a parent wrapper also used by another wrapper
        // stops forwarding to that one as well.
        fParentModel.removePropertyChangeListener(fPropertyListener);

        // dispose wrapped parent models recursively
        if( fParentModel instanceof WrappedGalleryModel){
            ((WrappedGalleryModel)fParentModel).dispose();
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public List<Category> getCategories() {
        // Reads and all mutations go straight to the parent; subclasses override getItems to
        // change what is visible.
        return fParentModel.getCategories();
    }


    /** {@inheritDoc} */
    @Override
    public List<Item> getItems(Category category) {
        return fParentModel.getItems(category);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isFavorite(Item item){
        return fParentModel.isFavorite(item);
    }

    /** {@inheritDoc} */
    @Override
    public Category getCategory(String name) {
        return fParentModel.getCategory(name);
    }


    /** {@inheritDoc} */
    @Override
    public Item getItem( String name ){
        return fParentModel.getItem(name);
    }

    /** {@inheritDoc} */
    @Override
    public void addCategory(Category category) {
        fParentModel.addCategory(category);

    }

    /** {@inheritDoc} */
    @Override
    public void insertCategory(Category category, int index) {
        fParentModel.insertCategory(category, index);
        
    }

    /** {@inheritDoc} */
    @Override
    public void removeCategory(Category category) {
        fParentModel.removeCategory(category);
        
    }

    /** {@inheritDoc} */
    @Override
    public void moveCategory(Category category, int index) {
        fParentModel.moveCategory(category, index);
        
    }

    /** {@inheritDoc} */
    @Override
    public void addItem(Category category, Item item) {
        fParentModel.addItem(category, item);
        
    }

    /** {@inheritDoc} */
    @Override
    public void removeItem(Category category, Item item) {
        fParentModel.removeItem(category, item);
        
    }

    /** {@inheritDoc} */
    @Override
    public void moveItem(Category category, Item item, int index) {
        fParentModel.moveItem(category, item, index);
        
    }

    /** {@inheritDoc} */
    @Override
    public void moveItem(Category category, Category targetCategory, Item item) {
        fParentModel.moveItem(category, targetCategory, item);
        
    }

    /** {@inheritDoc} */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners attach to this wrapper, not the parent, and receive parent events only through
        // fPropertyListener.
        fPropertySupport.addPropertyChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addToFavorites(Item item) {
        fParentModel.addToFavorites(item);
    }

    /** {@inheritDoc} */
    @Override
    public void removeFromFavorites(Item item) {
        fParentModel.removeFromFavorites(item);
    }
}
