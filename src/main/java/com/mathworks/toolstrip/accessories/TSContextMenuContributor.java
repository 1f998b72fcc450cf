package com.mathworks.toolstrip.accessories;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Used to decide whether overlays should be hidden before rendering the context menu, and
 * allows for contributions to the context menu.
 */
public interface TSContextMenuContributor {
    /**
     * Property used to store this contributor
     */
    public static final String PROPERTY_KEY = "toolstrip-context-menu-contributor";      // NOI18N
    
    /**
     * Property used to control overlays
     */
    public static final String RETAIN_OVERLAYS_PROPERTY = "retain-overlays";            // NOI18N
    
	/**
	 * Contribute to the context menu
	 * 
	 * @param menu the popupmenu to which the contributions should be added
	 * @param event the mouse event
	 */
	void contributeToToolsripContextMenu(JPopupMenu menu, MouseEvent event);
}
