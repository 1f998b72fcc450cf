/*
 * Tests arrow navigation over a tab's controls with ControlMap. It builds a toolstrip with one tab
 * of six buttons, two of them ineligible, and shows it in a frame beside an outside text field. It
 * then checks the control order and each direction from the focus owner or a given component,
 * including wrap-around. It checks that state changes count only after update(), and that
 * TSUtil.relinquishFocus hands focus back to the field focused earlier. All Swing work runs
 * through the Swing helper.
 */
package com.mathworks.toolstrip.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.sections.ToolstripSections;

/** Job 27: arrow-key navigation over the controls of a tab. */
public class ControlMapTest {

    /**
     * Reads the focus owner on the Swing thread.
     */
    private static JComponent focusOwner() throws Exception {
        return Swing.call(() -> (JComponent) KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    /**
     * settle runs after the request so the focus change has been processed before later assertions
     * read the owner.
     */
    private static void focus(final JComponent c) throws Exception {
        Swing.run(() -> c.requestFocusInWindow());
        Swing.settle();
    }

    @Test
    public void job27_arrowsFindNeighbouringControlsOnScreen() throws Exception {
        final TSButton[] b = new TSButton[6];
        final JTextField outside = new JTextField("outside");
        final DefaultToolstrip ts = Swing.call(() -> {
            DefaultToolstrip t = new DefaultToolstrip();
            for (int i = 0; i < b.length; i++) {
                b[i] = new TSButton("Button " + i);
            }
            // b4 is disabled and b5 is hidden, so neither appears in the controls list until the
            // map is updated.
            b[4].setEnabled(false);
            b[5].setVisible(false);
            // Two columns of two rows: b0 over b1, b2 over b3; b4 and b5 are not eligible.
            DefaultToolstripTab tab = new DefaultToolstripTab("home", "Home");
            // The two separators split the section into columns: b0/b1, b2/b3, and b4/b5.
            tab.getModel().add(ToolstripSections.newSectionBuilder("s", "S").add(b[0]).add(b[1])
                                       .separator().add(b[2]).add(b[3]).separator().add(b[4]).add(b[5]).build());
            t.getModel().add(tab);
            t.setCurrentTab("home");
            return t;
        });
        final JFrame frame = Swing.show(ts, 700);
        try {
            Swing.run(() -> {
                frame.add(outside, BorderLayout.SOUTH);
                frame.validate();
            });
            // The outside field is focused first so that it is the owner to return to when the
            // toolstrip gives up focus at the end.
            focus(outside);
            focus(b[0]);
            // Built on the Swing thread from the tab's component; the map holds the layout as it
            // was when built.
            final ControlMap map = Swing.call(() -> new ControlMap((JComponent) ts.getModel().get("home").getComponent()));
            Swing.run(() -> {
                List<JComponent> controls = new ArrayList<JComponent>();
                for (ControlMap.Control control : map.getControls())
                    controls.add(control.getComponent());
                assertEquals(List.of(b[0], b[1], b[2], b[3]), controls);
                assertSame(b[0], map.first().getComponent());

                // The argument-free forms start from the focus owner b0 and return the component
                // directly. Right finds b2 in the next column, down finds b1 and up finds nothing,
                // so vertical moves do not wrap. Next follows list order to b1.
                assertSame(b[2], map.right());
                assertSame(b[1], map.down());
                assertNull(map.up());
                assertSame(b[1], map.next());
                // Left and right wrap around, and so do next and prev.
                assertSame(b[2], map.left());
                // The forms taking a component return a Control. Right of b3 wraps to the first
                // column's same row, b1, and prev of b0 wraps to the last control, b3. A component
                // outside the map gives null.
                assertSame(b[1], map.right(b[3]).getComponent());
                assertSame(b[3], map.prev(b[0]).getComponent());
                assertNull(map.down(b[3]));
                assertNull(map.right(outside));
            });
            focus(b[3]);
            Swing.run(() -> {
                // From b3: left is b1 in the same row, up is b2 in the same column.
                assertSame(b[1], map.left());
                assertSame(b[2], map.up());
                // Changes count only after update().
                b[4].setEnabled(true);
                // b4 is now enabled, but the map is stale, so right of b2 still wraps to b0; after
                // update b4 forms a third column and is found instead.
                assertSame(b[0], map.right(b[2]).getComponent());
                map.update();
                assertSame(b[4], map.right(b[2]).getComponent());
            });

            // Focus goes back to where it was before the toolstrip took it.
            Swing.run(() -> TSUtil.relinquishFocus(b[1]));
            Swing.settle();
            assertSame(outside, focusOwner());
        } finally {
            // The frame is disposed even when an assertion fails, so later tests do not inherit a
            // visible window or its focus.
            Swing.dispose(frame);
        }
    }
}
