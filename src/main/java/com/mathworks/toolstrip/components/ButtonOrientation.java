package com.mathworks.toolstrip.components;

/**
 * Controls the layout mode (i.e., container style) of a button.
 */
public enum ButtonOrientation {
    /**
     * Forces the button to be arranged horizontally.
     */
    HORIZONTAL,
    /**
     * Forces the button to be arranged vertically.
     */
    VERTICAL,
    /**
     * Supports both horizontal and vertical arrangement.
     */
    AUTO
}
