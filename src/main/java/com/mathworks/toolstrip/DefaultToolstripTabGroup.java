/*
 * Keeps a group's tabs as one contiguous run in its parent toolstrip's model, mirroring each add
 * and remove on the local list into that model. The run's start is found by looking up the group's
 * first tab by name. When that tab is missing, the model size is used, so new tabs are appended.
 */
package com.mathworks.toolstrip;

import com.mathworks.desktop.client.ClientCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultToolstripTabGroup is the default implementation of a ToolstripTabGroup.
 * Its tabs are kept next to each other in the model of the parent toolstrip.
 */
public class DefaultToolstripTabGroup implements ToolstripTabGroup {
    private Toolstrip fParent;
    private List<ToolstripTab> fTabs = new ArrayList<ToolstripTab>();

    /**
     * Switching parents removes the whole run from the old model, from the last index down so
     * earlier indices stay valid; a start of 2 with three tabs removes 4, 3, 2. All tabs are then
     * appended to the new model.
     */
    void setParent(Toolstrip parent) {
        if (fParent != parent) {
            if (fParent != null && !fTabs.isEmpty()) {
                final ClientCollection<ToolstripTab> tabs = fParent.getModel();
                final int first = getFirstIndex(tabs);
                for (int index = first + fTabs.size() - 1; index >= first; --index) {
                    tabs.remove(index);
                }
            }
            fParent = parent;
            if (fParent != null && !fTabs.isEmpty()) {
                final ClientCollection<ToolstripTab> tabs = fParent.getModel();
                for (ToolstripTab tab : fTabs) {
                    tabs.add(tab);
                }
            }
        }
    }

    Toolstrip getParent() {
        return fParent;
    }

    public void add(ToolstripTab tab) {
        fTabs.add(tab);
        if (fParent != null) {
            final ClientCollection<ToolstripTab> tabs = fParent.getModel();
            // The local add comes first, so the count includes the new tab: a run starting at 3
            // with two tabs puts a third at 3 + 3 - 1 = 5. For an empty group the lookup misses
            // and the tab is appended.
            tabs.add(getFirstIndex(tabs) + fTabs.size() - 1, tab);
        }
    }

    public void add(int index, ToolstripTab tab) {
        // The block start is found before the new tab joins, which may make it the first tab.
        final int first = fParent == null ? 0 : fTabs.isEmpty() ? fParent.getModel().size() : getFirstIndex(fParent.getModel());
        fTabs.add(index, tab);
        if (fParent != null) {
            final ClientCollection<ToolstripTab> tabs = fParent.getModel();
            tabs.add(first + index, tab);
        }
    }

    public void remove(ToolstripTab tab) {
        fTabs.remove(tab);
        if (fParent != null) {
            fParent.getModel().remove(tab);
        }
    }

    public void remove(int index) {
        ToolstripTab tab = fTabs.remove(index);
        if (fParent != null) {
            fParent.getModel().remove(tab);
        }
    }

    public void setCurrentTab(String id) {
        if (fParent != null)
            fParent.setCurrentTab(id);
    }

    public String getCurrentTab() {
        return fParent == null ? null : fParent.getCurrentTab();
    }

    private int getFirstIndex(ClientCollection<ToolstripTab> tabs) {
        ToolstripTab first = tabs.get(fTabs.get(0).getName());
        return first == null ? tabs.size() : tabs.indexOf(first);
    }
}
