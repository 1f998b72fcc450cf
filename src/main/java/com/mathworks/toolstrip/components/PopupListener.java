package com.mathworks.toolstrip.components;

import javax.swing.JComponent;

/**
 * Listener providing popup contents for a component.
 */
public interface PopupListener {
    /**
     * Provide popup contents to a component.
     *
     * @param container Button which triggered this event.
     * @param callback Deferred event notifier. Call {@link PopupCallback#show(JComponent)} when
     * popup
     * callback is ready.
     */
    void onPopupEvent(final JComponent container, final PopupCallback callback);

    /**
     * Callback which performs popup after deferred event processing.
     */
    interface PopupCallback {
        /**
         * Complete deferred event callback.
         *
         * @param popup The component to use to draw the popup.
         */
        void show(final JComponent popup);
    }
}
