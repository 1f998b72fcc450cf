package com.mathworks.toolstrip.components.gallery.model;

import com.mathworks.util.Predicate;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * A GalleryModel that allows for searching items in a gallery. 
 * As such, this gallery model is also a FilteredGalleryModel 
 * that filters items by the search text.
 */
public class SearchableGalleryModel extends FilteredGalleryModel {

    /**
     * Construct the model over a new, empty {@link DefaultGalleryModel}.
     */
    public SearchableGalleryModel() {
        this(new DefaultGalleryModel());
    }

    /**
     * Construct the model with the given model to filter. Once filtered, this
     * model takes on all of the categories supplied by the parentModel.
     *
     * @param model the model to search
     */
    public SearchableGalleryModel( @NotNull GalleryModel model ){
        super( model );
    }


    /**
     * Stops listening to the parent model, without disposing the parent model.
     */
    @Override
    public void dispose(){
        // Unlike WrappedGalleryModel.dispose, this does not walk up the chain disposing wrapped
        // parent models.
        fParentModel.removePropertyChangeListener(fPropertyListener);
    }


    /**
     * Ends the current search by removing the applied search filter
     */
    public void endSearch(){
        setFilter(null);
    }

    /**
     * Sets the filter to search for the specified text in the model
     * @param text the text to search in the model
     */
    public void search(String text){
        // Null or empty text clears the filter, so SearchFilter never receives empty text from
        // here.
        if( text == null || text.isEmpty() ){
            endSearch();
        }
        else{
            // Any filter on this model is assumed to be a SearchFilter; another Predicate set
            // through setFilter makes this cast throw ClassCastException.
            SearchFilter filter = (SearchFilter)getFilter();
            if( filter == null ){
                filter = new SearchFilter(text);
                setFilter(filter);
            }
            else{
                // The same filter object is kept, so updateFilter is needed to notify listeners
                // after its text changes.
                filter.setText(text);
                updateFilter();
            }
        }
    }

    /**
     * @return true if there is a filter being applied to the current items list
     */
    public boolean isSearchInProgress(){
        boolean result = false;
        // Same assumption as in search: a filter of another type makes this cast throw.
        SearchFilter filter =(SearchFilter)getFilter();
        if( filter != null && filter.iSearchText != null && !filter.iSearchText.isEmpty() ){
            result = true;
        }

        return result;
    }


    /**
     * A Simple filter that takes in a user given search text and will only
     * accept items that contain this search text.
     * It searches through the label, description and key words
     * of gallery items, ignoring case.
     */
    private static class SearchFilter implements Predicate<Item> {

        private String iSearchText;

        /**
         * Constructs a filter with a given text. Only the items containing this keyword
         * will be accepted.
         *
         * @param searchText the text that will filter the items
         */
        private SearchFilter( String searchText ){
            setText(searchText);
        }

        private void setText(String searchText){
            // Both the search text and every candidate string are upper-cased with the default
            // locale, making the match case-insensitive.
            this.iSearchText = searchText.toUpperCase(Locale.getDefault());
        }

        /**
         * Accepts an item if it contains the keyword.
         *
         * @param item the item to filter out
         * @return true if this item contains the keyword or false otherwise
         */
        @Override
        public boolean accept( Item item) {
            boolean result = false;
            if( iSearchText == null ){
                result = true;
            }
            else if( item.getLabel().toUpperCase(Locale.getDefault()).contains(iSearchText) ) {
                result = true;
            }
            else if( item.getDescription() != null && item.getDescription().toUpperCase(Locale.getDefault()).contains(iSearchText) ){
                result = true;
            }
            else if( item.getKeyWords() != null ){
                for(String keyword : item.getKeyWords()){
                    if( keyword.toUpperCase(Locale.getDefault()).contains(iSearchText) ){
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }


    }
}
