package com.mathworks.toolstrip.accessories;

import java.awt.Component;

/**
 * Supplies the content that {@link CalloutToolTipManager} shows in a callout tool tip. Providers
 * are stored on actions under the key "tool-tip-content-provider".
 */
public interface ToolTipContentProvider {
    Component getToolTipContent();
}
