package com.mathworks.toolstrip.components.gallery.model;

import javax.swing.Action;

/**
 * The ActionsProvider interface provides Actions to be used on Categories and
 * Items in the gallery.
 */
public interface ActionsProvider {

    /**
     * Supplies the context menu Actions for a Category or an Item on request.
     */
    Action[] getActions();
}
