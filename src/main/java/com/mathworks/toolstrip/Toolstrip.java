package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A Toolstrip is a client that displays a collection of tabs. Every tab in its model
 * is shown with a tab button in the header, and the content of the selected tab is
 * shown below it.
 */
public interface Toolstrip extends Client {
    /**
     * Use SELECTED_TAB to determine or set the Tab that is current selected
     */
    Attribute<String> SELECTED_TAB = new StringAttribute("selected-tab", "");

    /**
     * STATE is used to determine whether the tab content is in expanded, collapsed or
     * expanded as popup.
     *
     */
    public enum State{
        /**
         * In DefaultToolstrip, EXPANDED shows the content below the header. EXPANDED_AS_POPUP
         * shows it in an overlay, and closing that overlay switches to COLLAPSED. COLLAPSED shows
         * the header only.
         */
        EXPANDED, EXPANDED_AS_POPUP, COLLAPSED
    };
    /**
     * Use STATE to determine or set whether or not the toolstrip content is expanded or collapsed
     */
    EnumAttribute<State> STATE = new EnumAttribute<State>("toolstrip-state", State.class, State.EXPANDED);

    /**
     * Use COLLAPSABLE to determine or set whether or not the toolstrip can collapse or not.
     * This attribute can NOT be set to true is the NO_TABS attribute is true. If the COLLAPSIBLE
     * attribute is set to false the toolstrip STATE will change to expanded.
     * True by Default
     */
    BooleanAttribute COLLAPSABLE = new BooleanAttribute("collapsable", true);

    /**
     * Use NO_TABS to determine or set whether or not the tab header of the toolstrip is hidden.
     * This attribute can NOT be set to true if the COLLAPSABLE attribute is true.
     * This simply removes the tab header from view, it does not actually remove the tabs from the collection.
     * False by Default
     */
    BooleanAttribute NO_TABS = new BooleanAttribute("notabs", false);

    /**
     * Gets the identifier of the tab that is currently selected. If no tab is selected then an empty string is returned.
     *
     * @return Identifier of the selected tab
     */
    @NotNull
    String getCurrentTab();

    /**
     * Sets the tab with the corresponding identifier as the currently selected tab. The tab will only be set if there
     * is a tab with the corresponding identifier.
     *
     * @param tagID Identifier of the tab to be set as selected
     * @return True if the tab was successfully set as selected, false otherwise
     */
    boolean setCurrentTab(@NotNull String tagID);

    /**
     * Gets the collection of tabs in the toolstrip.
     *
     * @return The client collection containing the tabs
     */
    @NotNull
    ClientCollection<ToolstripTab> getModel();

    /**
     * Adds a tab group to this toolstrip
     */
    void addTabGroup(ToolstripTabGroup group);

    /**
     * Removes the specified tab group from the toolstrip
     */
    void removeTabGroup(ToolstripTabGroup group);

    /**
     * Add the specified component to the toolstrip as part of the tab area.
     * This component is placed in the header panel.
     * 
     * @param neighbor the neighbor to add
     * @param side where to place the neighbor
     */
    void addTabNeighbor(JComponent neighbor, int side);

    /**
     * Remove the specified component from the toolstrip
     * @param neighbor the neighbor to remove
     */
    void removeTabNeighbor(JComponent neighbor);

    /**
     * Get all components on the toolstrip appearing on the specified side
     * @param side the side the components were added with
     * @return those components in the specified location
     */
    JComponent[] getTabNeighbors(int side);

    /**
     * Add the specified panel to the actions area of the tab header.
     *
     * @param panel   the panel to be displayed
     */
    void addActionsPanel(JComponent panel);

    /**
     * Counterpart of addActionsPanel. DefaultToolstrip adds action panels as RIGHT-edge tab
     * neighbors, so removeTabNeighbor removes them as well.
     */
    void removeActionsPanel(JComponent panel);
}
