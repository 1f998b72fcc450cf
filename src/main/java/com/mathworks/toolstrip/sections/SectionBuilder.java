package com.mathworks.toolstrip.sections;

import com.mathworks.toolstrip.ToolstripSection;

import javax.swing.JComponent;

/**
 * Builder for a {@link com.mathworks.toolstrip.ToolstripSection}.
 *
 */

public interface SectionBuilder {
    /**
     * Name of the section.
     */
    SectionBuilder name(String name);

    /**
     * Title of the section.
     */
    SectionBuilder title(String title);

    /**
     * Priority of the section.
     */
    SectionBuilder priority(int priority);

    /**
     * Adds a separator to the section.
     */
    SectionBuilder separator();

    /**
     * Adds a component to the section.
     */
    SectionBuilder add(final JComponent toolstripComponent);

    /**
     * Builds the section.
     *
     * @return Constructed {@link com.mathworks.toolstrip.ToolstripSection}
     */
    ToolstripSection build();
}
