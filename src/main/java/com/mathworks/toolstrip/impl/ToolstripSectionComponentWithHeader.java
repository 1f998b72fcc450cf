/*
 * Wraps a single section component in a panel whose appearance comes from the
 * "Toolstrip.ToolstripSectionWithHeaderUI" delegate, and repaints the panel whenever the section's
 * alternate title changes.
 */
package com.mathworks.toolstrip.impl;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.plaf.SectionWithHeaderUI;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Provides a UI like a {@link ToolstripSectionComponentWrapper} which includes a header.
 */
public class ToolstripSectionComponentWithHeader extends JPanel {

    private final ToolstripSection fSection;

    public ToolstripSectionComponentWithHeader(JComponent componentForSection,
                                               ToolstripSection section) {
        fSection = section;
        // A null section is accepted: no listener is registered and getSection returns null.
        if (null != fSection) {
            fSection.addAttributeChangeListener(new AttributeChangeListener() {
                public void attributeChange(final AttributeChangeEvent e) {
                    // Only ALTERNATE_TITLE triggers a repaint; every other attribute change is
                    // ignored.
                    if (e.getAttribute() == ToolstripSection.ALTERNATE_TITLE) {
                        repaint();

                    }
                }
            });
        }
        add(componentForSection);
    }

    public ToolstripSection getSection() {
        return fSection;
    }

    @Override
    public SectionWithHeaderUI getUI() {
        return (SectionWithHeaderUI)super.getUI();
    }

    public void setUI(SectionWithHeaderUI ui) {
        super.setUI(ui);
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ToolstripSectionWithHeaderUI";
    }
}
