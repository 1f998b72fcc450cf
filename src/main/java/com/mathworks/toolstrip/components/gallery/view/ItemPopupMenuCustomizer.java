package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.toolstrip.components.gallery.model.Item;

import javax.swing.JPopupMenu;

/**
 * Lets callers add to or change a gallery item's popup menu for the item it is shown for.
 */
public interface ItemPopupMenuCustomizer {

    /**
     * Allows for customization of the popup menu for a particular toolstrip gallery item.
     * 
     * @param popupMenu the popup menu associated with the item
     * @param item popup menu will be shown for this item
     */
    public void customize(JPopupMenu popupMenu, Item item);
}
