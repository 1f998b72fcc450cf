/*
 * Exercises DefaultToolstrip end to end on the event thread. It covers building and showing the
 * toolstrip, selecting and removing tabs, tab groups kept as one block, header neighbours together
 * with the NO_TABS and COLLAPSABLE rules, and moving between the COLLAPSED, EXPANDED and
 * EXPANDED_AS_POPUP states. Helpers build tabs that each hold one section with one button, and
 * read the header and content panels back out of the toolstrip's BorderLayout, so assertions check
 * what is actually shown. Tests that click use Swing.show and Swing.click, so they need a display,
 * and each one disposes its frame in a finally block so a failure does not leave windows open.
 */
package com.mathworks.toolstrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.Toolstrip.State;
import com.mathworks.toolstrip.accessories.CollapseToolstripAction;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWithHeader;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.sections.ToolstripSections;

/** Jobs 1-5: building, showing, selecting, grouping, header extras and collapsing. */
public class ToolstripTest {

    static DefaultToolstripTab tab(String name) {
        DefaultToolstripTab tab = new DefaultToolstripTab(name, name.toUpperCase());
        // Each tab gets a single section holding one "Open" button, so every tab has content to
        // show.
        tab.getModel().add(ToolstripSections.newSectionBuilder(name + "s", "ab").add(new TSButton("Open")).build());
        return tab;
    }

    /**
     * Tabs are added in argument order, and no current tab is set.
     */
    static DefaultToolstrip toolstrip(String... tabs) {
        DefaultToolstrip ts = new DefaultToolstrip();
        for (String name : tabs)
            ts.getModel().add(tab(name));
        return ts;
    }

    static List<String> modelNames(Toolstrip ts) {
        List<String> names = new ArrayList<String>();
        for (ToolstripTab tab : ts.getModel())
            names.add(tab.getName());
        return names;
    }

    /** Names of the header's tab buttons, in header order. */
    static List<String> headerNames(DefaultToolstrip ts) {
        // Every header child is listed, neighbours included. The tests that call this add no
        // neighbours, so the list is just the tab buttons.
        List<String> names = new ArrayList<String>();
        for (Component c : header(ts).getComponents())
            names.add(c.getName());
        return names;
    }

    static Container header(DefaultToolstrip ts) {
        // This is null when the header has been taken out, as with NO_TABS.
        return (Container) ((BorderLayout) ts.getComponent().getLayout()).getLayoutComponent(BorderLayout.NORTH);
    }

    static Component child(Container parent, String name) {
        for (Component c : parent.getComponents())
            if (name.equals(c.getName()))
                return c;
        return null;
    }

    static Component shown(DefaultToolstrip ts) {
        // The content panel's first child is the component of the tab being shown.
        return ts.getContentPanel().getComponent(0);
    }

    /**
     * The component is painted into an offscreen image, so comparisons don't depend on what is on
     * screen.
     */
    private static int[] pixels(Component c) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
        c.paint(image.getGraphics());
        return image.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
    }

    @Test
    public void job1_buildsToolstripAndShowsItInAWindow() throws Exception {
        final DefaultToolstrip ts = Swing.call(() -> {
            DefaultToolstrip t = new DefaultToolstrip();
            t.getModel().add(tab("home"));
            t.setCurrentTab("home");
            return t;
        });
        final JFrame frame = Swing.show(ts, 600);
        try {
            Swing.run(() -> {
                assertSame(ts, frame.getRootPane().getClientProperty("toolstrip"));
                BorderLayout layout = (BorderLayout) ts.getComponent().getLayout();
                assertEquals("toolstrip.header", layout.getLayoutComponent(BorderLayout.NORTH).getName());
                assertSame(ts.getContentPanel(), layout.getLayoutComponent(BorderLayout.CENTER));
                assertEquals("toolstrip.content", ts.getContentPanel().getName());
                ToolstripTab home = ts.getModel().get("home");
                assertSame(home.getComponent(), shown(ts));
                assertTrue(shown(ts) instanceof ToolstripTabContentPanel);
                // A shown tab's content is laid out at the toolstrip's standard HEIGHT.
                assertEquals(ToolstripSize.HEIGHT.get(), shown(ts).getHeight());

                // The section strip shows the TITLE uppercased, or ALTERNATE_TITLE as given.
                ToolstripSection section = home.getModel().get(0);
                Component withHeader = ((Container) ((Container) home.getComponent()).getComponent(0)).getComponent(0);
                assertTrue(withHeader instanceof ToolstripSectionComponentWithHeader);
                int[] lower = pixels(withHeader);
                section.setAttribute(Client.TITLE, "AB");
                // Setting TITLE "AB" leaves the pixels the same, which shows the strip draws the
                // title upper-cased. "xy" changes them, and an ALTERNATE_TITLE of "ab" is drawn in
                // lower case, so it differs too.
                assertArrayEquals(lower, pixels(withHeader));
                section.setAttribute(Client.TITLE, "xy");
                assertFalse(Arrays.equals(lower, pixels(withHeader)));
                section.setAttribute(Client.TITLE, "ab");
                section.setAttribute(ToolstripSection.ALTERNATE_TITLE, "ab");
                assertFalse(Arrays.equals(lower, pixels(withHeader)));
            });

            // A tab added to another toolstrip moves there.
            Swing.run(() -> {
                DefaultToolstrip other = toolstrip("x");
                ToolstripTab home = ts.getModel().get("home");
                // Adding the tab to another model takes it out of the first, and its toolstrip
                // follows.
                other.getModel().add(home);
                assertEquals(Arrays.asList(), modelNames(ts));
                assertEquals(Arrays.asList("x", "home"), modelNames(other));
                assertSame(other, home.getToolstrip());
                try {
                    ts.getModel().add(new DefaultToolstripTab("untitled"));
                    fail("a tab without TITLE is accepted");
                } catch (NullPointerException expected) {
                    // The exception message must name TITLE as the missing attribute.
                    assertTrue(expected.getMessage().contains("TITLE"));
                }
            });
        } finally {
            Swing.dispose(frame);
        }
    }

    @Test
    public void job2_selectsAndManagesTabs() throws Exception {
        final DefaultToolstrip ts = Swing.call(() -> toolstrip("a", "b", "c", "d"));
        final JFrame frame = Swing.show(ts, 600);
        try {
            Swing.run(() -> {
                // An unknown name is refused, and the current tab stays "", since the helper
                // selects none.
                assertFalse(ts.setCurrentTab("zz"));
                assertEquals("", ts.getCurrentTab());
                assertTrue(ts.setCurrentTab("c"));
                assertSame(ts.getModel().get("c").getComponent(), shown(ts));
            });
            // A real mouse press on the header button, which goes through HeaderTab's mouse
            // listener and selectTab.
            Swing.click(child(header(ts), "b"));
            Swing.run(() -> {
                assertEquals("b", ts.getCurrentTab());
                assertSame(ts.getModel().get("b").getComponent(), shown(ts));
                // Removing the current tab selects the one before it, or the new first one.
                ts.getModel().remove(ts.getModel().get("b"));
                assertEquals("a", ts.getCurrentTab());
                assertSame(ts.getModel().get("a").getComponent(), shown(ts));
                // Removing "a", the current tab at index 0, leaves no tab before it, so the new
                // first tab "c" is selected.
                ts.getModel().remove(0);
                assertEquals("c", ts.getCurrentTab());
                assertSame(ts.getModel().get("c").getComponent(), shown(ts));
                assertEquals(Arrays.asList("c", "d"), headerNames(ts));

                // A SELECTED_TAB named before its tab exists applies when the tab arrives.
                ts.setAttribute(Toolstrip.SELECTED_TAB, "e");
                ts.getModel().add(1, tab("e"));
                assertSame(ts.getModel().get("e").getComponent(), shown(ts));
                assertEquals(Arrays.asList("c", "e", "d"), headerNames(ts));
                // Inserting a present tab moves it, and the header buttons follow.
                ts.getModel().add(0, ts.getModel().get("d"));
                assertEquals(Arrays.asList("d", "c", "e"), headerNames(ts));

                // After the last tab is removed, the content area shows an empty placeholder
                // instead of a tab content panel.
                ts.getModel().remove(1);
                ts.getModel().remove(1);
                ts.getModel().remove(0);
                assertFalse(shown(ts) instanceof ToolstripTabContentPanel);
                assertEquals(0, ((Container) shown(ts)).getComponentCount());
                assertEquals(Arrays.asList(), headerNames(ts));
            });
        } finally {
            Swing.dispose(frame);
        }
    }

    @Test
    public void job3_tabGroupsStayOneBlock() throws Exception {
        Swing.run(() -> {
            DefaultToolstrip ts = toolstrip("home");
            // The component is created first so the header exists when headerNames reads it.
            ts.getComponent();
            DefaultToolstripTabGroup group = new DefaultToolstripTabGroup();
            group.add(tab("x"));
            group.add(tab("y"));
            group.setCurrentTab("x");
            // A group that isn't in a toolstrip yet ignores setCurrentTab.
            assertNull(group.getCurrentTab());

            ts.addTabGroup(group);
            ts.getModel().add(tab("z"));
            group.add(tab("w"));
            group.add(0, tab("v"));
            // The group went in after "home" as one block. "z" lands after the block, and the
            // group's own adds put "w" at the end and "v" at the front of the block, both before
            // "z".
            assertEquals(Arrays.asList("home", "v", "x", "y", "w", "z"), modelNames(ts));
            assertEquals(modelNames(ts), headerNames(ts));
            group.setCurrentTab("y");
            // Selecting through the group sets the toolstrip's current tab, and the group reports
            // the same tab.
            assertEquals("y", ts.getCurrentTab());
            assertEquals("y", group.getCurrentTab());
            group.remove(ts.getModel().get("x"));
            // "x" is removed by tab and "v" by index 0 within the group.
            group.remove(0);
            assertEquals(Arrays.asList("home", "y", "w", "z"), modelNames(ts));

            // Another toolstrip cannot detach the group; its owner takes the whole block out.
            DefaultToolstrip other = toolstrip();
            other.removeTabGroup(group);
            assertEquals(4, ts.getModel().size());
            ts.removeTabGroup(group);
            assertEquals(Arrays.asList("home", "z"), modelNames(ts));
            assertEquals(modelNames(ts), headerNames(ts));
            // Once detached, the group reports no current tab.
            assertNull(group.getCurrentTab());
        });
    }

    @Test
    public void job4_headerNeighborsAndHiddenTabs() throws Exception {
        final JLabel left = new JLabel("left");
        final JLabel actions = new JLabel("actions");
        final DefaultToolstrip ts = Swing.call(() -> {
            DefaultToolstrip t = toolstrip("home");
            t.addTabNeighbor(left, SwingConstants.LEFT);
            t.addActionsPanel(actions);
            // Before the component exists NO_TABS is not checked against COLLAPSABLE.
            t.setAttribute(Toolstrip.NO_TABS, true);
            // With the component built, NO_TABS leaves no NORTH component at all.
            assertNull(((BorderLayout) t.getComponent().getLayout()).getLayoutComponent(BorderLayout.NORTH));
            t.setAttribute(Toolstrip.NO_TABS, false);
            return t;
        });
        final JFrame frame = Swing.show(ts, 600);
        try {
            final JLabel right = new JLabel("right");
            Swing.run(() -> {
                // addActionsPanel marks the panel with a RIGHT "toolstrip-edge", which
                // HeaderLayout places on the right side.
                assertEquals(SwingConstants.RIGHT, actions.getClientProperty("toolstrip-edge"));
                assertArrayEquals(new JComponent[] {actions}, ts.getTabNeighbors(SwingConstants.RIGHT));
                assertArrayEquals(new JComponent[] {left}, ts.getTabNeighbors(SwingConstants.LEFT));
                assertSame(header(ts), left.getParent());
                ts.addTabNeighbor(right, SwingConstants.RIGHT);
                assertSame(header(ts), right.getParent());
            });
            // Lets the revalidation caused by the new neighbour run before positions are read.
            Swing.settle();
            Swing.run(() -> {
                Container header = header(ts);
                Component home = child(header, "home");
                // Left neighbours come first, then the tabs; right ones end at the right edge.
                assertEquals(0, left.getX());
                assertTrue(home.getX() >= left.getX() + left.getWidth());
                assertEquals(header.getWidth(), right.getX() + right.getWidth());
                // "actions" was added before "right", so it ends exactly where "right" starts.
                assertEquals(right.getX(), actions.getX() + actions.getWidth());
                assertTrue(actions.getX() >= home.getX() + home.getWidth());

                ts.removeActionsPanel(actions);
                assertNull(actions.getParent());
                assertArrayEquals(new JComponent[] {right}, ts.getTabNeighbors(SwingConstants.RIGHT));

                try {
                    ts.setAttribute(Toolstrip.NO_TABS, true);
                    fail("NO_TABS accepted while COLLAPSABLE");
                } catch (IllegalArgumentException expected) {
                    // The rejected value is not stored, and the header stays attached.
                    assertFalse(ts.getAttribute(Toolstrip.NO_TABS));
                    assertSame(ts.getComponent(), header.getParent());
                }
                // COLLAPSABLE has to be turned off before NO_TABS is accepted; the reverse order
                // is refused the same way.
                ts.setAttribute(Toolstrip.COLLAPSABLE, false);
                ts.setAttribute(Toolstrip.NO_TABS, true);
                assertNull(header.getParent());
                try {
                    ts.setAttribute(Toolstrip.COLLAPSABLE, true);
                    fail("COLLAPSABLE accepted while NO_TABS");
                } catch (IllegalArgumentException expected) {
                    assertFalse(ts.getAttribute(Toolstrip.COLLAPSABLE));
                }
                ts.setAttribute(Toolstrip.NO_TABS, false);
                // Turning NO_TABS off puts the same header component back.
                assertSame(ts.getComponent(), header.getParent());
            });
        } finally {
            Swing.dispose(frame);
        }
    }

    @Test
    public void job5_collapsesExpandsAndExpandsAsPopup() throws Exception {
        final DefaultToolstrip ts = Swing.call(() -> {
            DefaultToolstrip t = toolstrip("a", "b");
            t.setCurrentTab("a");
            return t;
        });
        final JFrame frame = Swing.show(ts, 600);
        try {
            final CollapseToolstripAction action = Swing.call(() -> new CollapseToolstripAction(ts, true));
            final JButton collapse = Swing.call(() -> ((ToolstripTabContentPanel) ts.getModel().get("a").getComponent()).getCollapseButton());
            Swing.run(() -> {
                assertEquals("Minimize/RestoreToolstrip", action.getValue("ComponentName"));
                // The action starts selected, and its NAME offers to collapse. After collapsing,
                // both flip.
                assertTrue(action.isSelected());
                assertEquals("Collapse Toolstrip", action.getValue(Action.NAME));
                assertEquals("toolstrip.header.collapseButton", collapse.getName());
                assertEquals("Collapse Toolstrip", collapse.getToolTipText());
            });

            Swing.click(collapse);
            Swing.run(() -> {
                assertEquals(State.COLLAPSED, ts.getAttribute(Toolstrip.STATE));
                // Collapsing removes the content panel but keeps the header.
                assertNull(ts.getContentPanel().getParent());
                assertSame(ts.getComponent(), header(ts).getParent());
                assertEquals("Expand Toolstrip", collapse.getToolTipText());
                assertFalse(action.isSelected());
                assertEquals("Expand Toolstrip", action.getValue(Action.NAME));
            });

            // A tab click on a collapsed toolstrip shows the content as a popup under the header;
            // clicking that tab again collapses it.
            Swing.click(child(header(ts), "b"));
            Swing.run(() -> {
                assertEquals(State.EXPANDED_AS_POPUP, ts.getAttribute(Toolstrip.STATE));
                assertEquals("b", ts.getCurrentTab());
                JComponent content = ts.getContentPanel();
                assertTrue(content.getParent() instanceof JLayeredPane);
                // The header bounds are converted into the layered pane's coordinates. The popup
                // must sit directly below the header, span the whole toolstrip width and be HEIGHT
                // + 10 tall.
                Rectangle headerBounds = SwingUtilities.convertRectangle(header(ts).getParent(), header(ts).getBounds(), content.getParent());
                assertEquals(new Rectangle(headerBounds.x, headerBounds.y + headerBounds.height,
                                           ts.getComponent().getWidth(), ToolstripSize.HEIGHT.get() + 10), content.getBounds());
                assertTrue(content.isShowing());
            });
            Swing.click(child(header(ts), "b"));
            // A second click on the tab already shown in the popup collapses it, as selectTab
            // does.
            assertEquals(State.COLLAPSED, Swing.call(() -> ts.getAttribute(Toolstrip.STATE)));

            // Dismissing the popup by a press elsewhere leaves the toolstrip collapsed.
            Swing.run(() -> ts.setAttribute(Toolstrip.STATE, State.EXPANDED_AS_POPUP));
            Swing.settle();
            Point below = Swing.call(() -> {
                // A press near the bottom of the 300-pixel-tall frame, outside the header.
                Point p = new Point(300, 260);
                SwingUtilities.convertPointToScreen(p, frame);
                return p;
            });
            Swing.click(below);
            Swing.run(() -> {
                assertEquals(State.COLLAPSED, ts.getAttribute(Toolstrip.STATE));
                assertNull(ts.getContentPanel().getParent());
            });

            // The collapse button inside the popup expands.
            Swing.run(() -> ts.setAttribute(Toolstrip.STATE, State.EXPANDED_AS_POPUP));
            Swing.settle();
            // Inside the popup, the collapse button fully expands the toolstrip and moves the
            // content back under the toolstrip component.
            Swing.click(((ToolstripTabContentPanel) ts.getModel().get("b").getComponent()).getCollapseButton());
            Swing.run(() -> {
                assertEquals(State.EXPANDED, ts.getAttribute(Toolstrip.STATE));
                assertSame(ts.getComponent(), ts.getContentPanel().getParent());

                // The action toggles between COLLAPSED and EXPANDED and accepts a null event.
                action.actionPerformed(null);
                assertEquals(State.COLLAPSED, ts.getAttribute(Toolstrip.STATE));
                action.actionPerformed(null);
                assertEquals(State.EXPANDED, ts.getAttribute(Toolstrip.STATE));

                // COLLAPSABLE=false forces EXPANDED and removes the button.
                ts.setAttribute(Toolstrip.STATE, State.COLLAPSED);
                ts.setAttribute(Toolstrip.COLLAPSABLE, false);
                assertEquals(State.EXPANDED, ts.getAttribute(Toolstrip.STATE));
                assertNull(((ToolstripTabContentPanel) ts.getModel().get("a").getComponent()).getCollapseButton());
                assertNull(collapse.getParent());

                // Without an overlay manager nothing is shown but STATE keeps the value.
                DefaultToolstrip loose = toolstrip("a");
                // This toolstrip is never put in a window, so no popup host is found for it.
                loose.getComponent();
                loose.setAttribute(Toolstrip.STATE, State.EXPANDED_AS_POPUP);
                assertEquals(State.EXPANDED_AS_POPUP, loose.getAttribute(Toolstrip.STATE));
                assertFalse(loose.getContentPanel().getParent() instanceof JLayeredPane);
            });
        } finally {
            Swing.dispose(frame);
        }
    }
}
