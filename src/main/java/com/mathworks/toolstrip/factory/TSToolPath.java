package com.mathworks.toolstrip.factory;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * An instance of <code>TSToolPath</code> describes the location of a tool in a Toolstrip
 * (as per the tab, section, tool and toolset names used in a {@link TSTabConfiguration}).
 * </p>
 * <p>
 * Every path has a tab name and a section name, followed by a list of tool name / tool set name
 * pairs. The last pair is the tool itself, the pairs before it are its ancestor tools.
 * </p>
 * For example
 * <pre>
 * tab1 -> sectionA -> tool:mainToolSet -> subtool1:subtoolSet1
 * </pre>
 * describes the tool subtool1 of toolset subtoolSet1, which is a subtool of tool tool within
 * the main tool set and which appears in section sectionA of tab1.
 */
public class TSToolPath {

    /**
     * fToolNames and fToolSetNames always have the same length and are index-aligned. Index 0 is
     * the outermost tool and the last index is the tool itself. Both are empty for a path that
     * ends at a section.
     */
    private final String fContextName;
    private final String fTabName;
    private final String fSectionName;
    private final boolean fIsCommon;
    private final String[] fToolNames;
    private final String[] fToolSetNames;

    /**
     * Sharing one empty array is harmless because no method writes into the name arrays after
     * construction.
     */
    private static final String[] EMPTY_NAMES = new String[0];

    /**
     * Constructor for a <code>TSToolPath</code> for a tool that appears directly under a section.
     *
     * @param tabName - the name of the tab.
     * @param sectionName - the name of the section.
     */
    public TSToolPath(@NotNull String tabName, @NotNull String sectionName) {
        // The cast selects the (String, String, String) constructor. A bare null would be
        // ambiguous with the (TSToolPath, String, String) constructor.
        this((String)null, tabName, sectionName);
    }

    /**
     * Constructor for a <code>TSToolPath</code> for a tool that appears directly under a section.
     *
     * @param contextName - the context name of the tab.
     * @param tabName - the name of the tab.
     * @param sectionName - the name of the section.
     */
    public TSToolPath(String contextName, @NotNull String tabName, @NotNull String sectionName) {
        fContextName = contextName;
        fTabName = tabName;
        fSectionName = sectionName;
        fIsCommon = false;
        fToolNames = EMPTY_NAMES;
        fToolSetNames = EMPTY_NAMES;
    }

    /**
     * Constructor for a <code>TSToolPath</code> that makes a copy of the path but marks it
     * as a common one (or not).
     *
     * @param entry - the path to copy.
     * @param isCommon - true if the copy is a path to a common tool.
     */
    public TSToolPath(@NotNull TSToolPath entry, boolean isCommon) {
        fContextName = entry.fContextName;
        fTabName = entry.fTabName;
        fSectionName = entry.fSectionName;
        fIsCommon = isCommon;
        // Both arrays are copied to the same lengths, so they stay aligned.
        fToolNames = Arrays.copyOf(entry.fToolNames, entry.fToolNames.length);
        fToolSetNames = Arrays.copyOf(entry.fToolSetNames, entry.fToolSetNames.length);
    }

    /**
     * Constructor for a <code>TSToolPath</code> for an entry under a tool.
     *
     * @param entry - the parent path under which this entry appears. Note that its names are copied
     * into this instance.
     * @param toolName - the name of the tool.
     * @param toolSetName - the name of the tool set.
     */
    public TSToolPath(@NotNull TSToolPath entry, @NotNull String toolName, @NotNull String toolSetName) {
        this(entry, toolName, toolSetName, false);
    }


    /**
     * Constructor for a <code>TSToolPath</code> for an entry under a tool.
     *
     * @param entry - the parent path under which this entry appears. Note that its names are copied
     * into this instance.
     * @param toolName - the name of the tool.
     * @param toolSetName - the name of the tool set.
     * @param isCommon - true if this is a path to a common tool.
     */
    public TSToolPath(@NotNull TSToolPath entry,
                      @NotNull String toolName,
                      @NotNull String toolSetName,
                      boolean isCommon) {
        // The tool set array length is assumed to equal this count, per the alignment rule.
        int nameCount = entry.fToolNames.length;
        int newCount = nameCount + 1;

        fContextName = entry.fContextName;
        fTabName = entry.fTabName;
        fSectionName = entry.fSectionName;
        fIsCommon = isCommon;

        fToolNames = new String[newCount];
        fToolSetNames = new String[newCount];

        for (int i = 0; i < nameCount; ++i) {
            fToolNames[i] = entry.fToolNames[i];
            fToolSetNames[i] = entry.fToolSetNames[i];
        }

        // The new pair goes last. Example: a parent with one pair produces a path with two pairs,
        // and its tool names are the parent's tool followed by toolName.
        fToolNames[newCount - 1] = toolName;
        fToolSetNames[newCount - 1] = toolSetName;
    }

    /**
     * @param toolName the name of the tool to append to the path.
     * @param toolSetName the name of the tool set that defines the tool.
     * @return a path to the tool after appending it to this path.
     */
    public TSToolPath appendTool(@NotNull String toolName, @NotNull String toolSetName) {
        return new TSToolPath(this, toolName, toolSetName);
    }

    /**
     * @param toolName the name of the tool to append to the path.
     * @param toolSetName the name of the tool set that defines the tool.
     * @param isCommon - true if this is a path to a common tool.
     * @return a path to the tool after appending it to this path.
     */
    public TSToolPath appendTool(@NotNull String toolName, @NotNull String toolSetName, boolean isCommon) {
        return new TSToolPath(this, toolName, toolSetName, isCommon);
    }

    /**
     * @return the context name of this path.
     */
    public String getContextName() {
        return fContextName;
    }

    /**
     * @return the name of the tab.
     */
    @NotNull
    public String getTabName() {
        return fTabName;
    }

    /**
     * @return the name of the section.
     */
    @NotNull
    public String getSectionName() {
        return fSectionName;
    }

    /**
     * @return whether this is a path to a common menu/tool pair
     */
    public boolean isCommon() {
        return fIsCommon;
    }

    /**
     * @return the name of the tool or sub-toolset.
     */
    public String getToolName() {
        int count = fToolNames.length;
        // This returns null for a section-level path.
        return count == 0 ? null : fToolNames[count - 1];
    }

    /**
     * @return the name of the tool set (for the tool or sub-toolset).
     */
    public String getToolSetName() {
        int count = fToolSetNames.length;
        return count == 0 ? null : fToolSetNames[count - 1];
    }

    /**
     * @return the number of ancestor tools.
     */
    public int getAncestorCount() {
        // This is -1 for a section-level path. Example: with two pairs it returns 1, and position
        // 1 in getAncestorTool names the tool itself.
        return fToolSetNames.length - 1;
    }

    /**
     * Get an the ancestor tool or sub-toolset name located at the specifed position in the hierarchy.
     *
     * @param position the position of the ancestor. A value of 0 is the
     * root tool, 1 is the next, etc.
     * @return the name of the tool or sub-toolset.
     */
    public String getAncestorTool(int position) {
        // Positions from 0 through getAncestorCount() index the arrays directly.
        return position > getAncestorCount() ? null : fToolNames[position];
    }

    /**
     * Get an the ancestor tool set name located at the specifed position in the hierarchy.
     *
     * @param position the position of the ancestor. A value of 0 is the
     * root tool, 1 is the next, etc.
     * @return the name of the tool set that defines <code>getAncestorTool(position)</code>.
     */
    String getAncestorToolSet(int position) {
        return position > getAncestorCount() ? null : fToolSetNames[position];
    }

    /**
     * @return true if the tool with the given name and tool set name is anywhere on this path.
     */
    boolean isToolOnPath(String toolName, String toolSetName) {
        // toolName is the receiver, so it must not be null.
        for (int i = 0; i < fToolNames.length; i++) {
            if (toolName.equals(fToolNames[i]) && toolSetName.equals(fToolSetNames[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Equality method. Two paths are considered equal if their last tool has the same name and
     * tool set name (the tool set name is ignored when both paths are common).
     *
     * @param obj - the object to compare to this path.
     * @return true if the paths are the same, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TSToolPath)) {
            return false;
        }

        TSToolPath that = ((TSToolPath)obj);
        // Example: tab1->s->ts:t and tab2->x->ts:t are equal. A section-level path is never equal
        // to anything, including itself.
        return this.getToolName() != null // note: we only check at the last ancestor level. We ignore
               && this.getToolName().equals(that.getToolName())  // the tab name, section name and other ancestors.
               && (this.fIsCommon && that.fIsCommon  // for common items, we don't consider toolset
                   ||
                   (this.getToolSetName() != null
                    && this.getToolSetName().equals(that.getToolSetName())));
    }

    /**
     * Consistent with the equality method. ({@see equals}).
     *
     * @return the hash code value.
     */
    @Override
    public int hashCode() {
        // note: we only check at the last ancestor level. We ignore the tab name, section name and other ancestors.
        if (this.getToolName() == null) {
            // Section-level paths all hash to 0.
            return 0;
        }

        // The tool set is left out: a common path equals paths of any tool set with the same tool.
        return this.getToolName().hashCode();
    }

    /**
     * @param obj - the object to compare to this path. Note that that object may not be
     * a {@link TSToolPath}
     *
     * @return true if all the path and fields match exactly, false otherwise.
     */
    public boolean isIdentical(Object obj) {
        if (!(obj instanceof TSToolPath)) {
            return false;
        }

        TSToolPath that = ((TSToolPath)obj);
        // The == test covers two null context names. fIsCommon is not compared.
        return (this.fContextName == that.fContextName
                || (this.fContextName != null && this.fContextName.equals(that.fContextName)))
               && this.fTabName.equals(that.fTabName)
               && this.fSectionName.equals(that.fSectionName)
               && Arrays.deepEquals(this.fToolNames, that.fToolNames)
               && Arrays.deepEquals(this.fToolSetNames, that.fToolSetNames);
    }

    /**
     * @see Object#toString().
     */
    @Override
    public String toString() {
        // Example: ctx:tab1->sectionA->mainToolSet:tool->subtoolSet1:subtool1. Each pair is
        // written tool set first. A section-level path ends with a trailing ->.
        StringBuilder builder = new StringBuilder();
        if (fContextName != null) {
            builder.append(fContextName);
            builder.append(':');
        }

        builder.append(fTabName);
        builder.append("->");
        builder.append(fSectionName);
        builder.append("->");
        for (int i = 0; i < fToolNames.length; i++) {
            builder.append(fToolSetNames[i]);
            builder.append(':');
            builder.append(fToolNames[i]);
            if (i < fToolNames.length - 1) {
                builder.append("->");
            }
        }

        return builder.toString();
    }

}
