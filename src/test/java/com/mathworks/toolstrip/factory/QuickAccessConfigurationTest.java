/*
 * Tests QuickAccessConfiguration: the events its edits fire, its XML round trip through the
 * TSToolSetContentsTest helpers, how TSToolPath equality decides which entries match, and the
 * rejection of malformed XML through TSFactoryTest.assertRejected. tools() reduces a configuration
 * to the tool names of its paths, in order.
 */
package com.mathworks.toolstrip.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.mathworks.toolstrip.factory.QuickAccessConfiguration.DisplayCondition;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration.Movement;

/** Job 22: editing the quick access configuration and its XML round trip. */
public class QuickAccessConfigurationTest {
    /**
     * A tab and section path that names no tool; the tests append tools to it.
     */
    static final TSToolPath HOME = new TSToolPath("home", "file");

    static List<String> tools(QuickAccessConfiguration c) {
        List<String> names = new ArrayList<String>();
        for (QuickAccessConfiguration.Tool tool : c.getTools())
            names.add(tool.getPath().getToolName());
        return names;
    }

    @Test
    public void job22_editEventsAndXmlRoundTrip() throws Exception {
        QuickAccessConfiguration c = new QuickAccessConfiguration();
        final List<String> events = new ArrayList<String>();
        // Each event is logged as its type, from index and to index, with -1 for the side that
        // does not exist.
        c.addListener(e -> events.add(e.getType() + " " + e.getFromIndex() + " " + e.getToIndex()));
        TSToolPath a = HOME.appendTool("a", "ts");
        TSToolPath b = HOME.appendTool("menu", "ts").appendTool("b", "ts2");
        TSToolPath common = new TSToolPath("ctx", "home", "edit").appendTool("copy", "ts", true);
        c.addTool(a);
        c.addTool(b, DisplayCondition.WHEN_TAB_PRESENT, true);
        c.insertTool(0, common, DisplayCondition.WHEN_TOOLSTRIP_MINIMIZED);
        // Trace: the list is [a] after addTool(a), then [a, b], then [copy, a, b]. TO_END moves
        // copy from index 0 to 2, and TOWARD_END moves a from 0 to 1. That leaves [b, a, copy],
        // with a at index 1 for the label event.
        c.moveTool(common, Movement.TO_END);
        c.moveTool(common, Movement.TOWARD_END); // already last: no event
        c.moveTool(a, Movement.TOWARD_END);
        c.setLabelVisible(a, true);
        c.setLabelVisible(a, true); // unchanged: no event
        assertEquals(Arrays.asList("b", "a", "copy"), tools(c));
        assertEquals(Arrays.asList("ADD -1 0", "ADD -1 1", "ADD -1 0", "MOVE 0 2", "MOVE 0 1", "LABEL_VISIBILITY 1 1"), events);

        // saved and loaded back: the same tools, conditions, labels, ancestors and contexts
        org.w3c.dom.Document doc = TSToolSetContentsTest.document();
        // The configuration is written into a fresh document, reread and loaded. isIdentical is
        // used because equals compares only the last tool, as the next test shows, while ancestors
        // and the common flag must survive too.
        QuickAccessConfiguration loaded = new QuickAccessConfiguration(TSToolSetContentsTest.reread(c.toXML(doc)));
        assertEquals(c, loaded);
        TSToolPath bLoaded = loaded.getTools().get(0).getPath();
        assertTrue(b.isIdentical(bLoaded));
        assertTrue(loaded.getTools().get(2).getPath().isIdentical(common));
        assertTrue(loaded.getTools().get(2).getPath().isCommon());

        c.removeTool(b);
        assertEquals("REMOVE 0 -1", events.get(events.size() - 1));
        events.clear();
        // updateFrom reports a single OTHER event rather than one event for each changed tool.
        c.updateFrom(loaded);
        assertEquals(Arrays.asList("OTHER -1 -1"), events);
        assertEquals(loaded, c);
    }

    @Test
    public void pathsMatchOnTheLastToolAndFilteredCopiesForwardRemoval() throws Exception {
        TSToolPath a = HOME.appendTool("a", "ts");
        assertEquals(a, new TSToolPath("other", "s").appendTool("menu", "x").appendTool("a", "ts"));
        assertNotEquals(a, HOME.appendTool("a", "ts2"));
        assertEquals(HOME.appendTool("c", "ts", true), HOME.appendTool("c", "ts2", true)); // common: tool set ignored
        assertNotEquals(HOME.appendTool("c", "ts", true), HOME.appendTool("c", "ts2"));
        assertNotEquals(HOME, HOME); // a section-level path names no tool

        QuickAccessConfiguration parent = new QuickAccessConfiguration();
        parent.addTool(a);
        parent.addTool(HOME.appendTool("b", "ts"));
        // The filter hides b from the copy, so only a is visible through it.
        QuickAccessConfiguration filtered = new QuickAccessConfiguration(parent, p -> !"b".equals(p.getToolName()));
        assertEquals(Arrays.asList("a"), tools(filtered));
        filtered.removeTool(new TSToolPath("x", "y").appendTool("a", "ts"));
        assertFalse(filtered.containsTool(a));
        assertEquals(Arrays.asList("b"), tools(parent));
        QuickAccessConfiguration copy = new QuickAccessConfiguration(parent);
        copy.removeTool(HOME.appendTool("b", "ts"));
        assertEquals(Arrays.asList("b"), tools(parent)); // a plain copy keeps removals to itself
    }

    /**
     * Each text is placed into the tool element: a tool without toolset_id, one without tab_id,
     * the otherwise valid ok without display_condition, an unknown condition, label_visible='yes',
     * common='1', and a tool whose ancestor gives only a tool id, followed by an extra x element.
     */
    @Test
    public void loadingRejectsBadTools() throws Exception {
        String ok = " tab_id='t' section_id='s' tool_id='a' toolset_id='ts'";
        TSFactoryTest.assertRejected(e -> new QuickAccessConfiguration(e), "<quick_access_configuration><tool%s/>"
            + "</quick_access_configuration>", " tab_id='t' section_id='s' tool_id='a' display_condition='always'",
            " section_id='s' tool_id='a' toolset_id='ts' display_condition='always'", ok,
            ok + " display_condition='sometimes'", ok + " display_condition='always' label_visible='yes'",
            ok + " display_condition='always' common='1'", ok + " display_condition='always'><ancestor tool_id='m'/></tool><x");
    }
}
