/*
 * Tests the toolstrip look and feel. It checks that DefaultToolstrip installs its UI defaults and
 * theme once, that the sizes scale with resolution, that icons load and are reused, and how tab
 * colours are painted. It checks that a disabled icon follows the icon now shown and that
 * reinstalling UIs adds no duplicate listeners. It checks that a split button reports the width
 * for the layout mode asked, and that popup lists handle keys on an empty list and a sub-list
 * outside a window. Helpers paint a component or icon into an image and read one pixel, and run
 * list actions without key events.
 */
package com.mathworks.toolstrip.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicScrollPaneUI;
import javax.swing.text.WrappedPlainView;

import org.junit.Test;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.components.TSSpinner;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSTextArea;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.ResolutionUtils;

/** Job 33: look and feel, theme, sizes, icons and tab colours. */
public class LookAndFeelTest {

    /**
     * The tab title is the upper-cased name, and the colour is stored as the Client.COLOR
     * attribute; null leaves the tab uncoloured. One labelled section gives the tab content.
     */
    private static DefaultToolstripTab tab(String name, Color color) {
        DefaultToolstripTab tab = new DefaultToolstripTab(name, name.toUpperCase());
        tab.setAttribute(Client.COLOR, color);
        tab.getModel().add(ToolstripSections.newSectionBuilder(name, "S").add(new JLabel(name)).build());
        return tab;
    }

    /** The colour at (width / 2, y) of the header tab named name, painted alone. */
    private static Color tabPixel(DefaultToolstrip ts, String name, int y) {
        // The header is the toolstrip component's first child, and its tab components are matched
        // by name, which equals the tab name passed to tab().
        Container header = (Container) ((JComponent) ts.getComponent()).getComponent(0);
        for (Component c : header.getComponents()) {
            if (name.equals(c.getName())) {
                // Painted alone into an RGB image, so the pixel reflects only the tab's own
                // painting, with no alpha.
                BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
                c.paint(image.getGraphics());
                return new Color(image.getRGB(c.getWidth() / 2, y));
            }
        }
        throw new AssertionError("no header tab " + name);
    }

    @Test
    public void job33_installsLookAndFeelOnceWithThemeSizesIconsAndTabColours() throws Exception {
        final DefaultToolstrip ts = Swing.call(() -> {
            DefaultToolstrip t = new DefaultToolstrip();
            t.getModel().add(tab("a", Color.GREEN));
            t.getModel().add(tab("b", Color.RED));
            t.getModel().add(tab("c", null));
            t.setCurrentTab("a");
            return t;
        });
        JFrame frame = Swing.show(ts, 600);
        try {
            Swing.run(() -> {
                UIDefaults defaults = UIManager.getDefaults();
                // Loading DefaultToolstrip installed the defaults; without the desktop class the
                // plain header is used.
                assertEquals(ToolstripHeaderUI.class.getName(), defaults.get("Toolstrip.ToolstripHeaderUI"));
                // Every listed UI key must have a Toolstrip. default after DefaultToolstrip has
                // loaded.
                for (String key : new String[] {"SplitButtonUI", "RegularButtonUI", "DropDownButtonUI", "ToggleButtonUI",
                        "GalleryButtonUI", "CheckBoxUI", "RadioButtonUI", "ScrollPaneUI", "ComboBoxUI", "SliderUI",
                        "SpinnerUI", "ListUI", "TextFieldUI", "TextAreaUI", "ToolstripTabContentUI",
                        "ToolstripSectionWithHeaderUI"}) {
                    assertNotNull(key, defaults.get("Toolstrip." + key));
                }
                ToolstripTheme theme = ToolstripTheme.getInstance();
                assertSame(defaults.get("Toolstrip.Theme"), theme);
                // A second install leaves the header UI class and the theme instance unchanged.
                TSLookAndFeel.install(false);
                assertEquals(ToolstripHeaderUI.class.getName(), defaults.get("Toolstrip.ToolstripHeaderUI"));
                assertSame(theme, ToolstripTheme.getInstance());
                Container header = (Container) ts.getComponent().getComponent(0);
                assertEquals(ToolstripHeaderUI.class, ((JComponent) header).getUI().getClass());

                // The toolstrip height is 93 scaled for the screen resolution.
                assertEquals(ResolutionUtils.scaleSize(93), ToolstripSize.HEIGHT.get());
                assertTrue(ToolstripIcons.SLIDER_THUMB.getIcon().getIconWidth() > 0);
                assertTrue(ToolstripIcons.COLLAPSE_UP.getIcon().getIconWidth() > 0);
                // Two calls return the same icon object, so the icon is loaded once and reused.
                assertSame(ToolstripIcons.COLLAPSE_UP.getIcon(), ToolstripIcons.COLLAPSE_UP.getIcon());

                // An unselected tab shows its colour as a band along the top; the selected tab is
                // filled from its colour.
                int band = ResolutionUtils.scaleSize(4);
                // At y = scale(4), inside the top band, tab b shows exactly red. Tab c has no
                // colour, so its pixel there is not red.
                assertEquals(Color.RED, tabPixel(ts, "b", band));
                assertNotEquals(Color.RED, tabPixel(ts, "c", band));
                // The selected tab is tinted rather than filled with exact green. Green must
                // exceed both red and blue by more than 60 at y = scale(6).
                Color selected = tabPixel(ts, "a", ResolutionUtils.scaleSize(6));
                assertTrue(selected.toString(), selected.getGreen() > selected.getRed() + 60 && selected.getGreen() > selected.getBlue() + 60);
            });
        } finally {
            Swing.dispose(frame);
        }
    }

    /** The centre pixel of an icon painted alone. */
    private static int centre(Icon icon) {
        // ARGB keeps the alpha of the painted icon; paintIcon gets no component.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        return image.getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2);
    }

    /**
     * Solid 8x8 fill; the red and blue images have the same size, which the disabled-icon test
     * depends on.
     */
    private static BufferedImage filled(Color color) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 8, 8);
        return image;
    }

    /**
     * Looks up the action bound in the list's action map and runs it directly, as a key binding
     * would, without sending key events.
     */
    private static void key(JList list, String action) {
        list.getActionMap().get(action).actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, action));
    }

    /**
     * Snapshot of four listener counts as one string, compared before and after updateUI to catch
     * listeners added twice.
     */
    private static String comboListeners(JComboBox combo) {
        return combo.getActionListeners().length + " " + combo.getPropertyChangeListeners().length + " "
                + combo.getPopupMenuListeners().length + " " + combo.getMouseListeners().length;
    }

    @Test
    public void job33_disabledIconIsMadeFromTheIconNowShown() throws Exception {
        Swing.run(() -> {
            JButton button = new JButton(new ImageIcon(filled(Color.RED)));
            button.setEnabled(false);
            // The first call makes a disabled image from the red icon; its result is dropped.
            LAFUtil.getDisabledIcon(button, button.getIcon());
            // A new icon of the same width gets its own disabled image.
            button.setIcon(new ImageIcon(filled(Color.BLUE)));
            // After the icon is swapped for a blue one of the same width, the disabled icon must
            // match disableImage of the blue image, not the earlier red one.
            assertEquals(centre(new ImageIcon(LAFUtil.disableImage(filled(Color.BLUE)))),
                    centre(LAFUtil.getDisabledIcon(button, button.getIcon())));
        });
    }

    @Test
    public void job33_changesAfterInstallAndReinstalledUIs() throws Exception {
        Swing.run(() -> {
            TSLookAndFeel.install();
            // Turning line wrap off rebuilds the text area's view.
            TSTextArea area = new TSTextArea("text");
            area.setLineWrap(false);
            // The first child of the root view must no longer be a WrappedPlainView once wrapping
            // is off.
            assertFalse(area.getUI().getRootView(area).getView(0) instanceof WrappedPlainView);

            // A model of another type brings a new editor, whose field is styled like the first.
            TSSpinner spinner = new TSSpinner();
            // A list model gives the spinner a different editor, whose text field must carry the
            // theme's text field font.
            spinner.setModel(new SpinnerListModel(new String[] {"a", "b"}));
            JTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
            assertEquals(ToolstripTheme.getInstance().getTSTextFieldFont(), field.getFont());
            int fieldListeners = field.getMouseListeners().length;
            spinner.updateUI();
            // Reinstalling the spinner UI leaves the field's mouse listener count unchanged.
            assertEquals(fieldListeners, field.getMouseListeners().length);

            TSComboBox combo = new TSComboBox(new Object[] {"a", "b"});
            String listeners = comboListeners(combo);
            combo.updateUI();
            assertEquals(listeners, comboListeners(combo));

            TSScrollPane pane = new TSScrollPane(new JLabel("view"));
            int viewportListeners = pane.getViewport().getContainerListeners().length;
            pane.updateUI();
            // Reinstalling the scroll pane UI leaves the viewport's container listener count
            // unchanged.
            assertEquals(viewportListeners, pane.getViewport().getContainerListeners().length);
            // Under another UI a new view reaches no listener of the old one.
            pane.setUI(new BasicScrollPaneUI());
            // This runs under a plain Basic UI after the toolstrip UI has been replaced; the test
            // only requires that it does not throw.
            pane.setViewportView(new JTextArea());
        });
    }

    @Test
    public void job33_splitButtonWidthIsForTheAskedMode() throws Exception {
        Swing.run(() -> {
            TSLookAndFeel.install();
            TSSplitButton button = new TSSplitButton("Open");
            LAFUtil.setLayoutMode((JComponent) button, LayoutMode.VERTICAL_LAYOUT);
            // The horizontal width is asked while the button is in vertical mode. It must equal
            // the preferred width the button reports once it is switched to horizontal mode.
            int horizontal = button.getPreferredWidth(LayoutMode.HORIZONTAL_LAYOUT, 0);
            LAFUtil.setLayoutMode((JComponent) button, LayoutMode.HORIZONTAL_LAYOUT);
            assertEquals(button.getPreferredSize().width, horizontal);
        });
    }

    @Test
    public void job33_popupListKeysOnAnEmptyListAndASubListWithoutOverlays() throws Exception {
        Swing.run(() -> {
            TSLookAndFeel.install();
            DefaultListModel<ListItem> model = new DefaultListModel<ListItem>();
            model.addElement(ListItem.newItem("a", "Alpha"));
            PopupList list = new PopupList(model);
            // Sizing the first cell binds the renderer's keys.
            list.getPreferredSize();
            model.clear();
            key(list, "down");
            key(list, "up");
            // The model was emptied after the renderer was set up, so down and up run on an empty
            // list and leave no selection (-1).
            assertEquals(-1, list.getSelectedIndex());

            // Outside any window there is no overlay manager: the sub-list is not shown.
            PopupList sub = new PopupList(new ListItem[] { ListItem.newItem("x", "Ex") });
            PopupList main = new PopupList(new ListItem[] { ListItem.newSubList("s", "More", null, sub) });
            main.getPreferredSize();
            main.setSelectedIndex(0);
            // The right key on the selected sub-list item would open sub. Outside a window it must
            // not be added to any container, so its parent stays null.
            key(main, "right");
            assertNull(sub.getParent());
        });
    }
}
