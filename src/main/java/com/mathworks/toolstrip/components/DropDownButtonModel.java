package com.mathworks.toolstrip.components;

import javax.swing.DefaultButtonModel;

/**
 * A button model with support for a single popup listener.
 */
public class DropDownButtonModel extends DefaultButtonModel {

    /**
     * Reference to a backing field for the drop down popup listener.
     */
    private PopupListener fPopupListener;

    /**
     * Reference to a backing field for the custom drop down popup shower.
     */
    private PopupShower fPopupShower;

    /**
     * Sets the pressed state of the button.
     *
     * @param isPressed Whether the button is in the pressed state.
     */
    @Override
    public void setPressed(boolean isPressed) {
        // No change when the state is already the requested one or the button is disabled, so a
        // repeated press cannot flip selection twice.
        if ((isPressed == isPressed()) || !isEnabled()) {
            return;
        }

        // Only a press flips selection, never a release, and only while a popup listener is set.
        if (isPressed) {
            if (getPopupListener() != null) {
                setSelected(!isSelected());
            }
        }

        // Selection is flipped before DefaultButtonModel records the press, so press listeners
        // already see the new selection.
        originalSetPressed(isPressed);
    }

    /**
     * Escape hatch calling {@link DefaultButtonModel#setPressed(boolean)} directly.
     *
     * @param isPressed Whether the button is in the pressed state.
     */
    protected void originalSetPressed(boolean isPressed) {
        super.setPressed(isPressed);
    }

    /**
     * Obtain the button model's current popup listener.
     *
     * @return The current popup listener or null.
     */
    public PopupListener getPopupListener() {
        return fPopupListener;
    }

    /**
     * Set the popup listener.
     *
     * @param popupListener New popup listener or null.
     */
    public void setPopupListener(final PopupListener popupListener) {
        fPopupListener = popupListener;
        // Clears armed and pressed so a press begun under the old listener does not complete under
        // the new one. On a disabled button both calls do nothing.
        resetState();
    }

    /**
     * Obtain an override popup shower.
     *
     * @return An override contributed popup shower or null.
     */
    public PopupShower getPopupShower() {
        return fPopupShower;
    }

    /**
     * Set the popup shower for the button.
     *
     * @param popupShower A new {@link PopupShower} or null;
     */
    public void setPopupShower(final PopupShower popupShower) {
        fPopupShower = popupShower;
    }

    /**
     * The setPressed call here goes through the subclass override, so a release never flips
     * selection.
     */
    protected void resetState() {
        setArmed(false);
        setPressed(false);
    }
}
