/*
 * Tests for toolstrip buttons, check boxes and radio buttons, run against a real window.
 * Components are built through Swing.call, placed in a section of a shown toolstrip, and driven by
 * Swing.click and Robot key presses. Assertions cover label and mnemonic parsing, size by
 * orientation, action firing, the double-press threshold, hidden-label tooltips, layout modes and
 * button-group selection. The showInSection, key and focus helpers are static and package-visible,
 * and the field and popup tests reuse them. Each test that opens a window disposes it in a finally
 * block, so a failed assertion still closes the frame.
 */
package com.mathworks.toolstrip.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.sections.SectionBuilder;
import com.mathworks.toolstrip.sections.ToolstripSections;

public class ButtonsTest {
    /**
     * Runs once before any test, so every component below is created under the toolstrip look and
     * feel.
     */
    @BeforeClass
    public static void installLookAndFeel() {
        TSLookAndFeel.install();
    }

    /** Shows the components in a built section, one column each, in a toolstrip window. */
    static JFrame showInSection(JComponent... components) throws Exception {
        // Builds the whole toolstrip inside one Swing.call and hands it to Swing.show. The tab is
        // made current so that its section is the one laid out and reachable by clicks.
        return Swing.show(Swing.call(() -> {
            SectionBuilder b = ToolstripSections.newSectionBuilder("s", "Section");
            for (JComponent c : components) {
                b.add(c).separator();
            }
            DefaultToolstrip t = new DefaultToolstrip();
            DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
            tab.getModel().add(b.build());
            t.getModel().add(tab);
            t.setCurrentTab("home");
            return t;
        }), 900);
    }

    /**
     * A fresh Robot presses and releases the key, which goes to whichever component holds focus,
     * so callers focus the target first. Swing.settle follows, as after every simulated input in
     * these tests.
     */
    static void key(int code) throws Exception {
        Robot robot = new Robot();
        robot.keyPress(code);
        robot.keyRelease(code);
        Swing.settle();
    }

    /**
     * requestFocusInWindow only asks for focus, so it runs through Swing.run and is followed by
     * Swing.settle before any key is sent.
     */
    static void focus(JComponent c) throws Exception {
        Swing.run(() -> c.requestFocusInWindow());
        Swing.settle();
    }

    /**
     * A blank ARGB image of size by size pixels, used only to give a button an icon of known size.
     */
    private static ImageIcon icon(int size) {
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    @Test
    public void job10_buttonsFireActions() throws Exception {
        AtomicInteger fired = new AtomicInteger();
        Action action = new AbstractAction("&Open", icon(24)) {
            public void actionPerformed(ActionEvent e) {
                fired.incrementAndGet();
            }
        };
        // Collects the new value of each buttonOrientation change event.
        List<Object> orientations = new ArrayList<Object>();
        TSButton open = Swing.call(() -> {
            TSButton b = new TSButton(action);
            b.addPropertyChangeListener("buttonOrientation", e -> orientations.add(e.getNewValue()));
            // The second, identical setOrientation must fire no event: the assertion below expects
            // exactly one recorded change.
            b.setOrientation(ButtonOrientation.VERTICAL);
            b.setOrientation(ButtonOrientation.VERTICAL);
            return b;
        });
        assertEquals(1, orientations.size());
        TSButton save = Swing.call(() -> new TSButton("Save[S]", icon(16)).setOrientation(ButtonOrientation.HORIZONTAL));
        TSToggleButton grid = Swing.call(() -> new TSToggleButton("Grid", false));
        JFrame f = showInSection(open, save, grid);
        try {
            Swing.run(() -> {
                assertEquals("Open", open.getText());
                // "&Open" yields text "Open" with mnemonic "O", and the bracket form "Save[S]"
                // yields "Save" and "S".
                assertEquals("O", open.getButtonMnemonic());
                assertEquals("Save", save.getText());
                assertEquals("S", save.getButtonMnemonic());
                // Vertical: large icon with the label below; horizontal: icon and label in one row.
                assertTrue(open.getHeight() > 2 * save.getHeight());
                // The width must exceed the 16-pixel icon plus the label's string width. For
                // example, if "Save" measures 25 pixels, the button must be wider than 41.
                assertTrue(save.getWidth() > 16 + save.getFontMetrics(save.getFont()).stringWidth("Save"));
            });
            Swing.click(open);
            assertEquals(1, fired.get());
            focus(open);
            // Enter on the focused button fires the same action again, moving the count from 1 to
            // 2.
            key(KeyEvent.VK_ENTER);
            assertEquals(2, fired.get());
            Swing.click(grid);
            // grid starts unselected (false), so one click selects it.
            assertTrue(grid.isSelected());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job10_doublePressIsIgnored() throws Exception {
        AtomicInteger fired = new AtomicInteger();
        TSButton b = Swing.call(() -> {
            TSButton button = new TSButton("Run");
            // AbstractButton ignores a second press within this many milliseconds, so the two
            // quick clicks below reach the listener only once.
            button.setMultiClickThreshhold(5000);
            button.addActionListener(e -> fired.incrementAndGet());
            return button;
        });
        JFrame f = showInSection(b);
        try {
            Swing.click(b);
            Swing.click(b);
            assertEquals(1, fired.get());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job10_hiddenLabelTooltip() throws Exception {
        Swing.run(() -> {
            TSButton plain = new TSButton("&Save");
            plain.setToolTipText("tip");
            plain.hideText();
            // hideText replaces the tooltip with the label text without its "&" marker; unHideText
            // restores the tooltip set before.
            assertEquals("Save", plain.getToolTipText());
            plain.unHideText();
            assertEquals("tip", plain.getToolTipText());

            MJAbstractAction action = new MJAbstractAction("&Open") {
                public void actionPerformed(ActionEvent e) {
                }
            };
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
            TSButton withShortcut = new TSButton(action);
            withShortcut.hideText();
            // With an accelerator on the action, the hidden-label tooltip carries the shortcut as
            // KeyStrokeUtils.appendShortcut formats it, not the bare label.
            assertNotEquals("Open", withShortcut.getToolTipText());
            assertEquals(KeyStrokeUtils.appendShortcut("Open", action), withShortcut.getToolTipText());
        });
    }

    @Test
    public void job10_layoutModesOfHorizontalButtons() throws Exception {
        LayoutMode mode = Swing.call(() -> new TSButton("Save").setOrientation(ButtonOrientation.HORIZONTAL)
                .getSupportedLayoutMode());
        assertFalse(mode.hasProperty(LayoutMode.Property.VERTICAL));
        // A horizontal button reports COMPACT_LAYOUT and lacks the VERTICAL property.
        assertEquals(LayoutMode.COMPACT_LAYOUT, mode);
        assertFalse(mode.equals(null));
        // equals rejects null and objects of other types, even a string.
        assertFalse(mode.equals("layout<HORIZONTAL,NO_LABEL>"));
        // of() with no arguments must equal of() over an empty list.
        assertEquals(LayoutMode.of(), LayoutMode.of(new ArrayList<LayoutMode.Property>()));
    }

    @Test
    public void job11_checkBoxesAndRadioButtons() throws Exception {
        TSCheckBox check = Swing.call(() -> new TSCheckBox("&Show grid", true));
        TSRadioButton r1 = Swing.call(() -> new TSRadioButton("Linear", true));
        TSRadioButton r2 = Swing.call(() -> {
            TSRadioButton r = new TSRadioButton("Log");
            ButtonGroup group = new ButtonGroup();
            // r1 comes from an earlier call. Both buttons join one group here, so selecting one
            // clears the other.
            group.add(r1);
            group.add(r);
            return r;
        });
        JFrame f = showInSection(check, r1, r2);
        try {
            assertEquals("Show grid", check.getText());
            assertEquals("S", check.getButtonMnemonic());
            Swing.click(check);
            // check starts selected (true), so the first click clears it and the later click sets
            // it again.
            assertFalse(check.isSelected());
            Swing.click(r2);
            assertTrue(r2.isSelected());
            // Clicking r2 deselects r1 through the shared ButtonGroup.
            assertFalse(r1.isSelected());
            Swing.click(check);
            assertTrue(check.isSelected());
        } finally {
            Swing.dispose(f);
        }
    }
}
