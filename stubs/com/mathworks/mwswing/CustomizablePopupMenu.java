/* Stand-in for com.mathworks.mwswing.CustomizablePopupMenu, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

/**
 * A component showing its own context menu, which lets the customizer add to that menu before
 * it is shown.
 */
public interface CustomizablePopupMenu {
    void setCustomizer(PopupMenuCustomizer customizer);
}
