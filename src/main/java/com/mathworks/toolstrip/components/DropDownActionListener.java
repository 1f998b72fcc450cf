package com.mathworks.toolstrip.components;

import java.util.EventListener;

/**
 * Listener interface receiving {@link DropDownActionEvent}s.
 */
public interface DropDownActionListener extends EventListener {
    /**
     * Perform drop down action.
     *
     * @param event Tracking event for this action.
     */
    void dropDownActionPerformed(final DropDownActionEvent event);
}
