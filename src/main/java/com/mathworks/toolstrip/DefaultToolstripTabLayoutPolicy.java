package com.mathworks.toolstrip;

/**
 * DefaultToolstripTabLayoutPolicy is the default layout policy for ToolstripTabs.
 */
public class DefaultToolstripTabLayoutPolicy implements ToolstripTabLayoutPolicy {
}
