/*
 * Labels for the toolstrip that lay out horizontally only, are never grouped with other
 * components, and start with the theme's label font. Each constructor calls setDefaultTSLabelFont
 * after super, so the theme font replaces any font the superclass set; a later setFont call still
 * overrides it.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class TSLabel extends MJLabel implements TSComponent {

    public TSLabel() {
        super();
        setDefaultTSLabelFont();
    }

    public TSLabel(Icon image) {
        super(image);
        setDefaultTSLabelFont();
    }

    public TSLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
        setDefaultTSLabelFont();
    }

    public TSLabel(String text) {
        super(text);
        setDefaultTSLabelFont();
    }

    public TSLabel(String text, boolean enableAutoMnemonic) {
        super(text, enableAutoMnemonic);
        setDefaultTSLabelFont();
    }

    public TSLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        setDefaultTSLabelFont();
    }

    public TSLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        setDefaultTSLabelFont();
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int maxHeight) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent comp) {
        // Labels stand alone: no component, not even another TSLabel, is grouped with them.
        return false;
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this, getText());
    }

    private void setDefaultTSLabelFont() {
        // Reads the font from the shared ToolstripTheme instance at construction; later theme
        // changes are not reapplied by this class.
        setFont(ToolstripTheme.getInstance().getTSLabelFont());
    }
}
