/*
 * Tests the XML-driven toolstrip factory from end to end: TSTabConfiguration parsed from XML or
 * built in code, TSToolSet running its init code and code targets, TSRegistry notifications,
 * TSFactory.createTab building real components, ContextTargetingManager swapping actions, and
 * factory galleries saving their layouts. The TOOLSET and TAB texts are shared. TAB's tools refer
 * to tool set fx, and fx's init code, init(), gives an Act to each id in NAMES, so the other ids
 * get no action from it. Actions log into the static LOG, which the tests that read it clear
 * first. The public helpers also serve other tests in this package.
 */
package com.mathworks.toolstrip.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.PropertyResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mathworks.desktop.client.Client;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.TSRadioButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSRegistry.UpdateType;
import com.mathworks.toolstrip.factory.TSTabConfiguration.ToolParameters;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

/** Jobs 28-32: tab configurations, tool sets and registry, createTab, context targeting, galleries. */
public class TSFactoryTest {
    /**
     * A synchronized list, because the actions run by clicks add to it while the test thread reads
     * it.
     */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A blank 16 by 16 icon given to every Act.
     */
    static final Icon ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    static final String PNG = "/com/mathworks/toolstrip/resources/check_16.png";
    /**
     * The ids that init() gives an Act; ghost is not among them, so it has no action.
     */
    static final String NAMES = "open lock mode grid cut copy png wrap pdf svg print extra a b c d";

    /**
     * &amp; is XML for &, so labels such as &Open carry a mnemonic marker. export is a drop-down
     * that accepts context contributors; it holds png, a separator, a check box, a titled group, a
     * nested drop-down and the common copy. print is a split button with no children.
     */
    public static final String TOOLSET = "<toolset id='fx' init_code='com.mathworks.toolstrip.factory.TSFactoryTest.init'>"
        + "<tool id='open' label='&amp;Open'/><tool id='lock' type='toggle_button' label='Lock'/>"
        + "<tool id='mode' type='radio_button' label='Mode'/><tool id='grid' type='check_box' label='Grid'/>"
        + "<tool id='note' type='label' label='Note'/><tool id='ghost' label='Ghost'/>"
        + "<tool id='pair' type='group'><tool id='cut' label='Cut'/><tool id='copy' label='Copy' common='true'/></tool>"
        + "<tool id='export' type='drop_down' label='Export' context_contributors='true'><tool id='png' label='&amp;PNG'/><separator/>"
        + "<tool id='wrap' type='check_box' label='Wrap'/><tool id='fmt' type='group' header='title' label='Formats'>"
        + "<tool id='pdf' label='PDF'/></tool><tool id='more' type='drop_down' label='More'><tool id='svg' label='SVG'/></tool>"
        + "<tool id='copy' common='true'/></tool><tool id='print' type='split_button' label='Print'/></toolset>";

    /**
     * main is fixed with priority 3, flow uses the default layout, and empty is fixed and holds
     * only ghost. In flow, foo is not a tool, nope is optional and absent from fx, and copy is
     * hidden. Labels come from the nested Labels bundle, named with $.
     */
    public static final String TAB = "<tab id='fxtab' toolset_id='fx' resbundle='com.mathworks.toolstrip.factory.TSFactoryTest$Labels'>"
        + "<section id='main' layout='fixed' priority='3'><tool id='open' orientation='vertical'/><separator/>"
        + "<tool id='lock' orientation='horizontal' horizontal_align='right'/><tool id='pair'/></section>"
        + "<section id='flow'><tool id='mode'/><tool id='grid'/><tool id='note' priority='low' vertical_align='bottom'/>"
        + "<foo/><tool id='export'/><tool id='print'/><tool id='pair'/><tool id='nope' optional='true'/>"
        + "<tool id='copy' visible='false'/></section><section id='empty' layout='fixed'><tool id='ghost'/></section></tab>";

    /** Labels from a bundle that is not a properties file: keys joined by "_". */
    public static class Labels extends ListResourceBundle {
        /**
         * Keys are Tab_ plus the tab id plus _Label, and for sections the tab part followed by
         * _Section_, the section id and _Label. Job 28 shows that a properties bundle uses dots
         * instead.
         */
        protected Object[][] getContents() {
            return new Object[][] {{"Tab_fxtab_Label", "&Factory"}, {"Tab_fxtab_Section_main_Label", "Main"},
                {"Tab_fxtab_Section_flow_Label", "Flow"}, {"Tab_fxtab_Section_empty_Label", "Empty"}};
        }
    }

    /** Logs its id; with no argument, a JAVA_ACTION code target. */
    public static class Act extends MJAbstractAction {
        /**
         * The id logged when the action runs; it is also passed to the super constructor.
         */
        final String iId;

        /**
         * Used when the factory creates the action from a java_action code target, so runs of such
         * an action log codeAction.
         */
        public Act() {
            this("codeAction");
        }

        public Act(String id) {
            super(id);
            iId = id;
            putValue(SMALL_ICON, ICON);
        }

        public void actionPerformed(ActionEvent e) {
            LOG.add(iId);
        }
    }

    /** A JAVA_METHOD code target. */
    public static void bump() {
        LOG.add("bump");
    }

    /** The init code of the tool sets. */
    public static void init(TSToolSet toolSet) {
        // Each Act goes to configureAndAdd with its tool id. Job 29 shows that the label and
        // description from the contents end up on the action.
        for (String name : NAMES.split(" "))
            toolSet.configureAndAdd(name, new Act(name));
    }

    public static SimpleElement xml(String text) throws Exception {
        // Parses the text as UTF-8 into a SimpleElement tree.
        return SimpleDOMUtils.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static TSToolSet toolSet(String text) throws Exception {
        // init() runs the init_code named in the XML; job 29 shows that an init class that cannot
        // be found does not make this throw.
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents(xml(text)));
        toolSet.init();
        return toolSet;
    }

    /**
     * Depth-first search that tests c itself before its children and returns the first match, or
     * null.
     */
    public static Component find(Component c, String name) {
        if (name.equals(c.getName()))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The named component of a tab, shown or not (a flow section lays its components out late). */
    public static Component find(ToolstripTab tab, String name) {
        // Searches each section's component and, for a flow section, also its component list,
        // since a flow section lays its components out late. The second find call repeats the
        // first in order to return the match.
        for (ToolstripSection section : tab.getModel()) {
            List<Object> parts = new ArrayList<Object>(Arrays.asList(section.getComponent()));
            if (section instanceof FlowToolstripSection)
                parts.addAll(((FlowToolstripSection) section).getComponents());
            for (Object part : parts)
                if (find((Component) part, name) != null)
                    return find((Component) part, name);
        }
        return null;
    }

    /** A toolstrip showing the tab, as a program builds it. */
    public static DefaultToolstrip strip(final Callable<ToolstripTab> tab) throws Exception {
        // The tab is created inside the same Swing.call as the toolstrip, then added and made
        // current so that it is the tab shown.
        return Swing.call(() -> {
            DefaultToolstrip t = new DefaultToolstrip();
            ToolstripTab created = tab.call();
            t.getModel().add(created);
            t.setCurrentTab(created.getName());
            return t;
        });
    }

    static List<ListItem> items(PopupList list) {
        List<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; i < list.getModel().getSize(); i++)
            items.add((ListItem) list.getModel().getElementAt(i));
        return items;
    }

    /** The list a drop-down button pops up. */
    static List<ListItem> items(TSDropDownButton button) {
        // The popup listener hands the component it would show to the callback. The callback must
        // run before onPopupEvent returns; otherwise shown stays null and items() receives null.
        final AtomicReference<JComponent> shown = new AtomicReference<JComponent>();
        button.getPopupListener().onPopupEvent(button, c -> shown.set(c));
        return items((PopupList) shown.get());
    }

    static List<String> names(Iterable<?> things) {
        List<String> names = new ArrayList<String>();
        // ListItems and gallery Items give their names. Anything else is cast to a tab
        // configuration tool, and a separator tool gives null.
        for (Object o : things)
            names.add(o instanceof ListItem ? ((ListItem) o).getName()
                    : o instanceof Item ? ((Item) o).getName() : ((TSTabConfiguration.Tool) o).getName());
        return names;
    }

    public interface Reader {
        void read(SimpleElement element) throws Exception;
    }

    /** Each text, put into the wrapper, must be refused with a DataFormatException. */
    public static void assertRejected(Reader reader, String wrapper, String... texts) throws Exception {
        for (String text : texts) {
            try {
                // Each text fills the %s of wrapper, and fail names the text that was accepted.
                // Only DataFormatException is caught, so any other exception, and the
                // AssertionError from fail, ends the test.
                reader.read(xml(String.format(wrapper, text)));
                fail(text);
            } catch (DataFormatException expected) {
            }
        }
    }

    /**
     * A fresh folder for each test, used as toolstrip.preferences.dir by the gallery tests.
     */
    @Rule
    public TemporaryFolder prefs = new TemporaryFolder();

    /**
     * Reads TAB: labels from the Labels bundle, layouts, priorities, orientation, alignment, and
     * the optional and visible flags. Then it builds a tab in code against a properties bundle,
     * edits it, and checks XML that must be rejected.
     */
    @Test
    public void job28_tabConfigurationFromXmlAndCode() throws Exception {
        TSTabConfiguration c = new TSTabConfiguration(xml(TAB));
        assertEquals("fxtab", c.getName());
        assertEquals("&Factory", c.getLabel());
        TSTabConfiguration.Section main = c.getSections().get(0);
        assertEquals("Main", main.getLabel()); // a non-properties bundle joins the key with "_"
        assertEquals(TSTabConfiguration.SectionLayoutType.FIXED, main.getLayoutType());
        assertEquals(3, main.getPriority());
        assertEquals(TSTabConfiguration.SectionLayoutType.FLOW, c.getSection("flow").getLayoutType());
        List<TSTabConfiguration.Tool> tools = main.getTools();
        assertEquals(ButtonOrientation.VERTICAL, tools.get(0).getOrientation());
        assertTrue(tools.get(1).isSeparator());
        assertEquals(SwingConstants.RIGHT, tools.get(2).getHorizontalAlignment());
        assertEquals("fx", tools.get(3).getToolSetName());
        TSTabConfiguration.Tool note = c.findTool("flow", "note", "fx");
        assertEquals(TSPriority.LOW, note.getPriority());
        assertEquals(SwingConstants.BOTTOM, note.getVerticalAlignment());
        // The eight are mode, grid, note, export, print, pair, nope and copy.
        assertEquals(8, c.getSection("flow").getTools().size()); // <foo/> is ignored
        assertTrue(c.findTool("flow", "nope", "fx").isOptional());
        assertFalse(c.findTool("flow", "copy", "fx").isVisible());

        // in code, with a properties bundle: keys joined by "."
        TSTabConfiguration code = new TSTabConfiguration("ctx", "code", null,
                new PropertyResourceBundle(new StringReader("Tab.code.Label=Code\nTab.code.Section.s.Label=S")), "ts");
        // Arguments: context ctx, name code, no label, the bundle and the default tool set ts. The
        // label comes from the bundle key Tab.code.Label.
        assertEquals("Code", code.getLabel());
        assertEquals("ctx", code.getContextName());
        // Adding an existing section returns the same Section; the later label Other does not
        // replace S from the bundle, as the next line checks.
        assertSame(code.addSection("s"), code.addSection("s", "Other", TSTabConfiguration.SectionLayoutType.FIXED));
        assertEquals("S", code.getSection("s").getLabel());
        code.addTool("s", new ToolParameters("a"));
        code.addSeparator("s");
        code.addTool("s", new ToolParameters("c"));
        // Trace: [a, separator, c]; b goes in before c, giving a, null for the separator, b, c.
        code.insertBefore("s", "c", "ts", new ToolParameters("b", "ts"));
        assertEquals(Arrays.asList("a", null, "b", "c"), names(code.getSection("s").getTools()));
        // b belongs to tool set ts, so looking it up under other finds nothing.
        assertNull(code.findTool("s", "b", "other"));
        code.addTool("t", new ToolParameters("x"));
        assertEquals("x", code.removeTool("t", "x", "ts").getName());
        assertNull(code.getSection("t")); // an emptied section goes
        code.removeSection("s");
        assertTrue(code.getSections().isEmpty());

        // Rejected: a tool with no id, an unknown layout, a non-numeric section priority, an
        // unknown tool priority, orientation or alignment, and the flags visible='yes' and
        // optional='TRUE'.
        assertRejected(e -> new TSTabConfiguration(e), "<tab id='t'><section id='s'%s</section></tab>", "><tool/>",
            " layout='grid'>", " priority='high'>", "><tool id='a' priority='urgent'/>",
            "><tool id='a' orientation='diagonal'/>", "><tool id='a' horizontal_align='middle'/>",
            "><tool id='a' vertical_align='middle'/>", "><tool id='a' visible='yes'/>", "><tool id='a' optional='TRUE'/>");
        // A tab or a section without an id is rejected too.
        assertRejected(e -> new TSTabConfiguration(e), "%s", "<tab/>", "<tab id='t'><section/></tab>");
    }

    /**
     * The init code configures open from the contents; act, meth, bad and badm are code targets.
     * The listener, added after init, hears the actions made on their first getAction and the
     * removal of open. The registry part checks which updates listeners hear at once and which
     * they hear batched.
     */
    @Test
    public void job29_toolSetsRunCodeAndRegistryNotifies() throws Exception {
        LOG.clear();
        TSToolSet ts = toolSet("<toolset id='c' init_code='com.mathworks.toolstrip.factory.TSFactoryTest.init'>"
            + "<tool id='open' label='Opened' description='Opens'/>"
            + "<tool id='act' label='Act' code='com.mathworks.toolstrip.factory.TSFactoryTest$Act' code_type='java_action'/>"
            + "<tool id='meth' code='com.mathworks.toolstrip.factory.TSFactoryTest.bump'/>"
            + "<tool id='bad' code='no.such.Cls' code_type='java_action'/><tool id='badm' code='no.such.Cls.m'/></toolset>");
        // init() ran the init code, which added actions configured from the contents
        assertEquals("Opened", ts.getAction("open").getValue(Action.NAME));
        assertEquals("Opens", ts.getAction("open").getValue(Action.SHORT_DESCRIPTION));
        final List<String> events = new ArrayList<String>();
        ts.addListener(new TSToolSet.Listener() {
            public void actionAdded(TSToolSet toolSet, String tool) {
                events.add("+" + tool);
            }

            public void actionRemoved(TSToolSet toolSet, String tool) {
                events.add("-" + tool);
            }
        });
        // The first getAction of a code tool creates the action and fires actionAdded; the next
        // call returns the same object.
        Action act = ts.getAction("act");
        assertTrue(act instanceof Act);
        assertEquals("Act", act.getValue(Action.NAME));
        assertSame(act, ts.getAction("act"));
        act.actionPerformed(null);
        Action meth = ts.getAction("meth");
        meth.actionPerformed(null);
        meth.actionPerformed(null);
        assertEquals(Arrays.asList("codeAction", "bump", "bump"), LOG);
        // failures are only logged
        assertNull(ts.getAction("bad"));
        ts.getAction("badm").actionPerformed(null);
        // An init_code that names no class does not make toolSet() throw.
        toolSet("<toolset id='x' init_code='no.such.Cls.init'/>");
        ts.removeAction("open");
        assertNull(ts.getAction("open"));
        // open was added by init before the listener existed, so only its removal is heard.
        assertEquals(Arrays.asList("+act", "+meth", "+badm", "-open"), events);

        final TSRegistry registry = new TSRegistry();
        final List<UpdateType> sync = new ArrayList<UpdateType>();
        final List<UpdateType> batched = new ArrayList<UpdateType>();
        registry.addListener(e -> sync.add(e.getType()));
        registry.addCoalescingListener(e -> batched.add(e.getType()));
        final TSToolSetContents a = new TSToolSetContents(xml("<toolset id='a'><tool id='menu' type='drop_down'/></toolset>"));
        final TSToolSetContents b = new TSToolSetContents(xml(
            "<toolset id='b'><tool id='extra'><dependency tool_id='menu' toolset_id='a'/></tool></toolset>"));
        final TSTabConfiguration tab2 = new TSTabConfiguration("t", "T2");
        // Shares ts's contents and so its name c, which lets it replace ts in the registry.
        final TSToolSet ts2 = new TSToolSet(ts.getContents());
        Swing.run(() -> {
            registry.addToolSet(ts);
            registry.replaceToolSet(new TSToolSet(a)); // unknown name: nothing happens
            registry.replaceToolSet(ts2);
            registry.addTabConfiguration(new TSTabConfiguration("t", "T"));
            registry.replaceTabConfiguration(tab2);
            registry.addToolSetContents(a);
            registry.addToolSetContents(b);
            registry.replaceToolSetContents(a);
            // Inside the Swing task, the coalescing listener has not been called yet.
            assertTrue(batched.isEmpty());
        });
        Swing.settle();
        // Seven synchronous events for eight calls, because the replacement with an unknown name
        // gives none. After settling, the coalescing listener has heard one event, of type
        // UPDATED_TOOL_SET.
        assertEquals(Arrays.asList(UpdateType.ADDED_TOOL_SET, UpdateType.UPDATED_TOOL_SET, UpdateType.ADDED_TAB_CONFIG,
                UpdateType.UPDATED_TAB_CONFIG, UpdateType.ADDED_TOOL_SET_CONTENT, UpdateType.ADDED_TOOL_SET_CONTENT,
                UpdateType.UPDATED_TOOL_SET_CONTENT), sync);
        assertEquals(Arrays.asList(UpdateType.UPDATED_TOOL_SET), batched);
        assertSame(tab2, registry.getTabConfiguration("t"));
        assertSame(ts2, registry.getToolSetMap().get("c"));
        // b's tool names its parent in a: it became a child of a's drop-down
        assertSame(b.getTool("extra"), a.getTool("menu").getChildren().get(0));
    }

    /**
     * Builds the TAB tab from TOOLSET in a shown frame and checks the component made for each tool
     * type. It then clicks open, print and the png item of export's list, rebuilds the tab with
     * place holders, and finally disposes it.
     */
    @Test
    public void job30_createTabBuildsEveryToolType() throws Exception {
        LOG.clear();
        final TSToolSet ts = toolSet(TOOLSET);
        final List<String> decorated = new ArrayList<String>();
        // The decorator is called with grid's component and where it is placed; only the tab
        // location is expected here.
        ts.addDecorator("grid", (c, location) -> decorated.add(c.getClass().getSimpleName() + " " + location));
        final TSTabConfiguration config = new TSTabConfiguration(xml(TAB));
        final DefaultToolstrip toolstrip = strip(() -> TSFactory.createTab(config, ts));
        JFrame frame = Swing.show(toolstrip, 1200);
        try {
            final ToolstripTab tab = toolstrip.getModel().get("fxtab");
            final Component root = tab.getComponent();
            Swing.run(() -> {
                // The title drops the & of &Factory, which becomes the mnemonic F.
                assertEquals("Factory", tab.getAttribute(Client.TITLE));
                assertEquals("F", tab.getAttribute(ToolstripTab.MNEMONIC));
                assertEquals(Arrays.asList(ts), new ArrayList<TSToolSet>(TSFactory.getToolSetsFromTab(tab)));
                // empty holds only ghost, which has no action, so no section is made for it.
                assertEquals(2, tab.getModel().size()); // the fixed section without tools is skipped
                assertEquals(ButtonOrientation.VERTICAL, ((TSButton) find(root, "fx:open")).getOrientation());
                TSToggleButton lock = (TSToggleButton) find(root, "fx:lock");
                assertEquals(ButtonOrientation.HORIZONTAL, lock.getOrientation());
                assertEquals(SwingConstants.RIGHT, lock.getClientProperty("horizontalAlignment"));
                assertTrue(find(root, "fx:mode") instanceof TSRadioButton);
                assertTrue(find(root, "fx:grid") instanceof TSCheckBox);
                assertEquals(Arrays.asList("TSCheckBox TOOLSTRIP_TAB"), decorated);
                assertEquals("Note", ((TSLabel) find(root, "fx:note")).getText());
                // a group is a box of icon-only buttons; a flow section drops it (not a TSComponent)
                Container pair = (Container) find(root, "fx:pair");
                assertEquals(2, pair.getComponentCount());
                assertEquals("", ((TSButton) pair.getComponent(0)).getText());
                // mode, grid, note, export and print remain: pair is dropped, nope is absent from
                // fx, and copy is not visible.
                assertEquals(5, ((FlowToolstripSection) tab.getModel().get(1)).getComponents().size());
                assertNull(find(root, "fx:ghost"));
            });
            Swing.click(find(root, "fx:open"));
            final Component print = find(root, "fx:print"); // a split button without list or children: its action
            // A point four pixels inside print's top-left corner; LOG then expects print to have
            // run.
            Swing.click(Swing.call(() -> new Point(print.getLocationOnScreen().x + 4, print.getLocationOnScreen().y + 4)));
            Swing.click(find(root, "fx:export"));
            // The popup list is named after its drop-down and sits in the frame's layered pane.
            final PopupList list = (PopupList) find(frame.getLayeredPane(), "fx:exportPopupList");
            Swing.click(Swing.call(() -> {
                List<ListItem> items = items(list);
                // The separator is not an item; it sets HAS_SEPARATOR on png, the item before it.
                // fmt is a header, the nested drop-down is a sub-list named fx:more, and the png
                // title loses its &.
                assertEquals(Arrays.asList("png", "wrap", "fmt", "pdf", "fx:more", "copy"), names(items));
                assertEquals(ListStyle.TEXT_ONLY, list.getListStyle());
                assertTrue(items.get(0).getAttributes().getAttribute(ListItem.HAS_SEPARATOR));
                assertEquals("PNG", items.get(0).getAttributes().getAttribute(ListItem.TITLE));
                assertTrue(items.get(1).getAttributes().getAttribute(ListItem.HAS_CHECKBOX));
                assertTrue(items.get(2).isHeader() && items.get(4).isSubList());
                Rectangle r = list.getCellBounds(0, 0);
                // Five pixels inside the first cell, png, in screen coordinates; clicking there
                // logs png.
                return new Point(list.getLocationOnScreen().x + r.x + 5, list.getLocationOnScreen().y + r.y + 5);
            }));
            assertEquals(Arrays.asList("open", "print", "png"), LOG);

            // with place holders, a tool without action is a disabled widget
            ToolstripTab withHolders = Swing.call(() -> TSFactory.createTab(config, true, ts));
            // With place holders, the empty section is kept and ghost becomes a disabled widget.
            assertEquals(3, withHolders.getModel().size());
            assertFalse(find(withHolders, "fx:ghost").isEnabled());

            // After disposal the button still exists but has no action and shows the text
            // disposed.
            Swing.run(() -> TSFactory.disposeTab(tab));
            TSButton open = (TSButton) find(root, "fx:open");
            assertNull(open.getAction());
            assertEquals("disposed", open.getText());
        } finally {
            Swing.dispose(frame);
        }
    }

    /**
     * A ContextTargetingManager given to createTab lets injected actions, matched by tool name,
     * stand in for the tab's own. The injected action is wrapped in a ChildAction that runs it but
     * keeps the original's properties, unless their names are listed with setPropertiesToInject.
     * restore and setContextToolSets(null) bring the originals back.
     */
    @Test
    public void job31_contextTargetingInjectsAndRestores() throws Exception {
        LOG.clear();
        final TSToolSet ts = toolSet(TOOLSET);
        final TSToolSet context = toolSet("<toolset id='ctx' init_code='com.mathworks.toolstrip.factory.TSFactoryTest.init'>"
            + "<tool id='copy' common='true'/><tool id='extra'><dependency tool_id='export' toolset_id='fx'/></tool></toolset>");
        final ContextTargetingManager manager = new ContextTargetingManager();
        final TSTabConfiguration config = new TSTabConfiguration(xml(TAB));
        Swing.run(() -> {
            ToolstripTab tab = TSFactory.createTab(config, false, manager, null, ts);
            // copy is the second button of the pair group.
            TSButton copy = (TSButton) ((Container) find(tab, "fx:pair")).getComponent(1);
            Action original = copy.getAction();
            Act injected = new Act("injected");
            injected.putValue(Action.NAME, "Other");
            ContextTargetingManager.setToolName(injected, "copy");
            manager.inject(Arrays.asList((Action) injected));
            assertSame(injected, ((ChildAction) copy.getAction()).getParent());
            assertEquals("Copy", copy.getAction().getValue(Action.NAME)); // from the original
            copy.doClick();
            assertEquals(Arrays.asList("injected"), LOG);
            // lists built later use the injected action
            TSDropDownButton export = (TSDropDownButton) find(tab, "fx:export");
            // Item 5 of export's list is the common copy.
            ListItem item = items(export).get(5);
            assertSame(injected, ((ChildAction) item.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE)).getParent());
            ContextTargetingManager.setPropertiesToInject(injected, Action.NAME);
            manager.inject(Arrays.asList((Action) injected));
            assertEquals("Other", copy.getAction().getValue(Action.NAME));
            manager.restore();
            assertSame(original, copy.getAction());

            // context tool sets: their common actions go in, their tools join contributing drop-downs
            manager.setContextToolSets(Arrays.asList(context));
            assertSame(context.getAction("copy"), ((ChildAction) copy.getAction()).getParent());
            assertEquals(Arrays.asList("png", "wrap", "fmt", "pdf", "fx:more", "copy", "extra"), names(items(export)));
            manager.setContextToolSets(null);
            assertSame(original, copy.getAction());
            // Back to the six items.
            assertEquals(6, items(export).size());
            // explicit actions go in over those of the context tool sets, and restore undoes both
            manager.setContextToolSets(Arrays.asList(context));
            manager.inject(Arrays.asList((Action) injected));
            assertSame(injected, ((ChildAction) copy.getAction()).getParent());
            manager.restore();
            assertSame(original, copy.getAction());
        });
    }

    /**
     * gal has groups g1 (a, b) and g2 (c) and a loose d, which lands in default; shared sets
     * share_model. Moving an item saves the layout to gs_gal.xml in the temporary folder and gives
     * the registry new contents for gs. A later build reads the saved layout, and Restore Factory
     * Layout puts the original order back.
     */
    @Test
    public void job32_factoryGalleriesShareSaveAndRestoreLayouts() throws Exception {
        // Points layout saving at this test's temporary folder; the finally block clears the
        // property for later tests.
        System.setProperty("toolstrip.preferences.dir", prefs.getRoot().getPath());
        final TSToolSet ts = toolSet("<toolset id='gs' init_code='com.mathworks.toolstrip.factory.TSFactoryTest.init'>"
            + "<tool id='gal' type='gallery'><tool id='g1' type='group' label='G1'><tool id='a'/><tool id='b'/></tool>"
            + "<tool id='g2' type='group' label='G2'><tool id='c'/></tool><tool id='d'/></tool><tool id='shared'"
            + " type='gallery' share_model='true'><tool id='a' icon='" + PNG + "'/><tool id='b' icon='" + PNG + "'/></tool></toolset>");
        final TSRegistry registry = new TSRegistry();
        registry.addToolSetContents(ts.getContents());
        final TSTabConfiguration config = new TSTabConfiguration("g", "G");
        config.addSection("s", "S");
        config.addSection("t", "T");
        config.addTool("s", new ToolParameters("gal", "gs"));
        config.addTool("t", new ToolParameters("shared", "gs"));
        try {
            Swing.run(() -> {
                GalleryModel m = ((GalleryView) find(TSFactory.createTab(config, false, null, registry, ts), "gs:gal")).getModel();
                List<String> categories = new ArrayList<String>();
                for (Category c : m.getCategories())
                    categories.add(c.getName());
                // favorites comes first, group categories take the tool set prefix, and d falls
                // into default.
                assertEquals(Arrays.asList("favorites", "gs:g1", "gs:g2", "default"), categories);
                assertEquals(Arrays.asList("gs:a", "gs:b"), names(m.getItems(m.getCategory("gs:g1"))));
                assertEquals(Arrays.asList("gs:d"), names(m.getItems(m.getCategory("default"))));
                // the user moves b to the top: the layout is saved and pushed into the registry
                m.moveItem(m.getCategory("gs:g1"), m.getItem("gs:b"), 0);
            });
            assertTrue(new File(prefs.getRoot(), "gs_gal.xml").isFile());
            // The registry now holds other contents for gs than the ones ts holds.
            assertFalse(ts.getContents() == registry.getToolSetContents("gs"));

            // a later build reads the saved layout
            final DefaultToolstrip toolstrip = strip(() -> TSFactory.createTab(config, false, null, registry, ts));
            final GalleryView view = (GalleryView) find(toolstrip.getModel().get("g"), "gs:gal");
            final GalleryModel again = view.getModel();
            assertEquals(Arrays.asList("gs:b", "gs:a"), names(again.getItems(again.getCategory("gs:g1"))));

            // shared models: one root model, seen through a wrapper per tab
            Swing.run(() -> {
                GalleryModel s1 = ((GalleryView) find(toolstrip.getModel().get("g"), "gs:shared")).getModel();
                GalleryModel s2 = ((GalleryView) find(TSFactory.createTab(config, false, null, registry, ts), "gs:shared")).getModel();
                // Each tab's shared gallery is a TargetedGalleryModel wrapping one root model, so
                // a favourite made through one wrapper shows in the other.
                assertTrue(s1 instanceof TargetedGalleryModel);
                assertSame(((WrappedGalleryModel) s1).getRootModel(), ((WrappedGalleryModel) s2).getRootModel());
                s1.addToFavorites(s1.getItem("gs:b"));
                assertTrue(s2.isFavorite(s2.getItem("gs:b")));
            });

            // "Restore Factory Layout" from the gallery popup's context menu
            JFrame frame = Swing.show(toolstrip, 900);
            try {
                // Opens the gallery popup so that its popup view exists.
                Swing.click(view.getMoreButton());
                Swing.run(() -> {
                    JPopupMenu menu = new JPopupMenu();
                    ((TSContextMenuContributor) view.getPopupView().getComponent()
                            .getClientProperty("toolstrip-context-menu-contributor")).contributeToToolsripContextMenu(menu, null);
                    // The contributor put Restore Factory Layout first and marked the menu to keep
                    // overlays.
                    JMenuItem restore = (JMenuItem) menu.getComponent(0);
                    assertEquals("Restore Factory Layout", restore.getText());
                    assertEquals(Boolean.TRUE, menu.getClientProperty("retain-overlays"));
                    // doClick(0) clicks with no press delay; the order of g1 goes back from b, a
                    // to a, b.
                    restore.doClick(0);
                    assertEquals(Arrays.asList("gs:a", "gs:b"), names(again.getItems(again.getCategory("gs:g1"))));
                });
            } finally {
                Swing.dispose(frame);
            }
        } finally {
            System.clearProperty("toolstrip.preferences.dir");
        }
    }

    /**
     * insertBefore with no tool set gives the tool the tab's default, as addTool does. With no
     * default the tool set is null, and null finds and removes the tool. A path and its common
     * copy are equal and hash alike, so a HashSet finds one by the other.
     */
    @Test
    public void job28_toolsWithoutToolSetAndCommonPaths() throws Exception {
        // a tool inserted without a tool set gets the tab's default, as addTool gives it
        TSTabConfiguration withDefault = new TSTabConfiguration("ctx", "t", "T", null, "ts");
        withDefault.addTool("s", new ToolParameters("c"));
        withDefault.insertBefore("s", "c", "ts", new ToolParameters("b"));
        assertNotNull(withDefault.findTool("s", "b", "ts"));
        // without a default, the tool has no tool set and is found and removed by a null one
        TSTabConfiguration noDefault = new TSTabConfiguration("t", "T");
        noDefault.addTool("s", new ToolParameters("a"));
        assertEquals("a", noDefault.findTool("s", "a", null).getName());
        noDefault.insertBefore("s", "a", null, new ToolParameters("z"));
        assertEquals(Arrays.asList("z", "a"), names(noDefault.getSection("s").getTools()));
        assertEquals("a", noDefault.removeTool("s", "a", null).getName());
        // a path and its common copy are equal, so they hash alike
        TSToolPath path = new TSToolPath("tab", "s").appendTool("copy", "ts");
        assertEquals(path, new TSToolPath(path, true));
        assertTrue(new HashSet<TSToolPath>(Arrays.asList(path)).contains(new TSToolPath(path, true)));
    }

    /**
     * Trace: adding a calls the listener with 1 tab, and the listener adds b. That update is heard
     * with 2 tabs, and the listener throws. Adding c later is still heard, with 3 tabs.
     */
    @Test
    public void job29_coalescingListenersHearLaterUpdates() throws Exception {
        final TSRegistry registry = new TSRegistry();
        final List<Integer> heard = new ArrayList<Integer>();
        registry.addCoalescingListener(e -> {
            heard.add(registry.getTabConfigurations().size());
            if (heard.size() == 1) // an update made while notified is reported in turn
                registry.addTabConfiguration(new TSTabConfiguration("b", "B"));
            if (heard.size() == 2) // a listener that throws does not silence later updates
                throw new IllegalStateException("listener failed");
        });
        Swing.run(() -> registry.addTabConfiguration(new TSTabConfiguration("a", "A")));
        Swing.settle();
        Swing.run(() -> registry.addTabConfiguration(new TSTabConfiguration("c", "C")));
        Swing.settle();
        assertEquals(Arrays.asList(1, 2, 3), heard);
    }

    @Test
    public void job30_groupsSkipMissingToolsAndSeparatorsFollowGroups() throws Exception {
        // ghost is not in NAMES, so it has no action. menu holds a group g of a and b, a
        // separator, then c.
        final TSToolSet ts = toolSet("<toolset id='gp' init_code='com.mathworks.toolstrip.factory.TSFactoryTest.init'>"
            + "<tool id='box' type='group'><tool id='cut'/><tool id='ghost'/><tool id='copy'/></tool>"
            + "<tool id='menu' type='drop_down'><tool id='g' type='group'><tool id='a'/><tool id='b'/></tool><separator/>"
            + "<tool id='c'/></tool></toolset>");
        final TSTabConfiguration config = new TSTabConfiguration("gp", "GP");
        config.addSection("s", "S", TSTabConfiguration.SectionLayoutType.FIXED);
        config.addTool("s", new ToolParameters("box", "gp"));
        config.addTool("s", new ToolParameters("menu", "gp"));
        Swing.run(() -> {
            ToolstripTab tab = TSFactory.createTab(config, ts);
            // ghost has no action: the group holds the other two
            assertEquals(2, ((Container) find(tab, "gp:box")).getComponentCount());
            // the separator after the group marks the group's last item
            List<ListItem> items = items((TSDropDownButton) find(tab, "gp:menu"));
            // The group is not an item itself; its members are listed in its place.
            assertEquals(Arrays.asList("a", "b", "c"), names(items));
            assertFalse(items.get(0).getAttributes().getAttribute(ListItem.HAS_SEPARATOR));
            assertTrue(items.get(1).getAttributes().getAttribute(ListItem.HAS_SEPARATOR));
        });
    }

    /**
     * stale is injected before any trigger for copy is registered, and the next inject, even an
     * empty one, drops it. So the copy button registered afterwards keeps its own action.
     */
    @Test
    public void job31_newInjectionDropsActionsThatReachedNoTrigger() throws Exception {
        final ContextTargetingManager manager = new ContextTargetingManager();
        Swing.run(() -> {
            Act stale = new Act("stale");
            ContextTargetingManager.setToolName(stale, "copy");
            manager.inject(Arrays.asList((Action) stale)); // nothing registered for copy yet
            manager.inject(Collections.<Action>emptyList());
            Act own = new Act("own");
            TSButton copy = new TSButton(own);
            manager.register("copy", copy);
            assertSame(own, copy.getAction());
            assertSame(own, manager.getContextualAction("copy", own));
        });
    }

    /**
     * Without a registry, moving b, which is marked quick_access false, still saves the layout. A
     * rebuilt tab reads that layout back, and restoring from the popup's context menu gives a, b
     * again.
     */
    @Test
    public void job32_galleryWithoutRegistrySavesEveryItemAndRestores() throws Exception {
        System.setProperty("toolstrip.preferences.dir", prefs.getRoot().getPath());
        final TSToolSet ts = toolSet("<toolset id='gq' init_code='com.mathworks.toolstrip.factory.TSFactoryTest.init'>"
            + "<tool id='gal' type='gallery'><tool id='g1' type='group' label='G1'><tool id='a'/>"
            + "<tool id='b' quick_access='false'/></tool></tool></toolset>");
        final TSTabConfiguration config = new TSTabConfiguration("q", "Q");
        config.addSection("s", "S");
        config.addTool("s", new ToolParameters("gal", "gq"));
        try {
            // createTab(config, ts) builds the tab without a registry.
            final DefaultToolstrip toolstrip = strip(() -> TSFactory.createTab(config, ts));
            final GalleryView view = (GalleryView) find(toolstrip.getModel().get("q"), "gq:gal");
            final GalleryModel model = view.getModel();
            // b is not quick-access-eligible, and moving it saves the layout all the same
            Swing.run(() -> model.moveItem(model.getCategory("gq:g1"), model.getItem("gq:b"), 0));
            assertEquals(Arrays.asList("gq:b", "gq:a"), names(model.getItems(model.getCategory("gq:g1"))));
            GalleryModel again = Swing.call(() -> ((GalleryView) find(TSFactory.createTab(config, ts), "gq:gal")).getModel());
            assertEquals(Arrays.asList("gq:b", "gq:a"), names(again.getItems(again.getCategory("gq:g1"))));
            // restoring the layout of a tab built without a registry
            JFrame frame = Swing.show(toolstrip, 900);
            try {
                Swing.click(view.getMoreButton());
                Swing.run(() -> {
                    JPopupMenu menu = new JPopupMenu();
                    ((TSContextMenuContributor) view.getPopupView().getComponent()
                            .getClientProperty("toolstrip-context-menu-contributor")).contributeToToolsripContextMenu(menu, null);
                    ((JMenuItem) menu.getComponent(0)).doClick(0);
                    assertEquals(Arrays.asList("gq:a", "gq:b"), names(model.getItems(model.getCategory("gq:g1"))));
                });
            } finally {
                Swing.dispose(frame);
            }
        } finally {
            System.clearProperty("toolstrip.preferences.dir");
        }
    }
}
