package com.mathworks.toolstrip.impl;

import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component wrapping the components and UI delegates of the Toolstrip section.
 */
public class ToolstripSectionComponentWrapper extends JPanel {
    private final ToolstripSection fSection;
    private final ToolstripTab fTab;

    /*package*/ ToolstripSectionComponentWrapper(ToolstripTab tab, ToolstripSection section) {
        // No layout manager; layout() stretches the single section component over the whole
        // wrapper.
        super(null);
        fTab = tab;
        fSection = section;
        setOpaque(false);
    }

    public ToolstripSection getSection() {
        return fSection;
    }

    /**
     * Retrieves the parent tab of the section this wrapper represents
     *
     * @return The tab containing the wrapped section
     */
    @SuppressWarnings("unused")
    public ToolstripTab getTab() {
        return fTab;
    }

    /**
     * Gets the component representing the section itself.
     */
    public JComponent getSectionComponent() {
        // Only the first child counts as the section component; setContent keeps at most one
        // child.
        return getComponentCount() == 0 ? null : (JComponent)getComponent(0);
    }

    @Override
    public void layout() {
        JComponent component = getSectionComponent();
        if (component != null) {
            component.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Replaces the wrapped component, unless it is already the only child.
     *
     * @param content The new section component
     */
    public void setContent(JComponent content) {
        // Reference check, so setting the current content again skips the remove and re-add.
        if (getComponentCount() == 1 && getComponent(0) == content) {
            return;
        }

        removeAll();
        add(content);
    }

    @Override
    public String toString() {
        // Requires a non-null section.
        return "SectionWrapper(" + fSection.getName() + ")";
    }
}
