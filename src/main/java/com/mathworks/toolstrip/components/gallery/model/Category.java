package com.mathworks.toolstrip.components.gallery.model;

import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.factory.TSToolPath;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

import org.apache.commons.lang.Validate;

/**
 * A category of gallery items, configured with a name and a text label,
 * though it can also contain an optional icon.
 */
public final class Category {

    private final String fName;
    private String fLabel;
    private Icon fIcon;
    private TSToolPath fToolPath;
    private ActionsProvider fActionsProvider;
    private PropertyChangeSupport fPropertyChangeSupport;
    /**
     * One shared instance serves as the favorites category in every model, so listeners added to
     * it hear label and icon changes from all of them. GalleryModel.FAVORITES_PROPERTY is built
     * from its name.
     */
    public static final Category FAVORITES = new Category("favorites", GalleryResources.getString("favorites.label"), GalleryIcon.FAVORITES_CATEGORY_ICON.getIcon());

    /**
     * Constructs a category with the specific label and name
     * @param name A name
     * @param label A text label
     */
    public Category(String name, String label) {
        this(name, label, null);
    }

    /**
     * Constructs a category with the specific label, name and icon
     * @param name A name
     * @param label A text label
     * @param icon {@link javax.swing.Icon}
     */
    public Category(String name, String label, Icon icon) {
        // Name and label must be non-null; the icon may be null. The name is fixed afterwards
        // because equality and hashing depend on it.
        Validate.notNull(name, "The name cannot be null");
        Validate.notNull(label, "The label cannot be null");
        fName = name;
        fLabel = label;
        fIcon = icon;
        fPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * @return the name of this element
     */
    public String getName() {
        return fName;
    }


    /**
     * @return the text label of this element
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * Set the category's label. This fires a PropertyChangeEvent so that
     * views can update accordingly.
     * @param label A label's name
     */
    public void setLabel(String label){
        String currentLabel = fLabel;
        fLabel = label;
        // PropertyChangeSupport fires nothing when old and new values are equal and non-null, so
        // setting the same label again notifies no one.
        fPropertyChangeSupport.firePropertyChange("label", currentLabel, fLabel);
    }

    /**
     * @return the icon of this element
     */
    public Icon getIcon() {
        return fIcon;
    }

    /**
     * Set the category's icon. This will fire a PropertyChangeEvent so that views can update accordingly.
     * @param icon {@link Icon}
     */
    public void setIcon(Icon icon){
        Icon currentIcon = fIcon;
        fIcon = icon;
        // As with the label, an unchanged icon sends no event; any change involving null always
        // fires.
        fPropertyChangeSupport.firePropertyChange("icon", currentIcon, fIcon);
    }

    /**
     * Compute HashCode using the name of the Category
     * @return the hashCode value for this Category
     */
    @Override
    public int hashCode() {
        // Only the final name is hashed, so changing the label or icon keeps a Category valid as a
        // HashMap key in the models.
        return fName.hashCode();
    }
    
    /**
     * Test equality of this object with another.
     * @return true if the names are equal.
     */
    @Override
    public boolean equals(final Object o) {
	// Categories with the same name are equal whatever their label or icon, so a new instance can
	// stand in for an existing one in list and map lookups.
	return (o instanceof Category) ? this.getName().equals(((Category)o).getName()) : false;
    }

    /**
     * @return The text label
     */
    @Override
    public String toString() {
        return fLabel;
    }

    /**
     * Set the tool path for this category
     * @param toolPath A {@link TSToolPath}
     */
    public void setToolPath(TSToolPath toolPath){
	fToolPath = toolPath;
    }

    /**
     * Return the tool path for this category
     * @return A {@link TSToolPath} category
     */
    public TSToolPath getToolPath(){
	return fToolPath;
    }

    /**
     * Sets a provider of actions for this Category.
     * 
     * @param actionsProvider A provider that enables the caller 
     * to get a list of context menu Actions. 
     */
    public void setActionsProvider(ActionsProvider actionsProvider){
        fActionsProvider = actionsProvider;
    }


    /**
     * Retrieves the ActionsProvider for this Category
     * @return A provider that enables the caller to get a list of menu actions
     * by calling its getActions method.
     */
    public ActionsProvider getActionsProvider(){
        return fActionsProvider;
    }

    /**
     * Add a PropertyChange listener to a category so it can listen to
     * changes in its state.
     * @param listener A PropertyChange listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener){
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChange listener from a category
     * @param listener A PropertyChange listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener){
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

}
