package com.mathworks.toolstrip.components;

import java.awt.event.ActionEvent;

/**
 * Event emitted by {@link SplitButtonModel} when the split button's drop down part is
 * activated.
 */
public class DropDownActionEvent extends ActionEvent {
    /**
     * Constructor.
     *
     * @param source Event's source.
     * @param id Event id.
     * @param command Event's command.
     */
    public DropDownActionEvent(final Object source, final int id, final String command) {
        // ActionEvent sets modifiers and the timestamp to 0 here.
        super(source, id, command);
    }

    /**
     * Constructor.
     *
     * @param source Event's source.
     * @param id Event id.
     * @param command Event's command.
     * @param modifiers Event modifiers.
     */
    public DropDownActionEvent(final Object source,
                               final int id,
                               final String command,
                               final int modifiers) {
        // ActionEvent sets the timestamp to 0 here.
        super(source, id, command, modifiers);
    }

    /**
     * Constructor.
     *
     * @param source Event's source.
     * @param id Event id.
     * @param command Event's command.
     * @param when Event when timestamp.
     * @param modifiers Event modifiers.
     */
    public DropDownActionEvent(final Object source,
                               final int id,
                               final String command,
                               final long when,
                               final int modifiers) {
        super(source, id, command, when, modifiers);
    }

    /**
     * Constructor.
     *
     * @param event Event to mirror.
     */
    public DropDownActionEvent(final ActionEvent event) {
        // Builds a new event that copies the source, id, command, timestamp and modifiers of the
        // given event. The given event itself is not reused.
        this(event.getSource(), event.getID(), event.getActionCommand(), event.getWhen(),
                event.getModifiers());
    }
}
