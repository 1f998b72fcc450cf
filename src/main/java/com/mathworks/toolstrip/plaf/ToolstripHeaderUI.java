/*
 * Paints and lays out the row of tabs above a toolstrip and routes keyboard mnemonics through it.
 * installUI sets a HeaderLayout, which places left neighbours, then the tabs scaled to fit, then
 * right neighbours against the edge. It also samples the background image to choose the inactive
 * text colours. Each HeaderTab paints itself from its tab's attributes and from the toolstrip's
 * current tab and STATE, and a left press selects it through selectTab, which also switches
 * between COLLAPSED and EXPANDED_AS_POPUP. enableMnemonics registers TabMnemonicsProvider for the
 * toolstrip's window and starts the focus listener that feeds relinquishFocus; disableMnemonics
 * undoes both.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.async.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

import org.jetbrains.annotations.NotNull;

/**
 * The row of tabs above the toolstrip content. Each instance is bound to one header panel, whose
 * children are the tabs in model order followed by the tab neighbours.
 */
public class ToolstripHeaderUI extends PanelUI {
    /**
     * Pixel sizes scaled for the screen resolution. TAB_TOP_MARGIN is the empty strip above each
     * tab shape, and TAB_ARC is the arc width and height of the rounded tab corners.
     */
    private static final int TAB_TOP_MARGIN = ResolutionUtils.scaleSize(3);
    private static final int TAB_H_GAP = ResolutionUtils.scaleSize(12);
    private static final int TAB_V_GAP = ResolutionUtils.scaleSize(4);
    /**
     * The gap after each tab. It is counted in the preferred width and shrinks together with the
     * tabs when HeaderLayout scales them down.
     */
    private static final int TAB_SPACING = ResolutionUtils.scaleSize(2);
    private static final int TABS_LEFT_GAP = ResolutionUtils.scaleSize(4);
    private static final int TAB_ARC = ResolutionUtils.scaleSize(8);
    /**
     * The thickness of the colour band drawn along the top of an inactive tab that has a COLOR
     * attribute.
     */
    private static final int COLOR_BAND_HEIGHT = ResolutionUtils.scaleSize(3);

    private final ToolstripHeaderPanel fPanel;
    /**
     * This may be null, or report a width of zero or less. In either case hasImageBackground is
     * false, and neither the image nor its colour sample is used.
     */
    private ImageIcon fBackgroundImage;
    /**
     * Whether inactive tabs sit on a dark image and so take the light "with image" text colours.
     */
    private boolean fDarkImage;
    /**
     * Registered for "permanentFocusOwner" only between enableMnemonics and disableMnemonics.
     */
    private final PropertyChangeListener fFocusTracker = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            // Remembers the last focus owner outside the toolstrip, so focus can go back there.
            Component owner = (Component) e.getNewValue();
            if (owner != null && !TSUtil.isPartOfToolstrip(owner)) {
                fFocusReturn = new WeakReference<Component>(owner);
            }
        }
    };
    /**
     * Held weakly so that a component outside the toolstrip can still be collected. It stays null
     * until focus first lands outside the toolstrip.
     */
    private WeakReference<Component> fFocusReturn;
    private final MnemonicsProvider fMnemonicsProvider = new TabMnemonicsProvider();
    /**
     * The window used at registration, kept so that unRegister is passed the same window even if
     * the toolstrip has since moved to another one.
     */
    private Window fMnemonicsWindow;
    /**
     * Guards disableMnemonics, so unregistering only happens after a matching register.
     */
    private boolean fMnemonicsEnabled;

    public ToolstripHeaderUI(ToolstripHeaderPanel panel) {
        fPanel = panel;
    }

    public static ComponentUI createUI(JComponent c) {
        return new ToolstripHeaderUI((ToolstripHeaderPanel) c);
    }

    /**
     * Runs from the panel's constructor, before the panel knows its toolstrip.
     */
    @Override
    public void installUI(JComponent c) {
        // uninstallUI clears this layout again.
        c.setLayout(new HeaderLayout());
        fBackgroundImage = ToolstripIcons.HEADER_BACKGROUND.getIcon();
        // Reset on every install, so a reinstall without an image does not keep an earlier dark
        // result.
        fDarkImage = false;
        if (hasImageBackground()) {
            // The image scaled down to one pixel gives its overall colour.
            BufferedImage pixel = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = pixel.createGraphics();
            // With bilinear interpolation the single pixel blends neighbouring image pixels
            // instead of copying one nearest pixel.
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(fBackgroundImage.getImage(), 0, 0, 1, 1, null);
            g.dispose();
            // Passing true keeps the alpha channel, which the test on the next line needs.
            Color color = new Color(pixel.getRGB(0, 0), true);
            // Only a mostly opaque, dark sample counts as dark. For example, alpha 200 on a dark
            // colour sets the flag, while alpha 100 leaves it false whatever the colour.
            fDarkImage = color.getAlpha() > 127 && ColorUtils.isDark(color);
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        c.setLayout(null);
    }

    /**
     * Fills the header, paints the image background and a line along the bottom in the shade of
     * the selected tab; the selected tab covers that line.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // ComponentUI.update fills the background when the component is opaque and then paints;
        // the image and the bottom line go on top of that.
        super.update(g, c);
        paintImageBackground((Graphics2D) g, c);
        DefaultToolstrip toolstrip = fPanel.getToolstrip();
        // Same darkening factor as the selected tab's outline in HeaderTab.paintComponent, so the
        // line and the tab border share one shade.
        g.setColor(ColorUtils.darker(LAFUtil.getTabColor(toolstrip.getModel().get(toolstrip.getCurrentTab())), 0.6));
        // The line runs along the last pixel row of the header.
        g.drawLine(0, c.getHeight() - 1, c.getWidth() - 1, c.getHeight() - 1);
    }

    /**
     * Stretches the header background image over the component; does nothing without the image.
     */
    protected void paintImageBackground(Graphics2D g, JComponent c) {
        if (hasImageBackground()) {
            // The component is passed as image observer, so an image that finishes loading later
            // triggers a repaint.
            g.drawImage(fBackgroundImage.getImage(), 0, 0, c.getWidth(), c.getHeight(), c);
        }
    }

    private boolean hasImageBackground() {
        // ImageIcon reports a width of -1 for an image that did not load, so such an image counts
        // as absent.
        return fBackgroundImage != null && fBackgroundImage.getIconWidth() > 0;
    }

    /**
     * Paints the background of an inactive tab of the given size; used while the mouse is over it.
     */
    protected void drawInActiveTabBkg(Graphics2D g2, Dimension size, DefaultToolstrip toolstrip) {
        // The shape is inset 1 pixel on the left and 2 on the right, and extended TAB_ARC below
        // the bottom. The clip then cuts off the lower corners, leaving only the top ones rounded.
        Shape shape = new RoundRectangle2D.Float(1, TAB_TOP_MARGIN, size.width - 3, size.height - TAB_TOP_MARGIN + TAB_ARC, TAB_ARC, TAB_ARC);
        // The clip stops one row short of the bottom, so the header's bottom line stays visible
        // under the hovered tab.
        g2.clip(new Rectangle(0, 0, size.width, size.height - 1));
        g2.setColor(LAFUtil.composeWithAlpha(Color.WHITE, 110));
        g2.fill(shape);
        g2.setColor(LAFUtil.composeWithAlpha(Color.BLACK, 50));
        g2.draw(shape);
    }

    public JComponent createTab(ToolstripTab tab) {
        return new HeaderTab(this, tab);
    }

    /**
     * Gives keyboard focus back to the last owner outside the toolstrip, or clears it.
     */
    public void relinquishFocus() {
        // A cleared weak reference gives null here, just like a missing one.
        Component target = fFocusReturn == null ? null : fFocusReturn.get();
        Window window = SwingUtilities.getWindowAncestor(fPanel.getToolstrip().getComponent());
        // Focus goes back only to a showing component in the toolstrip's own window. Otherwise the
        // global focus owner is cleared so the toolstrip no longer holds focus.
        if (target != null && target.isShowing() && SwingUtilities.getWindowAncestor(target) == window) {
            target.requestFocusInWindow();
        } else {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        }
    }

    /**
     * Called while the toolstrip becomes displayable. Registers the tab mnemonics for its window,
     * as the quick access toolbar does, and starts tracking focus for relinquishFocus.
     */
    public void enableMnemonics() {
        // Unregistering first makes a repeated call register once, with the current window,
        // instead of adding the provider and listener twice.
        disableMnemonics();
        fMnemonicsWindow = SwingUtilities.getWindowAncestor(fPanel.getToolstrip().getComponent());
        MnemonicsManagers.get().register(fMnemonicsProvider, fMnemonicsWindow);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", fFocusTracker);
        fMnemonicsEnabled = true;
    }

    public void disableMnemonics() {
        if (fMnemonicsEnabled) {
            MnemonicsManagers.get().unRegister(fMnemonicsProvider, fMnemonicsWindow);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", fFocusTracker);
            fMnemonicsEnabled = false;
            fMnemonicsWindow = null;
        }
    }

    private static Font getTabFont() {
        // The theme's tab font resized to the TAB_FONT_HEIGHT size.
        return ToolstripTheme.getInstance().getTabFont().deriveFont((float) ToolstripSize.TAB_FONT_HEIGHT.get());
    }

    /**
     * Selects the tab. A collapsed toolstrip shows the content as a popup; a second click on the
     * tab of the open popup collapses it again.
     */
    private static void selectTab(ToolstripTab tab) {
        Toolstrip toolstrip = tab.getToolstrip();
        // A tab that belongs to no toolstrip ignores the press.
        if (toolstrip == null) {
            return;
        }
        // This must be read before setCurrentTab, which would otherwise always make it true.
        boolean current = toolstrip.getCurrentTab().equals(tab.getName());
        toolstrip.setCurrentTab(tab.getName());
        Toolstrip.State state = toolstrip.getAttribute(Toolstrip.STATE);
        // From COLLAPSED, clicking any tab opens the popup. From EXPANDED_AS_POPUP, a click on the
        // tab already shown collapses the popup, while a click on another tab switches tabs and
        // keeps the popup open. In EXPANDED, a click only selects.
        if (state == Toolstrip.State.COLLAPSED) {
            toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
        } else if (state == Toolstrip.State.EXPANDED_AS_POPUP && current) {
            toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
        }
    }

    /**
     * The component drawn for one tab in the header.
     */
    public static class HeaderTab extends JComponent {
        private final ToolstripHeaderUI fUI;
        private final ToolstripTab fTab;
        private boolean fHovered;
        private Toolstrip fToolstrip;
        /**
         * One listener serves both the tab and the toolstrip. Any attribute change re-measures and
         * repaints, because title, colour, selection and state all affect size or look.
         */
        private final AttributeChangeListener fTabListener = new AttributeChangeListener() {
            public void attributeChange(AttributeChangeEvent e) {
                revalidate();
                repaint();
            }
        };

        /**
         * Built through ToolstripHeaderUI.createTab.
         */
        HeaderTab(ToolstripHeaderUI ui, ToolstripTab tab) {
            fUI = ui;
            fTab = tab;
            setName(tab.getName());
            setFont(getTabFont());
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Only the left button selects. Entering and leaving only toggle the hover
                    // look.
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        selectTab(fTab);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    fHovered = true;
                    repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    fHovered = false;
                    repaint();
                }
            });
        }

        public ToolstripTab getClient() {
            return fTab;
        }

        /**
         * Follows the tab's TITLE, COLOR and MNEMONIC, and the toolstrip's selection and state,
         * while in a displayable header.
         */
        @Override
        public void addNotify() {
            super.addNotify();
            // Added here and removed in removeNotify, so the tab and toolstrip hold this component
            // only while it is displayable.
            fTab.addAttributeChangeListener(fTabListener);
            // The toolstrip is stored so removeNotify unregisters from the same one, even if the
            // tab has moved since.
            fToolstrip = fTab.getToolstrip();
            if (fToolstrip != null) {
                fToolstrip.addAttributeChangeListener(fTabListener);
            }
        }

        @Override
        public void removeNotify() {
            fTab.removeAttributeChangeListener(fTabListener);
            if (fToolstrip != null) {
                fToolstrip.removeAttributeChangeListener(fTabListener);
                fToolstrip = null;
            }
            super.removeNotify();
        }

        private String getTitle() {
            String title = fTab.getAttribute(Client.TITLE);
            // A missing TITLE becomes "", so measuring and painting never see null.
            return title == null ? "" : title;
        }

        /**
         * Shown as selected while its content is visible, i.e. not in a collapsed toolstrip.
         */
        private boolean isSelectedTab() {
            // Reads the tab's toolstrip afresh on every paint instead of using fToolstrip.
            Toolstrip toolstrip = fTab.getToolstrip();
            return toolstrip != null && toolstrip.getCurrentTab().equals(fTab.getName())
                    && toolstrip.getAttribute(Toolstrip.STATE) != Toolstrip.State.COLLAPSED;
        }

        @Override
        public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(getFont());
            // For example, at a scale where the constants keep their written values, a 40-pixel
            // title gives width 40 + 24 = 64 and height 3 + font height + 8.
            return new Dimension(fm.stringWidth(getTitle()) + 2 * TAB_H_GAP, TAB_TOP_MARGIN + fm.getHeight() + 2 * TAB_V_GAP);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ToolstripTheme theme = ToolstripTheme.getInstance();
            int w = getWidth();
            int h = getHeight();
            Color textColor;
            if (isSelectedTab()) {
                // The fill runs from the tab colour into the top colour of the content below.
                Color top = LAFUtil.getTabBackgroundColors(fTab)[0];
                Color bottom = LAFUtil.getTabContentBackgroundColors(fTab)[0];
                // ISLIGHTER brightens only the top colour of the gradient.
                if (fTab.getAttribute(ToolstripTab.ISLIGHTER)) {
                    top = ColorUtils.brighter(top, 0.85);
                }
                // The shape runs TAB_ARC below the bottom edge, and the component's bounds cut
                // that part off, so only the top corners show rounded.
                Shape shape = new RoundRectangle2D.Float(0, TAB_TOP_MARGIN, w - 1, h - TAB_TOP_MARGIN + TAB_ARC, TAB_ARC, TAB_ARC);
                // The gradient is vertical, from the top of the shape down to the bottom edge,
                // where it meets the content's top colour.
                g2.setPaint(new GradientPaint(0, TAB_TOP_MARGIN, top, 0, h, bottom));
                g2.fill(shape);
                g2.setColor(ColorUtils.darker(LAFUtil.getTabColor(fTab), 0.6));
                g2.draw(shape);
                textColor = theme.getTabActiveTextColor();
            } else {
                if (fHovered) {
                    // Drawn on a copy, so the clip set by drawInActiveTabBkg does not limit the
                    // band and text painted afterwards.
                    Graphics2D bg = (Graphics2D) g2.create();
                    fUI.drawInActiveTabBkg(bg, getSize(), fUI.fPanel.getToolstrip());
                    bg.dispose();
                }
                // A tab with its own colour shows it as a band along the top.
                Color color = fTab.getAttribute(Client.COLOR);
                if (color != null) {
                    g2.setColor(color);
                    // The band is inset by half an arc on each side so it clears the rounded
                    // corners. For example, w 64 and arc 8 give x 4 and width 56.
                    g2.fillRect(TAB_ARC / 2, TAB_TOP_MARGIN, w - TAB_ARC, COLOR_BAND_HEIGHT);
                }
                // The light "with image" colours apply only over a dark background image. Hover
                // changes the colour only in that case.
                if (fUI.fDarkImage) {
                    textColor = fHovered ? theme.getTabInactiveHoveredTextColor() : theme.getTabTextColorWithImage();
                } else {
                    textColor = theme.getTabTextColorNoImage();
                }
            }
            g2.setFont(getFont());
            g2.setColor(textColor);
            FontMetrics fm = g2.getFontMetrics();
            String title = getTitle();
            // The title may use the width less 2 * TAB_V_GAP. Tabs narrowed by HeaderLayout
            // therefore show a shortened title instead of overflowing.
            if (fm.stringWidth(title) > w - 2 * TAB_V_GAP) {
                title = new SimpleStringTrimmer().shortenString(title, fm, w - 2 * TAB_V_GAP);
            }
            // The text is centred horizontally and centred vertically in the area below the top
            // margin, with the baseline at the top of the text box plus the ascent. For example, h
            // 27, margin 3, font height 16 and ascent 12 give a baseline of 3 + 4 + 12 = 19.
            LAFUtil.drawString(g2, title, (w - fm.stringWidth(title)) / 2,
                               TAB_TOP_MARGIN + (h - TAB_TOP_MARGIN - fm.getHeight()) / 2 + fm.getAscent());
            g2.dispose();
        }

        /**
         * The tab's mnemonic, or null when the tab has none.
         */
        Mnemonic getTabMnemonic() {
            final String mnemonic = fTab.getAttribute(ToolstripTab.MNEMONIC);
            // An empty MNEMONIC is treated like a missing one. Each call builds a new Mnemonic
            // object.
            return mnemonic == null || mnemonic.isEmpty() ? null : new Mnemonic() {
                @NotNull
                public String getMnemonic() {
                    return mnemonic;
                }

                @NotNull
                public Point getLocationOnComponent() {
                    // The mnemonic hint is anchored at the middle of the tab's bottom edge.
                    return new Point(getWidth() / 2, getHeight());
                }

                @NotNull
                public JComponent getComponent() {
                    return HeaderTab.this;
                }
            };
        }
    }

    /**
     * The first level offers the tab mnemonics. Choosing one selects the tab and offers the
     * mnemonics of the controls on it; deeper steps go to the chosen control's own provider.
     */
    private class TabMnemonicsProvider implements MnemonicsProvider {
        @NotNull
        public Status<Component> select(@NotNull MnemonicPath path) {
            // The first path element is always a HeaderTab mnemonic, because getMnemonics offers
            // only those at the top level; the cast on the tab-selecting step relies on this.
            List<Mnemonic> list = path.getPath();
            if (path.isEmpty()) {
                return new Status.Success<Component>();
            }
            if (list.size() == 1) {
                selectTab(((HeaderTab) list.get(0).getComponent()).getClient());
                return new Status.Success<Component>();
            }
            // Paths of two or more steps are handed whole to the provider of the control chosen at
            // the second step. If no such provider exists, the step fails.
            MnemonicsProvider provider = getProvider(list.get(1));
            return provider == null ? new Status.Fail<Component>() : provider.select(path);
        }

        public Status<Component> cancel(@NotNull MnemonicPath path) {
            List<Mnemonic> list = path.getPath();
            // Cancelling at the tab level folds an open popup back to COLLAPSED, and this branch
            // returns null rather than a Status.
            if (list.size() == 1) {
                Toolstrip toolstrip = fPanel.getToolstrip();
                if (toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED_AS_POPUP) {
                    toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
                }
                return null;
            }
            // An empty path also ends here, with no provider and a null result.
            MnemonicsProvider provider = list.size() > 1 ? getProvider(list.get(1)) : null;
            return provider == null ? null : provider.cancel(path);
        }

        @NotNull
        public Mnemonics getMnemonics(@NotNull MnemonicPath path) {
            List<Mnemonic> list = new ArrayList<Mnemonic>();
            if (path.isEmpty()) {
                // Only showing tabs that have a mnemonic are offered, in header order. Neighbours
                // are skipped by the instanceof test.
                for (Component c : fPanel.getComponents()) {
                    if (c instanceof HeaderTab && c.isShowing() && ((HeaderTab) c).getTabMnemonic() != null) {
                        list.add(((HeaderTab) c).getTabMnemonic());
                    }
                }
            } else if (path.getPath().size() == 1) {
                ToolstripTab tab = ((HeaderTab) path.getPath().get(0).getComponent()).getClient();
                // After a tab is chosen, the mnemonics of the controls inside that tab's content
                // are offered.
                collectMnemonics(tab.getComponent(), list);
            } else {
                MnemonicsProvider provider = getProvider(path.getPath().get(1));
                return provider == null ? new Mnemonics() : provider.getMnemonics(path);
            }
            return new Mnemonics(list);
        }

        public boolean isFocusOwner() {
            return fPanel.isFocusOwner();
        }

        public boolean isDefaultFocusOwner() {
            return false;
        }

        /**
         * Depth-first, in child order. The search does not descend into a HasMnemonic component,
         * because deeper steps for that component come from its own provider.
         */
        private void collectMnemonics(Container container, List<Mnemonic> list) {
            for (Component c : container.getComponents()) {
                if (c instanceof HasMnemonic) {
                    Mnemonic mnemonic = ((HasMnemonic) c).getComponentMnemonic();
                    if (mnemonic != null && c.isShowing()) {
                        list.add(mnemonic);
                    }
                } else if (c instanceof Container) {
                    collectMnemonics((Container) c, list);
                }
            }
        }

        private MnemonicsProvider getProvider(Mnemonic mnemonic) {
            // Walks up from the chosen component itself to the nearest HasMnemonic ancestor and
            // uses its provider.
            for (Component c = mnemonic.getComponent(); c != null; c = c.getParent()) {
                if (c instanceof HasMnemonic) {
                    return ((HasMnemonic) c).getMnemonicsProvider();
                }
            }
            return null;
        }
    }

    /**
     * Left neighbours, then the tabs, then the remaining neighbours against the right edge. The
     * side of a neighbour is its "toolstrip-edge" client property.
     */
    private static class HeaderLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Width is TABS_LEFT_GAP plus every visible child's preferred width, plus TAB_SPACING for
         * each tab, plus the insets. For example, gap 4, one 50-wide neighbour and tabs of 64 and
         * 70 give 4 + 50 + 66 + 72 = 192.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            int width = TABS_LEFT_GAP;
            int height = 0;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    Dimension size = c.getPreferredSize();
                    width += size.width + (c instanceof HeaderTab ? TAB_SPACING : 0);
                    height = Math.max(height, size.height);
                }
            }
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // A zero minimum width lets the header shrink; the tabs are then narrowed in
            // layoutContainer.
            return new Dimension(0, preferredLayoutSize(parent).height);
        }

        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            int top = insets.top;
            int height = parent.getHeight() - insets.top - insets.bottom;
            int left = insets.left;
            int right = parent.getWidth() - insets.right;
            List<Component> rightNeighbors = new ArrayList<Component>();
            for (Component c : parent.getComponents()) {
                // The first pass places neighbours only. Left ones advance the left edge, and the
                // others are collected for the right side.
                if (c instanceof HeaderTab || !c.isVisible()) {
                    continue;
                }
                if (isLeft(c)) {
                    left += placeNeighbor(c, left, top, height);
                } else {
                    rightNeighbors.add(c);
                }
            }
            // Right neighbours are placed backwards from the right edge, so the last one added
            // ends at the edge and earlier ones sit to its left.
            for (int i = rightNeighbors.size() - 1; i >= 0; i--) {
                Component c = rightNeighbors.get(i);
                right -= c.getPreferredSize().width;
                placeNeighbor(c, right, top, height);
            }
            // Tabs that don't fit between the neighbours are narrowed alike.
            int x = left + TABS_LEFT_GAP;
            int total = 0;
            for (Component c : parent.getComponents()) {
                if (c instanceof HeaderTab) {
                    total += c.getPreferredSize().width + TAB_SPACING;
                }
            }
            // When the tabs don't fit, every slot shrinks by the same factor. For example, 100
            // free pixels and a total of 200 give 0.5, so a 64-wide tab with spacing 2 gets a
            // 33-pixel slot and width 31. If the neighbours leave no room, the factor is 0.
            double scale = total > right - x ? Math.max(0, right - x) / (double) total : 1;
            for (Component c : parent.getComponents()) {
                if (c instanceof HeaderTab) {
                    // The spacing is scaled along with the tab and then subtracted back, so x
                    // advances by the whole scaled slot.
                    int width = (int) ((c.getPreferredSize().width + TAB_SPACING) * scale);
                    c.setBounds(x, top, Math.max(0, width - TAB_SPACING), height);
                    x += width;
                }
            }
        }

        private static int placeNeighbor(Component c, int x, int top, int height) {
            Dimension size = c.getPreferredSize();
            // A neighbour is never taller than the row and is centred in it. For example, a row of
            // 30 and a preferred height of 20 put it at top + 5.
            int h = Math.min(size.height, height);
            c.setBounds(x, top + (height - h) / 2, size.width, h);
            return size.width;
        }

        private static boolean isLeft(Component c) {
            // Only a JComponent's client property is read. An Integer LEFT, LEADING or WEST means
            // the left side; anything else, including no value, means the right side.
            Object edge = c instanceof JComponent ? ((JComponent) c).getClientProperty(DefaultToolstrip.TOOLSTRIP_EDGE_PROPERTY_KEY) : null;
            return edge instanceof Integer && ((Integer) edge == SwingConstants.LEFT || (Integer) edge == SwingConstants.LEADING
                    || (Integer) edge == SwingConstants.WEST);
        }
    }
}
