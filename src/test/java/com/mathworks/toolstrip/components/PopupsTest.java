package com.mathworks.toolstrip.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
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

    /** Records the names of the selected rows, and each check row's state as the listener saw it. */
    private static class Recorder implements ListActionListener {
        final List<String> names = new ArrayList<String>();

        public void listItemSelected(ListActionEvent e) {
            ListItem item = e.getListItem();
            Boolean checked = item.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE);
            names.add(item.getName() + (item.getAttributes().getAttribute(ListItem.HAS_CHECKBOX) ? "=" + checked : ""));
        }
    }

    private static ListItem[] items() {
        return new ListItem[] { ListItem.newItem("a", "Alpha"), ListItem.newItem("b", "Beta") };
    }

    private static Action action(String name, final List<String> fired) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                fired.add(e.getActionCommand());
            }
        };
    }

    private static PopupList showingList(final String name) throws Exception {
        return Swing.call(new Callable<PopupList>() {
            public PopupList call() {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    PopupList found = find(w, name);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            }
        });
    }

    private static PopupList find(Component c, String name) {
        if (c instanceof PopupList && c.isShowing() && (name == null || name.equals(c.getName()))) {
            return (PopupList) c;
        }
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                PopupList found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickRow(final JList list, final int row) throws Exception {
        Swing.click(Swing.call(new Callable<Point>() {
            public Point call() {
                Rectangle r = list.getCellBounds(row, row);
                Point p = new Point(r.x + 10, r.y + r.height / 2);
                SwingUtilities.convertPointToScreen(p, list);
                return p;
            }
        }));
    }

    private static void clickAt(final JComponent c, final int x, final int y) throws Exception {
        Swing.click(Swing.call(new Callable<Point>() {
            public Point call() {
                Point p = new Point(x, y);
                SwingUtilities.convertPointToScreen(p, c);
                return p;
            }
        }));
    }

    @Test
    public void job12_dropDownAndSplitButtonsOpenPopupLists() throws Exception {
        final List<String> fired = new ArrayList<String>();
        final Recorder recorder = new Recorder();
        final TSDropDownButton drop = Swing.call(new Callable<TSDropDownButton>() {
            public TSDropDownButton call() {
                return ToolstripSections.newDropDownButton(action("Paste", fired), items(), ListStyle.TEXT_ONLY,
                        recorder, true);
            }
        });
        final TSSplitButton split = Swing.call(new Callable<TSSplitButton>() {
            public TSSplitButton call() {
                Action a = action("Run", fired);
                a.putValue(Action.ACTION_COMMAND_KEY, "run");
                TSSplitButton s = ToolstripSections.newSplitButton(a, items(), ListStyle.TEXT_ONLY, recorder);
                s.addDropDownActionListener(new DropDownActionListener() {
                    public void dropDownActionPerformed(DropDownActionEvent e) {
                        fired.add(e.getActionCommand());
                    }
                });
                return s;
            }
        });
        JFrame f = ButtonsTest.showInSection(drop, split);
        try {
            Swing.click(drop);
            PopupList list = showingList(ToolstripSections.BUTTON_POPUP_NAME);
            assertNotNull(list);
            assertTrue(drop.isSelected());
            assertNotNull(drop.getClientProperty("popup.overlay"));
            clickRow(list, 1);
            assertEquals("[b]", recorder.names.toString());
            // Choosing a row closes the popup, which deselects the button.
            assertNull(showingList(null));
            assertFalse(drop.isSelected());
            assertNull(drop.getClientProperty("popup.overlay"));

            // Main part of the split button: the action, no popup.
            fired.clear();
            clickAt(split, split.getWidth() / 2, 8);
            assertEquals("[run]", fired.toString());
            assertNull(showingList(null));
            // Arrow part (below the label line): DropDownActionEvent and the popup.
            clickAt(split, split.getWidth() / 2, split.getHeight() - 4);
            assertEquals("[run, runDropDown]", fired.toString());
            assertTrue(split.isSelected());
            assertNotNull(showingList(ToolstripSections.BUTTON_POPUP_NAME));
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job12_delayedContentAndKeepPopupsOpen() throws Exception {
        final DelayedPopupListener delayed = new DelayedPopupListener();
        final TSButton keep = Swing.call(new Callable<TSButton>() {
            public TSButton call() {
                TSButton b = new TSButton("Keep");
                TSUtil.keyPopupsOpenFollowingAction(b);
                return b;
            }
        });
        final TSButton close = Swing.call(new Callable<TSButton>() {
            public TSButton call() {
                return new TSButton("Close");
            }
        });
        final TSDropDownButton later = Swing.call(new Callable<TSDropDownButton>() {
            public TSDropDownButton call() {
                return new TSDropDownButton("Later").setPopupListener(delayed);
            }
        });
        final TSDropDownButton panel = Swing.call(new Callable<TSDropDownButton>() {
            public TSDropDownButton call() {
                return new TSDropDownButton("Panel").setPopupListener(new PopupListener() {
                    public void onPopupEvent(JComponent container, PopupCallback callback) {
                        TSPanel p = new TSPanel();
                        p.add(keep);
                        p.add(close);
                        callback.show(p);
                    }
                });
            }
        });
        JFrame f = ButtonsTest.showInSection(later, panel);
        try {
            Swing.click(later);
            assertTrue(later.isSelected());
            assertNull(later.getClientProperty("popup.overlay"));
            Swing.run(new Runnable() {
                public void run() {
                    delayed.show(new PopupList(items()));
                }
            });
            Swing.settle();
            assertNotNull(later.getClientProperty("popup.overlay"));
            assertNotNull(showingList(null));

            Swing.click(panel);
            assertTrue(keep.isShowing());
            assertNull(later.getClientProperty("popup.overlay"));
            Swing.click(keep);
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
        final Recorder recorder = new Recorder();
        final ListItem check = ListItem.newItem("b", "Beta").setAttribute(ListItem.HAS_CHECKBOX, true)
                .setAttribute(ListItem.CHECKVALUE_STATE, false);
        final ListItem disabled = ListItem.newItem("c", "Gamma").setAttribute(ListItem.ENABLED_STATE, false);
        final ListItem[] items = Swing.call(new Callable<ListItem[]>() {
            public ListItem[] call() {
                PopupList sub = new PopupList(new ListItem[] { ListItem.newItem("x", "Ex"), ListItem.newItem("y", "Why") });
                sub.setName("sub");
                sub.setListStyle(ListStyle.TEXT_ONLY);
                return new ListItem[] { ListItem.newHeader("Head"), ListItem.newItem("a", "Alpha"), check, disabled,
                        ListItem.newSubList("s", "More", null, sub) };
            }
        });
        final TSButton invoker = Swing.call(new Callable<TSButton>() {
            public TSButton call() {
                return new TSButton("Invoker");
            }
        });
        final JLabel wide = Swing.call(new Callable<JLabel>() {
            public JLabel call() {
                JLabel l = new JLabel("wide");
                l.setPreferredSize(new Dimension(500, 20));
                return l;
            }
        });
        JFrame f = ButtonsTest.showInSection(invoker, wide);
        try {
            final PopupList list = Swing.call(new Callable<PopupList>() {
                public PopupList call() {
                    Overlay o = ToolstripSections.showPopup(invoker, items, ListStyle.ICON_TEXT, recorder);
                    Rectangle popup = new Rectangle(o.getComponent().getLocationOnScreen(), o.getComponent().getSize());
                    Point at = invoker.getLocationOnScreen();
                    // Below the invoker, left-aligned because the invoker is narrower.
                    assertEquals(at.x, popup.x);
                    assertEquals(at.y + invoker.getHeight(), popup.y);
                    return (PopupList) invoker.getClientProperty("PopupComponent");
                }
            });
            Swing.settle();
            ButtonsTest.key(KeyEvent.VK_DOWN);
            assertEquals(1, list.getSelectedIndex());
            // Up skips the header and wraps to the last row.
            ButtonsTest.key(KeyEvent.VK_UP);
            assertEquals(4, list.getSelectedIndex());
            ButtonsTest.key(KeyEvent.VK_RIGHT);
            PopupList sub = showingList("sub");
            assertNotNull(sub);
            assertTrue(sub.isFocusOwner());
            assertEquals(0, sub.getSelectedIndex());
            ButtonsTest.key(KeyEvent.VK_LEFT);
            assertNull(showingList("sub"));
            assertTrue(list.isFocusOwner());
            ButtonsTest.key(KeyEvent.VK_DOWN);
            ButtonsTest.key(KeyEvent.VK_ENTER);
            assertEquals("[a]", recorder.names.toString());
            assertFalse(list.isShowing());

            recorder.names.clear();
            final PopupList again = Swing.call(new Callable<PopupList>() {
                public PopupList call() {
                    ToolstripSections.showPopup(invoker, items, ListStyle.ICON_TEXT, recorder);
                    return (PopupList) invoker.getClientProperty("PopupComponent");
                }
            });
            Swing.settle();
            clickRow(again, 0);
            clickRow(again, 3);
            assertTrue(again.isShowing());
            clickRow(again, 2);
            // The listener saw the old state; the row flipped afterwards.
            assertEquals("[b=false]", recorder.names.toString());
            assertTrue(check.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE));

            ButtonsTest.focus(invoker);
            final PopupList third = Swing.call(new Callable<PopupList>() {
                public PopupList call() {
                    ToolstripSections.showPopup(invoker, items, ListStyle.ICON_TEXT, recorder);
                    return (PopupList) invoker.getClientProperty("PopupComponent");
                }
            });
            Swing.settle();
            ButtonsTest.key(KeyEvent.VK_ESCAPE);
            assertFalse(third.isShowing());
            assertTrue(invoker.isFocusOwner());

            Swing.run(new Runnable() {
                public void run() {
                    Overlay o = ToolstripSections.showPopup(wide, new PopupList(items()));
                    Component c = o.getComponent();
                    // Right-aligned under a wider invoker.
                    assertEquals(wide.getLocationOnScreen().x + wide.getWidth(), c.getLocationOnScreen().x + c.getWidth());
                    assertSame(c, ((JComponent) wide.getClientProperty("PopupComponent")).getParent());
                }
            });
        } finally {
            Swing.dispose(f);
        }
    }
}
