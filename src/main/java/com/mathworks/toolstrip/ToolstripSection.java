package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.desktop.client.Client;

/**
 * A ToolstripSection is a grouping of components within a toolstrip tab.
 * Its layout policy defines how its layout occurs.
 */
public interface ToolstripSection extends Client {
    // Alternate title to use instead of the section's title
    Attribute<String> ALTERNATE_TITLE = new StringAttribute("alternate-title");

    // Priority of this section's components with regard to space allocation.
    // Default priority for a Section is 0.
    Attribute<Integer> PRIORITY = new Attribute<Integer>("priority", 0);

    /**
     * The returned policy iterates over the layouts this section can take, each giving a preferred
     * width and a rendered component.
     */
    ToolstripSectionLayoutPolicy getLayoutPolicy();
}
