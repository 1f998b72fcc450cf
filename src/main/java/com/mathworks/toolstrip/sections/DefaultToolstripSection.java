/*
 * Base for toolstrip sections that sets a title attribute, builds its own default layout policy,
 * and rejects null titles on attribute changes.
 */
package com.mathworks.toolstrip.sections;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;

abstract public class DefaultToolstripSection extends BasicClient implements ToolstripSection {
    private ToolstripSectionLayoutPolicy fLayoutPolicy;

    public DefaultToolstripSection(String name, String title) {
        super(name);
        setAttribute(TITLE, title);
        // The policy is built once from this section and returned unchanged by getLayoutPolicy.
        fLayoutPolicy = LayoutPolicies.createDefaultPolicy(this);
    }

    @Override
    public ToolstripSectionLayoutPolicy getLayoutPolicy() {
        return fLayoutPolicy;
    }

    protected void processAttributeChange(AttributeChangeEvent e) {
        // The attribute key is compared by identity; changes to any other attribute are ignored.
        if (e.getAttribute() == TITLE) {
            if (e.getNewValue() == null) {
                throw new NullPointerException("TITLE cannot be null");
            }
        }
    }
}
