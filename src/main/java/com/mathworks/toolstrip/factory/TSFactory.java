/*
 * Builds Swing toolstrip widgets from declarative tool set contents. createTab walks a
 * TSTabConfiguration's sections and turns each visible tool into a component via createComponent.
 * The quick-access populate method rebuilds a toolbar from a QuickAccessConfiguration and reuses
 * the components it built before, while the other populate method binds tool set accelerators into
 * input and action maps. createComponent dispatches on tool type: drop-downs get popup listeners
 * that build menus or lists afresh on each popup, groups go to createGroup, and galleries go to
 * createGalleryModel. Components carry their tool path, a tool-component flag and a Disposable in
 * client properties, which later populate calls and disposeTab read back. Gallery layouts are
 * saved as XML in the preferences directory, and galleries marked for sharing use one root model
 * per gallery tool, held in a static map.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.Resources;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSRadioButton;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.FilteredGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.sections.FlowToolstripSection;
import com.mathworks.toolstrip.sections.SectionBuilder;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;

public class TSFactory {
    /**
     * Attribute under which list items carry the Action to run. setItemAttributesFromAction stores
     * it, and ListListenerBridge reads it back when the item is chosen.
     */
    public static final Attribute<Action> ACTION_ATTRIBUTE = new Attribute<Action>("action");
    /**
     * Key used both as a JComponent client property and as an Action value, holding a TSToolPath
     * in either case. The quick-access populate keeps only toolbar components that have it, and
     * getGalleryContents reads it from item actions to recover tool and tool set names.
     */
    public static final String TOOL_PATH_PROPERTY_KEY = "tool path";
    /**
     * Set to true on every component that createComponent or createPlaceHolder returns, marking it
     * as a tool widget.
     */
    public static final String TOOL_COMPONENT_PROPERTY_KEY = "tool component";
    public static final Attribute<TSToolPath> TOOL_PATH_ATTRIBUTE = new Attribute<TSToolPath>(TOOL_PATH_PROPERTY_KEY);
    /**
     * Client property on popup lists, menu items and submenus that holds the component which
     * opened them.
     */
    public static final String INVOKER_PROPERTY_KEY = "invoker";
    /**
     * Action value read by the quick-access populate. When a button's action holds Boolean.FALSE
     * here, the button is disposed and rebuilt instead of reused; any other value, or none, lets
     * it be reused.
     */
    public static final String CACHE_COMPONENT_KEY = "cash_ts_component";

    /**
     * Stored on each tab by createTab, so the quick-access populate can rebuild the tab's tool set
     * map and getToolSetsFromTab can return the sets.
     */
    private static final Attribute<TSToolSet[]> TOOL_SETS_ATTRIBUTE = new Attribute<TSToolSet[]>("tool sets");
    /**
     * Client property on quick-access components that records the tab they were built from,
     * possibly null. A held component is reused only while the identical tab instance is found
     * again.
     */
    private static final String ORIGINAL_TAB_PROPERTY_KEY = "original tab";
    /**
     * The tab's parent Disposable, which disposeTab fetches and hands to Disposer.
     */
    private static final Attribute<Disposable> DISPOSABLE_ATTRIBUTE = new Attribute<Disposable>("disposable");

    // Shared gallery models, keyed by the component name of the gallery tool.
    private static final Map<String, GalleryModel> fSharedGalleryModelMap = new HashMap<String, GalleryModel>();

    private TSFactory() {
    }

    /**
     * Creates a ToolstripTab built using the specified configuration and a set of tool sets.  This version does not
     * use context-targeting.
     *  
     * @param tabConfig a TSTabConfiguration
     * @param toolSets an array of tool sets
     * @return a ToolstripTab
     */
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig,
                                         final TSToolSet... toolSets) {
        // Chains to the five-argument form with no placeholders, no targeting manager and no
        // registry.
        return createTab(tabConfig, false, toolSets);
    }

    /**
     * Creates a ToolstripTab built using the specified configuration and a set of tool sets.
     *  
     * @param tabConfig a TSTabConfiguration
     * @param createPlaceHolders if true, create disabled widgets for tools with behavior that has not
     *   been registered.  If false, do not create widgets for any tool without behavior.
     * @param toolSets an array of tool sets
     * @return a ToolstripTab
     */
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig, final boolean createPlaceHolders,
                                         final TSToolSet... toolSets) {
        // Fills in null for both the targeting manager and the registry.
        return createTab(tabConfig, createPlaceHolders, null, null, toolSets);
    }

    /**
     * Creates a ToolstripTab built using the specified configuration and a set of tool sets.
     * Context-targeting is enabled if a non-null ContextTargetingManager is passed in.
     *  
     * @param tabConfig a TSTabConfiguration
     * @param contextTargetingManager a ContextTargetingManager
     * @param createPlaceHolders if true, create disabled widgets for tools with behavior that has not
     *   been registered.  If false, do not create widgets for any tool without behavior.
     * @param toolSets an array of tool sets
     * @return a ToolstripTab
     *
     * @deprecated This signature did not take a TSRegistry for Gallery shared model support;  use createTab(TSTabConfiguration, boolean, ContextTargetingManager, TSRegistry, TSToolSet...)
     */
    @Deprecated
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig,
                                         final ContextTargetingManager contextTargetingManager,
                                         final boolean createPlaceHolders,
                                         final TSToolSet... toolSets) {
        // The argument order differs from the five-argument form: here the targeting manager comes
        // before createPlaceHolders. The registry is null, so galleries in tabs built this way
        // save their contents without updating a registry.
        return createTab(tabConfig, createPlaceHolders, contextTargetingManager, null, toolSets);
    }

    /**
     * Creates a ToolstripTab built using the specified configuration and a set of tool sets.
     * A TSRegistry can optionally be passed in to enable Gallery shared model support.
     * Context-targeting is enabled if a non-null ContextTargetingManager is passed in.
     *  
     * @param tabConfig a TSTabConfiguration
     * @param createPlaceHolders if true, create disabled widgets for tools with behavior that has not
     *   been registered.  If false, do not create widgets for any tool without behavior.
     * @param contextTargetingManager a ContextTargetingManager
     * @param registry a TSRegistry
     * @param toolSets an array of tool sets
     * @return a ToolstripTab
     *
     */
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig,
                                         final boolean createPlaceHolders,
                                         final ContextTargetingManager contextTargetingManager,
                                         final TSRegistry registry,
                                         final TSToolSet... toolSets) {
        // Built once per tab; every tool in the tab resolves its tool set by name through this
        // map, and list popups may add registry sets on top. Null entries in toolSets are skipped.
        final Map<String, TSToolSet> toolSetMap = createToolSetMap(toolSets);
        final String labelAndMnemonic = tabConfig.getLabel();

        // The tab gets the configuration's name and the label as passed through exciseMnemonic.
        // The mnemonic character is looked up separately from the same raw label.
        final ToolstripTab tab = new DefaultToolstripTab(tabConfig.getName(),
                                                         MJUtilities.exciseMnemonic(labelAndMnemonic));
        tab.setAttribute(TOOL_SETS_ATTRIBUTE, toolSets);
        final char mnemonic = MJUtilities.findMnemonic(labelAndMnemonic);
        // findMnemonic yields '\0' when the label gives no mnemonic, so MNEMONIC is set only for
        // labels that carry one, as a one-character string.
        if (mnemonic != '\0') {
            tab.setAttribute(ToolstripTab.MNEMONIC, "" + mnemonic);
        }

        // This disposable will be used as a parent for any disposables that need to be disposed when the tab is.
        final Disposable disposable = new Disposable() {
            public void dispose() {
                // Nop until needed, but let toolstrip manage so we see the disposal
            }
        };
        tab.setAttribute(DISPOSABLE_ATTRIBUTE, disposable);

        // Empty or hidden sections produce nothing. Each remaining section gets a path built from
        // the context, tab and section names, and each tool path extends it with the tool and tool
        // set names.
        for (final TSTabConfiguration.Section section : tabConfig.getSections()) {
            if (!section.isEmpty() && section.isVisible()) {
                final TSToolPath sectionPath = new TSToolPath(tabConfig.getContextName(),
                                                              tabConfig.getName(),
                                                              section.getName());
                // Flow sections accept only TSComponent results, so a null or any other component
                // type is dropped. The section is added to the tab even when it ends up empty.
                if (section.getLayoutType() == TSTabConfiguration.SectionLayoutType.FLOW) {
                    // Make a flow section for this one
                    final FlowToolstripSection flowToolstripSection =
                            new FlowToolstripSection(section.getName(),
                                                     section.getLabel(),
                                                     section.getPriority());
                    for (final TSTabConfiguration.Tool tool : section.getTools()) {
                        if (tool.isVisible()) {
                            // createWarnings is the negation of isOptional. A missing tool set or
                            // tool is therefore logged only for required tools, and optional ones
                            // disappear silently.
                            final JComponent component = createComponent(new TSToolPath(sectionPath, tool.getName(), tool.getToolSetName()),
                                                                         toolSetMap,
                                                                         registry,
                                                                         TSToolSet.ToolLocation.TOOLSTRIP_TAB,
                                                                         contextTargetingManager,
                                                                         createPlaceHolders,
                                                                         !tool.isOptional(),
                                                                         disposable);
                            if (component instanceof TSComponent) {
                                flowToolstripSection.add((TSComponent)component);
                            }
                        }
                    }
                    tab.getModel().add(flowToolstripSection);
                } else {
                    // Make a standard section for this one
                    final SectionBuilder sectionBuilder = ToolstripSections.newSectionBuilder(
                            section.getName(), section.getLabel(), section.getPriority());
                    // Counts only real components and leaves separators out. A standard section
                    // whose tools all fail, or are all separators, is never added to the tab.
                    int toolCount = 0;

                    for (final TSTabConfiguration.Tool tool : section.getTools()) {
                        if (tool.isVisible()) {
                            if (tool.isSeparator()) {
                                sectionBuilder.separator();
                            } else {
                                final JComponent component = createComponent(new TSToolPath(sectionPath, tool.getName(), tool.getToolSetName()),
                                                                             toolSetMap,
                                                                             registry,
                                                                             TSToolSet.ToolLocation.TOOLSTRIP_TAB,
                                                                             contextTargetingManager,
                                                                             createPlaceHolders,
                                                                             !tool.isOptional(),
                                                                             disposable);
                                if (component != null) {
                                    // Horizontal alignment is stored on every component, but
                                    // orientation is applied only to the two button classes that
                                    // expose setOrientation.
                                    component.putClientProperty(TSComponent.HORIZONTAL_ALIGNMENT_PROPERTY, tool.getHorizontalAlignment());
                                    if (component instanceof TSButton) {
                                        ((TSButton)component).setOrientation(tool.getOrientation());
                                    } else if (component instanceof TSToggleButton) {
                                        ((TSToggleButton)component).setOrientation(tool.getOrientation());
                                    }
                                    sectionBuilder.add(component);
                                    toolCount++;
                                }
                            }
                        }
                    }
                    if (toolCount > 0) {
                        tab.getModel().add(sectionBuilder.build());
                    }
                }
            }
        }

        return tab;
    }

    /**
     * Does nothing for tabs not built by createTab, because only those carry DISPOSABLE_ATTRIBUTE.
     */
    public static void disposeTab(final ToolstripTab tab) {
        final Disposable tabDisposable = tab.getAttribute(DISPOSABLE_ATTRIBUTE);
        if (tabDisposable != null) {
            Disposer.dispose(tabDisposable);
        }
    }

    /**
     * Registers key bindings on the specified containers, based on the accelerators associated with
     * the provided tool sets.
     */
    public static void populate(final ExtendedInputMap inputMap,
                                final ActionMap actionMap,
                                final KeyBindingManager bindingManager,
                                final TSToolSet... toolSets) {
        // Only ExtendedAction values are bound; other Action types in a tool set are skipped.
        for (final TSToolSet toolSet : toolSets) {
            for (final Map.Entry<String, Action> entry : toolSet.getActions()) {
                if (entry.getValue() instanceof ExtendedAction) {
                    final ExtendedAction action = (ExtendedAction)entry.getValue();
                    // When the binding manager already knows the action's ID, it supplies both the
                    // key bindings and the action map entry, and the action's own accelerators are
                    // not consulted.
                    if (bindingManager.containsAction(action.getActionID())) {
                        bindingManager.addKeyBindings(action, inputMap);
                        bindingManager.addToActionMap(action, actionMap);
                    } else {
                        final List<KeyStrokeList> accelerators = action.getAccelerators();
                        if (accelerators != null && !accelerators.isEmpty()) {
                            // The fallback key joins the tool set name and the entry key with a
                            // colon, e.g. tool set "edit" and entry "copy" give "edit:copy". Every
                            // keystroke sequence in the accelerator list maps to that one key, and
                            // actions without accelerators get no entry.
                            final String mapKey = toolSet.getName() + ":" + entry.getKey();
                            actionMap.put(mapKey, action);
                            for (final KeyStrokeList keys : accelerators) {
                                inputMap.put(keys.toKeyStrokeArray(), mapKey);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void populate(final JToolBar toolBar,
                                final QuickAccessConfiguration config,
                                final TSRegistry registry,
                                final Toolstrip toolstrip, final ContextTargetingManager targetingManager) {
        // Turn off the more popup while the toolbar is being populated.
        boolean moreVisible = false;
        if (toolBar instanceof MJToolBar) {
            moreVisible = ((MJToolBar)toolBar).isMorePopupEnabled();
            ((MJToolBar)toolBar).setMorePopupEnabled(false);
        }

        // Components now on the bar are keyed by tool path as candidates for reuse. Whatever is
        // still in this map after the rebuild is disposed.
        final Map<TSToolPath, JComponent> oldComponentMap = new HashMap<TSToolPath, JComponent>();
        for (final Component component : toolBar.getComponents()) {
            if (component instanceof JComponent) {
                final JComponent jComponent = (JComponent)component;

                boolean keep = true;
                // Only buttons can opt out of reuse, through a Boolean.FALSE CACHE_COMPONENT_KEY
                // value on their action.
                if (jComponent instanceof AbstractButton) {
                    final Action action = ((AbstractButton)jComponent).getAction();
                    if (action != null) {
                        final Object keepValue = action.getValue(CACHE_COMPONENT_KEY);
                        if (keepValue != null && keepValue instanceof Boolean) {
                            if (!(Boolean)keepValue) {
                                keep = false;
                            }
                        }
                    }
                }

                // Only keep components flagged as tool components
                final TSToolPath toolPath = (TSToolPath)jComponent.getClientProperty(TOOL_PATH_PROPERTY_KEY);
                // Components without a tool path, such as non-tool widgets or tools that are not
                // quick-access eligible, are disposed now, and so are buttons that opted out.
                // dispose does nothing for a component that has no Disposable.
                if (toolPath != null && keep) {
                    oldComponentMap.put(toolPath, jComponent);
                } else {
                    dispose(jComponent);
                }
            }
        }
        // The bar is emptied so that reused and new components alike are re-added in configuration
        // order.
        toolBar.removeAll();

        for (final QuickAccessConfiguration.Tool configTool : config.getTools()) {
            // Find the associated tab, that tab's tool sets, and the associated tool set map
            final TSToolPath path = configTool.getPath();
            // A config tool is tied to a tab only if the toolstrip has a tab with the name in its
            // path and that tab was built with the path's tool set. Otherwise tab becomes null and
            // the registry branch below is used.
            ToolstripTab tab = (toolstrip == null) ? null : (ToolstripTab)toolstrip.getModel().get(path.getTabName());
            Map<String, TSToolSet> toolSetMap = null;
            if (tab != null) {
                final TSToolSet[] toolSets = tab.getAttribute(TOOL_SETS_ATTRIBUTE);
                if (toolSets != null) {
                    toolSetMap = createToolSetMap(toolSets);
                }
                if (toolSets == null || !toolSetMap.containsKey(path.getToolSetName())) {
                    tab = null;
                }
            }

            // && binds tighter than ||. The tool shows if its condition is ALWAYS, or if a
            // matching tab exists and the condition is either WHEN_TAB_PRESENT or
            // WHEN_TOOLSTRIP_MINIMIZED while the toolstrip state is COLLAPSED. Tools that fail
            // this are not added, and their held components are disposed with the leftovers.
            if (configTool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.ALWAYS
                || tab != null
                   && (configTool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.WHEN_TAB_PRESENT
                       || configTool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.WHEN_TOOLSTRIP_MINIMIZED
                          && toolstrip != null && toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.COLLAPSED)) {
                // Removing the entry claims the held component, so the final cleanup loop does not
                // dispose it.
                JComponent component = oldComponentMap.remove(configTool.getPath());
                // Retire held component if necessary
                if (component != null && component.getClientProperty(ORIGINAL_TAB_PROPERTY_KEY) != tab) {
                    dispose(component);
                    component = null;
                }

                // If we don't have a component yet, we need to build one
                if (component == null) {
                    // Both branches pass createPlaceHolders true, createWarnings false and no
                    // parent Disposable. These components are not tied to a tab's disposable, and
                    // populate disposes them itself when they are dropped.
                    if (tab != null) {
                        // Old style quick access addition
                        component = createComponent(path,
                                                    toolSetMap,
                                                    registry,
                                                    TSToolSet.ToolLocation.QUICK_ACCESS_BAR,
                                                    targetingManager,
                                                    true,
                                                    false,
                                                    null);
                        // Registers a listener that removes this tool from the quick-access
                        // configuration once its action is removed from the tool set.
                        addQuickAccessConfigUpdater(path, toolSetMap, config);
                    } else {
                        // New style quick access addition
                        component = createComponent(path,
                                                    registry.getToolSetMap(),
                                                    registry,
                                                    TSToolSet.ToolLocation.QUICK_ACCESS_BAR,
                                                    targetingManager,
                                                    true,
                                                    false,
                                                    null);
                        // With no matching tab, tools are resolved against every tool set in the
                        // registry, so the registry must be non-null on this path.
                        addQuickAccessConfigUpdater(path, registry.getToolSetMap(), config);

                        // If nothing was built, a disabled placeholder is made from the registry's
                        // contents for the tool set, and it gets the same "QuickAccess:" name
                        // prefix that createComponent applies.
                        if (component == null) {
                            final TSToolSetContents contents = registry.getToolSetContents(path.getToolSetName());
                            if (contents != null) {
                                component = createPlaceHolder(path.getToolName(),
                                                              contents,
                                                              path,
                                                              TSToolSet.ToolLocation.QUICK_ACCESS_BAR,
                                                              targetingManager);
                                if (component != null) {
                                    component.setName("QuickAccess:" + component.getName());
                                }
                            }
                        }
                    }
                }

                // Configure the component
                if (component != null) {
                    // Associate the component with the tab from which it was created
                    component.putClientProperty(ORIGINAL_TAB_PROPERTY_KEY, tab);

                    // Drop-down buttons are kept out of the more menu
                    if (component instanceof TSDropDownButton) {
                        component.putClientProperty("MoreMenuIneligible", true);
                    }

                    // Configure buttons appropriately
                    if (component instanceof MJButton) {
                        final MJButton button = (MJButton)component;
                        // The text is passed through exciseBracketMnemonic and then
                        // exciseMnemonic, and auto mnemonics are turned off. The text stays hidden
                        // unless the configuration asks for a visible label.
                        button.setText(MJUtilities.exciseMnemonic(MJUtilities.exciseBracketMnemonic(button.getText())));
                        button.setAutoMnemonicEnabled(false);
                        MJToolBar.configureButton(button);
                        button.setBorder(BorderFactory.createEmptyBorder());
                        if (configTool.isLabelVisible()) {
                            button.unHideText();
                        }
                    } else if (component instanceof MJToggleButton) {
                        final MJToggleButton button = (MJToggleButton)component;
                        button.setText(MJUtilities.exciseMnemonic(MJUtilities.exciseBracketMnemonic(button.getText())));
                        button.setAutoMnemonicEnabled(false);
                        MJToolBar.configureButton(button);
                        button.setBorder(BorderFactory.createEmptyBorder());
                        if (configTool.isLabelVisible()) {
                            button.unHideText();
                        }
                    }

                    toolBar.add(component);
                }
            }
        }

        // Discard any components that are no longer needed.
        for (final JComponent component : oldComponentMap.values()) {
            dispose(component);
        }

        // Restores the more popup. The cast holds because moreVisible can only become true in the
        // MJToolBar branch above.
        if (moreVisible) {
            ((MJToolBar)toolBar).setMorePopupEnabled(true);
        }
    }

    private static void dispose(final JComponent component) {
        // Resolves the component's Disposable with getDisposable and hands it to Disposer; a
        // component without one is left as it is.
        final Disposable disposable = getDisposable(component);
        if (disposable != null) {
            Disposer.dispose(disposable);
        }
    }

    private static void addQuickAccessConfigUpdater(final TSToolPath path,
                                                    final Map<String, TSToolSet> toolSetMap,
                                                    final QuickAccessConfiguration config) {
        final String toolName = path.getToolName();
        final TSToolSet toolSet =  toolSetMap.get(path.getToolSetName());
        // Nothing is registered when the tool set is missing from the map or has no action for the
        // tool at this moment. Placeholder-backed tools therefore never get this listener.
        if (toolSet != null && toolSet.getAction(toolName) != null) {
            toolSet.addListener(new TSToolSet.Listener() {
                // Adding an action needs no configuration change, so this callback is empty.
                public void actionAdded(final TSToolSet toolSet, final String toolName) {

                }

                public void actionRemoved(final TSToolSet toolSet, final String toolName) {
                    // Removes the tool by the config path captured when the listener was made.
                    config.removeTool(path);
                }
            }, toolName);
        }
    }

    public static void addToPopupList(final PopupList list, final List<Action> actions) {
        addToPopupList(list, actions, null);
    }

    public static void addToPopupList(final PopupList list, final List<Action> actions, final ListStyle style) {
        // Only DefaultListModel offers addElement. With assertions off, any other model type fails
        // at the cast below with a ClassCastException.
        assert list.getModel() instanceof DefaultListModel;
        final DefaultListModel model = (DefaultListModel)list.getModel();
        for (final Action action : actions) {
            model.addElement(createListItemFromAction(action, style));
        }
    }

    public static ListItem createListItemFromAction(final Action action, final ListStyle style) {
        // A "shortcut-free-description" value takes precedence over SHORT_DESCRIPTION as the item
        // description.
        String description = (String)action.getValue("shortcut-free-description");
        if (description == null) {
            description = (String)action.getValue(Action.SHORT_DESCRIPTION);
        }

        // The raw NAME becomes the item's name, and the same NAME passed through exciseMnemonic
        // becomes its displayed label.
        final ListItem listItem = ListItem.newItem((String)action.getValue(Action.NAME),
                                  MJUtilities.exciseMnemonic((String)action.getValue(Action.NAME)),
                                  description,
                                  (Icon)action.getValue(Action.SMALL_ICON));
        if (style != null) {
            listItem.getAttributes().setAttribute(ListItem.STYLE, style);
        }
        // The action, its enabled state and its shortcut text are copied onto the item by
        // setItemAttributesFromAction.
        setItemAttributesFromAction(listItem, action);

        return listItem;
    }

    public static Collection<TSToolSet> getToolSetsFromTab(final ToolstripTab tab) {
        final TSToolSet[] toolSets = tab.getAttribute(TOOL_SETS_ATTRIBUTE);
        // Arrays.asList gives a fixed-size view over the array stored on the tab. Tabs not made by
        // createTab yield an empty list.
        return toolSets != null ? Arrays.asList(toolSets) : Collections.<TSToolSet>emptyList();
    }

    /** Create a map of tool set names to tool sets **/
    private static Map<String, TSToolSet> createToolSetMap(final TSToolSet... toolSets) {
        // Keyed by each set's own name; a later set with the same name replaces an earlier one.
        final Map<String, TSToolSet> toolSetMap = new HashMap<String, TSToolSet>();
        for (final TSToolSet set : toolSets) {
            if (set != null) {
                toolSetMap.put(set.getName(), set);
            }
        }
        return toolSetMap;
    }

    /**
     * Create a component for the given tool from path
     *
     * @return the component, or null if no behavior is registered
     **/
    private static JComponent createComponent(TSToolPath path,
                                              final Map<String, TSToolSet> toolSetMap,
                                              final TSRegistry registry,
                                              final TSToolSet.ToolLocation placementContext,
                                              final ContextTargetingManager targetingManager,
                                              final boolean createPlaceHolders,
                                              final boolean createWarnings,
                                              final Disposable parentDisposable) {
        // Resolution runs in order: the tool set by name, then the tool by name in its contents,
        // then a component the tool set itself supplies for this location. A widget is built from
        // the tool type only when that last step returns null. Either lookup miss returns null and
        // logs only when createWarnings is set.
        final String toolName = path.getToolName();
        final String toolSetName = path.getToolSetName();

        final TSToolSet toolSet = toolSetMap.get(toolSetName);
        if (toolSet == null) {
            if (createWarnings) { Log.log("Warning: Unable to find tool set " + toolSetName + " for " + path + "\n"); }
           return null;
        }
        final TSToolSetContents.Tool tool = toolSet.getContents().getTool(toolName);
        if (tool == null) {
            if (createWarnings) { Log.log("Warning: Unable to find " + toolName + " in " + toolSetName + "\n"); }
            return null;
        }
        JComponent component = toolSet.getComponent(toolName, placementContext);
        // Update the path based on context
        if (!path.isToolOnPath(toolName, toolSet.getName())) {
           path = new TSToolPath(path, toolName, toolSet.getName(), tool.isCommon());
        } else if (tool.isCommon()) {
            path = new TSToolPath(path, true);
        }

        if (component == null) {
            TSToolSetContents.ToolType toolType = tool.getType();

            // TSFactory does not include support for toggle/selection buttons in the QAB.
            // If the tool configuration allowed creating them in the QAB, treat them as toggles.
            if ((toolType == TSToolSetContents.ToolType.CHECK_BOX
                || toolType == TSToolSetContents.ToolType.RADIO_BUTTON)
                && placementContext == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                toolType = TSToolSetContents.ToolType.TOGGLE_BUTTON;
            }

            switch (toolType) {
                case BUTTON:
                case TOGGLE_BUTTON:
                case RADIO_BUTTON:
                case CHECK_BOX:
                    // Covers the four action-driven types. With no action and no placeholders the
                    // component stays null, and a warning is logged here whether or not
                    // createWarnings is set.
                    final Action action = getAction(tool, toolSet, createPlaceHolders);
                    if (action == null) {
                        Log.log("Warning: Unable to find action for " + tool.getName() + " in " + toolSet.getName() + "\n");
                    } else {
                        if (toolType == TSToolSetContents.ToolType.BUTTON) {
                            component = new TSButton(action);
                        } else if (toolType == TSToolSetContents.ToolType.TOGGLE_BUTTON) {
                            component = new TSToggleButton(action);
                        }  else if (toolType == TSToolSetContents.ToolType.RADIO_BUTTON) {
                            component = new TSRadioButton(action);
                        }  else if (toolType == TSToolSetContents.ToolType.CHECK_BOX) {
                            component = new TSCheckBox(action);
                        }
                        // Copies a context menu contributor stored on the action onto the
                        // component's client properties under the same key.
                        final Object contextMenuContributor = action.getValue(TSContextMenuContributor.PROPERTY_KEY);
                        if (contextMenuContributor != null) {
                            component.putClientProperty(TSContextMenuContributor.PROPERTY_KEY, contextMenuContributor);
                        }
                    }
                    break;
                case DROP_DOWN:
                case SPLIT_BUTTON:
                    // Without a list style and without children, the button is driven by an action
                    // alone. If there is no action it shows the tool's description as its tooltip,
                    // and a warning is logged. For DROP_DOWN tools, getAction returns null rather
                    // than a placeholder when the tool set has no action.
                    if (tool.getStyle() == null && !tool.hasChildren()) {
                        // Use an action in the menu-less case
                        final TSDropDownButton button;
                        if (tool.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                            button = new TSDropDownButton(tool.getLabel(), tool.getIcon());
                        } else {
                            button = new TSSplitButton(tool.getLabel(), tool.getIcon());
                        }
                        final Action ddAction = getAction(tool, toolSetMap, createPlaceHolders);
                        if (ddAction != null) {
                            button.setAction(ddAction);
                        } else {
                            button.setToolTipText(tool.getDescription());
                        }
                        if (!tool.hasChildren()) {
                            if (ddAction == null) {
                                Log.log("Warning: No children found for " + tool.getName() + "\n");
                            }
                        } else {
                            // Add menu listener
                            button.setPopupListener(new MenuPopupListener(tool, path, toolSetMap, targetingManager, createPlaceHolders, button, placementContext));
                        }
                        component = button;
                    } else {
                        // Dropdown with a list; only the split button uses an action
                        final TSDropDownButton button;
                        if (tool.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                            button = new TSDropDownButton(tool.getLabel(), tool.getIcon());
                            button.setToolTipText(tool.getDescription());
                        } else {
                            button = new TSSplitButton(tool.getLabel(), tool.getIcon());
                            final Action ddAction = getAction(tool, toolSetMap, createPlaceHolders);
                            if (ddAction != null) {
                                button.setAction(ddAction);
                            } else {
                                button.setToolTipText(tool.getDescription());
                            }
                        }
                        // Add list listener
                        button.setPopupListener(new ListPopupListener(tool, path, toolSetMap, registry, targetingManager, createPlaceHolders));
                        component = button;
                    }
                    break;
                case LABEL:
                    component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEADING);
                    break;
                case GROUP:
                    // Groups recurse through createComponent for each child, with the same flags
                    // and the same parent Disposable.
                    component = createGroup(tool,
                                            path,
                                            toolSetMap,
                                            registry,
                                            placementContext,
                                            targetingManager,
                                            createPlaceHolders,
                                            createWarnings,
                                            parentDisposable);
                    break;
                // Separator tools build nothing here, so createComponent returns null for them
                // unless the tool set supplies a component.
                case SEPARATOR:
                    break;
                case GALLERY:
                    // The model may be a wrapper around a shared root model; see
                    // createGalleryModel. The gallery also gets a restore-layout context item, and
                    // a GalleryDisposer that releases a wrapped model when the gallery is
                    // disposed.
                    final GalleryView galleryView = new GalleryView(createGalleryModel(tool, path, toolSetMap, registry, createPlaceHolders), tool.getGalleryOptions());
                    final char mnemonic = MJUtilities.findMnemonic(tool.getLabel());
                    if (mnemonic != '\0') {
                        galleryView.setMoreButtonMnemonic("" + mnemonic);
                    }
                    addGalleryMenuContributor(galleryView);
                    component = galleryView;
                    component.putClientProperty(TSToolSet.DISPOSABLE_PROPERTY_KEY, new GalleryDisposer(galleryView));
                    break;
                // Types without a case here, such as COMBO_BOX, TEXT_FIELD or CUSTOM when the tool
                // set supplies no component, fall back to a plain label, but only when
                // placeholders are requested.
                default:
                    Log.log("Warning: Can't find ToolSupplier for " + tool.getName() + "\n");
                    if (createPlaceHolders) {
                        component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEADING);
                    }
                    break;
            }

            // Every built button gets a ButtonDisposer. For common tools with a targeting manager,
            // the button is registered, and the disposer remembers the name and manager so that
            // dispose can unregister it.
            if (component instanceof AbstractButton) {
                final ButtonDisposer disposer = new ButtonDisposer((AbstractButton)component);
                if (targetingManager != null && tool.isCommon()) {
                    targetingManager.register(toolName, (AbstractButton) component);
                      disposer.saveTargetingData(toolName, targetingManager);
                }
                component.putClientProperty(TSToolSet.DISPOSABLE_PROPERTY_KEY, disposer);
            }
        }
        if (component != null) {
            // Decorate the new component
            for (final TSToolSet.ToolDecorator decorator : toolSet.getDecorators(toolName)) {
                decorator.decorateTool(component, placementContext);
            }
            // Names take the form "toolSet:tool" and get "QuickAccess:" in front on the
            // quick-access bar, e.g. "edit:copy" becomes "QuickAccess:edit:copy".
            String componentName = componentNameFor(tool);
            if (placementContext == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                componentName = "QuickAccess:" + componentName;
            }
            component.setName(componentName);

            component.putClientProperty(TOOL_COMPONENT_PROPERTY_KEY, true);
            // Only quick-access-eligible tools and galleries get the path, so only they can be
            // reused by the quick-access populate. The gallery's path is also what
            // createGalleryItemFromAction reads from the view.
            if (tool.isQuickAccessEligible() || tool.getType() == TSToolSetContents.ToolType.GALLERY) {
                component.putClientProperty(TOOL_PATH_PROPERTY_KEY, path);
            }

            // Ties the component's Disposable to the tab's parent. Quick-access callers pass null,
            // so their components are not tied.
            if (parentDisposable != null) {
                final Disposable disposable = getDisposable(component);
                if (disposable != null) {
                    Disposer.register(disposable, parentDisposable);
                }
            }
        }

        return component;
    }

    private static String componentNameFor(final TSToolSetContents.Tool tool) {
        // Joins the tool set and tool names with a colon. getGalleryContents splits category and
        // item names of this form back apart.
        return tool.getToolSetName() + ":" + tool.getName();
    }

    /**
     * A PopupListener used to respond to activation of a dropdown with a menu
     */
    private static class MenuPopupListener implements PopupListener {
        private final TSToolSetContents.Tool iTool;
        private final TSToolPath iToolPath;
        private final Map<String, TSToolSet> iToolSetMap;
        private final boolean iCreatePlaceHolders;
        private final ContextTargetingManager iTargetingManager;
        private final JComponent iInvoker;
        private final TSToolSet.ToolLocation iPlacementContext;

        /**
         * Create a PopupListener for activation of a tool containing a menu of entries
         *
         * @param tool the tool on which the menu is attached
         * @param toolPath the path to the tool (used in creating toolstrip text)
         * @param toolSetMap used to retrieve tools
         * @param createPlaceHolders see createComponent
         */
        private MenuPopupListener(final TSToolSetContents.Tool tool,
                                  final TSToolPath toolPath,
                                  final Map<String, TSToolSet> toolSetMap,
                                  final ContextTargetingManager targetingManager,
                                  final boolean createPlaceHolders,
                                  final JComponent invoker,
                                  final TSToolSet.ToolLocation placementContext) {
            iTool = tool;
            iToolPath = toolPath;
            iToolSetMap = toolSetMap;
            iTargetingManager = targetingManager;
            iCreatePlaceHolders = createPlaceHolders;
            // Kept so createMenu can put it on every item and submenu as INVOKER_PROPERTY_KEY.
            iInvoker = invoker;
            iPlacementContext = placementContext;
        }

        public void onPopupEvent(final JComponent component, final PopupCallback callback) {
            // A new MJMenu is built on every popup, so each showing reflects the current tool sets
            // and context contributors. The MenuDisposer disposes the menu after it hides.
            final MJMenu menu = createMenu(iTool, iToolPath, iToolSetMap, iCreatePlaceHolders, iTargetingManager, iInvoker, iPlacementContext);
            final JPopupMenu popupMenu = menu.getPopupMenu();
            // Registered before show is called, so the hide event that triggers disposal is seen.
            popupMenu.addPopupMenuListener(new MenuDisposer(menu));
            callback.show(popupMenu);
        }
    }

    public static class MenuDisposer implements PopupMenuListener {
        private MJMenu iMenu;

        public MenuDisposer(final MJMenu menu) {
            iMenu = menu;
        }

        public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        }

        public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
           // Disposal is posted to the event queue rather than done inline, so it runs after the
           // current hide event has been processed.
           EventQueue.invokeLater(new Runnable() {
                public void run() {
                  iMenu.dispose();
               }
            });
        }

        public void popupMenuCanceled(final PopupMenuEvent e) {

        }
    }

    /**
     * A PopupListener used to respond to activation of a dropdown with a list
     */
    private static class ListPopupListener implements PopupListener {
        private final TSToolSetContents.Tool iTool;
        private final TSToolPath iToolPath;
        private final Map<String, TSToolSet> iToolSetMap;
        private final TSRegistry iRegistry;
        private final boolean iCreatePlaceHolders;
        private final ContextTargetingManager iTargetingManager;
        private final TSToolSet.ListDecorator iDecorator;

        /**
         * Create a PopupListener for activation of a tool containing a list of entries
         *
         * @param tool the tool on which the list is attached
         * @param toolPath the path to the tool (used in emitting tool identifiers)
         * @param toolSetMap used to retrieve tools
         * @param registry if non-null, used to provide access to tools outside of this tab
         * @param createPlaceHolders see createComponent
         */
        private ListPopupListener(final TSToolSetContents.Tool tool,
                                  final TSToolPath toolPath,
                                  final Map<String, TSToolSet> toolSetMap,
                                  final TSRegistry registry,
                                  final ContextTargetingManager targetingManager,
                                  final boolean createPlaceHolders) {
            iTool = tool;
            iToolPath = toolPath;
            iToolSetMap = toolSetMap;
            iRegistry = registry;
            iTargetingManager = targetingManager;
            iCreatePlaceHolders = createPlaceHolders;
            // The list decorator is looked up once, when the listener is made, so the tool's tool
            // set must be in the map at that point.
            iDecorator = iToolSetMap.get(iTool.getToolSetName()).getListDecorator(iTool.getName());
        }

        public void onPopupEvent(final JComponent component, final PopupCallback callback) {
            // The registry's tool sets are laid over a copy of the tab's map, so a registry set
            // replaces a tab set with the same name, and the stored map is left unchanged.
            // Sublists built during this call get the merged map and a null registry.
            Map<String, TSToolSet> toolSetMap = iToolSetMap;
            if (iRegistry != null) {
                // Expand the toolset map to include everything for the list creation (allows actions to execute outside of current tab)
                toolSetMap = new HashMap<String, TSToolSet>(iToolSetMap);
                toolSetMap.putAll(iRegistry.getToolSetMap());
            }

            final ListItem[] items = createListItems(iTool, iToolPath, toolSetMap, iCreatePlaceHolders, iTargetingManager);
            final PopupList list;
            if (iDecorator != null ){
                // With a decorator, the items are first placed in a DefaultListModel, and
                // decorateList receives a list backed by that model.
                final DefaultListModel listModel = new DefaultListModel();
                for (final ListItem item : items) {
                    listModel.addElement(item);
                }
                list = new PopupList(listModel);
                iDecorator.decorateList(list);
            } else {
                list = new PopupList(items);
            }
            list.setName(componentNameFor(iTool) + "PopupList");
            // Tools without a style get TEXT_ONLY.
            list.setListStyle(iTool.getStyle() != null ? iTool.getStyle() : ListStyle.TEXT_ONLY);
         
            // ListListenerBridge runs the action attached to whichever item is chosen.
            list.addListActionListener(new ListListenerBridge());
            list.putClientProperty(INVOKER_PROPERTY_KEY, component);

            callback.show(list);
        }
    }

    private static Disposable getDisposable(final JComponent component) {
        // A component that is itself Disposable takes precedence over any Disposable stored under
        // DISPOSABLE_PROPERTY_KEY; the result is null when neither exists.
        return (component instanceof Disposable) ? (Disposable)component : (Disposable)component.getClientProperty(TSToolSet.DISPOSABLE_PROPERTY_KEY);
    }

    /**
     * Creates a placeholder component for the given tool
     *
     * Not expected to be used by "normal users"
     *
     * @param toolName the name of the tool
     * @param contents the contents to use to retrieve information
     * @return a disabled placeholder component
     **/
    private static JComponent createPlaceHolder(final String toolName,
                                                final TSToolSetContents contents,
                                                final TSToolPath toolPath,
                                                final TSToolSet.ToolLocation placementContext,
                                                final ContextTargetingManager contextTargetingManager) {
        final TSToolSetContents.Tool tool = contents.getTool(toolName);
        JComponent component = null;
        if (tool != null) {
            TSToolSetContents.ToolType toolType = tool.getType();
            // TSFactory does not include support for toggle/selection buttons in the QAB.
            // If the tool configuration allowed creating them in the QAB, treat them as toggles.
            if ((toolType == TSToolSetContents.ToolType.CHECK_BOX
                 || toolType == TSToolSetContents.ToolType.RADIO_BUTTON)
                && placementContext == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                toolType = TSToolSetContents.ToolType.TOGGLE_BUTTON;
            }
            // Action-driven types get a disabled placeholder action. Combo boxes and text fields
            // show the tool label as their only content, and labels and custom tools become plain
            // labels. Any other type, or a tool name not in the contents, yields null.
            if (toolType == TSToolSetContents.ToolType.BUTTON
                || toolType == TSToolSetContents.ToolType.TOGGLE_BUTTON
                || toolType == TSToolSetContents.ToolType.RADIO_BUTTON
                || toolType == TSToolSetContents.ToolType.CHECK_BOX
                || toolType == TSToolSetContents.ToolType.DROP_DOWN
                || toolType == TSToolSetContents.ToolType.SPLIT_BUTTON) {
                final Action action = createPlaceHolderAction(tool);
                if (toolType == TSToolSetContents.ToolType.BUTTON) {
                    component = new TSButton(action);
                } else if (toolType == TSToolSetContents.ToolType.TOGGLE_BUTTON) {
                    component = new TSToggleButton(action);
                } else if (toolType == TSToolSetContents.ToolType.RADIO_BUTTON) {
                    component = new TSRadioButton(action);
                } else if (toolType == TSToolSetContents.ToolType.CHECK_BOX) {
                    component = new TSCheckBox(action);
                } else if (toolType == TSToolSetContents.ToolType.DROP_DOWN) {
                    component = new TSDropDownButton(action);
                } else {
                    component = new TSSplitButton(action);
                }
            } else if (toolType == TSToolSetContents.ToolType.COMBO_BOX) {
                component = new TSComboBox(new String[]{tool.getLabel()});
            } else if (toolType == TSToolSetContents.ToolType.TEXT_FIELD) {
                component = new TSTextField(tool.getLabel());
            } else if (toolType == TSToolSetContents.ToolType.LABEL
                       || toolType == TSToolSetContents.ToolType.CUSTOM) {
                component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEFT);
            }
        }
        // A non-null component means the tool was found, so tool is non-null below. The name gets
        // no "QuickAccess:" prefix here, because the caller adds it. Unlike createComponent, the
        // path is stored on every placeholder placed on the quick-access bar.
        if (component != null) {
            component.setEnabled(false);
            component.setName(componentNameFor(tool));
            component.putClientProperty(TOOL_COMPONENT_PROPERTY_KEY, true);
            if (tool.isQuickAccessEligible() || placementContext == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                component.putClientProperty(TOOL_PATH_PROPERTY_KEY, toolPath);
            }
            // Same disposer and targeting setup as in createComponent.
            if (component instanceof AbstractButton) {
               final ButtonDisposer disposer = new ButtonDisposer((AbstractButton)component);
               if (contextTargetingManager != null && tool.isCommon()) {
                  contextTargetingManager.register(toolName, (AbstractButton) component);
                  disposer.saveTargetingData(toolName, contextTargetingManager);
               }
               component.putClientProperty(TSToolSet.DISPOSABLE_PROPERTY_KEY, disposer);
            }
        }
        return component;
    }

    /**
     * Creates a disabled action to be used for the specified tool.
     * @param tool
     * @return a disabled action
     */
    private static Action createPlaceHolderAction(final TSToolSetContents.Tool tool) {
        // Create a dummy action, in the absence of a real one
        final Action action = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                // Nop - place holder
            }
        };
        // configure runs first and setEnabled(false) after it, so the placeholder stays disabled
        // whatever configure sets.
        tool.configure(action);
        action.setEnabled(false);
        return action;
    }

    /**
     * Returns the action to use for the given tool, possibly null
     *
     * @param tool the tool to inspect
     * @param toolSetMap used to retrieve an associated action
     * @param createPlaceHolders see createComponent
     * @return an action
     */
    private static Action getAction(final TSToolSetContents.Tool tool,
                                    final Map<String, TSToolSet> toolSetMap,
                                    final boolean createPlaceHolders) {
        final TSToolSet toolSet = toolSetMap.get(tool.getToolSetName());
        // A missing tool set gives a placeholder when one is requested; otherwise it gives a
        // warning and null.
        if (toolSet == null) {
            if (createPlaceHolders) {
                return createPlaceHolderAction(tool);
            } else {
                Log.log("Warning: Unable to find tool set " + tool.getToolSetName() + " for " + tool.getName() + "\n");
                return null;
            }
        } else {
            return getAction(tool, toolSet, createPlaceHolders);
        }
    }

    /**
     * Returns the action to use for the given tool, possibly null
     *
     * @param tool the tool to inspect
     * @param toolSet the primary toolset (may contain this tool)
     * @param createPlaceHolders see createComponent
     * @return an action
     */
    private static Action getAction(final TSToolSetContents.Tool tool,
                                    final TSToolSet toolSet,
                                    final boolean createPlaceHolders) {
        Action action = toolSet.getAction(tool.getName());
        // A missing action for a DROP_DOWN yields null, with no placeholder and no warning. Other
        // types follow createPlaceHolders.
        if (action == null && tool.getType() != TSToolSetContents.ToolType.DROP_DOWN) {
            if (createPlaceHolders) {
                action = createPlaceHolderAction(tool);
            } else {
                Log.log("Warning: Unable to find action for " + tool.getName() + " in " + toolSet.getName() + "\n");
            }
        }
        return action;
    }

    private static List<TSToolSet.ToolDecorator> getDecorators(final TSToolSetContents.Tool tool,
                                                               final Map<String, TSToolSet> toolSetMap) {
        // Expects the tool's tool set to be in the map.
        return toolSetMap.get(tool.getToolSetName()).getDecorators(tool.getName());
    }

    /**
     * Creates a menu based on a given tool
     *
     * @param tool the parent tool
     * @param toolPath the path of the parent tool
     * @param toolSetMap mapping from tool set names to tool sets
     * @param createPlaceHolders see createComponent
     * @return a menu
     **/
    private static MJMenu createMenu(final TSToolSetContents.Tool tool,
                                     final TSToolPath toolPath,
                                     final Map<String, TSToolSet> toolSetMap,
                                     final boolean createPlaceHolders,
                                     final ContextTargetingManager targetingManager,
                                     final JComponent parent,
                                     final TSToolSet.ToolLocation placementContext) {
        final MJMenu menu = new MJMenu(tool.getLabel());
        menu.setName(componentNameFor(tool));
        TSToolSetContents.Tool modifiableTool = tool;
        Map<String, TSToolSet> modifiableToolSetMap = toolSetMap;
        // With a targeting manager and context contributors, contributeTo returns a replacement
        // tool and tool set map. The children list and every lookup below use those instead of the
        // originals.
        if (targetingManager != null && tool.hasContextContributors()) {
            final Pair<TSToolSetContents.Tool, Map<String, TSToolSet>> contextualizedItems
                    = targetingManager.contributeTo(tool, toolSetMap);
            modifiableTool = contextualizedItems.getFirst();
            modifiableToolSetMap = contextualizedItems.getSecond();
        }
        for (final TSToolSetContents.Tool child : modifiableTool.getChildren()) {
            if (child.getType() == TSToolSetContents.ToolType.SEPARATOR) {
                menu.addSeparator();
            } else {
                final TSToolPath modifiedPath =
                        new TSToolPath(toolPath, child.getName(), child.getToolSetName(), child.isCommon());
                // Nested DROP_DOWN children become submenus, built recursively with the child's
                // path. The submenu itself records the parent tool path, not the child's, next to
                // the invoker.
                if (child.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                    final JMenu subMenu = createMenu(child,
                                                     modifiedPath,
                                                     modifiableToolSetMap,
                                                     createPlaceHolders,
                                                     targetingManager,
                                                     parent,
                                                     placementContext);

                    // Stash the parent tool path and the invoker in the submenu
                    subMenu.putClientProperty(TOOL_PATH_PROPERTY_KEY, toolPath);
                    subMenu.putClientProperty(INVOKER_PROPERTY_KEY, parent);
                    menu.add(subMenu);

                    for (final TSToolSet.ToolDecorator decorator : getDecorators(child, modifiableToolSetMap)) {
                        decorator.decorateTool(subMenu, placementContext);
                    }
                } else {
                    // Add an action item
                    if (child.getType() != TSToolSetContents.ToolType.BUTTON
                        && child.getType() != TSToolSetContents.ToolType.RADIO_BUTTON
                        && child.getType() != TSToolSetContents.ToolType.CHECK_BOX) {
                        Log.log("Warning: Can't add " + child.getType() + " to menu\n");
                    } else {
                        Action action = getAction(child, modifiableToolSetMap, createPlaceHolders);
                        if (action == null) {
                            Log.log("Warning: No behavior found for " + componentNameFor(child) + " on " + menu.getName() + "\n");
                        } else {
                            // Allow for contextualizing the action for the targeting manager
                            if (targetingManager != null && child.isCommon()) {
                                // For common children, the targeting manager may swap in a
                                // contextual action before the item is created.
                                action = targetingManager.getContextualAction(child.getName(), action);
                            }
                            JMenuItem item = null;
                            if (child.getType() == TSToolSetContents.ToolType.BUTTON) {
                                item = menu.add(action);
                            } else if (child.getType() == TSToolSetContents.ToolType.RADIO_BUTTON) {
                                item = menu.add(new MJRadioButtonMenuItem(action));
                            } else if (child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                                item = menu.add(new MJCheckBoxMenuItem(action));
                            }
                            if (item != null) {
                                item.setName(componentNameFor(child));
                                // Each item gets the child's path and the invoking component, and
                                // then the child's tool decorators are applied to it.
                                item.putClientProperty(TOOL_PATH_PROPERTY_KEY, modifiedPath);
                                item.putClientProperty(INVOKER_PROPERTY_KEY, parent);
                                for (final TSToolSet.ToolDecorator decorator : getDecorators(child, modifiableToolSetMap)) {
                                    decorator.decorateTool(item, placementContext);
                                }
                            }
                        }
                    }
                }
            }
        }

        return menu;
    }

    /**
     * Creates a set of ListItem objects from a tool and property definitions
     *
     * @param tool the tool containing list contents
     * @param toolPath path of tool 
     * @param toolSetMap the toolset map
     * @param createPlaceHolders see createComponent
     *
     * @return the list items
     **/
    private static ListItem[] createListItems(final TSToolSetContents.Tool tool,
                                              final TSToolPath toolPath,
                                              final Map<String, TSToolSet> toolSetMap,
                                              final boolean createPlaceHolders,
                                              final ContextTargetingManager targetingManager) {
        TSToolSetContents.Tool modifiableTool = tool;
        Map<String, TSToolSet> modifiableToolSetMap = toolSetMap;
        // Same contextualizing step as in createMenu: the contributed tool and map replace the
        // originals for everything below.
        if (targetingManager != null && tool.hasContextContributors()) {
           final Pair<TSToolSetContents.Tool, Map<String, TSToolSet>> contextualizedItems
                 = targetingManager.contributeTo(tool, toolSetMap);
           modifiableTool = contextualizedItems.getFirst();
           modifiableToolSetMap = contextualizedItems.getSecond();
        }

        final List<ListItem> items = new ArrayList<ListItem>();
        // lastItem is the item that a following separator attaches to. While it is null, a
        // separator there is dropped, e.g. a separator as the first child.
        ListItem lastItem = null;

        // The parent's style is the default for children that have none.
        final ListStyle style = modifiableTool.getStyle();

        for (final TSToolSetContents.Tool child : modifiableTool.getChildren()) {
            // Separators are not items: children [A, SEPARATOR, B] give two items, with A flagged
            // HAS_SEPARATOR.
            if (child.getType() == TSToolSetContents.ToolType.SEPARATOR) {
                if (lastItem != null) {
                    lastItem.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);
                }
            } else {
                final TSToolPath modifiedPath =
                        new TSToolPath(toolPath, child.getName(), child.getToolSetName(), child.isCommon());

                // Nested DROP_DOWN children become sublist items. Their own ListPopupListener gets
                // the already merged map and a null registry, so the registry is not merged again.
                if (child.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                    final ListItem subListItem = ListItem.newSubList(componentNameFor(child),
                                                                     child.getLabel(),
                                                                     child.getIcon(),
                                                                     new ListPopupListener(child,
                                                                                           modifiedPath,
                                                                                           modifiableToolSetMap,
                                                                                           null,
                                                                                           targetingManager,
                                                                                           createPlaceHolders));
                    items.add(subListItem);
                    lastItem = subListItem;
                } else if (child.getType() == TSToolSetContents.ToolType.BUTTON
                           || child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                    final Action action = getAction(child, modifiableToolSetMap, createPlaceHolders);
                    if (action == null) {
                        Log.log("Warning: No behavior found for " + componentNameFor(child) + " on " + modifiableTool.getName() + " list\n");
                    } else {
                        // The label comes from the action's NAME, read from the original action
                        // before any contextual swap. The name, description and icon come from the
                        // child tool.
                        final String label = MJUtilities.exciseMnemonic((String)action.getValue(Action.NAME));

                        // Allow for contextualizing the action for the targeting manager
                        Action updatedAction = action;
                        if (targetingManager != null && child.isCommon()) {
                           updatedAction = targetingManager.getContextualAction(child.getName(), action);
                        }
                        final ListItem item = ListItem.newItem(child.getName(),
                                                               label,
                                                               child.getDescription(),
                                                               child.getIcon());
                        
                        // HAS_CHECKBOX must be set before setItemAttributesFromAction, which reads
                        // it to decide whether to copy the action's selected state.
                        if (child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                            item.getAttributes().setAttribute(ListItem.HAS_CHECKBOX, true);
                        }
                        ListStyle itemStyle = child.getStyle();
                        if (itemStyle == null) {
                            itemStyle = style;  
                        }
                        if (itemStyle != null) {
                            item.getAttributes().setAttribute(ListItem.STYLE, itemStyle);
                        }
                        setItemAttributesFromAction(item, updatedAction);

                        // Only quick-access-eligible children carry their path on the item.
                        if (child.isQuickAccessEligible()) {
                            item.getAttributes().setAttribute(TOOL_PATH_ATTRIBUTE, modifiedPath);
                        }
                        items.add(item);
                        lastItem = item;
                    }
                } else if(child.getType() == TSToolSetContents.ToolType.GROUP) {
                    // Add and flatten out a group
                    final ListItem[] groupItems =
                          createListItems(child, modifiedPath, modifiableToolSetMap, createPlaceHolders, targetingManager);
                    if (groupItems.length > 0) {
                        if (child.getHeaderType() == TSToolSetContents.HeaderType.TITLE) {
                            items.add(ListItem.newHeader(child.getName(), child.getLabel(), child.getStyle()));
                        } else if (child.getHeaderType() == TSToolSetContents.HeaderType.SEPARATOR
                                   && lastItem != null) {
                            lastItem.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);
                        }
                        items.addAll(Arrays.asList(groupItems));
                        // The next separator attaches to the group's last item.
                        lastItem = groupItems[groupItems.length - 1];
                    } else {
                        lastItem = null;
                    }
                } else {
                    Log.log("Warning: Can't add " + child.getType() + " to list\n");
                }
            }
        }
        return items.toArray(new ListItem[items.size()]);
    }

    private static void setItemAttributesFromAction(final ListItem item,
                                                    final Action action) {
        final Attributes attrs = item.getAttributes();
        attrs.setAttribute(ACTION_ATTRIBUTE, action);    
        // ENABLED_STATE is set only for disabled actions; enabled ones leave it unset.
        if (!action.isEnabled()) {
            attrs.setAttribute(ListItem.ENABLED_STATE, false);
        }
        if (action instanceof MJAbstractAction) {
            final MJAbstractAction mjAction = (MJAbstractAction)action;
            final KeyStroke accelerator = mjAction.getAccelerator();
            // Only MJAbstractAction actions expose an accelerator and a selected state here. The
            // shortcut text is the modifier text, "+", and the key text; with no modifiers it is
            // the key text alone, such as "F5".
            if (accelerator != null) {
                String shortcutKeyText = "";
                final int modifiers = accelerator.getModifiers();
                if (modifiers != 0) {
                    shortcutKeyText = KeyEvent.getModifiersExText(modifiers) + "+";
                }
                shortcutKeyText = shortcutKeyText + KeyEvent.getKeyText(accelerator.getKeyCode());
                attrs.setAttribute(ListItem.SHORTCUT_KEY, shortcutKeyText);
            }
            // The checkbox state mirrors the action's selected flag at the moment the item is
            // built.
            final Boolean showCheck = attrs.getAttribute(ListItem.HAS_CHECKBOX);
            if (showCheck)  {
                attrs.setAttribute(ListItem.CHECKVALUE_STATE, mjAction.isSelected());
            }
        }
    }

    /**
     * Creates a component associated with a group
     * @param group the tool containing information to use
     * @param basePath the base path of the group (used in creating component)
     * @param toolSetMap a map for constructing component of group
     * @param registry may be null (used only at toolstrip level)
     * @param placementContext where the group is placed (toolstrip tab or quick access bar)
     * @param createPlaceHolders see createComponent
     * @param createWarnings see createComponent
     * @return a container holding the group items
     **/
    private static JComponent createGroup(final TSToolSetContents.Tool group,
                                          final TSToolPath basePath,
                                          final Map<String, TSToolSet> toolSetMap,
                                          final TSRegistry registry,
                                          final TSToolSet.ToolLocation placementContext,
                                          final ContextTargetingManager targetingManager,
                                          final boolean createPlaceHolders,
                                          final boolean createWarnings,
                                          final Disposable parentDisposable) {
        // Children are laid out left to right in a horizontal Box, each built through
        // createComponent with the group's flags. Buttons have hideText applied.
        final JComponent container = Box.createHorizontalBox();
        for (final TSToolSetContents.Tool tool : group.getChildren()) {
            final TSToolPath path = new TSToolPath(basePath,
                                                   tool.getName(),
                                                   tool.getToolSetName(),
                                                   tool.isCommon());
            final JComponent component = createComponent(path, toolSetMap, registry, placementContext, targetingManager, createPlaceHolders, createWarnings, parentDisposable);
            if (component instanceof MJButton) {
                ((MJButton)component).hideText();
            } else if (component instanceof MJToggleButton) {
                ((MJToggleButton)component).hideText();
            }
            // A child without a tool set or action builds nothing and is left out of the box.
            if (component != null) {
                container.add(component);
            }
        }
        return container;
    }


    /**
     * Creates a gallery item from an action and label
     *
     * @param view view that will be governing interaction with item
     * @param action action to use for item
     * @param label label to show in gallery
     * @param name name used to qualify the item
     * @param toolSetName tool set name used in the item path
     * @param category category used in the item path
     * @return the gallery item
     **/
    public static Item createGalleryItemFromAction(final GalleryView view,
                                                   final Action action,
                                                   final String label,
                                                   final String name,
                                                   final String toolSetName,
                                                   final String category) {
        // createComponent stores this path on every gallery view it builds.
        final TSToolPath path = (TSToolPath)view.getClientProperty(TOOL_PATH_PROPERTY_KEY);
        String modifiedLabel = label;
        // Only with a view path and all four strings present does the action get a path two levels
        // below the gallery, and the label is qualified: name "n" and label "Plot" give "n:Plot".
        // Otherwise the label is used as given and the action is left unchanged.
        if (path != null && label != null && name != null && toolSetName != null && category != null) {
           // Contextualize the path specification
           final TSToolPath itemPath = path.appendTool(toolSetName, category).appendTool(label, name);
           action.putValue(TOOL_PATH_PROPERTY_KEY, itemPath);
           // Qualify the item name with the given name
           modifiedLabel = name + ":" + label;
        }
        return new Item(modifiedLabel, action, null);
    }

    public static GalleryModel createGalleryModel(final TSToolSetContents.Tool galleryTool,
                                                  final TSToolPath galleryPath,
                                                  final Map<String, TSToolSet> toolSetMap,
                                                  final TSRegistry registry,
                                                  final boolean createPlaceHolders) {
        // Check if we already have a shared model for this gallery
        final boolean shareModel = galleryTool.getGalleryOptions().shareModel();
        boolean localCreatePlaceHolders = createPlaceHolders;
        Map<String, TSToolSet> localToolSetMap = toolSetMap;
        // On the first call for a shared gallery no model exists yet. The root model is built with
        // placeholder actions and no tool sets, stored in the map, and the method calls itself.
        // That call finds the root and returns a TargetedGalleryModel wrapping it with the
        // caller's tool sets, so every caller of a shared gallery gets a wrapper, never the root.
        if (shareModel) {
            GalleryModel model = fSharedGalleryModelMap.get(componentNameFor(galleryTool));
            if (model != null)   {
                // Wrap the shared model, passing the tool set map of the current instantiation.
                return new TargetedGalleryModel(model, toolSetMap);
            } else {
                // The shared model is populated with place holders and no tool sets
                localCreatePlaceHolders = true;
                localToolSetMap = Collections.emptyMap();
            }
        }

        final DefaultGalleryModel newModel = new DefaultGalleryModel();
        final String toolSetName = galleryPath.getToolSetName();
        final String toolName = galleryPath.getToolName();

        // The template is taken before any saved user changes are applied to galleryTool below.
        final TSToolSetContents template = TSToolSetContents.createTemplate(galleryTool);
        // The restore data keeps the caller's real tool set map, not the empty one used for a
        // shared root, so a restore rebuilds with real actions.
        newModel.setFactoryData(new GalleryRestoreData(registry, galleryPath, template, toolSetMap));

        // Massage the tool contents, using previous user modifications if applicable
        boolean hasFolders = false;
        // Saved layouts are consulted only when some child has children of its own, which is how
        // categories appear.
        for (final TSToolSetContents.Tool tool : galleryTool.getChildren()) {
            if (tool.hasChildren()) {
                hasFolders = true;
                break;
            }
        }
        if (hasFolders) {
            // If a saved file is present and readable, it reshapes galleryTool itself through
            // matchTemplate, against the contents of every tool set in the caller's map.
            final TSToolSetContents oldContents = recallGalleryContents(toolName, toolSetName);
            if (oldContents != null) {
                galleryTool.matchTemplate(oldContents, createContentsMap(toolSetMap));
            }
        }
        populateGalleryModel(newModel, galleryTool, galleryPath, localToolSetMap, localCreatePlaceHolders);
        // Every model change except a filter-result update rebuilds the contents from the model
        // and writes them to the preferences file. With a registry, it also replaces the
        // registry's contents for that tool set.
        newModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (!FilteredGalleryModel.FILTERED_RESULTS_PROPERTY.equals(evt.getPropertyName())) {
                    final TSToolSetContents contents = getGalleryContents(galleryTool, newModel, toolName, toolSetName);
                    saveGalleryContents(contents, toolName, toolSetName);

                    // Update the shared registry
                    if (registry != null) {
                        registry.replaceToolSetContents(contents);
                    }
                }
            }
        });
        if (shareModel) {
            fSharedGalleryModelMap.put(componentNameFor(galleryTool), newModel);
            // The recursive call now finds the stored root and wraps it.
            return createGalleryModel(galleryTool, galleryPath, toolSetMap, registry, createPlaceHolders);
        } else {
            return newModel;
        }
    }

    private static Map<String, TSToolSetContents> createContentsMap(final Map<String, TSToolSet> toolSetMap) {
        // Keyed by tool set name, as matchTemplate receives it.
        final Map<String, TSToolSetContents> contentsMap = new HashMap<String,TSToolSetContents>();
        for (final TSToolSet toolSet : toolSetMap.values()) {
            contentsMap.put(toolSet.getName(), toolSet.getContents());
        }
        return contentsMap;
    }

    /**
     * Stored as the root model's factory data; RestoreGalleryLayoutAction reads the fields
     * directly.
     */
    private static class GalleryRestoreData {
        final TSRegistry fRegistry;
        final TSToolPath fToolPath;
        final TSToolSetContents fTemplate;
        final Map<String, TSToolSet> fToolSetMap;

        private GalleryRestoreData(final TSRegistry registry,
                                   final TSToolPath toolPath,
                                   final TSToolSetContents template,
                                   final Map<String, TSToolSet> toolSetMap) {
            fRegistry = registry;
            fToolPath = toolPath;
            fTemplate = template;
            fToolSetMap = toolSetMap;
        }
    }

    private static void populateGalleryModel(final GalleryModel model,
                                             final TSToolSetContents.Tool tool,
                                             final TSToolPath basePath,
                                             final Map<String, TSToolSet> toolSetMap,
                                             final boolean createPlaceHolders) {
        // The default category is created only when the first direct BUTTON child yields an item,
        // so a gallery made only of groups has none.
        Category cat = null;

        for (final TSToolSetContents.Tool child : tool.getChildren()) {
            if (child.getType() == TSToolSetContents.ToolType.GROUP) {
                // Make a new category for this
                final String categoryName = Category.FAVORITES.getName().equals(child.getName()) ?
                                            Category.FAVORITES.getName() : componentNameFor(child);
                final Category groupCat = new Category(categoryName, child.getLabel());
                final TSToolPath path = new TSToolPath(basePath, child.getName(), child.getToolSetName(), child.isCommon());
                for (final TSToolSetContents.Tool item : child.getChildren()) {
                    // Items inside a group get the group's label as an extra keyword.
                    final Item modelItem = createGalleryItem(item, path, child.getLabel(), toolSetMap, createPlaceHolders);
                    if (modelItem != null) {
                        model.addItem(groupCat, modelItem);
                    }
                }
            } else if (child.getType() == TSToolSetContents.ToolType.BUTTON) {
                final Item modelItem = createGalleryItem(child, basePath, null, toolSetMap, createPlaceHolders);
                if (modelItem != null) {
                    if (cat == null) {
                        cat = new Category("default", "");
                    }
                    model.addItem(cat, modelItem);
                }
            } else {
                Log.log("Warning: Can't include " + tool.getName() + ", type =  " + child.getType() + "in gallery\n");
            }
        }
    }

    private static Item createGalleryItem(final TSToolSetContents.Tool item,
                                          final TSToolPath basePath,
                                          final String categoryName,
                                          final Map<String, TSToolSet> toolSetMap,
                                          final boolean createPlaceHolders) {
        final TSToolPath path = new TSToolPath(basePath, item.getName(), item.getToolSetName(), item.isCommon());
        // With createPlaceHolders true, as for a shared root, an item whose tool set is absent
        // from the map becomes a disabled placeholder instead of being dropped.
        final Action action = getAction(item, toolSetMap, createPlaceHolders);
        if (action == null) {
            Log.log("Warning: Unable to find action for " + item.getName() + " in " + item.getToolSetName() + "\n");
            return null;
        } else {
            if (item.isQuickAccessEligible()) {
                // The path on the action is what getGalleryContents prefers when it saves the
                // item.
                action.putValue(TOOL_PATH_PROPERTY_KEY, path);
            }
            List<String> keywords = item.getKeywords();
            if (categoryName != null) {
                // Copied before the category is added, so the tool's own keyword list is not
                // changed.
                keywords = new ArrayList<String>(keywords);
                keywords.add(categoryName);
            }

            // Named "toolSet:tool"; getGalleryContents splits this name when the action carries no
            // path.
            return new Item(componentNameFor(item), action, keywords);
        }
    }

    /**
     * Adds a contextual menu that supports modifying gallery layout to a gallery view.
     * @param galleryView
     */
    private static void addGalleryMenuContributor(final GalleryView galleryView) {
        // Each time the popup shows, a contributor is attached to the popup view's component,
        // capturing the view's model at that moment.
        galleryView.addPopupListener(new GalleryView.PopupListener() {
            public void galleryPopupShown(final GalleryView view) {
                final GalleryModel model = view.getModel();
                final JComponent component = view.getPopupView().getComponent();
                component.putClientProperty(TSContextMenuContributor.PROPERTY_KEY, new TSContextMenuContributor() {
                    public void contributeToToolsripContextMenu(final JPopupMenu menu, final MouseEvent event) {
                        // A separator is added only when other entries exist, so the restore item
                        // is never preceded by a separator in an otherwise empty menu.
                        if (menu.getComponentCount() > 0) {
                            menu.addSeparator();
                        }
                        menu.add(new RestoreGalleryLayoutAction(model));
                        menu.putClientProperty(TSContextMenuContributor.RETAIN_OVERLAYS_PROPERTY, true);
                    }
                });
            }

            public void galleryPopupHidden(final GalleryView view) {
            }
        });
    }

    private static class RestoreGalleryLayoutAction extends MJAbstractAction {
        private GalleryModel fModel;

        private RestoreGalleryLayoutAction(final GalleryModel model) {
            super(Resources.getString("menuitem.RestoreFactoryLayout"));
            fModel = model;
        }

        public void actionPerformed(final ActionEvent e) {
            // Sets the gallery contents to hold its configuration from when it was instantiated
            final DefaultGalleryModel model = (DefaultGalleryModel) (fModel instanceof WrappedGalleryModel ?
                                                                     ((WrappedGalleryModel)fModel).getRootModel() : fModel);
            final GalleryRestoreData restoreData = (GalleryRestoreData)model.getFactoryData();
            if (restoreData != null) {
                // Without a registry, the gallery tool comes from its own tool set.
                final String toolSetName = restoreData.fToolPath.getToolSetName();
                // The current tool definition comes from the registry when one was given,
                // otherwise from the gallery's own tool set in the saved map.
                final TSToolSetContents.Tool pristineTool = (restoreData.fRegistry != null ? restoreData.fRegistry.getToolSetContents(toolSetName)
                                                             : restoreData.fToolSetMap.get(toolSetName).getContents())
                                                                    .getTool(restoreData.fToolPath.getToolName());
                // The clear and repopulate steps are bracketed as one update sequence. They use
                // that current tool, the template saved at creation, and real actions
                // with no placeholders.
                model.startUpdateSequence();
                model.clear();
                pristineTool.matchTemplate(restoreData.fTemplate, createContentsMap(restoreData.fToolSetMap));
                populateGalleryModel(model, pristineTool, restoreData.fToolPath, restoreData.fToolSetMap, false);
                model.endUpdateSequence();
            }
        }
        
    }

    public static class ListListenerBridge implements ListActionListener {
        public void listItemSelected(final ListActionEvent e) {
            final ListItem item = e.getListItem();
            final Action action = item.getAttributes().getAttribute(ACTION_ATTRIBUTE);
            if (action != null) {
                // For checkbox items, the selected flag is flipped before the action runs, so the
                // action sees the new state. Actions that are not MJAbstractAction run without any
                // toggle.
                boolean showCheck = item.getAttributes().getAttribute(ListItem.HAS_CHECKBOX);
                // Activate check based on selected state
                if (showCheck && action instanceof MJAbstractAction) {
                    final MJAbstractAction mjAction = (MJAbstractAction)action;
                    mjAction.setSelected(!mjAction.isSelected());
                }
                action.actionPerformed(e);
            }
        }
    }

    /**
     * The fields stay null unless saveTargetingData is called. createComponent and
     * createPlaceHolder call it only for common tools that have a targeting manager.
     */
    private static abstract class TriggerDisposer implements Disposable {
       protected String iToolName;
       protected ContextTargetingManager iTargetingManager;

       protected void saveTargetingData(final String toolName, 
                                        final ContextTargetingManager targetingManager) {
           iToolName = toolName;
           iTargetingManager = targetingManager;
       }
    }

    private static class ButtonDisposer extends TriggerDisposer {
        private final AbstractButton iButton;

        private ButtonDisposer(final AbstractButton button) {
            iButton = button;
        }

        /**
         * Unregisters from the targeting manager when targeting data was saved, then detaches the
         * action and replaces the text with "disposed".
         */
        public void dispose() {
            if (iTargetingManager != null) {
                iTargetingManager.unregister(iToolName, iButton);
            }
            iButton.setAction(null);
            iButton.setText("disposed");
        }
    }

    private static class GalleryDisposer implements Disposable {
        private GalleryView fGalleryView;

        private GalleryDisposer(final GalleryView galleryView) {
            fGalleryView = galleryView;
        }

        /**
         * Only wrapped models are disposed; an unwrapped model, as used for unshared galleries, is
         * left untouched.
         */
        public void dispose() {
            final GalleryModel model = fGalleryView.getModel();
            if (model instanceof WrappedGalleryModel) {
                ((WrappedGalleryModel)model).dispose();
            }
        }
    }

    private static TSToolSetContents getGalleryContents(final TSToolSetContents.Tool galleryTool,
                                                        final GalleryModel modelToSave,
                                                        final String toolName,
                                                        final String toolSetName) {
        // The contents are built from addDescendants of the gallery tool, then the gallery tool,
        // then one GROUP per category depending on the gallery, then each item depending on its
        // category.
        final TSToolSetContents contents = new TSToolSetContents(toolSetName, true);
        contents.addDescendants(galleryTool);
        contents.addTool(new TSToolSetContents.ToolParameters(toolName)
                              .setToolSetName(toolSetName)
                              .setType(TSToolSetContents.ToolType.GALLERY)
                              .setLabel(galleryTool.getLabel()));

        // Add all the categories one by one
        GalleryModel model = modelToSave;
        // Categories and items are always read from the root model, even when a wrapper was passed
        // in.
        if (modelToSave instanceof WrappedGalleryModel) {
            model = ((WrappedGalleryModel)modelToSave).getRootModel();
        }
        for (final Category cat : model.getCategories()) {
            String catName = cat.getName();
            // Break down namespace-encoded cat names
            String catToolSet = toolSetName;

            // Category names other than favorites are split at their first colon when it is not
            // the first character: "plots:line" gives tool set "plots" and group "line". A name
            // with no colon is kept whole under the gallery's tool set.
            if (!Category.FAVORITES.getName().equals(catName)) {
                final int colonLocation = cat.getName().indexOf(':');
                if (colonLocation > 0 && colonLocation < cat.getName().length()) {
                    catToolSet = catName.substring(0, colonLocation);
                    catName = catName.substring(colonLocation + 1);
                }
            }
            contents.addTool(new TSToolSetContents.ToolParameters(catName)
                                  .setToolSetName(catToolSet)
                                  .setType(TSToolSetContents.ToolType.GROUP)
                                  .setLabel(cat.getLabel()),
                             new TSToolSetContents.Dependency(toolName, toolSetName));
            // Add all the items for each category
            for (final Item item : model.getItems(cat)) {
                // An item's action carries its tool path when createGalleryItem or
                // createGalleryItemFromAction set one. An item that is not quick-access-eligible
                // has none, and its "toolSet:tool" name gives the two names instead.
                final TSToolPath itemPath = (TSToolPath) item.getAction().getValue(TOOL_PATH_PROPERTY_KEY);
                // Without a path, an item name such as "plots:area" gives tool "area" in tool set
                // "plots".
                final int colon = item.getName().indexOf(':');
                contents.addTool(new TSToolSetContents.ToolParameters(itemPath != null ? itemPath.getToolName() : item.getName().substring(colon + 1))
                                      .setToolSetName(itemPath != null ? itemPath.getToolSetName() : item.getName().substring(0, colon))
                                      .setLabel(item.getLabel())
                                      .setIcon(item.getIcon())
                                      .setDescription(item.getDescription()),
                                 new TSToolSetContents.Dependency(catName, catToolSet));
            }
        }
        return contents;
    }

    /**
     * Saves the contents of the indicate gallery
     *
     * @param newContents what to save
     * @param toolName tool holding the gallery
     * @param toolSetName toolSet holding the gallery
     */
    private static void saveGalleryContents(final TSToolSetContents newContents, 
                                            final String toolName, 
                                            final String toolSetName) {
        // Do a write to the config directory of a gallery file based on the name
        final File saveFile = getGalleryContentFile(toolName, toolSetName);
        FileOutputStream out = null;
        try {
            // Exceptions are logged rather than thrown, so the model change that triggered the
            // save still completes, and the stream is closed in finally.
            final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(newContents.toXML(document));
            out = new FileOutputStream(saveFile);
            XMLUtils.serializeXML(document, new OutputStreamWriter(out, "utf-8"), "utf-8");
        } catch (ParserConfigurationException e) {
            Log.logException(e);
        } catch (TransformerConfigurationException e){
            Log.logException(e);
        } catch (Exception e){
            Log.log("Error saving " + toolName + ":" + toolSetName + " to " + saveFile.getPath());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    private static TSToolSetContents recallGalleryContents(final String toolName, final String toolSetName) {
        // See if we have a config directory file matching this gallery
        final File possibleConfigFile = getGalleryContentFile(toolName, toolSetName);
        // Returns null when the file is missing or cannot be opened, read or parsed.
        if (possibleConfigFile.exists()) {
            // The stream is closed whether reading succeeds or fails.
            try (final FileInputStream inputStream = new FileInputStream(possibleConfigFile)) {
                return new TSToolSetContents(SimpleDOMUtils.read(inputStream));
            } catch (FileNotFoundException e) {
                Log.logException(e);
            } catch (IOException e) {
                Log.logException(e);
            } catch (DataFormatException e) {
                Log.logException(e);
            }
        } 

        return null;
    }

    private static File getGalleryContentFile(final String toolName, final String toolSetName) {
        return new File(FileUtils.getPreferencesDirectory(), toolSetName + "_" + toolName + ".xml");
    }
}
