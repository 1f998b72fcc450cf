package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.toolstrip.components.gallery.GalleryOptions;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Provides the components of a popup gallery view.
 */
interface ViewBuilder {

    /**
     * Returns the component for showing the view.
     * @return Swing component.
     */
    JComponent getComponent();

    /**
     * Returns the popup view type.
     * @return view type.
     */
    GalleryOptions.PopupViewType getViewType();

    /**
     * Returns the selection model.
     * @return selection model.
     */
    GallerySelectionModel getSelectionModel();

    /**
     * Sets the close action.
     * @param closeAction close action listener.
     */
    void setCloseActionListener(ActionListener closeAction);

    /**
     * Returns the preferred height.
     * @return preferred height in pixels.
     */
    int getPreferredHeight();

    /**
     * Requests focus for the default component.
     */
    void requestFocus();

    /**
     * Requests focus for the default component, if the parent window has focus.
     * @return boolean if the request was successful.
     */
    boolean requestFocusInWindow();

    /**
     * Disposes of the resources associated with the view.
     */
    void dispose();
}
