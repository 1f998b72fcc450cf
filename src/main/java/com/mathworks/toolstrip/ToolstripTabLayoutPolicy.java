package com.mathworks.toolstrip;

/**
 * Layout Policy is the strategy that determines how to arrange toolstrip columns on a toolstrip tab.
 * It marks a class as a policy that can be assigned to the toolstrip tab.
 */
public interface ToolstripTabLayoutPolicy {
    
}
