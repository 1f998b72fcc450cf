package com.mathworks.toolstrip.factory;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.util.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Support for contextual targeting - on the fly inject/restore of actions.
 */
public class ContextTargetingManager {

    /**
     * AbstractButton/ListItem registered with the targeting manager via
     * register method.
     */
    private interface ActionTrigger {
        void setAction(Action action);
        Action getAction();
    }

    /**
     * Trigger wrapping an AbstractButton.
     */
    private static class ButtonTrigger implements ActionTrigger {
        private final AbstractButton iButton;

        private ButtonTrigger(AbstractButton iButton) {
            this.iButton = iButton;
        }

        @Override
        public void setAction(Action action) {
            iButton.setAction(action);
        }

        @Override
        public Action getAction() {
            return iButton.getAction();
        }

        /**
         * @return true if specified object wraps the same button instance.
         */
        @Override
        public boolean equals(Object obj) {
            // Equality is by identity of the wrapped button, so the new wrapper built in
            // unregister matches the one stored by register.
            return (obj instanceof ButtonTrigger) && (((ButtonTrigger) obj).iButton == iButton);
        }

        @Override
        public int hashCode() {
            return iButton.hashCode();
        }
    }

    /**
     * Trigger wrapping a ListItem, keeping the action in its attributes.
     */
    private static class ListItemTrigger implements ActionTrigger {
        private final ListItem iItem;

        private ListItemTrigger(ListItem iItem) {
            this.iItem = iItem;
        }

        @Override
        public void setAction(Action action) {
            // The list item has no action of its own, so the action lives in its attributes under
            // TSFactory.ACTION_ATTRIBUTE.
            iItem.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE, action);
        }

        @Override
        public Action getAction() {
            return iItem.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
        }

        /**
         * @return true if specified object wraps the same ListItem instance.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof ListItemTrigger) && (((ListItemTrigger) obj).iItem == iItem);
        }

        @Override
        public int hashCode() {
            return iItem.hashCode();
        }
    }

    /**
     * Action key holding the tool name.
     */
    public static final String TOOL_NAME_KEY = "toolName";

    /**
     * Action key holding the array of property keys which the injected action
     * supplies itself; by default Name, SmallIcon, ShortDescription and
     * buttonIcon are taken from the original action.
     */
    public static final String PROPERTIES_TO_INJECT_KEY = "properties-to-set";

    /**
     * maintain the mapping between ActionTriggers and the toolname.
     */
    private final ListMultimap<String, ActionTrigger> fNameToTriggerMap = ArrayListMultimap.create();
    /**
     * manage the Actions that were injected so they can be cleaned up appropriately.
     */
    private final Deque<RestoreData> fRestoreList = new ArrayDeque<RestoreData>();
    /**
     * maintain the most recently injected actions by tool name.
     */
    private final HashMap<String, Action> fContextActionMap = new HashMap<String, Action>();
    /**
     * maintain a list of the tool sets whose common tools are injected
     */
    private List<TSToolSet> fContextToolSets = new ArrayList<>();

    /**
     * Creates and returns a new instance of the ContextTargetingManager class.
     */
    public ContextTargetingManager() {
    }

    /**
     * register the specified button to accept changes to its action for the
     * specified tool.
     */
    public void register(String toolName, AbstractButton button) {
        register(toolName, new ButtonTrigger(button));
    }

    /**
     * register the specified list item to accept changes to its action for the
     * specified tool.
     */
    public void register(String toolName, ListItem item) {
        register(toolName, new ListItemTrigger(item));
    }

    private void register(String toolName, ActionTrigger trigger) {
        // ArrayListMultimap keeps duplicates, so registering the same trigger twice lists it
        // twice, and remove drops only one entry.
        fNameToTriggerMap.put(toolName, trigger);
        // A trigger registered while an action is injected for its tool gets that action at once,
        // and its original is recorded for restore.
        Action action = fContextActionMap.get(toolName);
        if (action != null) {
            Action originalAction = trigger.getAction();
            // Triggers without an action are left alone and never recorded, so restore does not
            // touch them.
            if (originalAction != null) {
                fRestoreList.add(new RestoreData(originalAction, trigger, toolName));
                trigger.setAction(mergeActions(action, originalAction));
            }
        }
    }

    /**
     * unregister a button so it no longer receives actions for the specified tool.
     */
    public void unregister(String toolName, AbstractButton button) {
        unregister(toolName, new ButtonTrigger(button));
    }

    /**
     * unregister a listitem so it no longer receives actions for the specified tool.
     */
    public void unregister(String toolName, ListItem item) {
        unregister(toolName, new ListItemTrigger(item));
    }

    private void unregister(String toolName, ActionTrigger trigger) {
        fNameToTriggerMap.remove(toolName, trigger);
    }

    /**
     * restore any previously injected actions, then inject the common actions
     * of the context tool sets and the specified actions into the registered
     * triggers with matching tool names.
     */
    public void inject(List<Action> actions) {
        // Restoring first keeps injections from stacking on earlier merged actions, and drops
        // earlier actions that reached no trigger.
        if (!fRestoreList.isEmpty() || !fContextActionMap.isEmpty()) {
            restore();
        }
        if (!fContextToolSets.isEmpty()) {
            // Common tool set actions go in before the explicit ones. For a shared tool name, the
            // explicit action wins in fContextActionMap and is merged on top.
            _inject(getCommonActions(fContextToolSets));
        }
        _inject(actions);
    }
    
    /**
     * Put the original actions back on all triggers and forget the injected actions.
     */
    public void restore() {
        // Newest first: a trigger injected twice recorded the first merged action as its original,
        // so walking in reverse leaves the true original last.
        Iterator<RestoreData> restoreIter = fRestoreList.descendingIterator();
        while (restoreIter.hasNext()) {
            RestoreData restoreData = restoreIter.next();
            restoreAction(restoreData.iInjectedTrigger, restoreData.iOriginalAction);
        }
        fRestoreList.clear();
        // Triggers registered after this point receive no injected action.
        fContextActionMap.clear();
    }

    private static void restoreAction(ActionTrigger trigger, Action originalAction) {
        Action injectedAction = trigger.getAction();
        trigger.setAction(originalAction);
        if (injectedAction instanceof TaggedChildAction) {
            // detach the injected wrapper from its parent action
            ((ChildAction) injectedAction).setParent(null);
        }
    }

    /**
     * set the ContextToolSets - the list of ToolSets whose common tools are
     *    injected into the registered triggers.
     */
    public void setContextToolSets(List<TSToolSet> toolSets) {
        // The previous tool sets' injections are undone before the new ones are applied. A null
        // list just clears them.
        removeToolSets();
        if (toolSets != null) {
            fContextToolSets.addAll(toolSets);
            _inject(getCommonActions(fContextToolSets));
        }
    }

    /**
     * inject the actions from the specified list mapping the toolname to
     * registered triggers. The original actions are saved in the restore list.
     */
    private void _inject(List<Action> actions) {
        for (Action action : actions) {
            String toolName = getToolName(action);
            // An action without a tool name is keyed under null and reaches only triggers
            // registered under null.
            fContextActionMap.put(toolName, action);
            List<ActionTrigger> triggers = fNameToTriggerMap.get(toolName);
            for (ActionTrigger trigger : triggers) {
                Action originalAction = trigger.getAction();
                if (originalAction != null) {
                    fRestoreList.add(new RestoreData(originalAction, trigger, toolName));
                    trigger.setAction(mergeActions(action, originalAction));
                }
            }
        }
    }

    private void removeToolSets() {
        if (!fContextToolSets.isEmpty()) {
            // Only entries whose injected action came from the current tool sets are undone.
            // Entries from inject(actions) stay in place.
            Iterator<RestoreData> restoreIter = fRestoreList.descendingIterator();
            while (restoreIter.hasNext()) {
                RestoreData restoreData = restoreIter.next();
                ActionTrigger trigger = restoreData.iInjectedTrigger;
                Action injectedAction = trigger.getAction();
                if (injectedAction instanceof TaggedChildAction) {
                    // The trigger holds the tagged wrapper, so it is unwrapped to its parent,
                    // which is compared by identity with the tool set's action.
                    injectedAction = ((ChildAction) injectedAction).getParent();
                }
                if (toolSetsHaveAction(fContextToolSets, injectedAction,restoreData.iToolName)) {
                    restoreAction(trigger, restoreData.iOriginalAction);
                    fContextActionMap.remove(restoreData.iToolName);
                    restoreIter.remove();
                }
            }
            // This is cleared only after the walk, because toolSetsHaveAction reads the tool sets.
            fContextToolSets.clear();
        }
    }

    /**
     * Returns the injected action for the tool merged with the specified
     * action, or the specified action if nothing is injected for the tool.
     * 
     * @param toolName Name of the tool.
     * @param identityAction action of the item being contributed
     * @return the merged action, or identityAction if no action is injected.
     */
    Action getContextualAction(String toolName, Action identityAction) {
        // This lets items created after an injection pick up the current injected action.
        Action toolAction = fContextActionMap.get(toolName);
        if (toolAction == null) {
            return identityAction;
        }
        return mergeActions(toolAction, identityAction);
    }

    /**
     * Pass the specified tool through the contents of each of the context
     * toolsets in order.  Tool sets that changed the tool are added to a copy
     * of the specified map, which is returned together with the resulting tool.
     */
    Pair<TSToolSetContents.Tool, Map<String, TSToolSet>> contributeTo(TSToolSetContents.Tool first, Map<String, TSToolSet> result) {
        TSToolSetContents.Tool contributingTool = first;
        Map<String, TSToolSet> mydest = result;
        for (TSToolSet contextTst : fContextToolSets) {
            TSToolSetContents.Tool startedWith = contributingTool;
            contributingTool = contextTst.getContents().contributeTo(contributingTool);
            if (contributingTool != startedWith) {
                // Copy on write: the caller's map is never modified. It is copied on the first
                // change only, and returned as is when no tool set changed the tool.
                if (mydest == result) {
                    mydest = new HashMap<String, TSToolSet>(result);
                }
                mydest.put(contextTst.getName(), contextTst);
            }
        }
        return new Pair<TSToolSetContents.Tool, Map<String, TSToolSet>>(contributingTool, mydest);
    }

    private static Action mergeActions(Action dest, Action orig) {
        // This value must be a String[]. When it is absent, all four defaults below are taken from
        // orig.
        String propsToSetStr[] = (String[]) dest.getValue(PROPERTIES_TO_INJECT_KEY);
        List<String> propsToSet = (propsToSetStr != null) ? Arrays.asList(propsToSetStr) : Collections.EMPTY_LIST;
        // The tag lets restoreAction and removeToolSets tell injected wrappers from original
        // actions.
        ChildAction action = new TaggedChildAction(dest);
        if (!propsToSet.contains(Action.NAME)) {
            action.putValue(Action.NAME, orig.getValue(Action.NAME));
        }
        if (!propsToSet.contains(Action.SMALL_ICON)) {        
            action.putValue(Action.SMALL_ICON, orig.getValue(Action.SMALL_ICON));
        }
        if (!propsToSet.contains(Action.SHORT_DESCRIPTION)) { 
            // The description is read from orig's "shortcut-free-description", not from its
            // SHORT_DESCRIPTION.
            action.putValue(Action.SHORT_DESCRIPTION, orig.getValue("shortcut-free-description"));
        }
        if (!propsToSet.contains("buttonIcon")) { 
            action.putValue("buttonIcon", ChildAction.NULL_VALUE);
        }
        // This is set in every case, whatever PROPERTIES_TO_INJECT_KEY lists.
        action.putValue("ComponentName", ChildAction.NULL_VALUE);
        return action;
    }

    private static class RestoreData {
        private final Action iOriginalAction;
        private final ActionTrigger iInjectedTrigger;
        private final String iToolName;

        RestoreData(Action originalAction, ActionTrigger injectedTrigger, String toolName) {
            iOriginalAction = originalAction;
            iInjectedTrigger = injectedTrigger;
            iToolName = toolName;
        }
    }

    /**
     * store the tool name key in the action.
     */
    public static void setToolName(Action action, String toolName) {
        action.putValue(TOOL_NAME_KEY, toolName);
    }

    /**
     * retrieve the tool name key from the action.
     */
    public static String getToolName(Action action) {
        return (String) action.getValue(TOOL_NAME_KEY);
    }

    /**
     * Set the property keys that the action supplies itself when injected;
     * the other merged properties are taken from the original action.
     */
     public static void setPropertiesToInject(Action action, String ... props) {
         action.putValue(PROPERTIES_TO_INJECT_KEY, props);
     }

    private static List<Action> getCommonActions(Collection<TSToolSet> toolSets) {
        List<Action> commonActions = new ArrayList<Action>();
        for (TSToolSet toolSet : toolSets) {
            for (Map.Entry<String, Action> entry : toolSet.getActions()) {
                String toolName = entry.getKey();
                TSToolSetContents.Tool tool = toolSet.getContents().getTool(toolName);
                // Only tools marked common are taken. Actions whose tool is missing from the
                // contents are skipped.
                if (tool != null && tool.isCommon()) {
                    Action action = entry.getValue();
                    // This writes the tool name into the tool set's own action, so _inject and
                    // getToolName can find it.
                    setToolName(action, toolName);
                    commonActions.add(action);
                }
            }
        }
        return commonActions;
    }

    private static boolean toolSetsHaveAction(Collection<TSToolSet> toolSets, Action action, String toolName) {
        for (TSToolSet tst : toolSets) {
            if (action == tst.getAction(toolName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ChildAction subclass marking the actions created by injection, so they
     * can be told apart from the original actions.
     */
    private static class TaggedChildAction extends ChildAction {
        TaggedChildAction(final Action parent) {
            super(parent);
        }
    }
}
