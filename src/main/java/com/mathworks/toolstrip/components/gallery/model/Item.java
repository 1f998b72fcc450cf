package com.mathworks.toolstrip.components.gallery.model;

import com.mathworks.toolstrip.factory.TSToolPath;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.commons.lang.Validate;

/**
 * A base gallery Item contained in a {@link Category}. It contains an identifier,
 * an Action, which supplies the label, description and icon, and keyWords.
 */
public final class Item {

    /**
     * Equality, hashing and model lookups use fName only. Label, description and icon are read
     * from fAction on every call, so changes to the Action show at once.
     */
    private final String fName;
    private final Action fAction;
    private final List<String> fKeyWords;
    private TSToolPath fToolPath;
    private ActionsProvider fAuxiliaryActionsProvider;
    private ActionsProvider fFavoriteActionsProvider;
    /**
     * Custom Action value keys read by getExtendedLabel, getExtendedDescription and
     * getAuxiliaryAction; values stored under them must be a String, a String and an Action, or
     * the casts throw.
     */
    public static final String EXTENDED_LABEL = "extended-label";
    public static final String EXTENDED_DESCRIPTION = "extended-description";
    public static final String AUXILIARY_ACTION = "auxiliary-action";

    /**
     * Constructs a gallery item with the specific id, action and key words
     * @param name The name (ID) of the item
     * @param action The action that is performed when the item is clicked; it must have a name and a small icon
     * @param keyWords The list of key words associated with this item, for example used for searching by keyword in the gallery.
     */
    public Item( String name, Action action, List<String> keyWords ){
        // The action must be non-null and carry a name and a small icon; getLabel, toString and
        // the search filter rely on the name. These checks hold only at construction, as later
        // putValue calls can clear the values.
        Validate.notNull(name, "The ID cannot be null");
        Validate.notNull(action.getValue(Action.NAME), "The name cannot be null");
        Validate.notNull(action.getValue(Action.SMALL_ICON), "The icon cannot be null");
        fName = name;
        fAction = action;
        // A given list is kept by reference, not copied, so the caller's later changes show
        // through getKeyWords; null becomes an empty list.
        if( keyWords != null ){
            fKeyWords = keyWords;
        }
        else{
            fKeyWords = new ArrayList<String>();
        }
    }

    /**
     * Enabled state lives in the Action rather than the item, so it is shared with anything else
     * using the same Action.
     */
    public boolean isEnabled(){
        return fAction.isEnabled();
    }

    public void setEnabled(boolean enabled){
        fAction.setEnabled(enabled);
    }
    public boolean isSelected(){
        // A missing SELECTED_KEY means not selected; a non-Boolean value under that key throws
        // ClassCastException.
        Object selected = fAction.getValue(Action.SELECTED_KEY);
        return selected!=null && (Boolean)selected;
    }

    /**
     * @return keyWords associated with this item
     */
    public List<String> getKeyWords(){
        return fKeyWords;
    }

    /**
     * @return always null; Item tooltips are not customized.
     */
    public String getToolTip() { return null; }
    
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
        return (String) fAction.getValue(Action.NAME);
    }

    /**
     * @return the extended text label of this element
     */
    public String getExtendedLabel() {
        return (String) fAction.getValue(EXTENDED_LABEL);
    }


    /**
     * @return the description of this element
     */
    public String getDescription() {
        return (String) fAction.getValue(Action.SHORT_DESCRIPTION);
    }

    /**
     * @return the extended description of this element
     */
    public String getExtendedDescription() {
        return (String) fAction.getValue(EXTENDED_DESCRIPTION);
    }

    /**
     * @return the icon of this element
     */
    public Icon getIcon() {
        return (Icon) fAction.getValue(Action.SMALL_ICON);
    }

    /**
     * Compute HashCode using the name of the Item
     * 
     * @return the hashCode value for this Item
     * 
     */
    @Override
    public int hashCode() {
        return fName.hashCode();
    }
    
    /**
     * Test equality of this object with another.
     * 
     * @return true if the names are equal.
     * 
     */
    @Override
    public boolean equals(final Object o) {
	// Items with the same name are equal even with different Actions, so contains and remove in
	// the model's lists match by name.
	return (o instanceof Item) ? this.getName().equals(((Item)o).getName()) : false;
    }

    /**
     * @return The text label
     */
    @Override
    public String toString() {
        return (String) fAction.getValue(Action.NAME);
    }

    /**
     * @return the action associated with this Item
     */
    public Action getAction(){
        return fAction;
    }

    /**
     * Set the tool path for this Item
     * @param toolPath A {@link TSToolPath}
     */
    public void setToolPath(TSToolPath toolPath){
	    fToolPath = toolPath;
    }

    /**
     * @return A {@link TSToolPath} item
     */
    public TSToolPath getToolPath(){
	    return fToolPath;
    }

    /**
     * Sets a provider of auxiliary actions for this Item.
     *
     * @param actionsProvider A provider that enables the caller
     * to get a list of menu actions
     * by calling its getActions method.
     */
    public void setAuxiliaryActionsProvider(ActionsProvider actionsProvider){
        fAuxiliaryActionsProvider = actionsProvider;
    }


    /**
     * Retrieves the ActionsProvider for this Item in case there are
     * one or more auxiliary actions defined
     * @return A provider that enables the caller to get a list of menu actions
     * by calling its getActions method.
     */
    public ActionsProvider getAuxiliaryActionsProvider(){
        return fAuxiliaryActionsProvider;
    }

    /**
     * Returns the auxiliary action of this Item, stored in the item's Action
     * under the {@link #AUXILIARY_ACTION} key.
     *
     * @return The auxiliary action, or null if none is set.
     *
     * @see javax.swing.AbstractAction#putValue
     */
    public Action getAuxiliaryAction() {
        return (Action) fAction.getValue(AUXILIARY_ACTION);
    }

    /**
     * Sets a provider of favorite actions for this Item.
     *
     * @param actionsProvider A provider that enables the caller
     * to get a list of menu actions
     * by calling its getActions method.
     */
    public void setFavoriteActionsProvider(ActionsProvider actionsProvider){
        fFavoriteActionsProvider = actionsProvider;
    }


    /**
     * Retrieves the ActionsProvider for this Item in case there are
     * one or more favorite actions defined
     *
     * @return A provider that enables the caller to get a list of menu actions
     * by calling its getActions method.
     */
    public ActionsProvider getFavoriteActionsProvider(){
        return fFavoriteActionsProvider;
    }
}
