/* Stand-in for com.mathworks.mwswing.MJToolBar, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeListener;

/**
 * A JToolBar with a "more" popup: when a horizontal bar is too narrow for its components, those
 * that do not fit are taken off the bar and offered from a » menu at its right end. Components
 * with the client property "MoreMenuIneligible" = true always stay on the bar. Unless button text
 * is allowed, buttons with an icon are made icon-only when added.
 */
public class MJToolBar extends JToolBar {

    private static final String FLY_OVER_KEY = "MJToolBar.flyOverListener";
    private static final String MORE_GLYPH = "\u00bb";

    private boolean fMorePopupDisabled;
    private boolean fAllowButtonText;
    private final List<Component> fOnMoreMenu = new ArrayList<Component>();
    private final Rectangle fMoreArea = new Rectangle();

    public MJToolBar() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (fMoreArea.contains(e.getPoint())) {
                    showMorePopup();
                }
            }
        });
    }

    /**
     * Gives a button the tool bar look: not focusable, no focus ring, compact margins, flat until
     * the mouse is over it, and icon-only (if it has an icon) until unHideText() is called.
     */
    public static void configureButton(AbstractButton button) {
        button.setFocusable(false);
        button.setFocusPainted(false);
        button.setMargin(new Insets(2, 2, 2, 2));
        applyFlyOver(button, true);
        if (button instanceof ExtendedButton && button.getIcon() != null) {
            ((ExtendedButton) button).hideText();
        }
    }

    /** Flat, transparent look that shows border and background only on rollover, press or selection. */
    static void applyFlyOver(final AbstractButton button, boolean flyOver) {
        ChangeListener old = (ChangeListener) button.getClientProperty(FLY_OVER_KEY);
        if (old != null) {
            button.removeChangeListener(old);
            button.putClientProperty(FLY_OVER_KEY, null);
        }
        if (flyOver) {
            ChangeListener listener = e -> {
                ButtonModel model = button.getModel();
                boolean lit = model.isRollover() || model.isPressed() || model.isSelected();
                button.setBorderPainted(lit);
                button.setContentAreaFilled(lit);
            };
            button.setRolloverEnabled(true);
            button.addChangeListener(listener);
            button.putClientProperty(FLY_OVER_KEY, listener);
            listener.stateChanged(null);
        } else {
            button.setBorderPainted(true);
            button.setContentAreaFilled(true);
        }
    }

    public boolean isMorePopupEnabled() {
        return !fMorePopupDisabled;
    }

    public void setMorePopupEnabled(boolean enabled) {
        fMorePopupDisabled = !enabled;
        revalidate();
        repaint();
    }

    /** True when the component is currently offered from the more menu instead of the bar. */
    public boolean isOnMoreMenu(Component component) {
        return fOnMoreMenu.contains(component);
    }

    /** With true, buttons added later keep their text instead of being made icon-only. */
    public void setAllowButtonText(boolean allow) {
        fAllowButtonText = allow;
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (!fAllowButtonText && comp instanceof ExtendedButton && ((AbstractButton) comp).getIcon() != null) {
            ((ExtendedButton) comp).hideText();
        }
    }

    @Override
    public void doLayout() {
        super.doLayout();
        fOnMoreMenu.clear();
        fMoreArea.setBounds(0, 0, 0, 0);
        if (fMorePopupDisabled || getOrientation() != HORIZONTAL) {
            return;
        }
        Insets insets = getInsets();
        int right = getWidth() - insets.right;
        int needed = insets.left;
        for (Component c : getComponents()) {
            if (c.isVisible()) {
                needed += c.getPreferredSize().width;
            }
        }
        if (needed <= right) {
            return;
        }
        // Lay out at preferred widths; from the first eligible component that would reach into
        // the more area on, eligible components go to the more menu.
        int moreWidth = getFontMetrics(getFont()).stringWidth(MORE_GLYPH) + 8;
        int limit = right - moreWidth;
        int height = getHeight() - insets.top - insets.bottom;
        int x = insets.left;
        for (Component c : getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            Dimension pref = c.getPreferredSize();
            boolean eligible = !(c instanceof JComponent)
                               || !Boolean.TRUE.equals(((JComponent) c).getClientProperty("MoreMenuIneligible"));
            if (eligible && (!fOnMoreMenu.isEmpty() || x + pref.width > limit)) {
                fOnMoreMenu.add(c);
                c.setBounds(0, 0, 0, 0);
            } else {
                int h = Math.min(c.getMaximumSize().height, height);
                c.setBounds(x, insets.top + (int) ((height - h) * c.getAlignmentY()), pref.width, h);
                x += pref.width;
            }
        }
        if (!fOnMoreMenu.isEmpty()) {
            fMoreArea.setBounds(right - moreWidth, insets.top, moreWidth, height);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!fMoreArea.isEmpty()) {
            FontMetrics fm = g.getFontMetrics(getFont());
            g.setFont(getFont());
            g.setColor(getForeground());
            g.drawString(MORE_GLYPH,
                         fMoreArea.x + (fMoreArea.width - fm.stringWidth(MORE_GLYPH)) / 2,
                         fMoreArea.y + (fMoreArea.height - fm.getHeight()) / 2 + fm.getAscent());
        }
    }

    /** Shows a menu with an item for each button on the more menu; an item clicks its button. */
    private void showMorePopup() {
        JPopupMenu menu = new JPopupMenu();
        for (Component c : fOnMoreMenu) {
            if (c instanceof AbstractButton) {
                final AbstractButton button = (AbstractButton) c;
                JMenuItem item = (button instanceof JToggleButton)
                                 ? new JCheckBoxMenuItem(labelOf(button), button.isSelected())
                                 : new JMenuItem(labelOf(button));
                item.setIcon(button.getIcon());
                item.setEnabled(button.isEnabled());
                item.addActionListener(e -> button.doClick(0));
                menu.add(item);
            } else if (c instanceof JSeparator) {
                menu.addSeparator();
            }
        }
        if (menu.getComponentCount() > 0) {
            menu.show(this, fMoreArea.x, fMoreArea.y + fMoreArea.height);
        }
    }

    private static String labelOf(AbstractButton button) {
        String text = button.getText();
        if (button instanceof MJButton && ((MJButton) button).fTextHidden) {
            text = ((MJButton) button).fHiddenText;
        } else if (button instanceof MJToggleButton && ((MJToggleButton) button).fTextHidden) {
            text = ((MJToggleButton) button).fHiddenText;
        }
        return text;
    }
}
