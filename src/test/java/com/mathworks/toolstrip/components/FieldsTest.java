package com.mathworks.toolstrip.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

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
        TSLookAndFeel.install();
    }

    private static JFrame showInFlow(final TSComponent... components) throws Exception {
        DefaultToolstrip ts = Swing.call(new Callable<DefaultToolstrip>() {
            public DefaultToolstrip call() {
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
            }
        });
        return Swing.show(ts, 1000);
    }

    private static <T> T make(Callable<T> c) throws Exception {
        return Swing.call(c);
    }

    @Test
    public void job14_textFieldsSpinnerAndCombo() throws Exception {
        final ToolstripTheme theme = ToolstripTheme.getInstance();
        final TSTextField field = make(new Callable<TSTextField>() {
            public TSTextField call() {
                return new TSTextField("hello", 8);
            }
        });
        final TSSpinner spinner = make(new Callable<TSSpinner>() {
            public TSSpinner call() {
                return new TSSpinner(new SpinnerNumberModel(5, 0, 10, 1));
            }
        });
        final AtomicInteger actions = new AtomicInteger();
        final TSComboBox combo = make(new Callable<TSComboBox>() {
            public TSComboBox call() {
                TSComboBox c = new TSComboBox(new Object[] { "one", "two", "three" });
                c.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        actions.incrementAndGet();
                    }
                });
                return c;
            }
        });
        JFrame f = showInFlow(field, spinner, combo);
        try {
            Swing.run(new Runnable() {
                public void run() {
                    Insets insets = field.getInsets();
                    int column = field.getFontMetrics(field.getFont()).charWidth('m');
                    assertEquals(8 * column + insets.left + insets.right, field.getWidth());
                }
            });
            // Enter gives up focus, in the spinner as in the text field.
            final JComponent editor = ((javax.swing.JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
            Swing.click(editor);
            assertTrue(editor.isFocusOwner());
            assertEquals(theme.getTextBackground(), field.getBackground());
            ButtonsTest.key(KeyEvent.VK_ENTER);
            assertFalse(editor.isFocusOwner());

            Swing.click(field);
            assertTrue(field.isFocusOwner());
            assertEquals("hello", field.getSelectedText());
            assertEquals(theme.getTextActiveBackground(), field.getBackground());
            ButtonsTest.key(KeyEvent.VK_ENTER);
            assertFalse(field.isFocusOwner());
            assertEquals("hello", field.getText());
            Swing.run(new Runnable() {
                public void run() {
                    field.setEditable(false);
                }
            });
            assertEquals(theme.getTextDisabledBackground(), field.getBackground());

            // Ctrl-click in the combo list selects like a plain click.
            Swing.click(combo);
            assertTrue(combo.isPopupVisible());
            final JList list = (JList) ((javax.swing.plaf.basic.ComboPopup) combo.getUI().getAccessibleChild(combo, 0)).getList();
            Point row = Swing.call(new Callable<Point>() {
                public Point call() {
                    Point p = list.indexToLocation(2);
                    p.translate(5, 3);
                    SwingUtilities.convertPointToScreen(p, list);
                    return p;
                }
            });
            Robot robot = new Robot();
            robot.mouseMove(row.x, row.y);
            Swing.settle();
            robot.keyPress(KeyEvent.VK_CONTROL);
            Swing.click(row);
            robot.keyRelease(KeyEvent.VK_CONTROL);
            Swing.settle();
            assertEquals(2, combo.getSelectedIndex());
            assertTrue(actions.get() > 0);
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job14_comboSelectionClosesPopupAfterDelay() throws Exception {
        final TSComboBox combo = make(new Callable<TSComboBox>() {
            public TSComboBox call() {
                return new TSComboBox(new Object[] { "one", "two" });
            }
        });
        final TSDropDownButton drop = make(new Callable<TSDropDownButton>() {
            public TSDropDownButton call() {
                return new TSDropDownButton("Options").setPopupListener(new PopupListener() {
                    public void onPopupEvent(JComponent c, PopupCallback callback) {
                        TSPanel p = new TSPanel();
                        p.add(combo);
                        callback.show(p);
                    }
                });
            }
        });
        JFrame f = showInFlow(drop);
        try {
            Swing.click(drop);
            assertTrue(combo.isShowing());
            boolean stillShowing = Swing.call(new Callable<Boolean>() {
                public Boolean call() {
                    combo.setSelectedIndex(1);
                    return combo.isShowing();
                }
            });
            assertTrue(stillShowing);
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
        final TSSlider titled = make(new Callable<TSSlider>() {
            public TSSlider call() {
                return new TSSlider(0, 100, 40);
            }
        });
        final TSSlider plain = make(new Callable<TSSlider>() {
            public TSSlider call() {
                return new TSSlider(0, 100, 40);
            }
        });
        final List<String> events = new ArrayList<String>();
        Swing.run(new Runnable() {
            public void run() {
                titled.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        if (e.getPropertyName().endsWith("itle")) {
                            events.add(e.getPropertyName() + "=" + e.getNewValue());
                        }
                    }
                });
                titled.setTitle("Zoom");
                titled.setTitle("Zoom");
            }
        });
        assertEquals("[title=Zoom, paintTitle=true]", events.toString());
        JFrame f = showInFlow(titled, plain);
        try {
            Swing.run(new Runnable() {
                public void run() {
                    // The title takes a line above the track.
                    int line = titled.getFontMetrics(ToolstripTheme.getInstance().getSliderTitleFont()).getHeight();
                    assertEquals(plain.getPreferredSize().height + line, titled.getPreferredSize().height);
                    titled.setTitle(null);
                }
            });
            assertEquals("[title=Zoom, paintTitle=true, title=null, paintTitle=false]", events.toString());
        } finally {
            Swing.dispose(f);
        }
    }

    @Test
    public void job16_labelsListsAndPanels() throws Exception {
        final TSLabel label = make(new Callable<TSLabel>() {
            public TSLabel call() {
                return new TSLabel("Name");
            }
        });
        final TSList keep = make(new Callable<TSList>() {
            public TSList call() {
                TSList l = new TSList(new Object[] { "a", "b" });
                l.putClientProperty("do.not.close.on.selection", true);
                return l;
            }
        });
        final TSList close = make(new Callable<TSList>() {
            public TSList call() {
                return new TSList(new Object[] { "c", "d" });
            }
        });
        final TSDropDownButton drop = make(new Callable<TSDropDownButton>() {
            public TSDropDownButton call() {
                return new TSDropDownButton("Lists").setPopupListener(new PopupListener() {
                    public void onPopupEvent(JComponent c, PopupCallback callback) {
                        TSPanel p = new TSPanel();
                        assertFalse(p.isOpaque());
                        p.add(new TSScrollPane(keep));
                        p.add(close);
                        callback.show(p);
                    }
                });
            }
        });
        JFrame f = showInFlow(label, drop);
        try {
            assertEquals(ToolstripTheme.getInstance().getTSLabelFont(), label.getFont());
            Swing.click(drop);
            Swing.run(new Runnable() {
                public void run() {
                    keep.setSelectedIndex(1);
                }
            });
            Swing.settle();
            assertTrue(keep.isShowing());
            Swing.run(new Runnable() {
                public void run() {
                    close.setSelectedIndex(1);
                }
            });
            Swing.settle();
            assertFalse(close.isShowing());
        } finally {
            Swing.dispose(f);
        }
    }
}
