package com.mathworks.toolstrip.components;

/**
 * Specifies the horizontal alignment of a toolstrip component.
 */
public enum HorizontalAlignment {
    /**
     * Align to the left.
     */
    LEFT,
    /**
     * Align to the center.
     */
    CENTER,
    /**
     * Align to the right.
     */
    RIGHT
}
