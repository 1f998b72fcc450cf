package com.mathworks.toolstrip.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.junit.Test;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Swing;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.ResolutionUtils;

/** Job 33: look and feel, theme, sizes, icons and tab colours. */
public class LookAndFeelTest {

    private static DefaultToolstripTab tab(String name, Color color) {
        DefaultToolstripTab tab = new DefaultToolstripTab(name, name.toUpperCase());
        tab.setAttribute(Client.COLOR, color);
        tab.getModel().add(ToolstripSections.newSectionBuilder(name, "S").add(new JLabel(name)).build());
        return tab;
    }

    /** The colour at (width / 2, y) of the header tab named name, painted alone. */
    private static Color tabPixel(DefaultToolstrip ts, String name, int y) {
        Container header = (Container) ((JComponent) ts.getComponent()).getComponent(0);
        for (Component c : header.getComponents()) {
            if (name.equals(c.getName())) {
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
                for (String key : new String[] {"SplitButtonUI", "RegularButtonUI", "DropDownButtonUI", "ToggleButtonUI",
                        "GalleryButtonUI", "CheckBoxUI", "RadioButtonUI", "ScrollPaneUI", "ComboBoxUI", "SliderUI",
                        "SpinnerUI", "ListUI", "TextFieldUI", "TextAreaUI", "ToolstripTabContentUI",
                        "ToolstripSectionWithHeaderUI"}) {
                    assertNotNull(key, defaults.get("Toolstrip." + key));
                }
                ToolstripTheme theme = ToolstripTheme.getInstance();
                assertSame(defaults.get("Toolstrip.Theme"), theme);
                TSLookAndFeel.install(false);
                assertEquals(ToolstripHeaderUI.class.getName(), defaults.get("Toolstrip.ToolstripHeaderUI"));
                assertSame(theme, ToolstripTheme.getInstance());
                Container header = (Container) ts.getComponent().getComponent(0);
                assertEquals(ToolstripHeaderUI.class, ((JComponent) header).getUI().getClass());

                assertEquals(ResolutionUtils.scaleSize(93), ToolstripSize.HEIGHT.get());
                assertTrue(ToolstripIcons.SLIDER_THUMB.getIcon().getIconWidth() > 0);
                assertTrue(ToolstripIcons.COLLAPSE_UP.getIcon().getIconWidth() > 0);
                assertSame(ToolstripIcons.COLLAPSE_UP.getIcon(), ToolstripIcons.COLLAPSE_UP.getIcon());

                // An unselected tab shows its colour as a band along the top; the selected tab is
                // filled from its colour.
                int band = ResolutionUtils.scaleSize(4);
                assertEquals(Color.RED, tabPixel(ts, "b", band));
                assertNotEquals(Color.RED, tabPixel(ts, "c", band));
                Color selected = tabPixel(ts, "a", ResolutionUtils.scaleSize(6));
                assertTrue(selected.toString(), selected.getGreen() > selected.getRed() + 60 && selected.getGreen() > selected.getBlue() + 60);
            });
        } finally {
            Swing.dispose(frame);
        }
    }
}
