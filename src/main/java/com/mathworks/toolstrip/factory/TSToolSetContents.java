package com.mathworks.toolstrip.factory;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An instance of class {@code TSToolSetContents} describes a tool set: its name, optional init
 * code and a tree of tools. A {@link TSToolSet} wraps it with the actions and components.
 * <p>
 * <b>XML format</b> (read by {@link #TSToolSetContents(SimpleElement)}, written by {@link #toXML}).
 * Values are case-sensitive, booleans are exactly {@code true} or {@code false}, enumerated values
 * are the lowercase constant names, and a bad value throws {@code DataFormatException}.
 * <ul>
 * <li>{@code <toolset>}: {@code id} (required, the tool set name that a tab's {@code toolset_id}
 * names), {@code resbundle} (Java bundle) or {@code message_catalog}, {@code init_code} (a public
 * static method {@code pkg.Cls.m(TSToolSet)}) and {@code init_code_type}. Its children are
 * {@code <tool>} elements; other tags are ignored.</li>
 * <li>{@code <tool>}: {@code id} (required, unique in the tool set), {@code type} = button
 * (default) | toggle_button | radio_button | check_box | drop_down | split_button | combo_box |
 * text_field | label | custom | group | separator | gallery; {@code toolset_id} (defaults to the
 * root id); {@code label} (mnemonic markers such as "&amp;Open" allowed) and {@code description},
 * each taken from the bundle key {@code Tool.<id>.Label} / {@code Tool.<id>.Description} when the
 * attribute is absent ("_" instead of "." for non-properties bundles); {@code icon} (a classpath
 * resource path); {@code keywords} (comma-separated); {@code list_style} = text_only | icon_text |
 * icon_text_description | single_line_description | large_icon_text; {@code header} = none
 * (default) | title | separator, for a group inside a list; {@code common} (false);
 * {@code quick_access} (true); {@code context_contributors} (false); {@code code} and
 * {@code code_type} = java_method (default: a public static no-argument method {@code pkg.Cls.m})
 * | java_action (an Action class with a no-argument constructor).
 * A gallery also takes {@code rows}, {@code label_lines}, {@code column_width} (float),
 * {@code min_columns}, {@code max_columns}, {@code popup_views} (space-separated list, icon | list
 * | compact_list | browse | none), {@code initial_popup_view}, {@code search},
 * {@code multiselect_popup}, {@code favorites_only}, {@code share_model}, {@code favorites},
 * {@code show_selection}, {@code show_empty_categories}, {@code icon_scaling} and
 * {@code move_option} = none | within_favorites | within_categories | across_categories.</li>
 * <li>Children of a {@code <tool>}: nested {@code <tool>} and {@code <separator/>} elements (the
 * items of a drop-down, split button, group or gallery, in order);
 * {@code <dependency tool_id=".." toolset_id=".."/>} (on a top-level tool: it becomes a child of
 * that tool, possibly in another tool set, see {@link #resolveDependencies}); and
 * {@code <extension id="..">}, decoded by the {@link TSToolSetExtensionHandler} registered with
 * {@link #addExtensionHandler} under that id.</li>
 * </ul>
 * <pre>
 * &lt;toolset id="demo" resbundle="demo.Toolstrip"&gt;
 *   &lt;tool id="open" label="&amp;amp;Open" icon="/demo/open_24.png" code="demo.Tools.open"/&gt;
 *   &lt;tool id="new" type="split_button" code="demo.NewAction" code_type="java_action"&gt;
 *     &lt;tool id="newScript" label="Script"/&gt;
 *     &lt;separator/&gt;
 *     &lt;tool id="newFunction" label="Function"/&gt;
 *   &lt;/tool&gt;
 * &lt;/toolset&gt;
 * </pre>
 */
public class TSToolSetContents {

    public enum ToolType {
        BUTTON, TOGGLE_BUTTON, RADIO_BUTTON, CHECK_BOX, DROP_DOWN, SPLIT_BUTTON, COMBO_BOX,
        TEXT_FIELD, LABEL, CUSTOM, GROUP, SEPARATOR, GALLERY
    }

    /**
     * How a code string is run.
     */
    public enum CodeType {
        JAVA_METHOD, JAVA_ACTION
    }

    /**
     * How a group inside a list is set off from the items before it.
     */
    public enum HeaderType {
        NONE, TITLE, SEPARATOR
    }

    /**
     * Names the parent tool of a tool.
     */
    public static class Dependency {
        private final String iToolName;
        private final String iToolSetName;

        public Dependency(String toolName, String toolSetName) {
            iToolName = toolName;
            iToolSetName = toolSetName;
        }
    }

    /**
     * The definition of a tool, built by {@link #addTool} or while reading XML. Unset values
     * (null) are taken from a tool passed to {@link #addDescendants}, if any.
     */
    public static class ToolParameters {
        private final String iName;
        private String iToolSetName;
        private ToolType iType;
        private String iLabel;
        private Icon iIcon;
        private String iIconPath;
        private String iDescription;
        private List<String> iKeywords;
        private ListStyle iStyle;
        private HeaderType iHeaderType;
        private Boolean iCommon;
        private Boolean iQuickAccess;
        private Boolean iContextContributors;
        private GalleryOptions iGalleryOptions;
        private String iCode;
        private CodeType iCodeType;
        private Map<String, Object> iExtensions;

        public ToolParameters(String name) {
            iName = name;
        }

        public ToolParameters setToolSetName(String toolSetName) {
            iToolSetName = toolSetName;
            return this;
        }

        public ToolParameters setType(ToolType type) {
            iType = type;
            return this;
        }

        public ToolParameters setLabel(String label) {
            iLabel = label;
            return this;
        }

        public ToolParameters setIcon(Icon icon) {
            iIcon = icon;
            return this;
        }

        public ToolParameters setDescription(String description) {
            iDescription = description;
            return this;
        }

        private ToolParameters copy() {
            ToolParameters p = new ToolParameters(iName);
            p.fillFrom(this);
            return p;
        }

        private void fillFrom(ToolParameters o) {
            if (iToolSetName == null) iToolSetName = o.iToolSetName;
            if (iType == null) iType = o.iType;
            if (iLabel == null) iLabel = o.iLabel;
            if (iIcon == null) iIcon = o.iIcon;
            if (iIconPath == null) iIconPath = o.iIconPath;
            if (iDescription == null) iDescription = o.iDescription;
            if (iKeywords == null) iKeywords = o.iKeywords;
            if (iStyle == null) iStyle = o.iStyle;
            if (iHeaderType == null) iHeaderType = o.iHeaderType;
            if (iCommon == null) iCommon = o.iCommon;
            if (iQuickAccess == null) iQuickAccess = o.iQuickAccess;
            if (iContextContributors == null) iContextContributors = o.iContextContributors;
            if (iGalleryOptions == null) iGalleryOptions = o.iGalleryOptions;
            if (iCode == null) iCode = o.iCode;
            if (iCodeType == null) iCodeType = o.iCodeType;
            if (iExtensions == null && o.iExtensions != null) iExtensions = new LinkedHashMap<String, Object>(o.iExtensions);
        }
    }

    /**
     * A tool of a tool set. Its component is named {@code toolSetName + ":" + name}.
     */
    public static class Tool {
        private final TSToolSetContents iOwner;
        private final ToolParameters iParams;
        private final List<Tool> iChildren;
        // The parent this tool names, kept while the parent lies outside the owner.
        private Dependency iDependency;
        private Icon iIcon;
        private boolean iIconLoaded;

        private Tool(TSToolSetContents owner, ToolParameters params) {
            iOwner = owner;
            iParams = params;
            iChildren = new ArrayList<Tool>();
            if (params.iType == null) {
                params.iType = ToolType.BUTTON;
            }
            if (params.iType == ToolType.GALLERY && params.iGalleryOptions == null) {
                params.iGalleryOptions = new GalleryOptions();
            }
        }

        // A copy sharing the definition, with other children.
        private Tool(Tool source, List<Tool> children) {
            iOwner = source.iOwner;
            iParams = source.iParams;
            iChildren = children;
            iDependency = source.iDependency;
        }

        public String getName() {
            return iParams.iName;
        }

        public String getToolSetName() {
            return iParams.iToolSetName;
        }

        public ToolType getType() {
            return iParams.iType;
        }

        public String getLabel() {
            return iParams.iLabel;
        }

        public Icon getIcon() {
            if (!iIconLoaded) {
                iIconLoaded = true;
                iIcon = iParams.iIcon;
                if (iIcon == null && iParams.iIconPath != null) {
                    iIcon = IconEnumerationUtils.getIcon(iParams.iIconPath, TSToolSetContents.class.getClassLoader());
                    if (iIcon == null) {
                        Log.log("Warning: Unable to find icon " + iParams.iIconPath + " for " + getName() + "\n");
                    }
                }
            }
            return iIcon;
        }

        public String getDescription() {
            return iParams.iDescription;
        }

        /**
         * @return the keywords, for searching a gallery; never null.
         */
        public List<String> getKeywords() {
            return iParams.iKeywords == null ? Collections.<String>emptyList() : iParams.iKeywords;
        }

        /**
         * @return the list style of a drop-down list or list item, or null for none.
         */
        public ListStyle getStyle() {
            return iParams.iStyle;
        }

        public HeaderType getHeaderType() {
            return iParams.iHeaderType == null ? HeaderType.NONE : iParams.iHeaderType;
        }

        public boolean hasChildren() {
            return !iChildren.isEmpty();
        }

        /**
         * @return the children in order, separators included.
         */
        public List<Tool> getChildren() {
            return Collections.unmodifiableList(iChildren);
        }

        public boolean isCommon() {
            return Boolean.TRUE.equals(iParams.iCommon);
        }

        public boolean isQuickAccessEligible() {
            return !Boolean.FALSE.equals(iParams.iQuickAccess);
        }

        public boolean hasContextContributors() {
            return Boolean.TRUE.equals(iParams.iContextContributors);
        }

        /**
         * @return the gallery options; never null for a GALLERY.
         */
        public GalleryOptions getGalleryOptions() {
            return iParams.iGalleryOptions;
        }

        public String getCode() {
            return iParams.iCode;
        }

        public CodeType getCodeType() {
            return iParams.iCodeType;
        }

        /**
         * @param id the id of the extension's handler
         * @return the object its handler decoded, or null.
         */
        public Object getExtension(String id) {
            return iParams.iExtensions == null ? null : iParams.iExtensions.get(id);
        }

        /**
         * Copy the label (or the name when the action has none), the description and the icon
         * onto the action. Values the tool does not define are left as they are.
         */
        public void configure(Action action) {
            String label = getLabel();
            if (label != null || action.getValue(Action.NAME) == null) {
                action.putValue(Action.NAME, label != null ? label : getName());
            }
            if (getDescription() != null) {
                action.putValue(Action.SHORT_DESCRIPTION, getDescription());
                action.putValue("shortcut-free-description", getDescription());
            }
            if (getIcon() != null) {
                action.putValue(Action.SMALL_ICON, getIcon());
            }
        }

        /**
         * Reorder and regroup the children of this gallery as the same gallery in the template
         * (see {@link TSToolSetContents#createTemplate}). Groups and items the template does not
         * mention keep their place after the others; a group known only to the template (such as
         * "favorites") is taken from it; items are found among this gallery's tools, else in
         * {@code contentsByToolSet}, else dropped.
         */
        public void matchTemplate(TSToolSetContents template, Map<String, TSToolSetContents> contentsByToolSet) {
            Tool pattern = template.find(getToolSetName(), getName());
            if (pattern == null) {
                return;
            }
            Map<String, Tool> pool = new HashMap<String, Tool>();
            collect(this, pool);
            Set<String> mentioned = new HashSet<String>();
            for (Tool p : pattern.iChildren) {
                if (p.getType() == ToolType.GROUP) {
                    for (Tool item : p.iChildren) {
                        mentioned.add(key(item));
                    }
                } else {
                    mentioned.add(key(p));
                }
            }
            List<Tool> result = new ArrayList<Tool>();
            Set<String> placedGroups = new HashSet<String>();
            for (Tool p : pattern.iChildren) {
                if (p.getType() != ToolType.GROUP) {
                    addResolved(result, p, pool, contentsByToolSet);
                    continue;
                }
                Tool group = pool.get(key(p));
                if (group == null && DEFAULT_CATEGORY.equals(p.getName())) {
                    // The saved form of the gallery's top-level items
                    for (Tool item : p.iChildren) {
                        addResolved(result, item, pool, contentsByToolSet);
                    }
                    continue;
                }
                if (group == null) {
                    group = lookup(p, contentsByToolSet);
                }
                if (group == null) {
                    group = p;
                }
                List<Tool> items = new ArrayList<Tool>();
                for (Tool item : p.iChildren) {
                    addResolved(items, item, pool, contentsByToolSet);
                }
                for (Tool item : group.iChildren) {
                    if (!mentioned.contains(key(item))) {
                        items.add(item);
                    }
                }
                result.add(new Tool(group, items));
                placedGroups.add(key(p));
            }
            for (Tool child : iChildren) {
                if (!(child.getType() == ToolType.GROUP ? placedGroups : mentioned).contains(key(child))) {
                    result.add(child);
                }
            }
            iChildren.clear();
            iChildren.addAll(result);
        }

        private static void collect(Tool tool, Map<String, Tool> pool) {
            for (Tool child : tool.iChildren) {
                if (child.getName() != null && !pool.containsKey(key(child))) {
                    pool.put(key(child), child);
                }
                collect(child, pool);
            }
        }

        private static Tool lookup(Tool tool, Map<String, TSToolSetContents> contentsByToolSet) {
            TSToolSetContents contents = contentsByToolSet.get(tool.getToolSetName());
            return contents == null ? null : contents.find(tool.getToolSetName(), tool.getName());
        }

        private static void addResolved(List<Tool> list, Tool tool, Map<String, Tool> pool,
                                        Map<String, TSToolSetContents> contentsByToolSet) {
            Tool found = pool.get(key(tool));
            if (found == null) {
                found = lookup(tool, contentsByToolSet);
            }
            if (found != null) {
                list.add(found);
            }
        }

        private boolean contains(Tool tool) {
            for (Tool child : iChildren) {
                if (child == tool || child.contains(tool)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final String TOOLSET_TAG = "toolset";
    private static final String TOOL_TAG = "tool";
    private static final String SEPARATOR_TAG = "separator";
    private static final String DEPENDENCY_TAG = "dependency";
    private static final String EXTENSION_TAG = "extension";
    private static final String TOOLSET_ID_ATTRIBUTE = "toolset_id";
    private static final String TOOL_ID_ATTRIBUTE = "tool_id";
    private static final String INIT_CODE_ATTRIBUTE = "init_code";
    private static final String INIT_CODE_TYPE_ATTRIBUTE = "init_code_type";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String LABEL_ATTRIBUTE = "label";
    private static final String DESCRIPTION_ATTRIBUTE = "description";
    private static final String ICON_ATTRIBUTE = "icon";
    private static final String KEYWORDS_ATTRIBUTE = "keywords";
    private static final String LIST_STYLE_ATTRIBUTE = "list_style";
    private static final String HEADER_ATTRIBUTE = "header";
    private static final String COMMON_ATTRIBUTE = "common";
    private static final String QUICK_ACCESS_ATTRIBUTE = "quick_access";
    private static final String CONTEXT_CONTRIBUTORS_ATTRIBUTE = "context_contributors";
    private static final String CODE_ATTRIBUTE = "code";
    private static final String CODE_TYPE_ATTRIBUTE = "code_type";
    private static final String ROWS_ATTRIBUTE = "rows";
    private static final String LABEL_LINES_ATTRIBUTE = "label_lines";
    private static final String COLUMN_WIDTH_ATTRIBUTE = "column_width";
    private static final String MIN_COLUMNS_ATTRIBUTE = "min_columns";
    private static final String MAX_COLUMNS_ATTRIBUTE = "max_columns";
    private static final String POPUP_VIEWS_ATTRIBUTE = "popup_views";
    private static final String INITIAL_POPUP_VIEW_ATTRIBUTE = "initial_popup_view";
    private static final String SEARCH_ATTRIBUTE = "search";
    private static final String MULTISELECT_POPUP_ATTRIBUTE = "multiselect_popup";
    private static final String FAVORITES_ONLY_ATTRIBUTE = "favorites_only";
    private static final String SHARE_MODEL_ATTRIBUTE = "share_model";
    private static final String FAVORITES_ATTRIBUTE = "favorites";
    private static final String SHOW_SELECTION_ATTRIBUTE = "show_selection";
    private static final String SHOW_EMPTY_CATEGORIES_ATTRIBUTE = "show_empty_categories";
    private static final String ICON_SCALING_ATTRIBUTE = "icon_scaling";
    private static final String MOVE_OPTION_ATTRIBUTE = "move_option";
    // The name of the category TSFactory gives a gallery's top-level items
    private static final String DEFAULT_CATEGORY = "default";

    private static final Map<String, TSToolSetExtensionHandler> sExtensionHandlers =
            new ConcurrentHashMap<String, TSToolSetExtensionHandler>();

    private final String fName;
    private final boolean fOverlay;
    private final String fInitCode;
    private final CodeType fInitCodeType;
    // The tools with no parent in these contents, in order
    private final List<Tool> fRoots = new ArrayList<Tool>();
    // Every tool defined here, by tool set and name; the first definition wins
    private final Map<String, Tool> fIndex = new HashMap<String, Tool>();
    // Definitions given to addDescendants, which fill in what addTool leaves unset
    private final Map<String, Tool> fKnown = new HashMap<String, Tool>();
    // For an overlay, the contents that provide the tools it does not hold
    private TSToolSetContents fBase;

    /**
     * Create empty contents to be filled with {@link #addTool}.
     *
     * @param toolSetName - the name of the tool set.
     * @param overlay - when true, the contents are a partial snapshot (such as a gallery layout):
     * getTool also finds the tools of the contents that defined the tool given to
     * {@link #addDescendants}.
     */
    public TSToolSetContents(String toolSetName, boolean overlay) {
        fName = toolSetName;
        fOverlay = overlay;
        fInitCode = null;
        fInitCodeType = null;
    }

    /**
     * Create the contents from a {@code <toolset>} element (see the class description).
     *
     * @throws DataFormatException if the element is not a valid tool set.
     */
    public TSToolSetContents(SimpleElement element) throws DataFormatException {
        if (!TOOLSET_TAG.equals(element.getTagName())) {
            throw new DataFormatException("Expected <" + TOOLSET_TAG + "> but found <" + element.getTagName() + ">");
        }
        fName = XMLUtils.readIdAttribute(element, TOOLSET_TAG);
        fOverlay = false;
        fInitCode = element.hasAttribute(INIT_CODE_ATTRIBUTE) ? element.getAttribute(INIT_CODE_ATTRIBUTE) : null;
        fInitCodeType = readEnum(element, INIT_CODE_TYPE_ATTRIBUTE, CodeType.values(), null);
        ResourceBundle bundle = XMLUtils.readResourceBundleAttribute(element);

        SimpleNodeList list = element.getChildrenByTagName(TOOL_TAG);
        for (int index = 0; index < list.getLength(); ++index) {
            fRoots.add(readTool((SimpleElement)list.item(index), bundle));
        }
        // Tools naming a parent defined here become its children.
        for (Iterator<Tool> iter = fRoots.iterator(); iter.hasNext(); ) {
            if (attach(iter.next())) {
                iter.remove();
            }
        }
    }

    /**
     * Register the handler of the {@code <extension>} elements with the given id.
     */
    public static void addExtensionHandler(String id, TSToolSetExtensionHandler handler) {
        sExtensionHandlers.put(id, handler);
    }

    /**
     * @return new contents holding a copy of the gallery tool's current structure, for
     * {@link Tool#matchTemplate}.
     */
    public static TSToolSetContents createTemplate(Tool galleryTool) {
        TSToolSetContents template = new TSToolSetContents(galleryTool.getToolSetName(), false);
        template.fRoots.add(template.copyTree(galleryTool));
        return template;
    }

    /**
     * Make the tools of either contents that name a parent in the other one children of that
     * parent. Calling it again adds nothing twice.
     */
    public static void resolveDependencies(TSToolSetContents a, TSToolSetContents b) {
        a.resolveAgainst(b);
        b.resolveAgainst(a);
    }

    public String getName() {
        return fName;
    }

    public String getInitCode() {
        return fInitCode;
    }

    public CodeType getInitCodeType() {
        return fInitCodeType;
    }

    /**
     * @return the tool of this tool set with the given name, at any depth, or null.
     */
    public Tool getTool(String toolName) {
        return find(fName, toolName);
    }

    public void configure(String toolName, Action action) {
        Tool tool = getTool(toolName);
        if (tool != null) {
            tool.configure(action);
        }
    }

    /**
     * Take the tool and its descendants as the definitions that later {@link #addTool} calls for
     * the same tool set and name complete. No tool is added.
     */
    public void addDescendants(Tool tool) {
        if (fOverlay && fBase == null) {
            fBase = tool.iOwner;
        }
        if (tool.getName() != null && !fKnown.containsKey(key(tool))) {
            fKnown.put(key(tool), tool);
        }
        for (Tool child : tool.iChildren) {
            addDescendants(child);
        }
    }

    public Tool addTool(ToolParameters parameters) {
        return addTool(parameters, null);
    }

    /**
     * Add a tool, as the last child of {@code parent} when that tool is here, else at the top
     * level, to be attached by {@link #resolveDependencies}. The tool set name defaults to this
     * tool set's.
     */
    public Tool addTool(ToolParameters parameters, Dependency parent) {
        ToolParameters params = parameters.copy();
        if (params.iToolSetName == null) {
            params.iToolSetName = fName;
        }
        Tool known = fKnown.get(key(params.iToolSetName, params.iName));
        if (known != null) {
            params.fillFrom(known.iParams);
        }
        Tool tool = register(new Tool(this, params));
        tool.iDependency = parent;
        if (!attach(tool)) {
            fRoots.add(tool);
        }
        return tool;
    }

    /**
     * @return the tool with this contents' tools that name it as parent added to its children,
     * or the same tool when there are none.
     */
    public Tool contributeTo(Tool tool) {
        List<Tool> children = null;
        for (Tool root : fRoots) {
            Dependency parent = root.iDependency;
            if (parent != null && parent.iToolName.equals(tool.getName())
                && parent.iToolSetName.equals(tool.getToolSetName()) && !tool.iChildren.contains(root)) {
                if (children == null) {
                    children = new ArrayList<Tool>(tool.iChildren);
                }
                children.add(root);
            }
        }
        return children == null ? tool : new Tool(tool, children);
    }

    /**
     * @return a {@code <toolset>} element describing the tools defined here, which the
     * SimpleElement constructor reads back. Labels and descriptions are written out in full.
     */
    public Element toXML(Document document) {
        Element element = document.createElement(TOOLSET_TAG);
        element.setAttribute(XMLUtils.ID_ATTRIBUTE, fName);
        write(element, INIT_CODE_ATTRIBUTE, fInitCode, null);
        write(element, INIT_CODE_TYPE_ATTRIBUTE, fInitCodeType, null);
        for (Tool tool : fRoots) {
            writeTool(document, element, tool);
        }
        return element;
    }

    private Tool find(String toolSetName, String toolName) {
        Tool tool = fIndex.get(key(toolSetName, toolName));
        return (tool == null && fBase != null) ? fBase.find(toolSetName, toolName) : tool;
    }

    private Tool register(Tool tool) {
        if (tool.getName() != null && !fIndex.containsKey(key(tool))) {
            fIndex.put(key(tool), tool);
        }
        return tool;
    }

    private Tool copyTree(Tool tool) {
        Tool copy = register(new Tool(this, tool.iParams));
        for (Tool child : tool.iChildren) {
            copy.iChildren.add(copyTree(child));
        }
        return copy;
    }

    // Make the tool a child of the parent it names, if that is defined here.
    private boolean attach(Tool tool) {
        Dependency dependency = tool.iDependency;
        if (dependency == null) {
            return false;
        }
        Tool parent = fIndex.get(key(dependency.iToolSetName, dependency.iToolName));
        if (parent == null || parent == tool || tool.contains(parent)) {
            return false;
        }
        parent.iChildren.add(tool);
        tool.iDependency = null;
        return true;
    }

    private void resolveAgainst(TSToolSetContents other) {
        for (Tool tool : fRoots) {
            Dependency dependency = tool.iDependency;
            if (dependency != null) {
                Tool parent = other.find(dependency.iToolSetName, dependency.iToolName);
                if (parent != null && parent != tool && !parent.iChildren.contains(tool) && !tool.contains(parent)) {
                    parent.iChildren.add(tool);
                }
            }
        }
    }

    private static String key(Tool tool) {
        return key(tool.getToolSetName(), tool.getName());
    }

    private static String key(String toolSetName, String toolName) {
        return toolSetName + ":" + toolName;
    }

    private Tool readTool(SimpleElement element, ResourceBundle bundle) throws DataFormatException {
        if (SEPARATOR_TAG.equals(element.getTagName())) {
            return new Tool(this, new ToolParameters(null).setToolSetName(fName).setType(ToolType.SEPARATOR));
        }
        String id = XMLUtils.readIdAttribute(element, TOOL_TAG);
        ToolParameters params = new ToolParameters(id);
        params.iToolSetName = element.hasAttribute(TOOLSET_ID_ATTRIBUTE) ? element.getAttribute(TOOLSET_ID_ATTRIBUTE) : fName;
        params.iType = readEnum(element, TYPE_ATTRIBUTE, ToolType.values(), ToolType.BUTTON);
        params.iLabel = readString(element, LABEL_ATTRIBUTE, bundle, id, "Label");
        params.iDescription = readString(element, DESCRIPTION_ATTRIBUTE, bundle, id, "Description");
        params.iIconPath = element.hasAttribute(ICON_ATTRIBUTE) ? element.getAttribute(ICON_ATTRIBUTE) : null;
        if (element.hasAttribute(KEYWORDS_ATTRIBUTE)) {
            params.iKeywords = new ArrayList<String>();
            for (String keyword : element.getAttribute(KEYWORDS_ATTRIBUTE).split(",")) {
                if (!keyword.trim().isEmpty()) {
                    params.iKeywords.add(keyword.trim());
                }
            }
        }
        params.iStyle = readEnum(element, LIST_STYLE_ATTRIBUTE, ListStyle.values(), null);
        params.iHeaderType = readEnum(element, HEADER_ATTRIBUTE, HeaderType.values(), HeaderType.NONE);
        params.iCommon = XMLUtils.readBooleanAttribute(element, COMMON_ATTRIBUTE, false);
        params.iQuickAccess = XMLUtils.readBooleanAttribute(element, QUICK_ACCESS_ATTRIBUTE, true);
        params.iContextContributors = XMLUtils.readBooleanAttribute(element, CONTEXT_CONTRIBUTORS_ATTRIBUTE, false);
        if (element.hasAttribute(CODE_ATTRIBUTE)) {
            params.iCode = element.getAttribute(CODE_ATTRIBUTE);
            params.iCodeType = readEnum(element, CODE_TYPE_ATTRIBUTE, CodeType.values(), CodeType.JAVA_METHOD);
        }
        if (params.iType == ToolType.GALLERY) {
            params.iGalleryOptions = readGalleryOptions(element);
        }

        List<Tool> children = new ArrayList<Tool>();
        Dependency dependency = null;
        SimpleNodeList list = element.getChildElements();
        for (int index = 0; index < list.getLength(); ++index) {
            SimpleElement child = (SimpleElement)list.item(index);
            String tag = child.getTagName();
            if (TOOL_TAG.equals(tag) || SEPARATOR_TAG.equals(tag)) {
                children.add(readTool(child, bundle));
            } else if (DEPENDENCY_TAG.equals(tag)) {
                if (!child.hasAttribute(TOOL_ID_ATTRIBUTE)) {
                    throw new DataFormatException("Missing required attibute " + DEPENDENCY_TAG + ":" + TOOL_ID_ATTRIBUTE);
                }
                dependency = new Dependency(child.getAttribute(TOOL_ID_ATTRIBUTE),
                        child.hasAttribute(TOOLSET_ID_ATTRIBUTE) ? child.getAttribute(TOOLSET_ID_ATTRIBUTE) : fName);
            } else if (EXTENSION_TAG.equals(tag)) {
                String handlerId = XMLUtils.readIdAttribute(child, EXTENSION_TAG);
                TSToolSetExtensionHandler handler = sExtensionHandlers.get(handlerId);
                if (handler == null) {
                    Log.log("Warning: No handler for extension " + handlerId + " of " + id + " in " + fName + "\n");
                } else {
                    if (params.iExtensions == null) {
                        params.iExtensions = new LinkedHashMap<String, Object>();
                    }
                    params.iExtensions.put(handlerId, handler.readExtension(child, bundle, params));
                }
            }
        }
        Tool tool = register(new Tool(this, params));
        tool.iChildren.addAll(children);
        tool.iDependency = dependency;
        return tool;
    }

    private static String readString(SimpleElement element, String attribute, ResourceBundle bundle,
                                     String id, String piece) {
        if (element.hasAttribute(attribute)) {
            return element.getAttribute(attribute);
        }
        if (bundle != null) {
            try {
                return XMLUtils.getString(bundle, "Tool", id, piece);
            } catch (MissingResourceException e) {
                // Neither given: the tool has none
            }
        }
        return null;
    }

    private static <E extends Enum<E>> E readEnum(SimpleElement element, String attribute, E[] values, E defaultValue)
            throws DataFormatException {
        return element.hasAttribute(attribute) ? parseEnum(element, attribute, element.getAttribute(attribute), values) : defaultValue;
    }

    private static <E extends Enum<E>> E parseEnum(SimpleElement element, String attribute, String value, E[] values)
            throws DataFormatException {
        for (E e : values) {
            if (xmlName(e).equals(value)) {
                return e;
            }
        }
        throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + attribute + "=" + value);
    }

    private static String xmlName(Enum<?> value) {
        return value.name().toLowerCase(Locale.ENGLISH);
    }

    private static GalleryOptions readGalleryOptions(SimpleElement element) throws DataFormatException {
        GalleryOptions o = new GalleryOptions();
        try {
            o.setRowCount(XMLUtils.readIntegerAttribute(element, ROWS_ATTRIBUTE, o.getRowCount()))
             .setLabelLineCount(XMLUtils.readIntegerAttribute(element, LABEL_LINES_ATTRIBUTE, o.getLabelLineCount()))
             .setColumnWidth(XMLUtils.readFloatAttribute(element, COLUMN_WIDTH_ATTRIBUTE, o.getColumnWidth()))
             .setMinColumnCount(XMLUtils.readIntegerAttribute(element, MIN_COLUMNS_ATTRIBUTE, o.getMinColumnCount()))
             .setMaxColumnCount(XMLUtils.readIntegerAttribute(element, MAX_COLUMNS_ATTRIBUTE, o.getMaxColumnCount()))
             .setInitialPopupView(readEnum(element, INITIAL_POPUP_VIEW_ATTRIBUTE, GalleryOptions.PopupViewType.values(), o.getInitialPopupView()))
             .setEnableSearch(XMLUtils.readBooleanAttribute(element, SEARCH_ATTRIBUTE, o.getEnableSearch()))
             .setMultiSelectPopup(XMLUtils.readBooleanAttribute(element, MULTISELECT_POPUP_ATTRIBUTE, o.getMultiSelectPopup()))
             .setShowOnlyFavoritesOnToolstrip(XMLUtils.readBooleanAttribute(element, FAVORITES_ONLY_ATTRIBUTE, o.showOnlyFavoritesOnToolstrip()))
             .setShareModel(XMLUtils.readBooleanAttribute(element, SHARE_MODEL_ATTRIBUTE, o.shareModel()))
             .setSupportFavorites(XMLUtils.readBooleanAttribute(element, FAVORITES_ATTRIBUTE, o.supportFavorites()))
             .setShowSelection(XMLUtils.readBooleanAttribute(element, SHOW_SELECTION_ATTRIBUTE, o.showSelection()))
             .setShowEmptyCategories(XMLUtils.readBooleanAttribute(element, SHOW_EMPTY_CATEGORIES_ATTRIBUTE, o.showEmptyCategories()))
             .setIconScalingEnabled(XMLUtils.readBooleanAttribute(element, ICON_SCALING_ATTRIBUTE, o.iconScalingEnabled()))
             .setMoveOption(readEnum(element, MOVE_OPTION_ATTRIBUTE, GalleryOptions.MoveOption.values(), o.getMoveOption()));
        } catch (IllegalArgumentException e) {
            throw new DataFormatException("Invalid gallery options for " + element.getAttribute(XMLUtils.ID_ATTRIBUTE) + ": " + e.getMessage());
        }
        if (element.hasAttribute(POPUP_VIEWS_ATTRIBUTE)) {
            EnumSet<GalleryOptions.PopupViewType> views = EnumSet.noneOf(GalleryOptions.PopupViewType.class);
            for (String view : element.getAttribute(POPUP_VIEWS_ATTRIBUTE).trim().split("\\s+")) {
                if (!view.isEmpty()) {
                    views.add(parseEnum(element, POPUP_VIEWS_ATTRIBUTE, view, GalleryOptions.PopupViewType.values()));
                }
            }
            o.setPopupViews(views);
        }
        return o;
    }

    private void writeTool(Document document, Element parent, Tool tool) {
        if (tool.getType() == ToolType.SEPARATOR) {
            parent.appendChild(document.createElement(SEPARATOR_TAG));
            return;
        }
        ToolParameters params = tool.iParams;
        Element element = document.createElement(TOOL_TAG);
        element.setAttribute(XMLUtils.ID_ATTRIBUTE, params.iName);
        write(element, TOOLSET_ID_ATTRIBUTE, params.iToolSetName, fName);
        write(element, TYPE_ATTRIBUTE, params.iType, ToolType.BUTTON);
        write(element, LABEL_ATTRIBUTE, params.iLabel, null);
        write(element, DESCRIPTION_ATTRIBUTE, params.iDescription, null);
        write(element, ICON_ATTRIBUTE, params.iIconPath, null);
        if (!tool.getKeywords().isEmpty()) {
            StringBuilder keywords = new StringBuilder();
            for (String keyword : tool.getKeywords()) {
                keywords.append(keywords.length() > 0 ? "," : "").append(keyword);
            }
            element.setAttribute(KEYWORDS_ATTRIBUTE, keywords.toString());
        }
        write(element, LIST_STYLE_ATTRIBUTE, params.iStyle, null);
        write(element, HEADER_ATTRIBUTE, tool.getHeaderType(), HeaderType.NONE);
        write(element, COMMON_ATTRIBUTE, tool.isCommon(), false);
        write(element, QUICK_ACCESS_ATTRIBUTE, tool.isQuickAccessEligible(), true);
        write(element, CONTEXT_CONTRIBUTORS_ATTRIBUTE, tool.hasContextContributors(), false);
        write(element, CODE_ATTRIBUTE, params.iCode, null);
        write(element, CODE_TYPE_ATTRIBUTE, params.iCodeType, CodeType.JAVA_METHOD);
        if (params.iGalleryOptions != null) {
            writeGalleryOptions(element, params.iGalleryOptions);
        }
        if (tool.iDependency != null) {
            Element dependency = document.createElement(DEPENDENCY_TAG);
            dependency.setAttribute(TOOL_ID_ATTRIBUTE, tool.iDependency.iToolName);
            dependency.setAttribute(TOOLSET_ID_ATTRIBUTE, tool.iDependency.iToolSetName);
            element.appendChild(dependency);
        }
        if (params.iExtensions != null) {
            for (Map.Entry<String, Object> entry : params.iExtensions.entrySet()) {
                TSToolSetExtensionHandler handler = sExtensionHandlers.get(entry.getKey());
                if (handler != null) {
                    handler.writeExtension(document, element, tool, entry.getValue());
                }
            }
        }
        for (Tool child : tool.iChildren) {
            // Children contributed by other contents are written there, with their dependency.
            if (child.iOwner == this) {
                writeTool(document, element, child);
            }
        }
        parent.appendChild(element);
    }

    private static void writeGalleryOptions(Element element, GalleryOptions o) {
        GalleryOptions d = new GalleryOptions();
        write(element, ROWS_ATTRIBUTE, o.getRowCount(), d.getRowCount());
        write(element, LABEL_LINES_ATTRIBUTE, o.getLabelLineCount(), d.getLabelLineCount());
        write(element, COLUMN_WIDTH_ATTRIBUTE, o.getColumnWidth(), d.getColumnWidth());
        write(element, MIN_COLUMNS_ATTRIBUTE, o.getMinColumnCount(), d.getMinColumnCount());
        write(element, MAX_COLUMNS_ATTRIBUTE, o.getMaxColumnCount(), d.getMaxColumnCount());
        if (o.getPopupViews() != null && !o.getPopupViews().equals(d.getPopupViews())) {
            StringBuilder views = new StringBuilder();
            for (GalleryOptions.PopupViewType view : o.getPopupViews()) {
                views.append(views.length() > 0 ? " " : "").append(xmlName(view));
            }
            element.setAttribute(POPUP_VIEWS_ATTRIBUTE, views.toString());
        }
        write(element, INITIAL_POPUP_VIEW_ATTRIBUTE, o.getInitialPopupView(), d.getInitialPopupView());
        write(element, SEARCH_ATTRIBUTE, o.getEnableSearch(), d.getEnableSearch());
        write(element, MULTISELECT_POPUP_ATTRIBUTE, o.getMultiSelectPopup(), d.getMultiSelectPopup());
        write(element, FAVORITES_ONLY_ATTRIBUTE, o.showOnlyFavoritesOnToolstrip(), d.showOnlyFavoritesOnToolstrip());
        write(element, SHARE_MODEL_ATTRIBUTE, o.shareModel(), d.shareModel());
        write(element, FAVORITES_ATTRIBUTE, o.supportFavorites(), d.supportFavorites());
        write(element, SHOW_SELECTION_ATTRIBUTE, o.showSelection(), d.showSelection());
        write(element, SHOW_EMPTY_CATEGORIES_ATTRIBUTE, o.showEmptyCategories(), d.showEmptyCategories());
        write(element, ICON_SCALING_ATTRIBUTE, o.iconScalingEnabled(), d.iconScalingEnabled());
        write(element, MOVE_OPTION_ATTRIBUTE, o.getMoveOption(), d.getMoveOption());
    }

    // Write the value unless it is null or the default; enumerated values in their XML form.
    private static void write(Element element, String attribute, Object value, Object defaultValue) {
        if (value != null && !value.equals(defaultValue)) {
            element.setAttribute(attribute, value instanceof Enum ? xmlName((Enum<?>)value) : String.valueOf(value));
        }
    }
}
