package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/**
 * An instance of class {@code TSTabConfiguration} describes the configuration for
 * a tab.
 */
public class TSTabConfiguration {

    /**
     * This is the name that clients should use if they are adding controls to the
     * section that they don't want to appear in the UI.
     */
    public static final String HIDDEN_SECTON_NAME = "hidden";

    /**
     * Only the context and tab names are fixed at construction. The contribute-to name, default
     * tool set and resource bundle are set by the constructors, setters or XML reading below.
     */
    private final String fContextName;
    private final String fName;
    private String fContributeToName;
    private String fDefaultToolSetName;
    private String fLabel;
    private ResourceBundle fResourceBundle;

    /**
     * Class <code>Tool</code> encapsulates the information about a Tool in a tab configuration.
     */
    public static class Tool {

        /**
         * @return the unique name of the tool
         */
        public String getName() {
            return iName;
        }

        /**
         * @return the name of the tool set where this tool is defined
         */
        public String getToolSetName() {
            return iToolSetName;
        }

        /**
         * @return the priority of the tool
         */
        public TSPriority getPriority() {
            return iPriority;
        }

        /**
         * @return the orientation of the tool
         */
        public ButtonOrientation getOrientation() {
            return iOrientation;
        }

        /**
         * @return the horizontal alignment of the tool
         */
        public int getHorizontalAlignment() {
            return iHorizontalAlignment;
        }

        /**
         * @return the vertical alignment of the tool
         */
        public int getVerticalAlignment() {
            return iVerticalAlignment;
        }

        /**
         * @return true if the tool is visible
         */
        public boolean isVisible() {
            return iIsVisible;
        }

        /**
         * Make the specified tool visible (the default) or invisible.
         *
         * @param visible when true, make the tool visible.
         */
        public void setVisible(boolean visible) {
            this.iIsVisible = visible;
        }

        /**
         * @return true if the tool is optional
         */
        public boolean isOptional() {
            return iIsOptional;
        }

        /**
         * @return true if the <code>Tool</code> object represents a separator.
         */
        public boolean isSeparator() {
            // A separator is stored as a Tool whose name is null. addSeparator creates it through
            // ToolParameters(null, null).
            return iName == null;
        }

        private final String iName;
        private final String iToolSetName;
        private final TSPriority iPriority;
        private final ButtonOrientation iOrientation;
        private final int iHorizontalAlignment;
        private final int iVerticalAlignment;
        private boolean iIsVisible;
        private final boolean iIsOptional;

        private Tool(String name, String toolSetName, TSPriority priority, ButtonOrientation orientation,
                     int hAlignment, int vAlignment, boolean visible, boolean optional) {
            iName = name;
            iToolSetName = toolSetName;
            iPriority = priority;
            iOrientation = orientation;
            iHorizontalAlignment = hAlignment;
            iVerticalAlignment = vAlignment;
            iIsVisible = visible;
            iIsOptional = optional;
        }

        /**
         * Equality method. Two tools are considered equal if they have the same name and are
         * from the same toolset.
         *
         * @param obj - the object to compare to.
         * @return true if obj has the same name and toolset, false otherwise.
         */
        @Override
        public boolean equals(Object obj) {
            // Separators have a null name, so comparing one of them as the receiver dereferences
            // that null.
            if (!(obj instanceof Tool)) {
                return false;
            }

            Tool that = (Tool)obj;
            // addTool relies on this equality for its duplicate check, and findTool relies on it
            // for lookup. Priority, orientation, alignment and flags are not compared. The tool set
            // name is null for a tool added without one to a tab without a default tool set.
            return iName.equals(that.iName) && Objects.equals(iToolSetName, that.iToolSetName);
        }

        /**
         * Consistent with the definition of equals. {@see equals}.
         *
         * @return the value of the hash code.
         */
        @Override
        public int hashCode() {
            // Example: a name hash of 5 and a tool set hash of 2 give 5 * 31 + 2 = 157.
            return iName.hashCode() * 31 + Objects.hashCode(iToolSetName);
        }

    }

    /**
     * Class <code>Section</code> encapsulates the list of tools and their configuration for
     * a section.
     */
    public class Section {

        /**
         * Section is an inner class because getLabel reads the enclosing tab's name and resource
         * bundle.
         */
        public String getName() {
            return iName;
        }

        /**
         * @return the label of the section, taken from the resource bundle if none was given.
         */
        public String getLabel() {
            String label = iLabel;
            if (label == null && fResourceBundle != null) {
                // The lookup passes the parts Tab, tab name, Section, section name and Label. An
                // explicit label always wins over the bundle.
                label = XMLUtils.getString(fResourceBundle, "Tab", fName, "Section", iName, "Label");
            }

            // With assertions disabled, a missing label is returned as null instead of failing
            // here.
            assert label != null :
                    "Missing label for tab " + fName + ", section " + iName;

            return label;
        }

        public SectionLayoutType getLayoutType() {
            return iLayoutType;
        }

        public int getPriority() {
            return iPriority;
        }

        public boolean isVisible() {
            return iIsVisible;
        }

        /**
         * Make this section visible or invisible.
         *
         * @param visible when true, this section is visible
         */
        public void setVisible(boolean visible) {
            this.iIsVisible = visible;
        }

        /**
         * @return an unmodifiable view of the tools, or a new empty list if there are none.
         */
        public List<Tool> getTools() {
            // No tool has been added yet because addTool creates the list lazily. The returned
            // list is a fresh mutable copy, and changes made to it are not kept by the section.
            if (iToolList == null) {
                return new ArrayList<Tool>();
            } else {
                // This view tracks later additions and removals made through the tab
                // configuration.
                return Collections.unmodifiableList(iToolList);
            }
        }

        /**
         * @return true if this section is empty.
         */
        public boolean isEmpty() {
            // A section whose list was created but later emptied also counts as empty.
            return iToolList == null || iToolList.isEmpty();
        }

        private final String iName;
        private final String iLabel;
        private final SectionLayoutType iLayoutType;
        private final int iPriority;
        /**
         * Sections start visible. A tool takes its visibility from the parameters that built it.
         */
        private boolean iIsVisible = true;
        private List<Tool> iToolList;

        private Section(String name, String label, SectionLayoutType layoutType, int priority) {
            iName = name;
            iLabel = label;
            iLayoutType = layoutType;
            iPriority = priority;
        }

        /**
         * Equality method. Two sections are equal if they have the same name.
         *
         * @return true if object is a section with the same name, false otherwise.
         */
        @Override
        public boolean equals(Object obj) {
            // Equality uses only the name, so addSection and findTool can probe fSectionList with
            // a throwaway Section built from just a name.
            return (obj instanceof Section) && iName.equals(((Section) obj).iName);
        }

        /**
         * Consistent with the equality method. {@see equals}.
         *
         * @return the value of the hash code.
         */
        @Override
        public int hashCode() {
            return iName.hashCode();
        }

    }

    /**
     * Class <code>ToolParameters</code> encapsulates the configuration parameters
     * needed to define a tool.
     */
    public static class ToolParameters {
        private final String iName;
        private final String iToolSetName;
        /**
         * These defaults match the values used when an XML tool element omits the attribute:
         * medium priority, auto orientation, left (LEADING) and center alignment, visible, and not
         * optional.
         */
        private TSPriority iPriority = TSPriority.NORMAL;
        private ButtonOrientation iOrientation = ButtonOrientation.AUTO;
        private int iHorizontalAlignment = SwingConstants.LEADING;
        private int iVerticalAlignment = SwingConstants.CENTER;
        private boolean iIsVisible = true;
        private boolean iIsOptional;


        /**
         * Constructor for a <code>ToolParameters</code> object.
         *
         * @param name - the name of the tool.
         */
        public ToolParameters(String name) {
            iName = name;
            // A null tool set name is replaced by the tab's default tool set name in
            // addTool(String, ToolParameters).
            iToolSetName = null;
        }

        /**
         * Constructor for a <code>ToolParameters</code> object.
         *
         * @param name - the name of the tool.
         * @param toolSetName - the tool set name where the tool is define. If null then
         * the default tool set name for the tab will be used.
         */
        public ToolParameters(String name, String toolSetName) {
            iName = name;
            iToolSetName = toolSetName;
        }

        /**
         * Set the priority of the tool.
         *
         * @param priority - the new priority value.
         * @return the current <code>ToolParameters</code> object.
         */
        public ToolParameters setPriority(TSPriority priority) {
            iPriority = priority;
            return this;
        }

        /**
         * Set the orientation of the tool.
         *
         * @param orientation - the new orientation to use.
         * @return the current <code>ToolParameters</code> object.
         */
        public ToolParameters setOrientation(ButtonOrientation orientation) {
            iOrientation = orientation;
            return this;
        }

        /**
         * Set the horizontal alignment of the tool.
         *
         * @param horizontalAlignment - the new horizontal alignement to use.
         * @return the current <code>ToolParameters</code> object.
         */
        public ToolParameters setHorizontalAlignment(int horizontalAlignment) {
            iHorizontalAlignment = horizontalAlignment;
            return this;
        }

        /**
         * Set the vertical alignment of the tool.
         *
         * @param verticalAlignment - the new vertical alignement to use.
         * @return the current <code>ToolParameters</code> object.
         */
        public ToolParameters setVerticalAlignment(int verticalAlignment) {
            iVerticalAlignment = verticalAlignment;
            return this;
        }

        /**
         * Set if the tool is visible to the end user.
         *
         * @param when - when true, the tool is visible.
         * @return the current <code>ToolParameters</code> object.
         */
        public ToolParameters setVisible(boolean when) {
            iIsVisible = when;
            return this;
        }

        /**
         * Set if a tool is optional (see TSTabConfiguration.Tool.isOptional())
         *
         * @param when - if true the tool is optional.
         * @return the current <code>ToolParameters</code> object.
         */
        public ToolParameters setOptional(boolean when) {
            iIsOptional = when;
            return this;
        }

    }

    /**
     * Sections stay in insertion order, and addSection keeps their names unique.
     */
    private final List<Section> fSectionList = new ArrayList<Section>();
    private static final String TAB_TAG = "tab";
    private static final String SECTION_TAG = "section";
    private static final String TOOL_TAG = "tool";
    private static final String SEPARATOR_TAG = "separator";
    private static final String CONTEXT_ATTRIBUTE = "context_id";
    private static final String TOOLSET_ID_ATTRIBUTE = "toolset_id";
    private static final String LAYOUT_ATTRIBUTE = "layout";
    private static final String FIXED_LAYOUT_VALUE = "fixed";
    private static final String FLOW_LAYOUT_VALUE = "flow";
    private static final String ORIENTATION_ATTRIBUTE = "orientation";
    private static final String HORIZONTAL_VALUE = "horizontal";
    private static final String VERTICAL_VALUE = "vertical";
    private static final String AUTO_ORIENTATION_VALUE = "auto";
    private static final String PRIORITY_ATTRIBUTE = "priority";
    private static final String HIGH_PRIORITY_VALUE = "high";
    private static final String MEDIUM_PRIORITY_VALUE = "medium";
    private static final String LOW_PRIORITY_VALUE = "low";
    private static final String HALIGNMENT_ATTRIBUTE = "horizontal_align";
    private static final String VALIGNMENT_ATTRIBUTE = "vertical_align";
    private static final String LEFT_ALIGN_VALUE = "left";
    private static final String CENTER_ALIGN_VALUE = "center";
    private static final String RIGHT_ALIGN_VALUE = "right";
    private static final String TOP_ALIGN_VALUE = "top";
    private static final String BOTTOM_ALIGN_VALUE = "bottom";
    private static final String VISIBLE_ATTRIBUTE = "visible";
    private static final String OPTIONAL_ATTRIBUTE = "optional";

    /**
     * Enumeration of supported types of layout.
     */
    public enum SectionLayoutType {

        /**
         * This enumerated value indicates the section should have a fixed layout.
         */
        FIXED,

        /**
         * This enumerated value indicates the section should have a flowing layout. This is
         * the default value.
         */
        FLOW
    }

    /**
     * Constructor for a <code>TSTabConfiguration</code>.
     *
     * @param name - the name of the tab.
     * @param label - the label of the tab (see getLabel()).
     */
    public TSTabConfiguration(@NotNull String name, String label) {
        this(null, name, label, null, null);
    }

    /**
     * Constructor for a <code>TSTabConfiguration</code>. Using this constructor, the tab
     * label is obtained from the toolstrip resource bundle.
     *
     * @param name - the name of the tab.
     * @param resourceBundle - the toolstrip resource bundle (see TSTabConfiguration.getResourceBundle()).
     */
    public TSTabConfiguration(@NotNull String name, ResourceBundle resourceBundle) {
        this(null, name, null, resourceBundle, null);
    }

    /**
     * Constructor for a <code>TSTabConfiguration</code>. Using this constructor, the tab
     * label is obtained from the toolstrip resource bundle.
     *
     * @param name - the name of the tab.
     * @param resourceBundle - the toolstrip resource bundle (see TSTabConfiguration.getResourceBundle()).
     * @param defaultToolSetName - the default toolset name.
     */
    public TSTabConfiguration(@NotNull String name, ResourceBundle resourceBundle, String defaultToolSetName) {
        this(null, name, null, resourceBundle, defaultToolSetName);
    }

    /**
     * Constructor for a <code>TSTabConfiguration</code>.
     *
     * @param contextName - the name of a context.
     * @param name - the name of the tab.
     * @param label - the label of the tab (see getLabel()).
     */
    public TSTabConfiguration(String contextName, @NotNull String name, String label) {
        this(contextName, name, label, null, null);
    }

    /**
     * Constructor for a <code>TSTabConfiguration</code>. Using this constructor, the tab
     * label is obtained from the resource bundle. The fully qualified key to be used is "Tab.tabName.Label".
     *
     * @param contextName - the name of a context.
     * @param name - the name of the tab.
     * @param resourceBundle - the toolstrip resource bundle (see TSTabConfiguration.getResourceBundle()).
     */
    public TSTabConfiguration(String contextName, @NotNull String name, ResourceBundle resourceBundle) {
        this(contextName, name, null, resourceBundle, null);
    }

    /**
     * Constructor for a <code>TSTabConfiguration</code>.
     *
     * @param contextName - the name of a context.
     * @param name - the name of the tab.
     * @param label - the label of the tab (see getLabel()). If label is null, then the label will be
     * obtained form the toolstrip resource bundle.
     * @param resourceBundle - the toolstrip resource bundle (see TSTabConfiguration.getResourceBundle()).
     * @param defaultToolSetName - the default toolset name.
     */
    public TSTabConfiguration(String contextName,
                              @NotNull String name,
                              String label,
                              ResourceBundle resourceBundle,
                              String defaultToolSetName) {
        // The label may be null when a resource bundle is given, and getLabel then resolves it
        // lazily on each call.
        fContextName = contextName;
        fName = name;
        fLabel = label;
        fResourceBundle = resourceBundle;
        fDefaultToolSetName = defaultToolSetName;
    }

    /**
     * @return the context name of this tab.
     */
    public String getContextName() {
        return fContextName;
    }

    /**
     * @return the name of the tab.
     */
    @NotNull
    public String getName() {
        return fName;
    }

    /**
     * @return the label for the tab. If the label is not specified when the tab configuration
     * is defined the toolstrip resource bundle is used to obtain it.
     */
    @NotNull
    public String getLabel() {
        String label = fLabel;
        if (label == null && fResourceBundle != null) {
            // The key parts are Tab, tab name and Label. The bundle is consulted only when no
            // label was passed in.
            label = XMLUtils.getString(fResourceBundle, "Tab", fName, "Label");
        }

        // With assertions disabled, null can be returned despite the @NotNull annotation.
        assert (label != null) :
                "Missing label for tab " + fName;

        return label;
    }

    /**
     * @return the resource bundle for the toolstrip. If the label is not defined when the tab
     * configuration is defined, then this resource bundle is used to obtain it. The fully qualified
     * key to be used is "Tab.tabName.Label".
     */
    public ResourceBundle getResourceBundle() {
        return fResourceBundle;
    }

    /**
     * @param contributeToName the name of the tab this tab contributes controls to.
     */
    public void setContributeToName(String contributeToName) {
        fContributeToName = contributeToName;
    }

    /**
     * @return the name used to determine tab this tab contributes controls to.
     */
    public String getContributeToName() {
        return fContributeToName;
    }

    /**
     * @return the list of sections in the tab. This list is unmodifiable.
     */
    public List<Section> getSections() {
        // This is a read-only view rather than a copy, so it reflects sections added or removed
        // later.
        return Collections.unmodifiableList(fSectionList);
    }

    /**
     * Add a section with the specifed name. The label of the section is set to null and
     * fetched from the resource bundle when needed. The layout type is set to flowing.
     *
     * @param name - the name of the section to add.
     * @return the section object that was added or the previously existing section.
     */
    public Section addSection(String name) {
        return addSection(name, null);
    }

    /**
     * Add a section with the specifed name and label. The layout type is set to flowing.
     *
     * @param name - the name of the section to add.
     * @param label - the label of the section or null if the resource bundle is to be used.
     * @return the section object that was added or the previously existing section.
     */
    public Section addSection(String name, String label) {
        return addSection(name, label, SectionLayoutType.FLOW);
    }

    /**
     * Add a section with the specifed name, label and layout type.
     *
     * @param name - the name of the section to add.
     * @param label - the label of the section or null if the resource bundle is to be used.
     * @param layoutType - the type of layout to apply.
     * @return the section object that was added or the previously existing section.
     */
    public Section addSection(String name, String label, SectionLayoutType layoutType) {
        // The default section priority comes from ToolstripSection.PRIORITY and is unboxed from
        // Integer to int.
        return addSection(name, label, layoutType, (Integer) ToolstripSection.PRIORITY.getDefault());
    }

    /**
     * Add a section with the specifed name, label, layout type and priority.
     *
     * @param name - the name of the section to add.
     * @param label - the label of the section or null if the resource bundle is to be used.
     * @param layoutType - the type of layout to apply.
     * @param priority - the priority of the section.
     * @return the section object that was added or the previously existing section.
     */
    public Section addSection(String name, String label, SectionLayoutType layoutType, int priority) {
        // A candidate is built first and used as the probe for indexOf. Equality is by name only.
        Section section = new Section(name, label, layoutType, priority);

        int index = fSectionList.indexOf(section);
        if (index != -1) {
            // When the name already exists, the existing section is returned unchanged. The label,
            // layout and priority passed here are ignored.
            return fSectionList.get(index);
        } else {
            fSectionList.add(section);
        }

        return section;
    }

    /**
     * @param name - the name of the section to retrieve.
     * @return the section object with the specifed name or null if none exists.
     */
    public Section getSection(String name) {
        for (Section section : fSectionList) {
            // The name must not be null, because it is the receiver of equals.
            if (name.equals(section.getName())) {
                return section;
            }
        }

        return null;
    }

    /**
     * Remove the section with the specifed name.
     *
     * @param name - the name of the section to remove.
     * @return the section object that was removed or null if there is no section with the
     * specified name.
     */
    public Section removeSection(String name) {
        Iterator<Section> iter = fSectionList.iterator();
        while (iter.hasNext()) {
            Section section = iter.next();
            if (name.equals(section.getName())) {
                // Removal goes through the iterator so the list is not modified behind the loop.
                iter.remove();
                return section;
            }
        }

        return null;
    }

    /**
     * Add a tool to the specified tab section with the specified tool parameters. The section
     * is created if it does not exist yet.
     *
     * @param sectionName - the name of the section where the tool will be added.
     * @param params - the tool's parameters.
     * @return the tool object that was added.
     */
    public Tool addTool(String sectionName, ToolParameters params) {
        // Falling back to the tab's default tool set happens here, before the private addTool.
        String toolSetName = params.iToolSetName == null ? fDefaultToolSetName : params.iToolSetName;
        return addTool(sectionName,
                params.iName,
                toolSetName,
                params.iPriority,
                params.iOrientation,
                params.iHorizontalAlignment,
                params.iVerticalAlignment,
                params.iIsVisible,
                params.iIsOptional);
    }

    private Tool addTool(String sectionName,
                         String toolName,
                         String toolSetName,
                         TSPriority priority,
                         ButtonOrientation orientation,
                         int horizontalAlignment,
                         int verticalAlignment,
                         boolean isVisible,
                         boolean isOptional) {
        // If the section does not exist yet, it is created with a null label, FLOW layout and the
        // default priority.
        Section section = addSection(sectionName);
        if (section.iToolList == null) {
            section.iToolList = new ArrayList<Tool>();
        }

        Tool tool = new Tool(toolName, toolSetName, priority, orientation,
                horizontalAlignment, verticalAlignment, isVisible, isOptional);

        // The toolName == null test keeps a separator probe out of indexOf, because Tool.equals
        // dereferences the probe's own name. A section may hold any number of separators.
        assert (toolName == null || section.iToolList.indexOf(tool) == -1) :
                "Attempting to add duplicate control";

        // With assertions disabled, a duplicate tool is still appended.
        section.iToolList.add(tool);
        return tool;
    }

    /**
     * Add a separator to the specifed section.
     *
     * @param sectionName - the name of the section where to add the separator.
     */
    public void addSeparator(String sectionName) {
        if (addSection(sectionName) != null) {
            // A separator gets a null name, and its tool set falls back to the tab default.
            addTool(sectionName, new ToolParameters(null, null));
        } else {
            Log.log("Attempting to add separator to empty section " + sectionName + " on tab " + fName);
        }
    }

    /**
     * Insert a tool into the specified section in the list of tools before the specified tool.
     *
     * @param sectionName - the name of the section into which to insert the tool.
     * @param refToolName - the name of the reference tool before which to insert the new tool.
     * @param refToolSetName - the name of the tool set of the reference tool.
     * @param params - the parameters of the tool to add.
     */
    public void insertBefore(String sectionName,
                             String refToolName,
                             String refToolSetName,
                             ToolParameters params) {
        for (Section section : fSectionList) {
            if (section.iToolList != null && sectionName.equals(section.getName())) {
                // The scan runs backwards, so inserting at i pushes the matched tool to i + 1,
                // past the part still to scan. Every matching tool receives a copy of the new tool
                // before it. Example: [a, ref, b] becomes [a, new, ref, b] and the scan resumes at
                // a.
                for (int i = section.iToolList.size() - 1; i >= 0; --i) {
                    String toolName = section.iToolList.get(i).getName();
                    String toolSetName = section.iToolList.get(i).getToolSetName();
                    // refToolName is the receiver here, so separators with null names simply do not
                    // match. The reference tool name must not be null.
                    if (refToolName.equals(toolName) && Objects.equals(refToolSetName, toolSetName)) {
                        // As in addTool, a null tool set name falls back to the tab's default.
                        Tool tool = new Tool(params.iName,
                                params.iToolSetName == null ? fDefaultToolSetName : params.iToolSetName,
                                params.iPriority,
                                params.iOrientation,
                                params.iHorizontalAlignment,
                                params.iVerticalAlignment,
                                params.iIsVisible,
                                params.iIsOptional);
                        section.iToolList.add(i, tool);
                    }
                }
            }
        }
    }

    /**
     * Remove the specified tool from the section. The section is removed as well when it
     * becomes empty.
     *
     * @param sectionName - the name of the section in which to look for the tool to remove.
     * @param toolName - the name of the tool to remove
     * @param toolSetName - the name of the tool set that defines the tool.
     * @return the tool object that was removed or null if no such tool exists.
     */
    public Tool removeTool(String sectionName, String toolName, String toolSetName) {
        for (Section section : fSectionList) {
            if (section.iToolList != null && sectionName.equals(section.getName())) {
                Iterator<Tool> iter = section.iToolList.iterator();
                while (iter.hasNext()) {
                    Tool tool = iter.next();
                    if (toolName.equals(tool.getName()) && Objects.equals(toolSetName, tool.getToolSetName())) {
                        iter.remove();
                        if (section.iToolList.isEmpty()) {
                            // The section leaves fSectionList while the for-each is still open.
                            // The return right after it means the loop iterator is never advanced
                            // past the change. A section with no tool list is never removed here.
                            fSectionList.remove(section);
                        }
                        return tool;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Find the specified tool in the specified section.
     *
     * @param sectionName - the name of the section in which to look for the tool.
     * @param toolName - the name of the tool to look for.
     * @param toolSetName - the name of the tool set that defines the tool.
     * @return the tool object that was found, or null if no such tools exists.
     */
    public Tool findTool(String sectionName, String toolName, String toolSetName) {
        // This is a name-only probe, so the null label and layout and the zero priority play no
        // part in the match.
        Section section = new Section(sectionName, null, null, 0);
        int index = fSectionList.indexOf(section);
        if (index >= 0) {
            Section foundSection = fSectionList.get(index);
            // ToolParameters only supplies default field values for the probe, since equality
            // looks at name and tool set alone. toolName must not be null, because the probe's
            // equals dereferences it.
            ToolParameters params = new ToolParameters(toolName, toolSetName);
            Tool tool = new Tool(toolName,
                                 toolSetName,
                                 params.iPriority,
                                 params.iOrientation,
                                 params.iHorizontalAlignment,
                                 params.iVerticalAlignment,
                                 params.iIsVisible,
                                 params.iIsOptional);

            // getTools yields an empty list when the section has no tools, so indexOf returns -1
            // and the method returns null.
            index = foundSection.getTools().indexOf(tool);
            if (index >= 0) {
                return foundSection.getTools().get(index);
            }

        }

        return null;
    }

    /**
     * Create a <code>TSTabConfiguration</code> from an XML element.
     *
     * @param element - the XML element represented as a <code>SimpleElement</code>.
     * @throws DataFormatException if there is an error parsing the XML element.
     */
    public TSTabConfiguration(SimpleElement element) throws DataFormatException {
        assert (TAB_TAG.equals(element.getTagName()));

        // A missing context_id attribute leaves whatever getAttribute returns for an absent
        // attribute.
        fContextName = element.getAttribute(CONTEXT_ATTRIBUTE);
        fName = XMLUtils.readIdAttribute(element, TAB_TAG);

        // Without a toolset_id on the tab, fDefaultToolSetName stays null.
        if (element.hasAttribute(TOOLSET_ID_ATTRIBUTE)) {
            fDefaultToolSetName = element.getAttribute(TOOLSET_ID_ATTRIBUTE);
        }

        fResourceBundle = XMLUtils.readResourceBundleAttribute(element);

        SimpleNodeList list = element.getChildrenByTagName(SECTION_TAG);
        int count = list.getLength();
        for (int index = 0; index < count; ++index) {
            SimpleElement child = (SimpleElement)list.item(index);

            String name = XMLUtils.readIdAttribute(child, SECTION_TAG);

            // FLOW is used when the layout attribute is absent. An unknown value throws
            // DataFormatException.
            SectionLayoutType layoutType = readLayoutAttribute(child, SectionLayoutType.FLOW);
            int priority = XMLUtils.readIntegerAttribute(child, PRIORITY_ATTRIBUTE, (Integer)ToolstripSection.PRIORITY.getDefault());

            // A repeated section id reuses the first section. Its tools are appended there, and
            // the later layout and priority are ignored.
            addSection(name, null, layoutType, priority);

            // All child elements are visited in document order. Only tool and separator tags are
            // acted on, and anything else is skipped.
            SimpleNodeList tools = child.getChildElements();
            int toolCount = tools.getLength();
            for (int toolIndex = 0; toolIndex < toolCount; ++toolIndex) {
                SimpleElement toolElem = (SimpleElement)tools.item(toolIndex);
                if (TOOL_TAG.equals(toolElem.getTagName())) {
                    String toolName = XMLUtils.readIdAttribute(toolElem, TOOL_TAG);
                    // A tool's own toolset_id overrides the tab default. When neither is present,
                    // the tool set name stays null.
                    String toolSetName = toolElem.hasAttribute(TOOLSET_ID_ATTRIBUTE)
                                         ? toolElem.getAttribute(TOOLSET_ID_ATTRIBUTE) : fDefaultToolSetName;

                    ToolParameters params = new ToolParameters(toolName, toolSetName);
                    // Each reader receives the ToolParameters default, so a missing attribute
                    // keeps that default.
                    params.iPriority = readPriorityAttribute(toolElem, params.iPriority);
                    params.iOrientation = readOrientationAttribute(toolElem, params.iOrientation);

                    params.iIsVisible = XMLUtils.readBooleanAttribute(toolElem, VISIBLE_ATTRIBUTE, params.iIsVisible);
                    params.iIsOptional = XMLUtils.readBooleanAttribute(toolElem, OPTIONAL_ATTRIBUTE, params.iIsOptional);

                    params.iHorizontalAlignment = readHorizontalAlignmentAttribute(toolElem, params.iHorizontalAlignment);
                    params.iVerticalAlignment = readVerticalAlignmentAttribute(toolElem, params.iVerticalAlignment);

                    // name is the id of the enclosing section element.
                    addTool(name, params);
                } else if (SEPARATOR_TAG.equals(toolElem.getTagName())) {
                    addSeparator(name);
                }
            }
        }
    }

    /**
     * Attribute values are matched case-sensitively. An unknown value throws DataFormatException,
     * and the tab is not constructed.
     */
    private static SectionLayoutType readLayoutAttribute(SimpleElement element,
                                                         SectionLayoutType defaultValue) throws DataFormatException {
        SectionLayoutType layoutType = defaultValue;
        if (element.hasAttribute(LAYOUT_ATTRIBUTE)) {
            String layoutValue = element.getAttribute(LAYOUT_ATTRIBUTE);
            if (FIXED_LAYOUT_VALUE.equals(layoutValue)) {
                layoutType = SectionLayoutType.FIXED;
            } else if (FLOW_LAYOUT_VALUE.equals(layoutValue)) {
                layoutType = SectionLayoutType.FLOW;
            } else {
                throw new DataFormatException("Invalid attibute " + SECTION_TAG + ":" + LAYOUT_ATTRIBUTE + "=" + layoutValue);
            }
        }

        return layoutType;
    }

    private static TSPriority readPriorityAttribute(SimpleElement element,
                                                    TSPriority defaultValue) throws DataFormatException {
        TSPriority priority = defaultValue;
        if (element.hasAttribute(PRIORITY_ATTRIBUTE)) {
            String priorityValue = element.getAttribute(PRIORITY_ATTRIBUTE);
            // The XML word high maps to TOP, medium to NORMAL, and low to LOW.
            if (HIGH_PRIORITY_VALUE.equals(priorityValue)) {
                priority = TSPriority.TOP;
            } else if (MEDIUM_PRIORITY_VALUE.equals(priorityValue)) {
                priority = TSPriority.NORMAL;
            } else if (LOW_PRIORITY_VALUE.equals(priorityValue)) {
                priority = TSPriority.LOW;
            } else {
                throw new DataFormatException("Invalid attibute " + TOOL_TAG + ":" + PRIORITY_ATTRIBUTE + "=" + priorityValue);
            }
        }

        return priority;
    }

    private static ButtonOrientation readOrientationAttribute(SimpleElement element,
                                                              ButtonOrientation defaultValue) throws DataFormatException {
        ButtonOrientation orientation = defaultValue;
        if (element.hasAttribute(ORIENTATION_ATTRIBUTE)) {
            String orientationValue = element.getAttribute(ORIENTATION_ATTRIBUTE);
            if (HORIZONTAL_VALUE.equals(orientationValue)) {
                orientation = ButtonOrientation.HORIZONTAL;
            } else if (VERTICAL_VALUE.equals(orientationValue)) {
                orientation = ButtonOrientation.VERTICAL;
            } else if (AUTO_ORIENTATION_VALUE.equals(orientationValue)) {
                orientation = ButtonOrientation.AUTO;
            } else {
                throw new DataFormatException("Invalid attribute " + TOOL_TAG + ":" + ORIENTATION_ATTRIBUTE + "=" + orientationValue);
            }
        }

        return orientation;
    }

    private static int readHorizontalAlignmentAttribute(SimpleElement element, int defaultValue) throws DataFormatException {
        int alignment = defaultValue;
        if (element.hasAttribute(HALIGNMENT_ATTRIBUTE)) {
            String alignmentValue = element.getAttribute(HALIGNMENT_ATTRIBUTE);
            if (LEFT_ALIGN_VALUE.equals(alignmentValue)) {
                // left maps to the orientation-relative LEADING, the same as the ToolParameters
                // default, while right maps to the absolute RIGHT.
                alignment = SwingConstants.LEADING;
            } else if (CENTER_ALIGN_VALUE.equals(alignmentValue)) {
                alignment = SwingConstants.CENTER;
            } else if (RIGHT_ALIGN_VALUE.equals(alignmentValue)) {
                alignment = SwingConstants.RIGHT;
            } else {
                throw new DataFormatException("Invalid attribute " + TOOL_TAG + ":" + HALIGNMENT_ATTRIBUTE + "=" + alignmentValue);
            }
        }

        return alignment;
    }

    private static int readVerticalAlignmentAttribute(SimpleElement element, int defaultValue) throws DataFormatException {
        int alignment = defaultValue;
        if (element.hasAttribute(VALIGNMENT_ATTRIBUTE)) {
            String alignmentValue = element.getAttribute(VALIGNMENT_ATTRIBUTE);
            // top, center and bottom map directly to the matching SwingConstants values.
            if (TOP_ALIGN_VALUE.equals(alignmentValue)) {
                alignment = SwingConstants.TOP;
            } else if (CENTER_ALIGN_VALUE.equals(alignmentValue)) {
                alignment = SwingConstants.CENTER;
            } else if (BOTTOM_ALIGN_VALUE.equals(alignmentValue)) {
                alignment = SwingConstants.BOTTOM;
            } else {
                throw new DataFormatException("Invalid attribute " + TOOL_TAG + ":" + VALIGNMENT_ATTRIBUTE + "=" + alignmentValue);
            }
        }
        return alignment;
    }

}
