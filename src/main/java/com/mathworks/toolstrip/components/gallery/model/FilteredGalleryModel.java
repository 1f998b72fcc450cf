package com.mathworks.toolstrip.components.gallery.model;

import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A GalleryModel that applies an {@link Predicate} to the categories of
 * a given parent GalleryModel. The parent model's list of categories is the same. However,
 * the lists of items in the given categories will only contain items 
 * accepted by the filter, if one is set.
 */
public class FilteredGalleryModel extends WrappedGalleryModel {

    /**
     * The property name fired when the filter is set or updated.
     */
    public static final String FILTERED_RESULTS_PROPERTY = "filtered-results";


    /*
     * The filter that is used to filter out the gallery items in this model.
     */
    private Predicate<Item> fFilter;

    /**
     * Construct the model with the given model to filter. Once filtered, this 
     * model takes on all of the categories supplied by the parentModel.
     *
     * @param parentModel the parent model to filter
     */
    public FilteredGalleryModel(@NotNull GalleryModel parentModel) {
        super(parentModel);
    }


    /**
     * Set the filter used to filter out the gallery items in this model
     * and notify listeners. If null is specified, there is no filter.
     *
     * @param filter The item filter to be used to filter the gallery items
     */
    public void setFilter(Predicate<Item> filter){
        fFilter = filter;
        // The old value is passed as null so the event fires even when the same filter object is
        // set again; PropertyChangeSupport skips equal non-null pairs.
        fPropertySupport.firePropertyChange(FILTERED_RESULTS_PROPERTY, null, fFilter);
    }


    /**
     * @return the filter that will be used to filter the gallery items.
     */
    public Predicate<Item> getFilter(){
        return fFilter;
    }


    /**
     * Notify listeners that the filtered results may have changed.
     */
    public void updateFilter(){
        // For filters whose criteria change in place: the reference stays the same, so only this
        // event tells views to query the items again.
        fPropertySupport.firePropertyChange(FILTERED_RESULTS_PROPERTY, null, fFilter);
    }


    /**
     * @param category The category to get all the items from
     * @return the list of items in the given category of the parent model
     * that are accepted by the filter
     */
    @Override
    public List<Item> getItems(Category category) {
        // Without a filter this is the parent's list itself; with one, a fresh copy that does not
        // follow later parent changes.
        List<Item> items = super.getItems(category);

        if(fFilter != null){
            List<Item> result = new ArrayList<Item>( items.size() );

            for (Item item : items) {
                if (fFilter.accept(item)) {
                    result.add(item);
                }
            }
            items = result;
        }
        return items;
    }

    /**
     * Move an item within a particular category.
     *
     * @param category The category in which to change the item
     * @param item The item to be reordered
     * @param index The index in the filtered list at which to insert the item
     *
     */
    @Override
    public void moveItem(Category category, Item item, int index) {
        // The index refers to the filtered list, so it is translated before the parent's range
        // check applies.
        fParentModel.moveItem(category, item, convertIndexToParent(category, index));
    }


    /**
     * Converts the given visible index into the corresponding index in the parent model
     * by taking into account the current filter
     *
     * @param category The category for which the index needs to be converted
     * @param index The index in the filtered list of items
     * @return the index in the parent model where the item is located
     */
    protected int convertIndexToParent(Category category, int index) {
        if( fFilter == null ){
            return index;
        }

        // Worked example: parent [A, b, C, d] with a filter accepting capitals shows [A, C];
        // visible index 1 maps to parent index 2. An index past the last visible item returns the
        // parent size, which the parent's moveItem rejects.
        int result = 0;

        for (Item item : fParentModel.getItems(category)) {
            if (fFilter.accept(item) && --index<0){
                return result;
            }
            result++;
        }
        return result;
    }
}
