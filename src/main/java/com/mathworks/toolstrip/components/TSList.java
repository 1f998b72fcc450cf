/*
 * Adapts a list to the toolstrip: it reports vertical-only layout, never groups with other
 * components, and uses the toolstrip list delegate registered under its UI class ID.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJList;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripListUI;

import java.util.Vector;

import javax.swing.ListModel;

import org.jetbrains.annotations.NotNull;

/**
 * The TSList behaves just like the MJList component, but also implements the
 * TSComponent interface.
 */
public class TSList extends MJList implements TSComponent {
    public TSList() {
        super();
    }

    public TSList(ListModel dataModel) {
        super(dataModel);
    }

    public TSList(Object[] listData) {
        super(listData);
    }

    public TSList(Vector listData) {
        super(listData);
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int maxHeight) {
        // Ignores the layout mode and height limit and returns the Swing preferred width.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent comp) {
        return false;
    }

    @Override
    public ToolstripListUI getUI() {
        // The cast throws ClassCastException if the installed delegate is not a ToolstripListUI.
        return (ToolstripListUI) ui ;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ListUI";
    }

    @Override
    public String toString() {
        // Uses the description helper without text, as a list has no single text value.
        return LAFUtil.getComponentDescription(this);
    }
}
