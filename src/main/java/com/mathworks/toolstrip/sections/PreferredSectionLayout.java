/*
 * Hands over the section's own component as it is and reports that component's preferred width,
 * ignoring the tab, column index and height arguments.
 */
package com.mathworks.toolstrip.sections;

import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripTab;

import javax.swing.JComponent;

/**
 * Shows the section's own component at its preferred width.
 */
public class PreferredSectionLayout implements ToolstripSectionLayout {
    private final ToolstripSection fSection;


    public PreferredSectionLayout(ToolstripSection section) {
        fSection = section;
    }

    public int getPreferredWidth(ToolstripTab tab, int tabColumnIndex, int availableHeight) {
        return fSection.getComponent().getPreferredSize().width;
    }

    public JComponent layout(ToolstripTab tab, int tabColumnIndex, int allocatedSpace) {
        // Returns the same component on every call, so the caller places the section's one
        // component directly.
        return fSection.getComponent();
    }

    @Override
    public String toString() {
        return "PreferredLayout";
    }
}
