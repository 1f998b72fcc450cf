/*
 * Keeps an ordered list of quick-access tools. Each tool is keyed by a TSToolPath and carries a
 * display condition and a label-visibility flag. After each change it tells registered listeners
 * with a ChangeEvent giving the change type, the tool and the from/to indexes. Lookups match on
 * path alone, but configuration equality also compares condition and label flag position by
 * position. A filtered copy keeps a reference to its source and passes removals up to it. The
 * SimpleElement constructor parses tool and ancestor elements into paths, and toXML writes the
 * same attributes back.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QuickAccessConfiguration {
    /**
     * Each constant maps one-to-one to a display_condition attribute value through
     * readConditionAttribute and writeConditionAttribute.
     */
    public enum DisplayCondition {
        ALWAYS,
        WHEN_TAB_PRESENT,
        WHEN_TOOLSTRIP_MINIMIZED
    }

    /**
     * moveTool(path, type) turns each value into a target index; the two TOWARD steps stop at the
     * list ends instead of wrapping.
     */
    public enum Movement {
        TO_BEGINNING,
        TOWARD_BEGINNING,
        TOWARD_END,
        TO_END
    }

    /**
     * ADD events carry fromIndex -1, REMOVE events carry toIndex -1, LABEL_VISIBILITY events use
     * the same index for both, and OTHER (from updateFrom) has a null tool and -1 for both
     * indexes.
     */
    public enum ChangeType {
        ADD,
        REMOVE,
        MOVE,
        LABEL_VISIBILITY,
        OTHER
    }


    /**
     * Equality and hashCode use only the path, so two tools with the same path but different
     * conditions are equal; indexOfTool relies on this when it searches with a probe whose
     * condition is null.
     */
    public static class Tool {
        private final TSToolPath iPath;
        private final DisplayCondition iCondition;
        private boolean iIsLabelVisible;

        public TSToolPath getPath() {
            return iPath;
        }

        public DisplayCondition getDisplayCondition() {
            return iCondition;
        }

        public boolean isLabelVisible() {
            return iIsLabelVisible;
        }

        private Tool(TSToolPath path, DisplayCondition condition) {
            iPath = path;
            iCondition = condition;
        }

        /**
         * updateFrom uses this copy so the target list never shares a Tool, whose label flag can
         * change, with the source.
         */
        private Tool(Tool tool) {
            iPath = tool.iPath;
            iCondition = tool.iCondition;
            iIsLabelVisible = tool.iIsLabelVisible;
        }

        /**
         * Kept private so the label flag changes only through the configuration, which sends the
         * LABEL_VISIBILITY event.
         */
        private void setLabelVisible(boolean labelVisible) {
            iIsLabelVisible = labelVisible;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof Tool) {
                Tool tool = (Tool)obj;
                // Condition and label flag are ignored here; the configuration's own equals
                // compares them.
                return iPath.equals(tool.iPath);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return iPath.hashCode();
        }
    }


    /**
     * Indexes that do not apply to the change type are -1.
     */
    public static class ChangeEvent {
        private final QuickAccessConfiguration fSource;
        private final ChangeType fType;
        private final Tool fTool;
        private final int fFromIndex;
        private final int fToIndex;

        private ChangeEvent(QuickAccessConfiguration source, ChangeType type, Tool tool, int fromIndex, int toIndex) {
            fSource = source;
            fType = type;
            fTool = tool;
            fFromIndex = fromIndex;
            fToIndex = toIndex;
        }

        public QuickAccessConfiguration getSource() {
            return fSource;
        }

        public ChangeType getType() {
            return fType;
        }

        public Tool getTool() {
            return fTool;
        }

        public int getFromIndex() {
            return fFromIndex;
        }

        public int getToIndex() {
            return fToIndex;
        }
    }


    public interface ChangeListener {
        void configurationChanged(ChangeEvent event);
    }


    /**
     * List order is display order; addTool and insertTool do not reject a path already present,
     * and every lookup acts on its first occurrence.
     */
    private final List<Tool> fToolList = new ArrayList<Tool>();
    /**
     * Created on the first addListener; while null, notifyListeners returns at once.
     */
    private List<ChangeListener> fListenerList;
    /**
     * Set only by the filtering constructor; removeTool forwards removals to it.
     */
    private QuickAccessConfiguration fParent;

    public QuickAccessConfiguration() {
    }

    /**
     * Tools are rebuilt through addTool, so the copy gets its own Tool objects; it has no
     * listeners yet, so no events fire, and fParent stays null.
     */
    public QuickAccessConfiguration(QuickAccessConfiguration configuration) {
        for(Tool tool : configuration.fToolList) {
            this.addTool(tool.iPath, tool.iCondition, tool.isLabelVisible());
        }
    }

    /**
     * For example, a source [A, B, C] with a filter accepting A and C gives [A, C]. Removing C
     * here also removes it from the source, but adds, moves and label changes are not forwarded.
     */
    public QuickAccessConfiguration(QuickAccessConfiguration configuration, Predicate<TSToolPath> filter) {
        for(Tool tool : configuration.fToolList) {
            if(filter.accept(tool.getPath())) this.addTool(tool.iPath, tool.iCondition, tool.iIsLabelVisible);
        }
        fParent = configuration;
    }

    public List<Tool> getTools() {
        // A read-only view that still shows later changes; callers cannot change a tool's label
        // flag because its setter is private.
        return Collections.unmodifiableList(fToolList);
    }

    public void addTool(TSToolPath path) {
        this.addTool(path, DisplayCondition.ALWAYS);
    }

    public void addTool(TSToolPath path, DisplayCondition condition) {
        this.addTool(path, condition, false);
    }

    public void addTool(TSToolPath path, DisplayCondition condition, boolean labelVisible) {
        Tool tool = new Tool(path, condition);
        tool.setLabelVisible(labelVisible);
        fToolList.add(tool);
        // The new tool is last, so with two tools already present the event's toIndex is 2.
        notifyListeners(ChangeType.ADD, tool, -1, fToolList.size() - 1);
    }

    public void insertTool(int index, TSToolPath path) {
        this.insertTool(index, path, DisplayCondition.ALWAYS);
    }

    public void insertTool(int index, TSToolPath path, DisplayCondition condition) {
        this.insertTool(index, path, condition, false);
    }

    public void insertTool(int index, TSToolPath path, DisplayCondition condition, boolean labelVisible) {
        Tool tool = new Tool(path, condition);
        tool.setLabelVisible(labelVisible);
        // ArrayList throws IndexOutOfBoundsException unless 0 <= index <= size; the event fires
        // only after a successful insert.
        fToolList.add(index, tool);
        notifyListeners(ChangeType.ADD, tool, -1, index);
    }

    public void removeTool(TSToolPath path) {
        int index = indexOfTool(path);
        if(index != -1) {
            // Only the first entry with this path is removed.
            Tool tool = fToolList.remove(index);
            notifyListeners(ChangeType.REMOVE, tool, index, -1);
        }
        // Forwarding happens even if the path was absent here; the parent fires its own REMOVE to
        // its listeners and forwards again if it has a parent.
        if(fParent != null) fParent.removeTool(path);
    }

    public boolean isLabelVisible(TSToolPath path) {
        int index = indexOfTool(path);
        return index >= 0 && fToolList.get(index).isLabelVisible();
    }

    public void setLabelVisible(TSToolPath path, boolean labelVisible) {
        int index = indexOfTool(path);
        if(index >= 0) {
            Tool tool = fToolList.get(index);
            // No event fires when the flag already has the requested value.
            if (tool.iIsLabelVisible != labelVisible) {
                tool.setLabelVisible(labelVisible);
                notifyListeners(ChangeType.LABEL_VISIBILITY, tool, index, index);
            }
        }
    }

    public boolean containsTool(TSToolPath path) {
        return indexOfTool(path) >= 0;
    }

    public Tool getTool(TSToolPath path) {
        int index = indexOfTool(path);
        return index >= 0 ? fToolList.get(index) : null;
    }

    private int indexOfTool(TSToolPath path) {
        // A probe Tool with a null condition is enough because Tool.equals compares paths only.
        return fToolList.indexOf(new Tool(path, null));
    }

    /**
     * For example, with four tools and the path at index 3, TOWARD_END leaves toIndex at 3 and
     * nothing happens; TO_BEGINNING from index 2 gives 0. An unknown path returns silently.
     */
    public void moveTool(TSToolPath path, Movement type) {
        int fromIndex = indexOfTool(path);
        if(fromIndex == -1) return;
        int toIndex = fromIndex;
        switch(type) {
            case TOWARD_BEGINNING:
                if(toIndex > 0) --toIndex;
                break;
            case TOWARD_END:
                if(toIndex < fToolList.size() - 1) ++toIndex;
                break;
            case TO_BEGINNING:
                toIndex = 0;
                break;
            case TO_END:
                toIndex = fToolList.size() - 1;
                break;
        }
        moveTool(fromIndex, toIndex);
    }

    /**
     * toIndex is the tool's position in the final list: in [A, B, C, D], moveTool(0, 2) removes A
     * to give [B, C, D], then inserts at 2, giving [B, C, A, D].
     */
    public void moveTool(int fromIndex, int toIndex) {
        if(toIndex == fromIndex) return;
        Tool tool = fToolList.remove(fromIndex);
        fToolList.add(toIndex, tool);
        notifyListeners(ChangeType.MOVE, tool, fromIndex, toIndex);
    }

    public void updateFrom(QuickAccessConfiguration configuration) {
        // Replaces the contents wholesale with copies and sends one OTHER event instead of one per
        // tool; listeners and fParent are kept.
        this.fToolList.clear();
        for(Tool tool : configuration.fToolList)
            this.fToolList.add(new Tool(tool));
        notifyListeners(ChangeType.OTHER, null, -1, -1);
    }

    public void addListener(ChangeListener listener) {
        if(fListenerList == null) fListenerList = new ArrayList<ChangeListener>();
        fListenerList.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        if(fListenerList != null) fListenerList.remove(listener);
    }

    private void notifyListeners(ChangeType type, Tool tool, int fromIndex, int toIndex) {
        if(fListenerList == null) return;
        // One event object is shared by all listeners, which are called in registration order on
        // the calling thread.
        ChangeEvent event = new ChangeEvent(this, type, tool, fromIndex, toIndex);
        for(ChangeListener listener : fListenerList)
            listener.configurationChanged(event);
    }


    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof QuickAccessConfiguration)) return false;
        QuickAccessConfiguration configuration = (QuickAccessConfiguration)obj;
        // The comparison depends on order, so the same tools in a different order are not equal.
        if(this.fToolList.size() != configuration.fToolList.size()) return false;
        for(int i = 0; i < fToolList.size(); ++i) {
            Tool thisTool = this.fToolList.get(i);
            Tool thatTool = configuration.fToolList.get(i);
            if(thisTool.iCondition != thatTool.iCondition ||
               thisTool.iIsLabelVisible != thatTool.iIsLabelVisible ||
               !thisTool.iPath.equals(thatTool.iPath)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The label flag is left out, which still agrees with equals: configurations that are
        // equal have equal paths and conditions in the same order.
        int result = 0;
        for(Tool tool : this.fToolList) {
            result = 17 * result + tool.iPath.hashCode();
            result = 17 * result + tool.iCondition.hashCode();
        }
        return result;
    }

    /**
     * Element and attribute names shared by the parsing constructor and toXML, so files written by
     * toXML can be read back.
     */
    private static final String CONFIGURATION_TAG = "quick_access_configuration";
    private static final String TOOL_TAG = "tool";
    private static final String ANCESTOR_TAG = "ancestor";
    private static final String CONTEXT_ID_ATTRIBUTE = "context_id";
    private static final String TAB_ID_ATTRIBUTE = "tab_id";
    private static final String SECTION_ID_ATTRIBUTE = "section_id";
    private static final String COMMON_ATTRIBUTE = "common";
    private static final String TOOL_ID_ATTRIBUTE = "tool_id";
    private static final String TOOL_SET_ID_ATTRIBUTE = "toolset_id";
    private static final String DISPLAY_CONDITION_ATTRIBUTE = "display_condition";
    private static final String LABEL_VISIBLE_ATTRIBUTE = "label_visible";
    private static final String ALWAYS_VALUE = "always";
    private static final String WHEN_TAB_PRESENT_VALUE = "when_tab_present";
    private static final String WHEN_TOOLSTRIP_MINIMIZED_VALUE = "when_toolstrip_minimized";

    // Creates a new configuration from the supplied data
    public QuickAccessConfiguration(SimpleElement element) throws DataFormatException {
        // Checked only when assertions are enabled; otherwise an element with any tag is parsed.
        assert(CONFIGURATION_TAG.equals(element.getTagName()));
        SimpleNodeList tools = element.getChildrenByTagName(TOOL_TAG);
        for(int toolIndex = 0, toolCount = tools.getLength(); toolIndex < toolCount; ++toolIndex) {
            SimpleElement toolElement = (SimpleElement)tools.item(toolIndex);

            // The context is read without the presence check that tab and section get, because
            // toXML omits it when the path has no context name.
            String context = toolElement.getAttribute(CONTEXT_ID_ATTRIBUTE);
            String tab = readIdAttribute(toolElement, TOOL_TAG, TAB_ID_ATTRIBUTE);
            String section = readIdAttribute(toolElement, TOOL_TAG, SECTION_ID_ATTRIBUTE);
            TSToolPath path = new TSToolPath(context, tab, section);

            // Each ancestor wraps the path built so far in a new TSToolPath, in the order the
            // elements appear.
            SimpleNodeList ancestors = toolElement.getChildrenByTagName(ANCESTOR_TAG);
            for(int ancestorIndex = 0, ancestorCount = ancestors.getLength(); ancestorIndex < ancestorCount; ++ancestorIndex) {
                SimpleElement ancestorElement = (SimpleElement)ancestors.item(ancestorIndex);
                String toolId = readIdAttribute(ancestorElement, ANCESTOR_TAG, TOOL_ID_ATTRIBUTE);
                String toolset = readIdAttribute(ancestorElement, ANCESTOR_TAG, TOOL_SET_ID_ATTRIBUTE);
                path = new TSToolPath(path, toolId, toolset);
            }

            String toolId = readIdAttribute(toolElement, TOOL_TAG, TOOL_ID_ATTRIBUTE);
            String toolset = readIdAttribute(toolElement, TOOL_TAG, TOOL_SET_ID_ATTRIBUTE);
            // Both common and label_visible default to false when missing, matching toXML, which
            // writes them only when true.
            boolean common = XMLUtils.readBooleanAttribute(toolElement, COMMON_ATTRIBUTE, false);
            TSToolPath fullPath = new TSToolPath(path, toolId, toolset, common);

            // display_condition is required: a missing or unrecognised value throws
            // DataFormatException and stops parsing the whole configuration.
            DisplayCondition condition = readConditionAttribute(toolElement);
            boolean labelVisible = XMLUtils.readBooleanAttribute(toolElement, LABEL_VISIBLE_ATTRIBUTE, false);
            this.addTool(fullPath, condition, labelVisible);
        }
    }

    private static String readIdAttribute(SimpleElement element, String tag, String name) throws DataFormatException {
        // The message names the element and attribute as tag:name so a malformed file can be
        // traced to its source.
        if(element.hasAttribute(name)) return element.getAttribute(name);
        else throw new DataFormatException("Missing required attibute " + tag + ":" + name);
    }

    private static DisplayCondition readConditionAttribute(SimpleElement element) throws DataFormatException {
        String value = element.getAttribute(DISPLAY_CONDITION_ATTRIBUTE);
        DisplayCondition condition;
        if(ALWAYS_VALUE.equals(value)) {
            condition = DisplayCondition.ALWAYS;
        } else if(WHEN_TAB_PRESENT_VALUE.equals(value)) {
            condition = DisplayCondition.WHEN_TAB_PRESENT;
        } else if(WHEN_TOOLSTRIP_MINIMIZED_VALUE.equals(value)) {
            condition = DisplayCondition.WHEN_TOOLSTRIP_MINIMIZED;
        } else {
            throw new DataFormatException("Invalid attibute " + TOOL_TAG + ":" + DISPLAY_CONDITION_ATTRIBUTE + "=" + value);
        }
        return condition;
    }

    // Generates XML data from this instance
    public Element toXML(Document document) {
        Element rootElement = document.createElement(CONFIGURATION_TAG);
        for(Tool tool : fToolList) {
            Element toolElement = document.createElement(TOOL_TAG);
            TSToolPath path = tool.getPath();
            // Context is optional and is written only when present.
            if(path.getContextName() != null) toolElement.setAttribute(CONTEXT_ID_ATTRIBUTE, path.getContextName());
            toolElement.setAttribute(TAB_ID_ATTRIBUTE, path.getTabName());
            toolElement.setAttribute(SECTION_ID_ATTRIBUTE, path.getSectionName());
            if(path.isCommon()) toolElement.setAttribute(COMMON_ATTRIBUTE, "true");
            toolElement.setAttribute(TOOL_ID_ATTRIBUTE, path.getToolName());
            toolElement.setAttribute(TOOL_SET_ID_ATTRIBUTE, path.getToolSetName());
            writeConditionAttribute(toolElement, tool.getDisplayCondition());
            if(tool.isLabelVisible()) toolElement.setAttribute(LABEL_VISIBLE_ATTRIBUTE, "true");
            // Ancestors become child elements in index order, which the parser reads back in the
            // order they appear.
            for(int ancestorIndex = 0, ancestorCount = path.getAncestorCount(); ancestorIndex < ancestorCount; ++ancestorIndex) {
                Element ancestorElement = document.createElement(ANCESTOR_TAG);
                ancestorElement.setAttribute(TOOL_ID_ATTRIBUTE, path.getAncestorTool(ancestorIndex));
                ancestorElement.setAttribute(TOOL_SET_ID_ATTRIBUTE, path.getAncestorToolSet(ancestorIndex));
                toolElement.appendChild(ancestorElement);
            }
            rootElement.appendChild(toolElement);
        }
        return rootElement;
    }

    private static void writeConditionAttribute(Element element, DisplayCondition condition) {
        // The inverse of readConditionAttribute, so every enum constant written here parses back
        // to itself.
        String value = null;
        switch(condition) {
            case ALWAYS:
                value = ALWAYS_VALUE;
                break;
            case WHEN_TAB_PRESENT:
                value = WHEN_TAB_PRESENT_VALUE;
                break;
            case WHEN_TOOLSTRIP_MINIMIZED:
                value = WHEN_TOOLSTRIP_MINIMIZED_VALUE;
                break;
        }
        element.setAttribute(DISPLAY_CONDITION_ATTRIBUTE, value);
    }

}
