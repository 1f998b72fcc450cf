/* Stand-in for com.mathworks.mwswing.PopupMenuCustomizer, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;

/**
 * Adds items to a context menu before it is shown.
 */
public interface PopupMenuCustomizer {
    void customize(JPopupMenu menu);
}
