package com.mathworks.toolstrip;

/**
 * Toolstrip tab group is a container of toolstrip tabs.
 */ 
public interface ToolstripTabGroup {
    
    /**
     * Adds a tab to the current group at the last available index.
     *
     * @param tab the tab to add
     */
    void add(ToolstripTab tab);


    /**
     * Adds a tab to the current group in the specified index.
     *
     * @param index the index to insert at
     * @param tab the tab to add
     */
    void add(int index, ToolstripTab tab);

    /**
     * Removes specified tab from the current group.
     *
     * @param tab the tab to remove
     */
    void remove(ToolstripTab tab);

    /**
     * Removes tab at specified index from the current group.
     *
     * @param index the index of the tab to remove
     */
    void remove(int index);

    /**
     * {@code group.setCurrentTab("A")} makes the toolstrip tab whose id is {@code "A"} the
     * current tab of {@code group}.
     * @param id the id of the tab to select.
     */
    void setCurrentTab(String id);

    /**
     * {@code TabGroup.getCurrentTab()} returns the ID of the current tab of
     * {@code TabGroup}.
     * @return the id of the current tab.
     */
    String getCurrentTab();
}
