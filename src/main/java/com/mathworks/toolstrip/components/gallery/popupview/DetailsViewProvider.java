package com.mathworks.toolstrip.components.gallery.popupview;

import javax.swing.JComponent;

/**
 * A property change with this property key is sent by the GalleryPopup
 * to enable a lazy-loaded JComponent to be installed in the details
 * view.
 */
public interface DetailsViewProvider {

    /**
     * The PROPERTY_KEY is a constant to indentify the property change.
     */
    public static final String PROPERTY_KEY = "details-view-provider";

    /**
     * Provides the thread-safe implementation of the details view. 
     * Note : this might get called from a thread other than the EDT
     */
    public JComponent getDetailsView();
}
