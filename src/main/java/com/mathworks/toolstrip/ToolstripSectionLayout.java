package com.mathworks.toolstrip;

import javax.swing.JComponent;

/**
 * A ToolstripSectionLayout is one possible layout of a section.
 */
public interface ToolstripSectionLayout {
    /** Returns the preferred width of this layout */
    public int getPreferredWidth(ToolstripTab tab, int sectionIndex, int height);

    /**
     * Lays out the section.
     * 
     * @param tab the tab containing the section
     * @param sectionIndex index of the section in the tab
     * @param height of the layout component
     * @return A component the rendering of the section
     */
    public JComponent layout(ToolstripTab tab, int sectionIndex, int height);
}
