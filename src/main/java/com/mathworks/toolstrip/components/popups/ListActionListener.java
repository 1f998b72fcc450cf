/*
 * Callback that receives a ListActionEvent when a list item is selected.
 */
package com.mathworks.toolstrip.components.popups;

import java.util.EventListener;

public interface ListActionListener extends EventListener {
    public void listItemSelected(ListActionEvent listActionEvent);
}
