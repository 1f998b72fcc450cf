/* Stand-in for com.mathworks.desktop.overlay.AnchorPosition, which can't be had: written from this project's callers. */
package com.mathworks.desktop.overlay;

/**
 * Where an overlay sits relative to its anchor component.
 */
public enum AnchorPosition {
    /** The overlay's top-left corner sits at the anchor's bottom-left corner. */
    SOUTHWEST
}
