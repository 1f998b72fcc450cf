/*
 * Lays sections out in a real frame and checks their structure and pixel positions: section
 * builders, custom sections, flow sections that pack components into columns, and a selector that
 * swaps sections. tab() and show() are shared with ShrinkTest. tab() puts sections into a tab
 * named "home", and show() selects that tab by name inside a DefaultToolstrip in a frame of a
 * given width. Component work runs through Swing.run and Swing.call. Frames are disposed in
 * finally blocks.
 */
package com.mathworks.toolstrip.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;

public class SectionsTest {
    /**
     * The look and feel is installed once for the class, before any test builds a component.
     */
    @BeforeClass
    public static void installLookAndFeel() {
        TSLookAndFeel.install();
    }

    /**
     * The name must stay "home", because show() selects the tab by that name.
     */
    static DefaultToolstripTab tab(ToolstripSection... sections) {
        DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
        for (ToolstripSection s : sections) {
            tab.getModel().add(s);
        }
        return tab;
    }

    /** Shows the tab in a DefaultToolstrip in a frame of the given width. */
    static JFrame show(DefaultToolstripTab tab, int width) throws Exception {
        // The toolstrip is built through Swing.call and then handed to Swing.show with the frame
        // width.
        return Swing.show(Swing.call(() -> {
            DefaultToolstrip t = new DefaultToolstrip();
            t.getModel().add(tab);
            t.setCurrentTab("home");
            return t;
        }), width);
    }

    /**
     * Starts opaque, so the test can see whether the builder turns opacity off.
     */
    private static JLabel opaqueLabel(String text) {
        JLabel l = new JLabel(text);
        l.setOpaque(true);
        return l;
    }

    /**
     * The name and title are the same, and the section holds one label.
     */
    private static ToolstripSection labelSection(String name) {
        return ToolstripSections.newSectionBuilder(name, name).add(new JLabel(name)).build();
    }

    @Test
    public void job6_sectionBuilderColumnsAndCustomSection() throws Exception {
        JLabel wide = opaqueLabel("A rather wide label");
        JLabel right = opaqueLabel("R");
        JLabel plain = opaqueLabel("C");
        JLabel custom = new JLabel("custom");
        DefaultToolstripTab tab = Swing.call(() -> {
            // Only the label marked canManageOpacity keeps its opacity; the builder turns the
            // others' opacity off.
            wide.putClientProperty("canManageOpacity", true);
            right.putClientProperty("horizontalAlignment", SwingConstants.RIGHT);
            // The third argument is the section's priority, which is read back as 2. The two runs
            // of separators, one repeated and one trailing, each end at most one column, so wide
            // and right share the first column and plain has the second.
            ToolstripSection built = ToolstripSections.newSectionBuilder("file", "File", 2)
                    .add(wide).add(right).separator().separator().add(plain).separator().build();
            assertEquals(Integer.valueOf(2), built.getAttribute(ToolstripSection.PRIORITY));
            return tab(built, new DefaultToolstripSection("own", "Own") {
                protected JComponent createComponent() {
                    return custom;
                }
            });
        });
        JFrame f = show(tab, 900);
        try {
            Swing.run(() -> {
                assertTrue(wide.isOpaque());
                assertFalse(right.isOpaque());
                assertFalse(plain.isOpaque());
                Container first = wide.getParent();
                Container second = plain.getParent();
                assertSame(first, right.getParent());
                assertNotSame(first, second);
                // Two columns only: the repeated and trailing separators add none.
                assertEquals(2, first.getParent().getComponentCount());
                // Adjacent columns are placed 4 px apart.
                assertEquals(first.getX() + first.getWidth() + 4, second.getX());
                // Stacked in one column; RIGHT alignment puts the narrow label at the right edge.
                assertTrue(right.getY() >= wide.getY() + wide.getHeight());
                assertEquals(wide.getX() + wide.getWidth(), right.getX() + right.getWidth());
                assertTrue(custom.isShowing());
                // The custom section rejects a null title with a NullPointerException.
                assertThrows(NullPointerException.class,
                        () -> tab.getModel().get(1).setAttribute(ToolstripSection.TITLE, null));
            });
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job6_sectionBuilderErrors() {
        JLabel x = new JLabel("x");
        // A builder given only a name, or only a title, fails on build.
        assertThrows(NullPointerException.class, () -> ToolstripSections.newSectionBuilder("n").add(x).build());
        assertThrows(NullPointerException.class, () -> ToolstripSections.newSectionBuilder().title("t").add(x).build());
        // A section made only of a separator is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> ToolstripSections.newSectionBuilder("n", "t").separator().build());
        // Setting the name or title a second time throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ToolstripSections.newSectionBuilder("n").name("m"));
        assertThrows(IllegalStateException.class, () -> ToolstripSections.newSectionBuilder("n", "t").title("u"));
        // The checkbox table needs its arrays to match; here 2 keys face 1 boolean.
        assertThrows(IllegalArgumentException.class, () -> ToolstripSections.newCheckboxTable("c", "C",
                new String[] { "a", "b" }, new boolean[] { true }, new String[] { "A", "B" }));
    }

    @Test
    public void job7_flowSectionPacksHorizontalOnlyComponents() throws Exception {
        TSButton button = new TSButton("Big");
        TSCheckBox c1 = new TSCheckBox("one");
        TSCheckBox c2 = new TSCheckBox("two");
        TSCheckBox c3 = new TSCheckBox("three");
        TSCheckBox c4 = new TSCheckBox("four");
        TSLabel label = new TSLabel("label");
        TSCheckBox t1 = new TSCheckBox("top1");
        TSCheckBox t2 = new TSCheckBox("top2");
        // Priority 1 is passed here. c1 is inserted at index 1 after the others, so the order is
        // button, c1, c2, c3, c4, label, t1, t2.
        FlowToolstripSection section = Swing.call(() -> new FlowToolstripSection("flow", "Flow", 1)
                .add(button).add(c2).add(c3).add(c4).add(label).add(t1, TSPriority.TOP).add(t2, TSPriority.TOP)
                .add(1, c1));
        JFrame f = show(tab(section), 1200);
        try {
            Swing.run(() -> {
                Container content = section.getComponent();
                // The eight components become six children: button alone, [c1], [c2 c3 c4],
                // [label], [t1] and [t2].
                assertEquals(6, content.getComponentCount());
                assertSame(button, content.getComponent(0));
                // Right to left: c2..c4 fill a column of three; c1 is left alone in its own column.
                assertColumn(content.getComponent(1), c1);
                assertColumn(content.getComponent(2), c2, c3, c4);
                // A label is never grouped, and TOP components are never packed together.
                assertColumn(content.getComponent(3), label);
                assertColumn(content.getComponent(4), t1);
                assertColumn(content.getComponent(5), t2);
                // Every neighbouring pair of children sits exactly 3 px apart.
                for (int i = 1; i < 6; i++) {
                    Component prev = content.getComponent(i - 1);
                    assertEquals(prev.getX() + prev.getWidth() + 3, content.getComponent(i).getX());
                }
            });
        } finally {
            Swing.dispose(f);
        }
    }

    /**
     * Checks both that the child is a column and that it holds exactly these children in order.
     */
    private static void assertColumn(Component column, TSComponent... children) {
        assertTrue(column instanceof ColumnTSComponent);
        assertEquals(Arrays.asList(children), ((ColumnTSComponent) column).getChildren());
    }

    @Test
    public void job7_columnRules() throws Exception {
        Swing.run(() -> {
            TSComponent low = LAFUtil.setPriority((TSComponent) new TSCheckBox("low"), TSPriority.LOW);
            TSComponent top = LAFUtil.setPriority((TSComponent) new TSCheckBox("top"), TSPriority.TOP);
            // A column takes the highest priority of its children: LOW and TOP give TOP.
            assertEquals(TSPriority.TOP, LAFUtil.getPriority((TSComponent) new ColumnTSComponent(low, top)));
            // Columns of zero or four children are rejected; the other tests use columns of one
            // and three.
            assertThrows(IllegalArgumentException.class, () -> new ColumnTSComponent());
            assertThrows(IllegalArgumentException.class, () -> new ColumnTSComponent(new TSCheckBox("a"),
                    new TSCheckBox("b"), new TSCheckBox("c"), new TSCheckBox("d")));

            FlowToolstripSection s = new FlowToolstripSection("g", "G");
            s.add(new GalleryView(new DefaultGalleryModel(), new GalleryOptions()));
            // A gallery may be added directly but not inside a column. The failed add leaves the
            // section with its one component.
            assertThrows(IllegalArgumentException.class, () -> s.add(
                    new ColumnTSComponent(new GalleryView(new DefaultGalleryModel(), new GalleryOptions()))));
            assertEquals(1, s.getComponents().size());

            // A panel holding only columns lays them out in a row, 3 px apart.
            ColumnTSComponent a = new ColumnTSComponent(new TSCheckBox("first"));
            ColumnTSComponent b = new ColumnTSComponent(new TSCheckBox("second one"));
            TSPanel row = new TSPanel();
            row.add(a);
            row.add(b);
            // The row is sized by hand to its preferred width and a height of 60, then laid out.
            row.setSize(row.getPreferredSize().width, 60);
            row.doLayout();
            // The preferred width is the two column widths plus one 3 px gap.
            assertEquals(a.getPreferredSize().width + 3 + b.getPreferredSize().width, row.getPreferredSize().width);
            assertEquals(a.getWidth() + 3, b.getX());
            // Each column is stretched to the row's full height.
            assertEquals(60, b.getHeight());
        });
    }

    @Test
    public void job9_selectorSwapsSections() throws Exception {
        TSList list = new TSList(new Object[] { "First", "Second" });
        ToolstripSection a = labelSection("a");
        ToolstripSection b = labelSection("b");
        ToolstripSection c = labelSection("c");
        ToolstripSection before = labelSection("p");
        // The selector section "sel" is added to a tab that already holds "p", and the first group
        // {a, b} shows first.
        DefaultToolstripTab tab = Swing.call(() -> (DefaultToolstripTab) ToolstripSections.newSelector("sel", "Select", list,
                new ToolstripSection[][] { { a, b }, { c } }, tab(before)));
        JFrame f = show(tab, 900);
        try {
            Swing.run(() -> {
                assertEquals(0, list.getSelectedIndex());
                // The list shows four rows even though it has only two items.
                assertEquals(4, list.getVisibleRowCount());
                // The names are concatenated: "p" + "sel" + "a" + "b".
                assertEquals("pselab", names(tab));
            });
            Swing.click(Swing.call(() -> {
                // A point 5 px right and 3 px down from row 1's origin is converted to screen
                // coordinates for the click.
                Point p = list.indexToLocation(1);
                p.translate(5, 3);
                SwingUtilities.convertPointToScreen(p, list);
                return p;
            }));
            Swing.run(() -> {
                // Selecting the second row swaps a and b out for c.
                assertEquals("pselc", names(tab));
                assertTrue(c.getComponent().isShowing());
                assertFalse(a.getComponent().isShowing());
            });
        } finally {
            Swing.dispose(f);
        }
    }

    /**
     * Joins the section names in model order, so the expected strings read as the section
     * sequence.
     */
    private static String names(DefaultToolstripTab tab) {
        StringBuilder sb = new StringBuilder();
        for (ToolstripSection s : tab.getModel()) {
            sb.append(s.getName());
        }
        return sb.toString();
    }
}
