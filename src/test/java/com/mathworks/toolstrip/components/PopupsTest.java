/*
 * Tests for drop-down and split buttons and the popup lists they open, using real clicks and keys
 * in a shown toolstrip window. Helpers record list selections and button actions into string
 * lists, find a button's popup list through its "popup.overlay" client property, and click rows or
 * points by converting local coordinates to the screen. Tests cover choosing a row and the popup
 * then closing, the main and arrow parts of a split button, release forwarding to the component
 * under POPUP_COMPONENT_KEY, and content shown later through a popup listener. They also cover
 * popups kept open after an action, keyboard moves through a popup list, check, header and
 * disabled rows, and popup placement under narrow and wide invokers.
 */
package com.mathworks.toolstrip.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.sections.ToolstripSections;

public class PopupsTest {
    @BeforeClass
    public static void installLookAndFeel() {
        TSLookAndFeel.install();
    }

    /** Records the selected rows; a check row also shows the state the listener saw. */
    private static ListActionListener recorder(List<String> names) {
        // Each selection adds the item name. A check row also adds "=" and its CHECKVALUE_STATE as
        // the listener sees it, so an unchecked Beta gives "b=false".
        return e -> {
            ListItem item = e.getListItem();
            boolean check = item.getAttributes().getAttribute(ListItem.HAS_CHECKBOX);
            names.add(item.getName() + (check ? "=" + item.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE) : ""));
        };
    }

    private static ListItem[] items() {
        // Two plain rows named "a" and "b". Each call builds new items.
        return new ListItem[] { ListItem.newItem("a", "Alpha"), ListItem.newItem("b", "Beta") };
    }

    private static Action action(String name, List<String> fired) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                // Records the event's action command. The split button sets ACTION_COMMAND_KEY to
                // "run" so its entries have a known value.
                fired.add(e.getActionCommand());
            }
        };
    }

    /** The list shown in the button's popup. */
    private static PopupList popupList(TSDropDownButton b) throws Exception {
        // The overlay's component is a container whose first child is the PopupList.
        return Swing.call(() -> (PopupList) ((Container) ((Overlay) b.getClientProperty("popup.overlay"))
                .getComponent()).getComponent(0));
    }

    private static void clickRow(PopupList list, int row) throws Exception {
        // Cell bounds are read through Swing.call, and the click lands 10 pixels in from the row's
        // left edge at half its height. For example, a row at y 20 with height 18 is clicked at y
        // 29.
        Rectangle r = Swing.call(() -> list.getCellBounds(row, row));
        clickAt(list, r.x + 10, r.y + r.height / 2);
    }

    private static void clickAt(JComponent c, int x, int y) throws Exception {
        Swing.click(Swing.call(() -> {
            Point p = new Point(x, y);
            // Converts from c's coordinates to screen coordinates, which Swing.click takes.
            SwingUtilities.convertPointToScreen(p, c);
            return p;
        }));
    }

    @Test
    public void job12_dropDownAndSplitButtonsOpenPopupLists() throws Exception {
        List<String> fired = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        ListActionListener recorder = recorder(names);
        TSDropDownButton drop = Swing.call(() -> ToolstripSections.newDropDownButton(action("Paste", fired), items(),
                ListStyle.TEXT_ONLY, recorder, true));
        TSSplitButton split = Swing.call(() -> {
            Action a = action("Run", fired);
            a.putValue(Action.ACTION_COMMAND_KEY, "run");
            TSSplitButton s = ToolstripSections.newSplitButton(a, items(), ListStyle.TEXT_ONLY, recorder);
            // Listens to the arrow part. Its events carry the command "runDropDown", as asserted
            // below.
            s.addDropDownActionListener(e -> fired.add(e.getActionCommand()));
            return s;
        });
        JFrame f = ButtonsTest.showInSection(drop, split);
        try {
            Swing.click(drop);
            assertTrue(drop.isSelected());
            PopupList list = popupList(drop);
            // The popup list carries the name BUTTON_POPUP_NAME.
            assertEquals(ToolstripSections.BUTTON_POPUP_NAME, list.getName());
            assertTrue(list.isShowing());
            clickRow(list, 1);
            assertEquals("[b]", names.toString());
            // Choosing a row closes the popup, which deselects the button.
            assertFalse(list.isShowing());
            assertFalse(drop.isSelected());
            // Closing the popup also clears the overlay property.
            assertNull(drop.getClientProperty("popup.overlay"));

            // Main part of the split button: the action, no popup.
            fired.clear();
            // y 8 lands in the upper, main part: only the action fires, with command "run", and no
            // popup opens.
            clickAt(split, split.getWidth() / 2, 8);
            assertEquals("[run]", fired.toString());
            assertFalse(split.isSelected());
            // Arrow part (below the label): a DropDownActionEvent, and the popup.
            clickAt(split, split.getWidth() / 2, split.getHeight() - 4);
            assertEquals("[run, runDropDown]", fired.toString());
            // The split button stays selected while its popup is open.
            assertTrue(split.isSelected());
            assertEquals(ToolstripSections.BUTTON_POPUP_NAME, popupList(split).getName());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job12_plainDropDownButtonPassesReleaseToItsPopupComponent() throws Exception {
        List<String> got = new ArrayList<String>();
        Swing.run(() -> {
            // No window is shown. The button and label get bounds by hand and the event is
            // dispatched directly.
            TSDropDownButton b = new TSDropDownButton();
            JLabel popup = new JLabel("popup");
            popup.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    got.add("released at " + e.getX());
                }
            });
            b.setBounds(0, 0, 40, 40);
            popup.setBounds(0, 0, 40, 40);
            // The label stored under POPUP_COMPONENT_KEY is where the button's mouse release goes.
            b.putClientProperty(TSDropDownButton.POPUP_COMPONENT_KEY, popup);
            // A release at (10, 10) on the button. The label's listener must see x 10, since both
            // bounds start at 0, 0.
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals("[released at 10]", got.toString());
    }

    @Test
    public void job12_delayedContentAndKeepPopupsOpen() throws Exception {
        DelayedPopupListener delayed = new DelayedPopupListener();
        TSButton keep = Swing.call(() -> new TSButton("Keep"));
        TSButton close = Swing.call(() -> new TSButton("Close"));
        TSDropDownButton later = Swing.call(() -> new TSDropDownButton("Later").setPopupListener(delayed));
        TSDropDownButton panel = Swing.call(() -> new TSDropDownButton("Panel").setPopupListener((c, callback) -> {
            // Marks keep so that its action leaves the popup open; close is not marked.
            TSUtil.keyPopupsOpenFollowingAction(keep);
            TSPanel p = new TSPanel();
            p.add(keep);
            p.add(close);
            callback.show(p);
        }));
        JFrame f = ButtonsTest.showInSection(later, panel);
        try {
            Swing.click(later);
            assertTrue(later.isSelected());
            // The button is selected, but no overlay exists yet because the delayed listener has
            // shown nothing.
            assertNull(later.getClientProperty("popup.overlay"));
            PopupList list = Swing.call(() -> new PopupList(items()));
            // Calling show on the delayed listener later opens the popup with this list.
            Swing.run(() -> delayed.show(list));
            Swing.settle();
            assertTrue(list.isShowing());
            // The list passed in late is the one found through the overlay.
            assertSame(list, popupList(later));

            Swing.click(panel);
            assertTrue(keep.isShowing());
            // Opening the panel popup removed later's overlay.
            assertNull(later.getClientProperty("popup.overlay"));
            Swing.click(keep);
            // A click on keep leaves the popup open, while a click on close closes it and
            // deselects panel.
            assertTrue(keep.isShowing());
            Swing.click(close);
            assertFalse(close.isShowing());
            assertFalse(panel.isSelected());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job13_popupListKeysChecksAndPlacement() throws Exception {
        List<String> names = new ArrayList<String>();
        ListActionListener recorder = recorder(names);
        PopupList sub = Swing.call(() -> ToolstripSections.createList(new ListItem[] { ListItem.newItem("x", "Ex") },
                recorder, ListStyle.TEXT_ONLY));
        ListItem check = ListItem.newItem("b", "Beta").setAttribute(ListItem.HAS_CHECKBOX, true)
                .setAttribute(ListItem.CHECKVALUE_STATE, false);
        ListItem disabled = ListItem.newItem("c", "Gamma").setAttribute(ListItem.ENABLED_STATE, false);
        ListItem[] items = { ListItem.newHeader("Head"), ListItem.newItem("a", "Alpha"), check, disabled,
                ListItem.newSubList("s", "More", null, sub) };
        // In the default style, a row without a description still gets a visible height.
        assertTrue(Swing.call(() -> new PopupList(new ListItem[] { ListItem.newItem("z", "Zed") })
                .getPreferredSize().height) > 10);
        TSButton invoker = Swing.call(() -> new TSButton("Invoker"));
        JLabel wide = Swing.call(() -> new JLabel("wide"));
        // A 500-pixel preferred width makes wide broader than its popup, for the right-aligned
        // case at the end.
        Swing.run(() -> wide.setPreferredSize(new Dimension(500, 20)));
        JFrame f = ButtonsTest.showInSection(invoker, wide);
        try {
            PopupList list = Swing.call(() -> {
                // showPopup returns the overlay and stores the list under the invoker's
                // "PopupComponent" property.
                Overlay o = ToolstripSections.showPopup(invoker, items, ListStyle.ICON_TEXT, recorder);
                Point at = o.getComponent().getLocationOnScreen();
                // Below the invoker, left-aligned because the invoker is narrower.
                assertEquals(invoker.getLocationOnScreen().x, at.x);
                assertEquals(invoker.getLocationOnScreen().y + invoker.getHeight(), at.y);
                return (PopupList) invoker.getClientProperty("PopupComponent");
            });
            Swing.settle();
            // The first Down selects row 1, Alpha, because row 0 is a header.
            ButtonsTest.key(KeyEvent.VK_DOWN);
            assertEquals(1, list.getSelectedIndex());
            // Up skips the header and wraps to the last row.
            ButtonsTest.key(KeyEvent.VK_UP);
            assertEquals(4, list.getSelectedIndex());
            ButtonsTest.key(KeyEvent.VK_RIGHT);
            // Right on the sub-list row 4 moves focus into sub with its first row selected.
            assertTrue(sub.isFocusOwner());
            assertEquals(0, sub.getSelectedIndex());
            ButtonsTest.key(KeyEvent.VK_LEFT);
            // Left closes sub and returns focus to the main list.
            assertFalse(sub.isShowing());
            assertTrue(list.isFocusOwner());
            ButtonsTest.key(KeyEvent.VK_DOWN);
            // Down from row 4 wraps to row 1, past the header, so Enter chooses Alpha, records
            // "[a]" and closes the list.
            ButtonsTest.key(KeyEvent.VK_ENTER);
            assertEquals("[a]", names.toString());
            assertFalse(list.isShowing());

            names.clear();
            // Each showPopup call builds a new list over the same items, so check keeps the state
            // it gets changed to here.
            PopupList again = Swing.call(() -> {
                ToolstripSections.showPopup(invoker, items, ListStyle.ICON_TEXT, recorder);
                return (PopupList) invoker.getClientProperty("PopupComponent");
            });
            Swing.settle();
            // Header and disabled rows do nothing.
            clickRow(again, 0);
            // Row 3 is the disabled Gamma.
            clickRow(again, 3);
            assertTrue(again.isShowing());
            clickRow(again, 2);
            // The listener saw the old state; the row flipped afterwards.
            assertEquals("[b=false]", names.toString());
            // The check item itself now holds true.
            assertTrue(check.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE));

            // Focus is put on the invoker first, so the test can check that Escape returns it
            // there.
            ButtonsTest.focus(invoker);
            PopupList third = Swing.call(() -> {
                ToolstripSections.showPopup(invoker, items, ListStyle.ICON_TEXT, recorder);
                return (PopupList) invoker.getClientProperty("PopupComponent");
            });
            Swing.settle();
            ButtonsTest.key(KeyEvent.VK_ESCAPE);
            assertFalse(third.isShowing());
            assertTrue(invoker.isFocusOwner());

            Swing.run(() -> {
                // This overload takes a ready PopupList. The component of the overlay it returns
                // is the list's parent.
                Component c = ToolstripSections.showPopup(wide, new PopupList(items())).getComponent();
                // Right-aligned under a wider invoker.
                assertEquals(wide.getLocationOnScreen().x + wide.getWidth(), c.getLocationOnScreen().x + c.getWidth());
                assertSame(c, ((JComponent) wide.getClientProperty("PopupComponent")).getParent());
            });
        } finally {
            Swing.dispose(f);
        }
    }
}
