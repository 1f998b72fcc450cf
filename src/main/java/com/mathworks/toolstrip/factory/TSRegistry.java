package com.mathworks.toolstrip.factory;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the tab configurations, tool sets and tool set contents of a toolstrip, together with
 * tab context labels, and notifies registered listeners when elements are added or replaced.
 */
public class TSRegistry {

    public enum UpdateType {
        ADDED_TAB_CONFIG,
        ADDED_TOOL_SET_CONTENT,
        ADDED_TOOL_SET,
        UPDATED_TAB_CONFIG,
        UPDATED_TOOL_SET_CONTENT,
        UPDATED_TOOL_SET
    }

    public static class UpdateEvent {
        private final TSRegistry fSource;
        private final UpdateType fType;
        private final Object fChanged;

        /**
         * Private, so only the registry creates events.
         */
        private UpdateEvent(TSRegistry source, UpdateType type, Object changed) {
            fSource = source;
            fType = type;
            fChanged = changed;
        }

        public TSRegistry getSource() {
            return fSource;
        }

        public UpdateType getType() {
            return fType;
        }

        public Object getChanged() {
            return fChanged;
        }
    }

    /**
     * Listens to updates of the Registry when configurations have been added to it or replaced.
     */
    public static interface Listener {
        public void registryUpdated(UpdateEvent event);
    }

    private final List<TSTabConfiguration> fTabConfigurationList = new ArrayList<TSTabConfiguration>();
    private final Map<String, TSToolSetContents> fToolSetContentsMap = new HashMap<String, TSToolSetContents>();
    private final Map<String, TSToolSet> fToolSetMap = new HashMap<String, TSToolSet>();
    private final Map<String, String> fContextMap = new HashMap<String, String>();
    private final List<TSRegistry.Listener> fListeners = new ArrayList<TSRegistry.Listener>();
    private final List<TSRegistry.Listener> fCoalescingListeners = new ArrayList<TSRegistry.Listener>();

    private Runnable fPendingNotifier;

    /**
     * Add a {@link TSTabConfiguration} to the registry.
     *
     * @param config configuration; ignored if null
     */
    public void addTabConfiguration(TSTabConfiguration config) {
        if (config != null) {
            fTabConfigurationList.add(config);
            fireUpdateEvent(UpdateType.ADDED_TAB_CONFIG, config);
        }
    }

    /**
     * Replace existing {@link TSTabConfiguration} in the registry with the new one with the same name.
     *
     * @param config non-null configuration
     */
    public void replaceTabConfiguration(TSTabConfiguration config) {
        String name = config.getName();
        // Only the first configuration with the name is replaced, and it keeps its list position.
        // If there is no match, nothing changes and no event fires.
        for (int i = 0; i < fTabConfigurationList.size(); i++) {
            if (fTabConfigurationList.get(i).getName().equals(name)) {
                fTabConfigurationList.remove(i);
                fTabConfigurationList.add(i, config);
                fireUpdateEvent(UpdateType.UPDATED_TAB_CONFIG, config);
                break;
            }
        }
    }

    /**
     * Get the list of {@link TSTabConfiguration} from the registry.
     *
     * @return an unmodifiableList of registered {@link TSTabConfiguration}s.
     */
    public List<TSTabConfiguration> getTabConfigurations() {
        // This is a read-only view, so it reflects configurations added or replaced later.
        return Collections.unmodifiableList(fTabConfigurationList);
    }

    /**
     * Get the {@link TSTabConfiguration} registered with a given name.
     *
     * @param name non-null name of configuration
     * @return a registered {@link TSTabConfiguration}, or null if none has that name
     */
    public TSTabConfiguration getTabConfiguration(String name) {
        for (TSTabConfiguration tsConfig : fTabConfigurationList)
            if (tsConfig.getName().equals(name)) {
                return tsConfig;
            }
        return null;
    }

    /**
     * Add a {@link TSToolSetContents} to the registry.
     *
     * @param contents instance of TSToolSetContents; ignored if null
     */
    public void addToolSetContents(TSToolSetContents contents) {
        if (contents == null) {
            return;
        }

        // let every previously registered contents resolve its dependencies against the new one
        for (TSToolSetContents prevContents : fToolSetContentsMap.values()) {
            TSToolSetContents.resolveDependencies(prevContents, contents);
        }

        fToolSetContentsMap.put(contents.getName(), contents);
        fireUpdateEvent(UpdateType.ADDED_TOOL_SET_CONTENT, contents);
    }

    /**
     * Replace existing {@link TSToolSetContents} in the registry with the new one with the same name.
     *
     * @param toolSetContents non-null instance of TSToolSetContents
     */
    public void replaceToolSetContents(TSToolSetContents toolSetContents) {
        // Remove-then-put leaves the map unchanged and fires nothing when the name is unknown.
        // Unlike add, no dependency resolution is run here.
        TSToolSetContents oldToolSetContents = fToolSetContentsMap.remove(toolSetContents.getName());
        if (oldToolSetContents != null) {
            fToolSetContentsMap.put(toolSetContents.getName(), toolSetContents);
            fireUpdateEvent(UpdateType.UPDATED_TOOL_SET_CONTENT, toolSetContents);
        }
    }

    /**
     * Get a {@link TSToolSetContents} from the registry with a given name.
     *
     * @param name non-null name of the {@link TSToolSetContents}
     * @return the {@link TSToolSetContents} with the given name
     */
    public TSToolSetContents getToolSetContents(String name) {
        return fToolSetContentsMap.get(name);
    }

    /**
     * Add a {@link TSToolSet} to the registry.
     *
     * @param toolSet non-null instance
     */
    public void addToolSet(TSToolSet toolSet) {
        // An existing tool set with the same name is overwritten silently, and ADDED_TOOL_SET is
        // still fired.
        fToolSetMap.put(toolSet.getName(), toolSet);
        fireUpdateEvent(UpdateType.ADDED_TOOL_SET, toolSet);
    }

    /**
     * Replace existing {@link TSToolSet} in the registry with the new one with the same name.
     *
     * @param toolSet non-null instance
     */
    public void replaceToolSet(TSToolSet toolSet) {
        TSToolSet oldToolSet = fToolSetMap.remove(toolSet.getName());
        if (oldToolSet != null) {
            fToolSetMap.put(toolSet.getName(), toolSet);
            fireUpdateEvent(UpdateType.UPDATED_TOOL_SET, toolSet);
        }
    }

    /**
     * Get a {@link TSToolSet} from the registry with a given name.
     *
     * @param name non-null name
     * @return the {@link TSToolSet} registered with that name
     */
    public TSToolSet getToolSet(String name) {
        return fToolSetMap.get(name);
    }

    /**
     * Retrieve the {@link TSToolSet} instances registered in the registry.
     *
     * @return unmodifiableMap (toolSetName, toolSetConfig)
     */
    public Map<String, TSToolSet> getToolSetMap() {
        return Collections.unmodifiableMap(fToolSetMap);
    }

    public void addTabContext(String targetName, String context) {
        fContextMap.put(targetName, context);
    }

    public String getTabContextLabel(String tabName) {
        return fContextMap.get(tabName);
    }

    public void removeTabContext(String tabName) {
        fContextMap.remove(tabName);
    }

    /**
     * Add a {@link Listener} to the registry.
     * Listeners will be notified EVERY time an update is performed.
     *
     * @param listener instance of Listener
     */
    public void addListener(Listener listener) {
        fListeners.add(listener);
    }

    /**
     * Add a {@link Listener} to the registry.
     * Listeners will be notified AFTER a batch of updates are done on the eventqueue
     *
     * @param listener instance of Listener
     */
    public void addCoalescingListener(Listener listener) {
        fCoalescingListeners.add(listener);
    }

    /**
     * Remove a {@link Listener} from the registry.
     *
     * @param listener instance of Listener
     */
    public void removeListener(Listener listener) {
        // Removes the first occurrence from both lists, whichever way the listener was added.
        fListeners.remove(listener);
        fCoalescingListeners.remove(listener);
    }

    private void fireUpdateEvent(final UpdateType type, final Object changed) {
        // Coalescing listeners get one event per batch: at most one notifier is queued, and
        // updates fired before it runs share it. That event's type is always UPDATED_TOOL_SET and
        // getChanged() returns this registry, whatever actually changed.
        if (!fCoalescingListeners.isEmpty() && fPendingNotifier == null) {
            fPendingNotifier = new Runnable() {
                @Override
                public void run() {
                    // Cleared before the listeners run, so updates they make during the callback
                    // queue another notifier, and a listener that throws does not silence later updates.
                    fPendingNotifier = null;
                    UpdateEvent event = new UpdateEvent(TSRegistry.this, UpdateType.UPDATED_TOOL_SET, TSRegistry.this);
                    for (Listener listener : fCoalescingListeners) {
                        listener.registryUpdated(event);
                    }
                }
            };
            EventQueue.invokeLater(fPendingNotifier);
        }

        if (fListeners.isEmpty()) {
            return;
        }

        // Plain listeners are called synchronously on the caller's thread, once per update, with
        // the real type and changed object. A listener added twice is called twice.
        UpdateEvent event = new UpdateEvent(this, type, changed);
        // Listeners must not add or remove listeners during this loop, because the list is
        // iterated directly.
        for (Listener listener : fListeners) {
            listener.registryUpdated(event);
        }
    }
}
