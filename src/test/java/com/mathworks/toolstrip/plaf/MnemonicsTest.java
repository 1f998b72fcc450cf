/*
 * Drives a toolstrip's key tips with real key presses and checks what shows and what happens.
 * keys() sends each key through an AWT Robot and waits for Swing to settle before the next one.
 * tips() reads the visible tip labels from the frame's drag layer. tab() builds a tab that carries
 * a mnemonic. The main test presses keys in a fixed order, so each assertion depends on the tips
 * the previous keys left showing: tab tips, then component tips, then an action, focus, collapsed
 * popup and detached toolstrip. The second test checks sequential mnemonic numbering and the
 * conversion of a mnemonic to a keystroke.
 */
package com.mathworks.toolstrip.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.Test;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.sections.SectionBuilder;
import com.mathworks.toolstrip.sections.ToolstripSections;

/** Job 25: key tips through the header. */
public class MnemonicsTest {

    /**
     * The Robot sends OS-level key events, so these reach whatever window holds focus; the shown
     * frame must be focused for them to count.
     */
    private static void keys(int... codes) throws Exception {
        Robot robot = new Robot();
        for (int code : codes) {
            robot.keyPress(code);
            robot.keyRelease(code);
            // Settling after each key lets the tips raised by one key appear before the next key
            // is judged against them.
            Swing.settle();
        }
    }

    /** The texts of the key tips shown in the frame. */
    private static List<String> tips(final JFrame frame) throws Exception {
        return Swing.call(() -> {
            List<String> tips = new ArrayList<String>();
            // A tip counts only while it is a visible JLabel in the drag layer; hidden labels left
            // in the layer are ignored.
            for (Component c : frame.getLayeredPane().getComponentsInLayer(JLayeredPane.DRAG_LAYER))
                if (c instanceof JLabel && c.isVisible())
                    tips.add(((JLabel) c).getText());
            // Sorting makes the comparison independent of the order in which tips were added to
            // the layer.
            Collections.sort(tips);
            return tips;
        });
    }

    /**
     * The tab's name doubles as its title, and its one section is named name + "s", titled "S",
     * and starts with a label of the name before the given components.
     */
    private static DefaultToolstripTab tab(String name, String mnemonic, JComponent... components) {
        DefaultToolstripTab tab = new DefaultToolstripTab(name, name);
        tab.setAttribute(ToolstripTab.MNEMONIC, mnemonic);
        SectionBuilder builder = ToolstripSections.newSectionBuilder(name + "s", "S").add(new JLabel(name));
        for (JComponent c : components)
            builder.add(c);
        tab.getModel().add(builder.build());
        return tab;
    }

    @Test
    public void job25_altThenKeyTipsSelectTabAndPressButton() throws Exception {
        // Counts how many times the button's action fires; the listener lambda needs an
        // effectively final holder.
        final AtomicInteger opened = new AtomicInteger();
        final DefaultToolstrip ts = Swing.call(DefaultToolstrip::new);
        final TSTextField field = Swing.call(() -> new TSTextField("x", 5));
        Swing.run(() -> {
            // The test expects this button's tip to read "O".
            TSButton open = new TSButton("&Open");
            open.addActionListener(e -> opened.incrementAndGet());
            field.setMnemonic("T");
            ts.getModel().add(tab("home", "H"));
            ts.getModel().add(tab("edit", "E", open, field));
            // Starting on "home" means pressing E must actually switch tabs.
            ts.setCurrentTab("home");
        });
        final JFrame frame = Swing.show(ts, 600);
        try {
            // Alt alone shows only the tab tips, E and H.
            keys(KeyEvent.VK_ALT);
            assertEquals(List.of("E", "H"), tips(frame));
            keys(KeyEvent.VK_E);
            assertEquals("edit", Swing.call(ts::getCurrentTab));
            // Selecting a tab replaces the tab tips with the tips of that tab's components.
            assertEquals(List.of("O", "T"), tips(frame));
            keys(KeyEvent.VK_O);
            assertEquals(1, opened.get());
            // Firing a component tip ends key-tip mode, so no tips remain.
            assertEquals(List.of(), tips(frame));

            // On the text field's tip T, focus moves into the field rather than an action firing.
            keys(KeyEvent.VK_ALT, KeyEvent.VK_E, KeyEvent.VK_T);
            assertSame(field, Swing.call(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));

            // On a collapsed toolstrip the tab tip opens the popup, and Escape collapses it again.
            Swing.run(() -> ts.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED));
            keys(KeyEvent.VK_ALT, KeyEvent.VK_E);
            assertEquals(Toolstrip.State.EXPANDED_AS_POPUP, Swing.call(() -> ts.getAttribute(Toolstrip.STATE)));
            assertEquals(List.of("O", "T"), tips(frame));
            keys(KeyEvent.VK_ESCAPE);
            assertEquals(Toolstrip.State.COLLAPSED, Swing.call(() -> ts.getAttribute(Toolstrip.STATE)));
            // Escape also brings back the tab tips, so H still works afterwards.
            assertEquals(List.of("E", "H"), tips(frame));
            keys(KeyEvent.VK_H);
            assertEquals("home", Swing.call(ts::getCurrentTab));
            assertEquals(List.of(), tips(frame));

            // Taken out of the window, the toolstrip offers no tips there; put back, it does again,
            // and the window closes cleanly while they show.
            Swing.run(() -> {
                // The state returns to EXPANDED before the toolstrip leaves the window.
                ts.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED);
                frame.getContentPane().remove(ts.getComponent());
                JTextField other = new JTextField();
                frame.getContentPane().add(other);
                frame.validate();
                // Focus moves to a field outside the toolstrip, so later key presses go there.
                other.requestFocusInWindow();
            });
            Swing.settle();
            keys(KeyEvent.VK_ALT);
            assertEquals(List.of(), tips(frame));
            keys(KeyEvent.VK_E);
            // E has no effect while detached; "home" stays current.
            assertEquals("home", Swing.call(ts::getCurrentTab));
            Swing.run(() -> {
                // It is put back at the top of the frame, and Alt shows the tab tips again.
                frame.getContentPane().add(ts.getComponent(), BorderLayout.NORTH);
                frame.validate();
            });
            keys(KeyEvent.VK_ALT);
            assertEquals(List.of("E", "H"), tips(frame));
            // The frame is disposed while tips are showing; the finally block covers frames left
            // open by earlier failures.
            Swing.dispose(frame);
        } finally {
            Swing.dispose(frame);
        }
    }

    @Test
    public void sequentialMnemonicsAndStrokes() {
        // Indexes 0 to 8 give "1" to "9", 9 to 17 give "01" to "09", and from 18 they run "0A" up
        // to "0Z" at 43 (18 + 25); index 44 has none.
        assertEquals("1", TSUtil.getSequentialMnemonic(0));
        assertEquals("9", TSUtil.getSequentialMnemonic(8));
        assertEquals("01", TSUtil.getSequentialMnemonic(9));
        assertEquals("09", TSUtil.getSequentialMnemonic(17));
        assertEquals("0A", TSUtil.getSequentialMnemonic(18));
        assertEquals("0Z", TSUtil.getSequentialMnemonic(43));
        assertNull(TSUtil.getSequentialMnemonic(44));
        // For "0b", the stroke is Alt with B, with the final character upper-cased.
        assertEquals(KeyStroke.getKeyStroke('B', InputEvent.ALT_DOWN_MASK), TSUtil.getMnemonicStroke("0b"));
    }
}
