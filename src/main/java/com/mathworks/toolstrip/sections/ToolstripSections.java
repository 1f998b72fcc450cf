/*
 * Builds toolstrip sections, split and drop-down buttons whose popup is a freshly built list, and
 * popups placed just below an invoking component. Sections come from a builder that collects
 * components into blocks: separators start new blocks, blocks sit side by side, and each block
 * stacks its components vertically. The showPopup methods size and clamp the popup to the screen,
 * then show it either as a Swing popup menu wrapped in an Overlay or through the invoker's
 * OverlayManager. The invoker's POPUP_COMPONENT_KEY client property holds the popup while it is
 * shown. A selector tab swaps in a row of sections whenever its list selection changes.
 */
package com.mathworks.toolstrip.sections;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.desktop.overlay.OverlayType;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.IsOnToolstripPredicate;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.NegationPredicate;
import com.mathworks.util.PlatformInfo;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;

/**
 * Factory methods for toolstrip sections, split and drop-down buttons with
 * popup lists, and popups shown below an invoking component.
 */
public class ToolstripSections {
    /**
     * Name of the component when displaying the popup list from the split
     * and drop-down buttons.
     */
    public static final String BUTTON_POPUP_NAME = "popupListName";

    private ToolstripSections() {
    }

    /**
     * The builder starts with one empty block; name and title must still be set once each before
     * build() is called.
     */
    public static SectionBuilder newSectionBuilder() {
        return new MySectionBuilder();
    }

    /**
     * name() may be called only once per builder, so calling it again on the returned builder
     * fails its checkState.
     */
    public static SectionBuilder newSectionBuilder(String name) {
        return new MySectionBuilder().name(name);
    }

    /**
     * Leaves the priority at 0 until priority() is called.
     */
    public static SectionBuilder newSectionBuilder(String name, String title) {
        return new MySectionBuilder().name(name).title(title);
    }

    public static SectionBuilder newSectionBuilder(String name, String title, int priority) {
        return new MySectionBuilder().name(name).title(title).priority(priority);
    }

    /**
     * Returns a split button that shows a vertical list of
     * <code>listItems</code> when popup action is performed.
     *
     * @param buttonAction the main button action
     * @param listItems    the array of {@link ListItem}
     * @param listStyle    the style of the popup list
     * @param listener     the ActionListener for the items in the popup list
     * @return the created split button.
     */
    public static TSSplitButton newSplitButton(final Action buttonAction, final ListItem[] listItems,
            final ListStyle listStyle, final ListActionListener listener) {
        // Defaults to a vertical button whose popup list is named BUTTON_POPUP_NAME.
        return newSplitButton(buttonAction, listItems, listStyle, listener, true);
    }

    /**
     * Returns a split button that shows a vertical or horizontal list of
     * <code>listItems</code> when popup action is performed.
     *
     * @param buttonAction the main button action
     * @param listItems    the array of {@link ListItem}
     * @param listStyle    the style of the popup list
     * @param listener     the ActionListener for the items in the popup list
     * @param vertical     true if the list orientation is vertical
     * @return the created split button.
     */
    public static TSSplitButton newSplitButton(final Action buttonAction, final ListItem[] listItems,
            final ListStyle listStyle, final ListActionListener listener, final boolean vertical) {
        return newSplitButton(buttonAction, listItems, listStyle, listener, vertical, BUTTON_POPUP_NAME);
    }

    /**
     * Returns a split button that shows a vertical or horizontal list of
     * <code>listItems</code> when popup action is performed.
     *
     * @param buttonAction the main button action
     * @param listItems    the array of {@link ListItem}
     * @param listStyle    the style of the popup list
     * @param listener     the ActionListener for the items in the popup list
     * @param vertical     true if the list orientation is vertical
     * @param listName     name/id assigned to the created list
     * @return the created split button.
     */
    public static TSSplitButton newSplitButton(final Action buttonAction, final ListItem[] listItems,
            final ListStyle listStyle, final ListActionListener listener, final boolean vertical,
            final String listName) {
        // The cast holds because setPopupOnDropDownButton returns the same instance it receives,
        // here a TSSplitButton.
        return (TSSplitButton) setPopupOnDropDownButton(new TSSplitButton(buttonAction), listItems, listStyle, listener,
                vertical, listName);
    }

    /**
     * Returns a drop-down button that shows a vertical or horizontal list of
     * <code>listItems</code> when popup action is performed.
     *
     * @param buttonAction the main button action
     * @param listItems    the array of {@link ListItem}
     * @param listStyle    the style of the popup list
     * @param listener     the ActionListener for the items in the popup list
     * @param vertical     true if the list orientation is vertical
     * @param listName     name/id assigned to the created list
     * @return the created drop-down button.
     */
    public static TSDropDownButton newDropDownButton(final Action buttonAction, final ListItem[] listItems,
            final ListStyle listStyle, final ListActionListener listener, final boolean vertical,
            final String listName) {
        // Same wiring as the split button, but the whole button opens the list.
        return setPopupOnDropDownButton(new TSDropDownButton(buttonAction), listItems, listStyle, listener, vertical,
                listName);
    }

    /**
     * Returns a drop-down button that shows a vertical or horizontal list of
     * <code>listItems</code> when popup action is performed.
     *
     * @param buttonAction the main button action
     * @param listItems    the array of {@link ListItem}
     * @param listStyle    the style of the popup list
     * @param listener     the ActionListener for the items in the popup list
     * @param vertical     true if the list orientation is vertical
     * @return the created drop-down button.
     */
    public static TSDropDownButton newDropDownButton(final Action buttonAction, final ListItem[] listItems,
            final ListStyle listStyle, final ListActionListener listener, final boolean vertical) {
        return newDropDownButton(buttonAction, listItems, listStyle, listener, vertical, BUTTON_POPUP_NAME);
    }

    private static TSDropDownButton setPopupOnDropDownButton(final TSDropDownButton dropDownButton,
            final ListItem[] listItems, final ListStyle listStyle, final ListActionListener listener,
            final boolean vertical, final String listName) {
        // The vertical flag sets the button's orientation; it does not affect the list layout.
        dropDownButton.setOrientation(vertical ? ButtonOrientation.VERTICAL : ButtonOrientation.HORIZONTAL);
        dropDownButton.setPopupListener(new PopupListener() {
            public void onPopupEvent(final JComponent component, final PopupCallback callback) {
                // A new PopupList is built on every popup event, so list state such as a
                // highlighted item does not carry over between openings.
                final JComponent listComponent = createList(listItems, listener, listStyle);
                listComponent.setName(listName);
                callback.show(listComponent);
            }
        });
        return dropDownButton;
    }

    public static PopupList createList(final ListItem[] listItems, final ListActionListener listener,
            final ListStyle listStyle) {
        // The returned list holds the given items with the chosen style, and selecting an item
        // notifies the listener.
        final PopupList list = new PopupList(listItems);
        list.setListStyle(listStyle);
        list.addListActionListener(listener);
        return list;
    }

    public static Overlay showPopup(final JComponent invoker, final JComponent popup) {
        // Focus goes to the popup, and is given back on Escape only if the invoker owned focus
        // when the popup opened.
        return showPopup(invoker, popup, true, invoker.isFocusOwner() ? invoker : null);
    }

    public static Overlay showPopup(final JComponent invoker, final JComponent popup,
            final boolean requestFocusForPopup, final Component restoreFocusAfterDispose) {
        // Records the popup on the invoker; in the overlay path this is cleared when the overlay
        // is disposed.
        invoker.putClientProperty(TSDropDownButton.POPUP_COMPONENT_KEY, popup);
        final Window window = WindowUtils.getTopmostWindow(invoker);
        final Dimension prefSize = popup.getPreferredSize();
        // The invoker's bounds are converted to screen coordinates so they can be clamped against
        // the screen below.
        final Rectangle invokerOnScreen = LAFUtil.convertRectangleToScreen(invoker.getBounds(), invoker.getParent());
        Rectangle adjustedBounds;
        // A popup narrower than the invoker is right-aligned under it: invoker x=100, width=80 and
        // popup width 50 give x=130. Otherwise the popup's left edge lines up with the invoker's
        // left edge.
        if (invokerOnScreen.width > prefSize.width) {
            adjustedBounds = new Rectangle(invokerOnScreen.x + invokerOnScreen.width - prefSize.width,
                    invokerOnScreen.y + invokerOnScreen.height, prefSize.width, prefSize.height);
        } else {
            adjustedBounds = new Rectangle(invokerOnScreen.x, invokerOnScreen.y + invokerOnScreen.height, prefSize.width,
                    prefSize.height);
        }

        // The preferred height is kept so the code can later tell whether clamping cut the popup
        // short and a scroll pane is needed.
        final int prefHeight = adjustedBounds.height;
        final Rectangle screenBounds = WindowUtils.getInsetScreenBounds(window.getGraphicsConfiguration());
        adjustedBounds.y = Math.max(adjustedBounds.y, screenBounds.y);
        final int windowMaxY = screenBounds.y + screenBounds.height;
        // The bottom is limited to 20 pixels above the usable screen, but the height never drops
        // below 100 unless the preferred height is smaller. Example: screen y=0, height 1000,
        // popup y=900, height 300 gives windowBottomY=980 and height min(300, max(100, 80))=100,
        // and y stays at min(900, 900)=900.
        final int windowBottomY = Math.min(adjustedBounds.y + adjustedBounds.height, windowMaxY - 20);
        adjustedBounds.height = Math.min(adjustedBounds.height, Math.max(100, windowBottomY - adjustedBounds.y));
        // If the height floor of 100 still overruns the screen, the popup is moved up so its
        // bottom meets the screen edge.
        adjustedBounds.y = Math.min(screenBounds.y + screenBounds.height - adjustedBounds.height, adjustedBounds.y);
        adjustedBounds.x = Math.max(adjustedBounds.x, screenBounds.x);
        // The popup is kept inside the screen horizontally, leaving a 20 pixel margin on the
        // right.
        adjustedBounds.x = Math.min(adjustedBounds.x, screenBounds.x + screenBounds.width - (adjustedBounds.width + 20));
        // Overlays and the menu path below use window-relative bounds, so the screen rectangle is
        // converted back.
        final Rectangle targetBounds = LAFUtil.convertRectangleFromScreen(adjustedBounds, window);

        // A JPopupMenu is shown by Swing itself. It is not added to the overlay manager; the
        // returned Overlay only reports the menu and its bounds and hides the menu when disposed.
        if (popup instanceof JPopupMenu) {
            final JPopupMenu menu = (JPopupMenu) popup;
            final Overlay menuOverlay = new Overlay() {
                @Override
                public Component getComponent() {
                    return menu;
                }

                public Rectangle layout(final Window window) {
                    return targetBounds;
                }

                // Built anew on each call with AUTO mode.
                public OverlayType getType() {
                    return new OverlayType(0,
                            com.mathworks.desktop.overlay.Overlay.Mode.AUTO,
                            true);
                }

                // Disposing this overlay just hides the menu.
                public void dispose() {
                    menu.setVisible(false);
                }
            };
            // Disposes the wrapper overlay once the menu hides or is cancelled.
            PopupMenuListener listener = new PopupMenuListener() {

                public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                    dispose();
                }

                public void popupMenuCanceled(final PopupMenuEvent e) {
                    dispose();
                }

                // The listener removes itself first, so only the first of the cancel and invisible
                // events schedules a disposal. The disposal runs on a later event-queue turn, so
                // setVisible(false) is not called from inside the menu's own hiding notification.
                private void dispose() {
                    menu.removePopupMenuListener(this);
                    MJUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Disposer.dispose(menuOverlay);
                        }
                    });
                }
            };
            menu.addPopupMenuListener(listener);
            // JPopupMenu.show takes coordinates relative to the invoker, so the window-relative
            // bounds are converted once more.
            final Rectangle invokerBounds = SwingUtilities.convertRectangle(window, targetBounds, invoker);
            menu.show(invoker, invokerBounds.x, invokerBounds.y);
            return menuOverlay;
        }

        final Component popupComponent;
        // Clamping made the popup shorter than it wants to be, so it scrolls vertically. The width
        // grows by the scroll bar's width so the content keeps its preferred width.
        if (adjustedBounds.height < prefHeight) {
            final MJScrollPane scrollPane = new MJScrollPane(popup, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            targetBounds.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;
            popupComponent = scrollPane;
        } else {
            // When the popup fits, it is framed with a 1 pixel gray line border instead.
            JPanel popupPanel = new JPanel(new BorderLayout());
            popupPanel.setBorder(new LineBorder(new Color(0x868686), 1));
            popupPanel.add(popup);
            popupComponent = popupPanel;
        }

        final OverlayConstraints constraints = OverlayConstraints.popup(invoker, popupComponent);
        constraints.setBounds(targetBounds);
        // The negated predicate means the dismissing event is consumed only when it is not on the
        // toolstrip.
        constraints.setShouldConsumeDismissEvent(new NegationPredicate(new IsOnToolstripPredicate()));
        final OverlayManager om = OverlayManagers.get(invoker);
        // With no overlay manager for the invoker nothing is shown and null is returned, so
        // callers must handle a null Overlay.
        if (om == null) {
            return null;
        }
        final Overlay overlay = om.addOverlay(popupComponent, constraints);
        // Ties clearing of the invoker's popup property to the overlay's disposal, however the
        // overlay ends.
        Disposer.register(new Disposable() {
            public void dispose() {
                invoker.putClientProperty(TSDropDownButton.POPUP_COMPONENT_KEY, null);
            }
        }, overlay);
        ((JComponent) popupComponent).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        ((JComponent) popupComponent).getActionMap().put("escape", new AbstractAction("escape") {
            // Escape removes the overlay and then returns focus to the given component, if any.
            // Linux uses requestFocus, other platforms requestFocusInWindow.
            public void actionPerformed(final ActionEvent e) {
                om.removeOverlay(overlay);
                if (restoreFocusAfterDispose != null) {
                    if (PlatformInfo.isLinux()) {
                        restoreFocusAfterDispose.requestFocus();
                    } else {
                        restoreFocusAfterDispose.requestFocusInWindow();
                    }
                }
            }
        });

        // The popup is marked with the "temporary-focus-owner" client property before it may take
        // focus.
        popup.putClientProperty("temporary-focus-owner", true);
        // The same platform split as the Escape action decides how the popup asks for focus.
        if (requestFocusForPopup) {
            if (PlatformInfo.isLinux()) {
                popup.requestFocus();
            } else {
                popup.requestFocusInWindow();
            }
        }
        return overlay;
    }

    public static Overlay showPopup(final JComponent invoker, final ListItem[] listItems, final ListStyle listStyle,
            final ListActionListener listener) {
        // Convenience form: builds a PopupList from the items and shows it with the default focus
        // handling.
        return showPopup(invoker, createList(listItems, listener, listStyle));
    }

    public static Overlay showPopup(final JComponent invoker, final ListItem[] listItems, final ListStyle listStyle,
            final ListActionListener listener, final boolean requestFocusForPopup,
            final Component restoreFocusAfterDispose) {
        // Builds a PopupList and passes on the caller's focus choices.
        return showPopup(invoker, createList(listItems, listener, listStyle), requestFocusForPopup,
                restoreFocusAfterDispose);
    }

    public static ToolstripSection newCheckboxTable(final String sectionId, final String title, final String[] checkBoxNames,
            final boolean[] checkBoxStates, final String[] checkBoxTitles) {
        // All three arrays must be the same length, otherwise an IllegalArgumentException is
        // thrown. Index i of each array describes checkbox i.
        Preconditions.checkArgument(checkBoxNames.length == checkBoxStates.length
                && checkBoxStates.length == checkBoxTitles.length, "Arrays length do not match");
        final TSCheckBox[] checkBoxes = new TSCheckBox[checkBoxNames.length];
        for (int i = 0; i < checkBoxNames.length; ++i) {
            final TSCheckBox cb = new TSCheckBox(checkBoxTitles[i], checkBoxStates[i]);
            // The name from checkBoxNames becomes the component name; the visible text comes from
            // checkBoxTitles.
            cb.setName(checkBoxNames[i]);
            checkBoxes[i] = cb;
        }
        return newCheckboxTable(sectionId, title, checkBoxes);
    }

    public static ToolstripSection newCheckboxTable(final String sectionId, final String title,
            final TSCheckBox[] checkBoxes) {
        // No separators are added, so every checkbox lands in one block and they stack vertically.
        // An empty array makes build() fail with "Section should not be empty".
        final SectionBuilder sb = ToolstripSections.newSectionBuilder(sectionId, title);
        for (final TSCheckBox checkBox : checkBoxes) {
            sb.add(checkBox);
        }
        return sb.build();
    }

    public static ToolstripTab newSelector(final String id, final String title, final TSList selectorList,
            final ToolstripSection[][] sectionsTable, final ToolstripTab tab) {
        // The selector section centers the list vertically: the FILL rows above and below the
        // PREFERRED row share the spare height.
        final DefaultToolstripSection selectorClient = new DefaultToolstripSection(id, title) {
            @NotNull
            protected JComponent createComponent() {
                final TableLayout layout = new TableLayout(new double[][] { { TableLayout.PREFERRED },
                        { TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL } });
                final TSPanel panel = new TSPanel(layout);
                selectorList.setVisibleRowCount(4);
                panel.add(new JScrollPane(selectorList), "0,1");
                panel.setOpaque(false);
                return panel;
            }
        };
        // The selector is added to the tab before any swapped sections, and everything after it in
        // the model is treated as replaceable.
        tab.getModel().add(selectorClient);
        // A one-element array acts as a mutable cell the listener can update; -1 means nothing is
        // shown yet.
        final int[] currentIndex = { -1 };
        selectorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectorList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Only settled selections are handled. Indexes outside sectionsTable and
                // reselection of the shown row are ignored.
                if (!e.getValueIsAdjusting()) {
                    final int selectedIndex = selectorList.getSelectedIndex();
                    if (selectedIndex >= 0 && selectedIndex < sectionsTable.length && selectedIndex != currentIndex[0]) {
                        final ClientCollection model = tab.getModel();
                        final int selectorIndex = model.indexOf(selectorClient);
                        // Removes from the end down to just after the selector. With size 5 and
                        // the selector at 1, indexes 4, 3 and 2 are removed.
                        for (int j = model.size(); --j > selectorIndex;) {
                            model.remove(j);
                        }
                        final ToolstripSection[] sections = sectionsTable[selectedIndex];
                        for (final ToolstripSection section : sections) {
                            model.add(section);
                        }
                        currentIndex[0] = selectedIndex;
                    }
                }
            }
        });
        // Selecting the first row runs the listener once, so the tab starts with sectionsTable[0]
        // when that row exists.
        selectorList.setSelectedIndex(0);
        return tab;
    }

    /**
     * Components added go into the last block. separator() starts a new block, and build() turns
     * the blocks into side-by-side columns.
     */
    private static class MySectionBuilder implements SectionBuilder {
        private String fName;
        private String fTitle;
        private int fPriority;
        /**
         * Never empty: the constructor adds the first block, and separator() only appends more.
         */
        private List<Block> fBlocks = new ArrayList<Block>();
        /**
         * Vertical gap in pixels between components in one block.
         */
        private static final int VERTICAL_COMPONENT_GAP = 1;
        /**
         * Horizontal gap in pixels between neighboring blocks.
         */
        private static final int HORIZONTAL_BLOCKS_GAP = 4;

        /**
         * One vertical group of components, kept in the order they were added.
         */
        private static class Block {
            List<JComponent> fComponents;

            Block() {
                fComponents = new ArrayList<JComponent>();
            }

            void add(final JComponent component) {
                fComponents.add(component);
            }
        }

        private MySectionBuilder() {
            fBlocks.add(new Block());
        }

        public SectionBuilder name(final String name) {
            // Setting the name twice throws an IllegalStateException.
            Preconditions.checkState(fName == null, "Name has been already specified");
            fName = name;
            return this;
        }

        public SectionBuilder title(final String title) {
            // Setting the title twice throws an IllegalStateException.
            Preconditions.checkState(fTitle == null, "Title has been already specified");
            fTitle = title;
            return this;
        }

        public SectionBuilder priority(final int priority) {
            // Can be called repeatedly; the last value wins and is stored as the section's
            // PRIORITY attribute.
            fPriority = priority;
            return this;
        }

        public SectionBuilder separator() {
            // A new block starts only if the current one has components, so repeated or leading
            // separators make no empty blocks.
            if (fBlocks.get(fBlocks.size() - 1).fComponents.size() > 0) {
                fBlocks.add(new Block());
            }
            return this;
        }

        public SectionBuilder add(final JComponent component) {
            fBlocks.get(fBlocks.size() - 1).add(component);
            return this;
        }

        public ToolstripSection build() {
            // Name, title and at least one component in the first block are required; a trailing
            // empty block left by separator() is allowed.
            Preconditions.checkNotNull(fName, "Name has to be specified");
            Preconditions.checkNotNull(fTitle, "Title has to be specified");
            Preconditions.checkArgument(fBlocks.get(0).fComponents.size() > 0, "Section should not be empty");
            // The section's component is built lazily by createComponent, and that component reads
            // fBlocks when it is created.
            final DefaultToolstripSection section = new DefaultToolstripSection(fName, fTitle) {
                @NotNull
                protected JComponent createComponent() {
                    int blockCount = fBlocks.size();
                    // A trailing empty block made by a final separator() is dropped so it gets no
                    // column.
                    if (fBlocks.get(blockCount - 1).fComponents.size() == 0) {
                        --blockCount;
                    }

                    // Centers the laid out blocks horizontally when the panel is wider than its content.
                    final TableLayout layout = new TableLayout() {
                        public void layoutContainer(final Container parent) {
                            super.layoutContainer(parent);
                            // leftmostX starts at 0, so only blocks at negative x lower it.
                            int rightMostX = 0;
                            int leftmostX = 0;
                            for (int k = 0; k < parent.getComponentCount(); ++k) {
                                final JComponent blockPanel = (JComponent) parent.getComponent(k);
                                if (blockPanel.getX() + blockPanel.getWidth() > rightMostX) {
                                    rightMostX = blockPanel.getX() + blockPanel.getWidth();
                                }
                                if (blockPanel.getX() < leftmostX) {
                                    leftmostX = blockPanel.getX();
                                }
                            }
                            final int contentWidth = rightMostX - leftmostX;
                            final int panelWidth = parent.getWidth();
                            // Blocks are shifted only when the panel is wider than the content and
                            // the shift is over 5 pixels. Panel 300 and content 200 give 150 - 100
                            // = 50. Panel 208 and content 200 give 4, so the blocks stay put.
                            if (panelWidth > contentWidth) {
                                final int contentCenter = contentWidth / 2;
                                final int panelCenter = panelWidth / 2;
                                final int adjustmentDeltaX = panelCenter - contentCenter;
                                if (adjustmentDeltaX > 5) {
                                    for (int m = 0; m < parent.getComponentCount(); m++) {
                                        final JComponent blockPanel = (JComponent) parent.getComponent(m);
                                        blockPanel.setLocation(blockPanel.getX() + adjustmentDeltaX, blockPanel.getY());
                                    }
                                }
                            }
                        }
                    };

                    // Blocks take even columns at preferred width with 4 pixel gap columns between
                    // them. Three blocks give columns 0, 2 and 4 with gaps at 1 and 3.
                    for (int i = 0; i < blockCount; ++i) {
                        layout.insertColumn(i * 2, TableLayout.PREFERRED);
                        if (i < blockCount - 1) {
                            layout.insertColumn(i * 2 + 1, HORIZONTAL_BLOCKS_GAP);
                        }
                    }
                    // One FILL row gives every block the section's full height.
                    layout.insertRow(0, TableLayout.FILL);

                    final TSPanel panel = new TSPanel(layout);
                    for (int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
                        final Block block = fBlocks.get(blockIndex);
                        final int compNum = block.fComponents.size();
                        final TableLayout componentLayout = new TableLayout();
                        componentLayout.insertColumn(0, TableLayout.PREFERRED);
                        final TSPanel componentPanel = new TSPanel(componentLayout);
                        // Components take even rows with 1 pixel gap rows between them. Each row
                        // is FILL, so extra height is shared evenly.
                        for (int i = 0; i < compNum; ++i) {
                            componentLayout.insertRow(i * 2, TableLayout.FILL);
                            if (i < compNum - 1) {
                                componentLayout.insertRow(i * 2 + 1, VERTICAL_COMPONENT_GAP);
                            }
                            final JComponent component = block.fComponents.get(i);
                            final Object canManageOpacity = component.getClientProperty(TSComponent.CAN_MANAGE_OPACITY);
                            // Components are made transparent unless their CAN_MANAGE_OPACITY
                            // property is Boolean true.
                            if ((canManageOpacity == null) || !(boolean) canManageOpacity) {
                                component.setOpaque(false);
                            }
                            // Alignment defaults to left. Only SwingConstants CENTER and RIGHT in
                            // HORIZONTAL_ALIGNMENT_PROPERTY change it; other values stay left.
                            int align = TableLayoutConstraints.LEFT;
                            final Integer horizontalAlignment = (Integer) component
                                    .getClientProperty(TSComponent.HORIZONTAL_ALIGNMENT_PROPERTY);
                            if (horizontalAlignment != null) {
                                switch (horizontalAlignment) {
                                case SwingConstants.CENTER:
                                    align = TableLayoutConstraints.CENTER;
                                    break;
                                case SwingConstants.RIGHT:
                                    align = TableLayoutConstraints.RIGHT;
                                    break;
                                }
                            }
                            // Each component fills one cell in column 0 and is centered vertically
                            // in its row.
                            componentPanel.add(component,
                                    new TableLayoutConstraints(0, i * 2, 0, i * 2, align, TableLayoutConstraints.CENTER));
                        }
                        // Each block panel goes in its even column, centered both ways in that
                        // cell.
                        panel.add(componentPanel, new TableLayoutConstraints(blockIndex * 2, 0, blockIndex * 2, 0,
                                TableLayoutConstraints.CENTER, TableLayoutConstraints.CENTER));
                    }

                    return panel;
                }
            };
            // The priority is 0 unless priority() was called.
            section.setAttribute(ToolstripSection.PRIORITY, fPriority);
            return section;
        }
    }
}
