package com.mathworks.toolstrip.impl;

import com.google.common.base.Preconditions;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.plaf.ToolstripHeaderUI;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Component representing the Toolstrip header which contains all of the tabs
 */
public class ToolstripHeaderPanel extends JPanel {
    private DefaultToolstrip fToolstrip;

    /**
     * Constructs a new header panel for the specified Toolstrip
     * @param toolstrip The toolstrip for which this panel will represent the header
     */
    public ToolstripHeaderPanel(DefaultToolstrip toolstrip) {
        // No layout manager is installed here, so tab components stay unpositioned unless
        // something sets their bounds or installs a layout.
        super(null);
        fToolstrip = toolstrip;
        setName("toolstrip.header");
        putClientProperty("temporary-focus-owner", true);
    }

    /**
     * Adds a new tab to the header at the specified index
     *
     * @param index The index at which the new tab will be added
     * @param tab The tab to add to the header
     * @return The component representing the new tab
     */
    public JComponent addTab(int index, ToolstripTab tab) {
        // The installed UI must be a ToolstripHeaderUI, as looked up through getUIClassID; any
        // other delegate fails this cast.
        JComponent component = ((ToolstripHeaderUI)getUI()).createTab(tab);
        add(component, index);
        return component;
    }

    /**
     * Removes a tab from the header
     *
     * @param index The index of the tab to remove
     * @param tab The tab to remove. Used for error checking both for valid index / tab and for sanity
     */
    public void removeTab(int index, ToolstripTab tab) {
        ToolstripHeaderUI.HeaderTab actualTab = (ToolstripHeaderUI.HeaderTab)getComponent(index);
        // The component at the index must be the header tab created for this same tab; otherwise
        // an IllegalArgumentException is thrown and nothing is removed.
        Preconditions.checkArgument(actualTab != null && actualTab.getClient() == tab,
                "Invalid index %s when removing %s", index, tab);
        remove(index);
    }

    public DefaultToolstrip getToolstrip() {
        return fToolstrip;
    }

    public void relinquishFocus() {
        ((ToolstripHeaderUI)getUI()).relinquishFocus();
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ToolstripHeaderUI";
    }
}
