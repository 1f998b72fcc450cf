package com.mathworks.toolstrip.components;

import com.mathworks.desktop.overlay.Overlay;

import javax.swing.JComponent;

/**
 * An interface deciding how to show a specialized overlay for a component.
 */
public interface PopupShower {
    /**
     * Shows an overlay from the target of this event.
     *
     * @param target Target component that will display the overlay.
     * @return Overlay instance used to render the popup.
     */
    Overlay showPopup(final JComponent target);
}
