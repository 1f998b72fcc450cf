package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.components.TSDropDownButton;

import javax.swing.Icon;

/**
 * The single button that stands for a section when there is no room to lay it out. It shows the
 * section title; its popup listener shows the section's full layout.
 */
public class IconifiedSectionButton extends TSDropDownButton {
    private final ToolstripSection fSection;

    public IconifiedSectionButton(ToolstripSection section, Icon icon) {
        super(section.getAttribute(Client.TITLE), icon);
        fSection = section;
        setName(section.getName());
    }

    public ToolstripSection getSection() {
        return fSection;
    }

    /**
     * No UIDefaults key names this UI, so it is installed directly.
     */
    @Override
    public void updateUI() {
        setUI(IconifiedSectionButtonUI.createUI(this));
    }
}
