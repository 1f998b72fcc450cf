package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;

import javax.swing.JComponent;

/**
 * A special PopupListener used for delayed popup event callback handling. The callback received
 * in {@link #onPopupEvent} is stored and only invoked when {@link #show(PopupList)} or
 * {@link #show()} is called. The stored callback is used at most once.
 * <p/>
 * This class is not thread-safe.
 */
public class DelayedPopupListener implements PopupListener {

    private PopupCallback callback;

    @Override
    public void onPopupEvent(final JComponent container, final PopupCallback callback) {
        // Only the latest callback is kept; an earlier one that was never shown is replaced and
        // will not be invoked.
        this.callback = callback;
    }

    /**
     * Show this popup.
     *
     * @param popup The popup list to show.
     */
    public void show(final PopupList popup) {
        // Reset selection and hover state of the list before showing it
        popup.clearSelection();
        ((TSListCellRenderer)popup.getCellRenderer()).setHoverItem(null);

        // Without a pending event the list is still reset, but nothing is shown.
        if (callback != null) {
            callback.show(popup);
        }
        // Cleared even when it was already null, so a second show without a new popup event does
        // nothing.
        callback = null;
    }

    /**
     * Show a newly created {@link PopupList}.
     */
    public void show() {
        show(new PopupList());
    }
}
