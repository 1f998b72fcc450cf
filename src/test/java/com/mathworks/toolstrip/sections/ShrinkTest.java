/*
 * Checks how sections give up width: first by narrowing a frame and reading which sections are
 * iconified, then by walking a flow section's layout policy one step at a time. wide() makes fixed
 * 300 px sections with a given priority, and flow() makes four buttons, two of them LOW.
 * iconified() and flowColumns() read the laid-out tab, and resize() changes the frame width and
 * settles. steps() walks the policy and encodes each step through modes(). It asserts that no step
 * is wider than the one before.
 */
package com.mathworks.toolstrip.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.util.Disposer;

public class ShrinkTest {
    @BeforeClass
    public static void installLookAndFeel() {
        TSLookAndFeel.install();
    }

    /**
     * The label's preferred width fixes the section's width. The title is the name in upper case,
     * so "c" gives the "C" on its iconified button.
     */
    private static ToolstripSection wide(String name, int priority) {
        JLabel label = new JLabel(name);
        label.setPreferredSize(new Dimension(300, 20));
        return ToolstripSections.newSectionBuilder(name, name.toUpperCase(), priority).add(label).build();
    }

    private static FlowToolstripSection flow() {
        FlowToolstripSection s = new FlowToolstripSection("flow", "Flow");
        s.add(new TSButton("Normal one")).add(new TSButton("Normal two"));
        // Two NORMAL buttons are followed by two LOW ones, so the shrink steps can group each pair
        // separately.
        return s.add(new TSButton("Low one"), TSPriority.LOW).add(new TSButton("Low two"), TSPriority.LOW);
    }

    /** One character per section: I for iconified, - otherwise. */
    private static String iconified(DefaultToolstripTab tab) throws Exception {
        return Swing.call(() -> {
            ToolstripTabContentPanel panel = (ToolstripTabContentPanel) tab.getComponent();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tab.getModel().size(); i++) {
                sb.append(panel.isSectionIconified(i) ? 'I' : '-');
            }
            return sb.toString();
        });
    }

    private static int flowColumns(DefaultToolstripTab tab) throws Exception {
        // The flow section sits at index 1 in the tab built by the tests, so this counts its
        // columns.
        return Swing.call(() -> tab.getModel().get(1).getComponent().getComponentCount());
    }

    private static void resize(JFrame f, int width) throws Exception {
        Swing.run(() -> {
            // Only the width changes; the height stays at 300, and the frame is validated so the
            // sections lay out again.
            f.setSize(width, 300);
            f.validate();
        });
        Swing.settle();
    }

    @Test
    public void job8_sectionsShrinkIconifyAndPopUp() throws Exception {
        // Section a has priority 1 and c has priority 0, with the flow section between them.
        ToolstripSection a = wide("a", 1);
        ToolstripSection c = wide("c", 0);
        DefaultToolstripTab tab = Swing.call(() -> SectionsTest.tab(a, flow(), c));
        JFrame f = SectionsTest.show(tab, 1000);
        try {
            assertEquals("---", iconified(tab));
            // At 1000 px nothing is iconified, and each of the four buttons has its own column.
            assertEquals(4, flowColumns(tab));
            // The first pass shrinks the flow section rather than iconify the rightmost section.
            resize(f, 840);
            assertEquals("---", iconified(tab));
            // At 840 px the flow section has merged its buttons into two columns.
            assertEquals(2, flowColumns(tab));
            // Then the rightmost of the lowest priority iconifies, after the flow lost its labels.
            resize(f, 650);
            assertEquals("--I", iconified(tab));
            Swing.run(() -> {
                for (Component column : tab.getModel().get(1).getComponent().getComponents()) {
                    LayoutMode mode = (LayoutMode) ((JComponent) column).getClientProperty("toolstripLayoutMode");
                    assertTrue(mode.hasProperty(LayoutMode.Property.NO_LABEL));
                }
            });
            resize(f, 460);
            // At 460 px the flow section is iconified as well, and only a keeps its layout.
            assertEquals("-II", iconified(tab));

            // Section 2's component is now the iconified button.
            IconifiedSectionButton button = Swing.call(() -> (IconifiedSectionButton)
                    ((ToolstripTabContentPanel) tab.getComponent()).getSectionComponent(2).getSectionComponent());
            assertEquals("C", button.getText());
            Swing.click(button);
            Overlay overlay = Swing.call(() -> {
                assertTrue(button.isSelected());
                // The popup shows the section's full layout.
                assertTrue(c.getComponent().isShowing());
                // The button keeps its popup overlay in the "popup.overlay" client property.
                return (Overlay) button.getClientProperty("popup.overlay");
            });
            assertNotNull(overlay);
            // Disposing the overlay closes the popup, which deselects the button and takes c's
            // content off screen.
            Swing.run(() -> Disposer.dispose(overlay));
            Swing.settle();
            Swing.run(() -> {
                assertFalse(button.isSelected());
                assertFalse(c.getComponent().isShowing());
            });
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job8_flowSectionShrinkSteps() throws Exception {
        Swing.run(() -> {
            // All vertical, LOW grouped, NORMAL grouped, LOW labels off, NORMAL labels off, iconified.
            assertEquals("[1V1V1V1V, 1V1V2V, 2V2V, 2V2N, 2N2N, icon]", steps(flow()));
            // A gallery shrinks a column a step and keeps its last width when the labels go, both
            // with no earlier step (a lone button) and after the buttons were grouped.
            assertEquals("[1V1V, 1N1N, 1N1N, 1N1N, icon]",
                         steps(new FlowToolstripSection("g", "G").add(gallery()).add(new TSButton("X"))));
            assertEquals("[1V1V1V1V1V, 1V1V2V1V, 2V2V1V, 2V2V1V, 2V2V1V, 2V2V1V, 2V2N1V, 2V2N1N, 2N2N1N, icon]",
                         steps(flow().add(gallery())));

            // A second walk shrinks the gallery again; a removed gallery leaves no steps behind and
            // makes room for another.
            GalleryView old = gallery();
            FlowToolstripSection g = new FlowToolstripSection("g", "G").add(old).add(new TSButton("Export"));
            // Walking the same section twice gives the same steps, so the walk does not leave the
            // gallery shrunk.
            String first = steps(g);
            assertEquals(first, steps(g));
            g.remove(old);
            // After removal, the steps equal those of a section holding only Export, and adding a
            // gallery at the front restores the first sequence.
            assertEquals(steps(new FlowToolstripSection("x", "X").add(new TSButton("Export"))), steps(g));
            assertEquals(first, steps(g.add(0, gallery())));

            // A gallery already at its minimum keeps its columns when the labels go.
            GalleryView two = gallery(new GalleryOptions().setMinColumnCount(2).setMaxColumnCount(2));
            DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
            Iterator<ToolstripSectionLayout> it = new FlowToolstripSection("m", "M").add(two).add(new TSButton("Export"))
                    .getLayoutPolicy().iterator();
            // The first two steps are laid out with the same arguments steps() uses, and the
            // gallery width is compared between them.
            it.next().layout(tab, 0, 70);
            int width = two.getWidth();
            it.next().layout(tab, 0, 70);
            assertEquals(width, two.getWidth());
        });
    }

    /** Walks the section's layout steps, checking that the widths never grow. */
    private static String steps(FlowToolstripSection section) {
        // A throwaway tab supplies the context the layout calls need.
        DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
        List<String> steps = new ArrayList<String>();
        // Starting at Integer.MAX_VALUE lets the first step pass the width check.
        int lastWidth = Integer.MAX_VALUE;
        for (Iterator<ToolstripSectionLayout> it = section.getLayoutPolicy().iterator(); it.hasNext();) {
            ToolstripSectionLayout step = it.next();
            int width = step.getPreferredWidth(tab, 0, 70);
            assertTrue(width + " after " + lastWidth, width <= lastWidth);
            lastWidth = width;
            // The iconified step is recorded as "icon" without being laid out; every other step is
            // laid out and its content encoded.
            steps.add(step instanceof IconifiedSectionLayout ? "icon" : modes(step.layout(tab, 0, 70)));
        }
        return steps.toString();
    }

    /** A gallery of five items, at least two columns wide. */
    private static GalleryView gallery() {
        // Five items with a minimum of two columns leave the gallery room to narrow.
        return gallery(new GalleryOptions().setMinColumnCount(2));
    }

    private static GalleryView gallery(GalleryOptions options) {
        DefaultGalleryModel model = new DefaultGalleryModel();
        // Five items in one category, each with a blank 16 by 16 icon and an action that does
        // nothing.
        for (int i = 0; i < 5; i++) {
            model.addItem(new Category("c", "C"), new Item("i" + i, new AbstractAction("I" + i,
                    new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))) {
                public void actionPerformed(ActionEvent e) {
                }
            }, null));
        }
        return new GalleryView(model, options);
    }

    /** Per component: its child count (1 unless a column), then N for no labels or V. */
    private static String modes(JComponent content) {
        StringBuilder sb = new StringBuilder();
        for (Component c : content.getComponents()) {
            // Every child must carry a LayoutMode in "toolstripLayoutMode"; for example, a column
            // of two buttons without labels encodes as "2N".
            LayoutMode mode = (LayoutMode) ((JComponent) c).getClientProperty("toolstripLayoutMode");
            sb.append(c instanceof ColumnTSComponent ? ((ColumnTSComponent) c).getChildren().size() : 1)
                    .append(mode.hasProperty(LayoutMode.Property.NO_LABEL) ? 'N' : 'V');
        }
        return sb.toString();
    }
}
