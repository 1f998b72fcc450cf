/*
 * Contract for toolstrip component UIs to report a preferred width for a layout mode, plus two
 * shared property key strings.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;

public interface TSComponentUI {
    public static final String MOUSE_OVER_PROPERTY_KEY = "mouse-is-over";
    public static final String FOCUSABLE_SIBLING_PROPERTY_KEY = "focusable-sibling";
    int getPreferredWidth(TSComponent component, LayoutMode mode);
}
