/*
 * Adapts a scroll pane to the toolstrip: it reports vertical-only layout, never groups with other
 * components, and uses the toolstrip scroll pane delegate registered under its UI class ID. The
 * constructors pass the view and scroll bar policies straight to the superclass.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripScrollPaneUI;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

/**
 * The TSScrollPane behaves just like the MJScrollPane component, but also implements the
 * TSComponent interface.
 */
public class TSScrollPane extends MJScrollPane implements TSComponent {
    public TSScrollPane() {
        super();
    }

    public TSScrollPane(Component view) {
        super(view);
    }

    public TSScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public TSScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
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
    public ToolstripScrollPaneUI getUI() {
        // The cast throws ClassCastException if the installed delegate is not a
        // ToolstripScrollPaneUI.
        return (ToolstripScrollPaneUI) ui ;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ScrollPaneUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }
}
