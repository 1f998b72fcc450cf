package com.mathworks.toolstrip.components;

/**
 * Priority levels at which components can be added.
 */
public enum TSPriority {
    /**
     * Declaration order sets ordinal and compareTo order, from lowest to highest. Reordering the
     * constants changes every comparison.
     */
    LOW,
    NORMAL,
    TOP
}
