/*
 * Checks the quick access toolbar and the accelerator wiring of tool sets. The first test fills a
 * QuickAccessConfiguration with tools under each DisplayCondition and builds the bar beside the
 * toolstrip tabs through show. It then follows which buttons the bar holds as the toolstrip
 * collapses, a tool set registers late, an action is removed, the tab is removed and a filter is
 * set. The second test calls TSFactory.populate on its own and inspects the input and action maps
 * it fills. ContextMenuTest also uses path, names and show.
 */
package com.mathworks.toolstrip.accessories;

import static com.mathworks.toolstrip.factory.TSFactoryTest.LOG;
import static com.mathworks.toolstrip.factory.TSFactoryTest.TAB;
import static com.mathworks.toolstrip.factory.TSFactoryTest.TOOLSET;
import static com.mathworks.toolstrip.factory.TSFactoryTest.toolSet;
import static com.mathworks.toolstrip.factory.TSFactoryTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.junit.Test;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration.DisplayCondition;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSFactoryTest;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/** Jobs 21 and 26: the quick access toolbar and keyboard accelerators of tool sets. */
public class QuickAccessToolBarTest {

    /**
     * Builds the path of a tool in tool set fx under tab fxtab and section main; the bar names its
     * button "QuickAccess:fx:" plus the tool name.
     */
    static TSToolPath path(String tool) {
        return new TSToolPath("fxtab", "main").appendTool(tool, "fx");
    }

    /**
     * Names come in bar order, so assertions check both which tools show and in what order.
     */
    static List<String> names(MJToolBar bar) {
        List<String> names = new ArrayList<String>();
        for (Component c : bar.getComponents())
            names.add(c.getName());
        return names;
    }

    /** A toolstrip with the factory tab and its quick access bar as tab neighbour, shown in a frame. */
    static JFrame show(final TSToolSet ts, final TSRegistry registry, final QuickAccessConfiguration config,
                       final List<Object> out) throws Exception {
        // The tab comes from the shared TAB XML, and its tools from the given tool set.
        final TSTabConfiguration tab = new TSTabConfiguration(xml(TAB));
        final DefaultToolstrip toolstrip = TSFactoryTest.strip(() -> TSFactory.createTab(tab, ts));
        Swing.run(() -> {
            QuickAccessToolBar bar = new QuickAccessToolBar(toolstrip, registry, config);
            // Placed right of the tab row, the bar is showing for clicks and right-clicks.
            toolstrip.addTabNeighbor(bar.getComponent(), SwingConstants.RIGHT);
            // Callers read out by index: 0 is the toolstrip and 1 is the bar.
            out.add(toolstrip);
            out.add(bar);
        });
        return Swing.show(toolstrip, 1200);
    }

    @Test
    public void job21_quickAccessBarShowsConfiguredTools() throws Exception {
        // LOG is shared and the click below appends to it, so it is emptied first.
        LOG.clear();
        final TSToolSet ts = toolSet(TOOLSET);
        final TSRegistry registry = new TSRegistry();
        registry.addToolSet(ts);
        final QuickAccessConfiguration config = new QuickAccessConfiguration();
        // The true leaves open's label visible, which the "Open" text check relies on.
        config.addTool(path("open"), DisplayCondition.ALWAYS, true);
        config.addTool(path("lock"), DisplayCondition.WHEN_TAB_PRESENT);
        config.addTool(path("grid"), DisplayCondition.WHEN_TOOLSTRIP_MINIMIZED);
        config.addTool(path("export"));
        // These eight tools belong to tool set late, which is not registered yet, so they get no
        // buttons until it is.
        for (int i = 0; i < 8; i++)
            config.addTool(new TSToolPath("t", "s").appendTool("t" + i, "late"));
        // A label change before the toolbar is built leaves it to the first population.
        Swing.run(() -> {
            // The early bar has no toolstrip; after open's label is hidden, its first button has
            // empty text. The label is made visible again and the bar disposed before the real bar
            // is built.
            QuickAccessToolBar early = new QuickAccessToolBar(null, registry, config);
            config.setLabelVisible(path("open"), false);
            assertEquals("", ((TSButton) early.getComponent().getComponent(0)).getText());
            config.setLabelVisible(path("open"), true);
            early.dispose();
        });
        List<Object> out = new ArrayList<Object>();
        JFrame frame = show(ts, registry, config, out);
        final DefaultToolstrip toolstrip = (DefaultToolstrip) out.get(0);
        final QuickAccessToolBar bar = (QuickAccessToolBar) out.get(1);
        final MJToolBar toolBar = bar.getComponent();
        try {
            Swing.run(() -> {
                assertEquals("QuickAccessToolBar", toolBar.getName());
                assertSame(bar, toolstrip.getAttribute(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_ATTRIBUTE));
                // grid is missing because the toolstrip is not collapsed, and the late tools
                // because their tool set is not registered.
                assertEquals(Arrays.asList("QuickAccess:fx:open", "QuickAccess:fx:lock", "QuickAccess:fx:export"), names(toolBar));
                TSButton open = (TSButton) toolBar.getComponent(0);
                assertEquals("Open", open.getText()); // label visible, mnemonic marker gone
                // lock is a toggle button and shows no label.
                assertEquals("", ((TSToggleButton) toolBar.getComponent(1)).getText());
                // The third button, export, carries this client property set to TRUE.
                assertEquals(Boolean.TRUE, ((TSButton) toolBar.getComponent(2)).getClientProperty("MoreMenuIneligible"));
                // Mnemonics follow bar position, starting at "1".
                assertEquals("1", open.getButtonMnemonic());
                assertEquals("2", ((TSToggleButton) toolBar.getComponent(1)).getButtonMnemonic());
            });
            Swing.click(toolBar.getComponent(0));
            // The bar button runs the tool's action, which logs its name.
            assertEquals(Arrays.asList("open"), LOG);

            // collapsed: the WHEN_TOOLSTRIP_MINIMIZED check box comes, as a toggle
            Swing.run(() -> toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED));
            // Once the toolstrip is collapsed, grid appears at index 2, between lock and export,
            // as a toggle button.
            assertTrue(toolBar.getComponent(2) instanceof TSToggleButton);
            assertEquals("QuickAccess:fx:grid", toolBar.getComponent(2).getName());

            // a tool set registered later fills its tools in, after the batch
            Swing.run(() -> {
                TSToolSetContents contents = new TSToolSetContents("late", false);
                TSToolSet late = new TSToolSet(contents);
                for (int i = 0; i < 8; i++) {
                    contents.addTool(new TSToolSetContents.ToolParameters("t" + i));
                    late.configureAndAdd("t" + i, new TSFactoryTest.Act("t" + i));
                }
                registry.addToolSet(late);
                // The count is still 4 inside this event-thread task; the late tools arrive in a
                // later task, so the count changes only after settle.
                assertEquals(4, toolBar.getComponentCount());
            });
            Swing.settle();
            // 12 is the 4 earlier buttons plus the 8 late tools.
            assertEquals(12, toolBar.getComponentCount());
            assertEquals("QuickAccess:late:t7", toolBar.getComponent(11).getName());
            // The tenth button gets "01" because mnemonics 1 to 9 are taken.
            assertEquals("01", ((TSButton) toolBar.getComponent(9)).getButtonMnemonic()); // 1-9, then 01
            assertEquals("02", ((TSButton) toolBar.getComponent(10)).getButtonMnemonic());

            // a removed action takes its tool out of the configuration
            Swing.run(() -> ts.removeAction("grid"));
            // Removing the action takes the tool out of both the configuration and the bar.
            assertFalse(config.containsTool(path("grid")));
            assertFalse(names(toolBar).contains("QuickAccess:fx:grid"));

            // without the tab, WHEN_TAB_PRESENT tools go and ALWAYS ones stay (from the registry)
            Swing.run(() -> toolstrip.getModel().remove(toolstrip.getModel().get("fxtab")));
            // The bar updates after the tab removal in a later task, hence the settle.
            Swing.settle();
            // Only the first two names are checked: lock, a WHEN_TAB_PRESENT tool, is gone, and
            // open and export stay at the front.
            assertEquals(Arrays.asList("QuickAccess:fx:open", "QuickAccess:fx:export"), names(toolBar).subList(0, 2));
            // A filter returning false for open hides its button, while the configuration keeps
            // the tool.
            Swing.run(() -> bar.setFilter(p -> !"open".equals(p.getToolName())));
            assertEquals("QuickAccess:fx:export", toolBar.getComponent(0).getName());
            assertTrue(config.containsTool(path("open")));
            Swing.run(() -> bar.dispose());
            // Disposing the bar clears the toolstrip attribute it set when it was built.
            assertNull(toolstrip.getAttribute(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_ATTRIBUTE));
        } finally {
            Swing.dispose(frame);
        }
    }

    @Test
    public void job26_acceleratorsGoThroughTheManagerOrTheInputMap() throws Exception {
        KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
        KeyStroke ctrlK = KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_DOWN_MASK);
        KeyStroke f5 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
        // The tool set name keys prefixes the input map key for save.
        TSToolSet ts = new TSToolSet(new TSToolSetContents("keys", false));
        Action save = new TSFactoryTest.Act("save");
        save.putValue(Action.ACCELERATOR_KEY, ctrlS);
        ExtendedAction known = new TSFactoryTest.Act("known") { }; // an action ID of its own
        known.putValue(Action.ACCELERATOR_KEY, ctrlK);
        // A plain AbstractAction, not an ExtendedAction, so populate leaves it out.
        Action plain = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        plain.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
        ts.addAction("save", save);
        ts.addAction("known", known);
        ts.addAction("none", new TSFactoryTest.Act("none"));
        ts.addAction("plain", plain);
        // The manager binds F5 to known's action ID.
        KeyBindingManager manager = new KeyBindingManager(
                Collections.singletonMap(known.getActionID(), Arrays.asList(new KeyStrokeList(f5))));
        ExtendedInputMap inputMap = new ExtendedInputMap();
        ActionMap actionMap = new ActionMap();
        TSFactory.populate(inputMap, actionMap, manager, ts);

        // save keeps its own accelerator, mapped to "keys:save": the tool set name, then the
        // action key.
        assertEquals("keys:save", inputMap.get(ctrlS));
        assertSame(save, actionMap.get("keys:save"));
        assertEquals(known.getActionID(), inputMap.get(f5)); // the manager's binding replaces the action's own
        // Once the manager supplies F5 for known, ctrl K is not bound at all.
        assertNull(inputMap.get(ctrlK));
        assertSame(known, actionMap.get(known.getActionID()));
        assertEquals(2, inputMap.size()); // nothing for "none" (no keys) and "plain" (not extended)
        // Only save and known enter the action map.
        assertEquals(2, actionMap.size());
    }
}
