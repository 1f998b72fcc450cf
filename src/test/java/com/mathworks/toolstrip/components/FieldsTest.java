/*
 * Tests for toolstrip input components (text field, spinner, combo box, slider, label and list)
 * and for how selections in them close drop-down popups. Components are added at TOP priority to a
 * flow section of a shown toolstrip, then driven by Swing.click, a Robot and ButtonsTest.key. The
 * dropDown helper gives a drop-down button a popup listener that fills a new panel with the given
 * components on each open and shows it through the callback. Checks cover field width by columns,
 * theme backgrounds by focus and editability, Enter giving up focus, Ctrl-clicks in the combo
 * list, slider title events and sizing, and popups closing after a selection.
 */
package com.mathworks.toolstrip.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

public class FieldsTest {
    @BeforeClass
    public static void installLookAndFeel() {
        // Installs the toolstrip look and feel once, before any component here is made.
        TSLookAndFeel.install();
    }

    /** Shows the components, TOP priority so none is packed, in a flow section in a toolstrip window. */
    private static JFrame showInFlow(TSComponent... components) throws Exception {
        return Swing.show(Swing.call(() -> {
            FlowToolstripSection s = new FlowToolstripSection("flow", "Flow");
            for (TSComponent c : components) {
                s.add(c, TSPriority.TOP);
            }
            DefaultToolstrip t = new DefaultToolstrip();
            DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
            tab.getModel().add(s);
            t.getModel().add(tab);
            t.setCurrentTab("home");
            return t;
        }), 1000);
    }

    /** A drop-down button whose popup is a panel holding the given components. */
    private static TSDropDownButton dropDown(JComponent... content) throws Exception {
        // The chained setPopupListener yields the TSDropDownButton returned here. Its listener
        // runs each time the popup opens.
        return Swing.call(() -> new TSDropDownButton("Drop").setPopupListener((c, callback) -> {
            TSPanel p = new TSPanel();
            // Asserted on every popup open: a new TSPanel is not opaque.
            assertFalse(p.isOpaque());
            for (JComponent each : content) {
                // The same component instances are added to the new panel on each open.
                p.add(each);
            }
            callback.show(p);
        }));
    }

    @Test
    public void job14_textFieldsSpinnerAndCombo() throws Exception {
        ToolstripTheme theme = ToolstripTheme.getInstance();
        TSTextField field = Swing.call(() -> new TSTextField("hello", 8));
        TSSpinner spinner = Swing.call(() -> new TSSpinner(new SpinnerNumberModel(5, 0, 10, 1)));
        TSComboBox combo = Swing.call(() -> new TSComboBox(new Object[] { "one", "two", "three" }));
        JFrame f = showInFlow(field, spinner, combo);
        try {
            Swing.run(() -> {
                Insets insets = field.getInsets();
                int column = field.getFontMetrics(field.getFont()).charWidth('m');
                // The expected width is 8 columns of the 'm' width plus the left and right insets.
                // For example, with 'm' at 9 pixels and insets of 3 each, that is 8 × 9 + 3 + 3 =
                // 78.
                assertEquals(8 * column + insets.left + insets.right, field.getWidth());
            });
            // Enter gives up focus, in the spinner as in the text field.
            JComponent editor = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
            Swing.click(editor);
            assertTrue(editor.isFocusOwner());
            // The field is not focused here, so it shows the theme's plain text background.
            assertEquals(theme.getTextBackground(), field.getBackground());
            ButtonsTest.key(KeyEvent.VK_ENTER);
            assertFalse(editor.isFocusOwner());

            Swing.click(field);
            assertTrue(field.isFocusOwner());
            // Clicking into the field selects its whole text and switches it to the active
            // background.
            assertEquals("hello", field.getSelectedText());
            assertEquals(theme.getTextActiveBackground(), field.getBackground());
            ButtonsTest.key(KeyEvent.VK_ENTER);
            assertFalse(field.isFocusOwner());
            // Enter only moves focus and leaves the text unchanged.
            assertEquals("hello", field.getText());
            Swing.run(() -> field.setEditable(false));
            // A field that is not editable takes the disabled background.
            assertEquals(theme.getTextDisabledBackground(), field.getBackground());

            // Ctrl-click in the combo list selects like a plain click.
            Swing.click(combo);
            assertTrue(combo.isPopupVisible());
            Point row = Swing.call(() -> {
                // The combo UI's first accessible child is its popup, whose list gives the row
                // locations.
                JList list = ((ComboPopup) combo.getUI().getAccessibleChild(combo, 0)).getList();
                Point p = list.indexToLocation(2);
                // Moves 5 right and 3 down from the row's top-left corner, so the click lands
                // inside row 2, "three".
                p.translate(5, 3);
                SwingUtilities.convertPointToScreen(p, list);
                return p;
            });
            Robot robot = new Robot();
            // The pointer moves first. Ctrl is then held through the click and released after it.
            robot.mouseMove(row.x, row.y);
            Swing.settle();
            robot.keyPress(KeyEvent.VK_CONTROL);
            Swing.click(row);
            robot.keyRelease(KeyEvent.VK_CONTROL);
            Swing.settle();
            // The Ctrl-click must select row 2, just as a plain click would.
            assertEquals(2, combo.getSelectedIndex());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job14_comboSelectionClosesPopupAfterDelay() throws Exception {
        TSComboBox combo = Swing.call(() -> new TSComboBox(new Object[] { "one", "two" }));
        TSDropDownButton drop = dropDown(combo);
        JFrame f = showInFlow(drop);
        try {
            Swing.click(drop);
            assertTrue(combo.isShowing());
            assertTrue(Swing.call(() -> {
                // Selecting inside the same call leaves the combo showing; the popup closes only
                // later.
                combo.setSelectedIndex(1);
                return combo.isShowing();
            }));
            // Waits 150 ms and then settles. After that the popup must be gone and the drop-down
            // button deselected.
            Thread.sleep(150);
            Swing.settle();
            assertFalse(combo.isShowing());
            assertFalse(drop.isSelected());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job15_sliderTitle() throws Exception {
        TSSlider titled = Swing.call(() -> new TSSlider(0, 100, 40));
        TSSlider plain = Swing.call(() -> new TSSlider(0, 100, 40));
        List<String> events = new ArrayList<String>();
        Swing.run(() -> {
            titled.addPropertyChangeListener(e -> {
                // The "itle" suffix matches both title and paintTitle events.
                if (e.getPropertyName().endsWith("itle")) {
                    events.add(e.getPropertyName() + "=" + e.getNewValue());
                }
            });
            titled.setTitle("Zoom");
            // Repeating the same title adds no events, so exactly two are recorded.
            titled.setTitle("Zoom");
        });
        assertEquals("[title=Zoom, paintTitle=true]", events.toString());
        JFrame f = showInFlow(titled, plain);
        try {
            Swing.run(() -> {
                // The title takes a line above the track.
                int line = titled.getFontMetrics(ToolstripTheme.getInstance().getSliderTitleFont()).getHeight();
                // The extra height is one line of the theme's slider title font. For example, with
                // the plain slider at 30 and a 15-pixel line, the titled slider must be 45.
                assertEquals(plain.getPreferredSize().height + line, titled.getPreferredSize().height);
                // Clearing the title fires title=null followed by paintTitle=false.
                titled.setTitle(null);
            });
            assertEquals("[title=Zoom, paintTitle=true, title=null, paintTitle=false]", events.toString());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job16_labelsListsAndPanels() throws Exception {
        TSLabel label = Swing.call(() -> new TSLabel("Name"));
        TSList keep = Swing.call(() -> new TSList(new Object[] { "a", "b" }));
        TSList close = Swing.call(() -> new TSList(new Object[] { "c", "d" }));
        // This client property lets keep opt out of closing the popup on selection.
        Swing.run(() -> keep.putClientProperty("do.not.close.on.selection", true));
        // keep sits inside a TSScrollPane and close is added directly. Both go into the same popup
        // panel.
        TSDropDownButton drop = dropDown(Swing.call(() -> new TSScrollPane(keep)), close);
        JFrame f = showInFlow(label, drop);
        try {
            assertEquals(ToolstripTheme.getInstance().getTSLabelFont(), label.getFont());
            Swing.click(drop);
            // A settled selection closes the popup, unless the list opts out.
            Swing.run(() -> keep.setSelectedIndex(1));
            Swing.settle();
            assertTrue(keep.isShowing());
            Swing.run(() -> close.setSelectedIndex(1));
            Swing.settle();
            // Selecting in close closes the popup, so close itself is no longer showing.
            assertFalse(close.isShowing());
        } finally {
            Swing.dispose(f);
        }
    }
}
