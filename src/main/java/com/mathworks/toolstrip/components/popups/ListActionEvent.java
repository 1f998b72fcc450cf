/*
 * ActionEvent that also carries the ListItem it concerns. Each constructor mirrors an ActionEvent
 * constructor and stores the item unchanged, so getListItem returns exactly what was passed,
 * including null.
 */
package com.mathworks.toolstrip.components.popups;

import java.awt.event.ActionEvent;

public class ListActionEvent extends ActionEvent {

    private final ListItem fListItem;

    public ListActionEvent(Object source, int id, String command, ListItem item) {
        super(source, id, command);
        fListItem = item;
    }

    public ListActionEvent(Object source, int id, String command, int modifiers, ListItem item) {
        super(source, id, command, modifiers);
        fListItem = item;

    }

    public ListActionEvent(Object source, int id, String command, long when, int modifiers, ListItem item) {
        super(source, id, command, when, modifiers);
        fListItem = item;
    }

    public ListItem getListItem() {
        return fListItem;
    }
}
