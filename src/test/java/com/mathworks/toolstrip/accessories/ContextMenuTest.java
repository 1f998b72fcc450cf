/*
 * Checks the toolstrip context menu installed by ToolstripContextMenu.install on a frame built by
 * QuickAccessToolBarTest.show. Each step right-clicks with Robot and reads the menu from the
 * default MenuSelectionManager. It compares the item texts and enabled states through texts, then
 * picks an item with choose to check the resulting change in the QuickAccessConfiguration. Menus
 * left open are cleared with close, in the finally block as well.
 */
package com.mathworks.toolstrip.accessories;

import static com.mathworks.toolstrip.accessories.QuickAccessToolBarTest.path;
import static com.mathworks.toolstrip.factory.TSFactoryTest.TOOLSET;
import static com.mathworks.toolstrip.factory.TSFactoryTest.find;
import static com.mathworks.toolstrip.factory.TSFactoryTest.toolSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;

/** Job 23: the toolstrip context menu. */
public class ContextMenuTest {

    /** Right-clicks at the point and returns the context menu then showing, or null. */
    static JPopupMenu rightClick(Point p) throws Exception {
        Robot robot = new Robot();
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        Swing.settle();
        return Swing.call(() -> {
            // The popup is the root of the selected menu path; an empty path or a root that is not
            // a popup gives null.
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
        });
    }

    static JPopupMenu rightClick(final Component c) throws Exception {
        // Clicks 5 px inside the component's top left corner.
        return rightClick(Swing.call(() -> new Point(c.getLocationOnScreen().x + 5, c.getLocationOnScreen().y + 5)));
    }

    /**
     * Only menu items count, and a disabled one gets a " (disabled)" suffix, so one list
     * comparison checks both order and enabled state.
     */
    static List<String> texts(JPopupMenu menu) {
        List<String> texts = new ArrayList<String>();
        for (Component c : menu.getComponents())
            if (c instanceof JMenuItem)
                texts.add(((JMenuItem) c).getText() + (c.isEnabled() ? "" : " (disabled)"));
        return texts;
    }

    /**
     * Clicks each item with exactly that text; with no match nothing happens, and only later
     * assertions notice.
     */
    static void choose(final JPopupMenu menu, final String text) throws Exception {
        for (Component c : menu.getComponents())
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                Swing.click(c);
    }

    /**
     * Clearing the selected path closes any open menu, so it cannot be mistaken for the next
     * right-click's menu.
     */
    static void close() throws Exception {
        Swing.run(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        Swing.settle();
    }

    /**
     * These must equal the menu texts exactly, since texts and choose compare strings.
     */
    static final String ADD = "Add to Quick Access Toolbar";
    static final String REMOVE = "Remove from Quick Access Toolbar";
    static final String COLLAPSE = "Collapse Toolstrip";

    @Test
    public void job23_contextMenuAddsAndRemovesQuickAccessTools() throws Exception {
        TSToolSet ts = toolSet(TOOLSET);
        final QuickAccessConfiguration config = new QuickAccessConfiguration();
        // Only lock is configured at the start, so Add is enabled for open.
        config.addTool(path("lock"));
        List<Object> out = new ArrayList<Object>();
        // show fills out with the toolstrip first and the bar second.
        JFrame frame = QuickAccessToolBarTest.show(ts, new TSRegistry(), config, out);
        final DefaultToolstrip toolstrip = (DefaultToolstrip) out.get(0);
        final QuickAccessToolBar bar = (QuickAccessToolBar) out.get(1);
        final Component root = toolstrip.getComponent();
        try {
            Swing.run(() -> {
                // The contributor sits on the content panel, between the clicked tool and the
                // root, so its item follows the built-in ones.
                ToolstripContextMenu.install(toolstrip);
                // contributions come from the clicked component up to the root
                toolstrip.getContentPanel().putClientProperty("toolstrip-context-menu-contributor",
                        (TSContextMenuContributor) (menu, e) -> menu.add(new JMenuItem("Extra")));
            });
            JPopupMenu menu = rightClick(find(root, "fx:open"));
            assertEquals("ToolstripContextMenu", menu.getName());
            assertEquals(Arrays.asList(ADD, COLLAPSE, "Extra"), texts(menu));
            choose(menu, ADD); // growth end 2: the tool goes first
            assertEquals(path("open"), config.getTools().get(0).getPath());
            // open is already configured, so Add is shown but disabled.
            assertEquals(Arrays.asList(ADD + " (disabled)", COLLAPSE, "Extra"), texts(rightClick(find(root, "fx:open"))));
            // The menu from the previous right-click is still open.
            close();

            Swing.run(() -> bar.setGrowthEnd(4));
            choose(rightClick(find(root, "fx:grid")), ADD); // other growth ends append
            // With open and lock first, the appended grid lands at index 2.
            assertEquals(path("grid"), config.getTools().get(2).getPath());

            // inside the bar: remove and label visibility, no collapse
            final Component inBar = find(bar.getComponent(), "QuickAccess:fx:open");
            menu = rightClick(inBar);
            // Inside the bar, the menu offers Remove and a label toggle but neither Add nor
            // Collapse.
            assertEquals(Arrays.asList(REMOVE, "Show Label"), texts(menu));
            choose(menu, "Show Label");
            assertTrue(config.isLabelVisible(path("open")));
            assertEquals("Open", ((AbstractButton) inBar).getText());
            // The toggle's text follows the current label state.
            assertEquals(Arrays.asList(REMOVE, "Hide Label"), texts(menu = rightClick(inBar)));
            choose(menu, REMOVE);
            assertFalse(config.containsTool(path("open")));

            // a popup list row is found through its item's tool path
            Swing.click(find(root, "fx:export"));
            // The export popup list is shown in the frame's layered pane and is looked up there by
            // name.
            final PopupList list = (PopupList) find(frame.getLayeredPane(), "fx:exportPopupList");
            menu = rightClick(Swing.call(() -> {
                Rectangle r = list.getCellBounds(0, 0);
                return new Point(list.getLocationOnScreen().x + r.x + 5, list.getLocationOnScreen().y + r.y + 5);
            }));
            assertEquals(Arrays.asList(ADD), texts(menu));
            choose(menu, ADD);
            // Once open is removed, the configuration reads lock, grid, so png is appended at
            // index 2 with export as its parent tool.
            TSToolPath png = config.getTools().get(2).getPath();
            assertEquals("png", png.getToolName());
            assertEquals("export", png.getAncestorTool(0));
            assertFalse(list.isShowing()); // overlays close after the menu

            // no quick access bar, no menu
            Swing.run(() -> bar.dispose());
            // With the bar disposed, no context menu opens at all.
            assertNull(rightClick(find(root, "fx:open")));
        } finally {
            close();
            Swing.dispose(frame);
        }
    }
}
