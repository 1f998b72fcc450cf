/*
 * Builds the scrollable body of a gallery popup by stacking one CategoryPanel for each visible
 * category of a GalleryModel, and rebuilds every panel in refresh whenever the model fires a
 * property change. A layered pane holds three layers: the stacked panels in its default layer, an
 * animation layer for sliding copies of categories or items, and a drag layer that exists only
 * while an item is dragged. Keyboard actions, the Dragger, both animations and the arming listener
 * all read and change the shared GallerySelectionModel and the name-keyed fCategoryPanels map.
 * Outside test mode, category and favorites moves first play a 16 ms Swing Timer animation, then
 * change the model and refresh. dispose must be called to unregister the model listener and the
 * process-wide AWT listener added in the constructor.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.FilteredGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Pair;
import com.mathworks.util.Predicate;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Categorized view for gallery popup, categories are one per row.
 *
 */
public class CategorizedView implements ViewBuilder {
    /**
     * Source of every category and item list; navigation, predicates and moves query it directly
     * rather than caching results.
     */
    private final GalleryModel fModel;

    private final GalleryOptions fOptions;
    private final GalleryOptions.PopupViewType fViewType;
    private final PropertyChangeListener fPropertyListener;

    /**
     * Registered with the default Toolkit, so it sees mouse-motion events from every window in the
     * application until dispose removes it.
     */
    private final AWTEventListener fArmingListener;

    private final MJScrollPane fScrollPane;
    private final MJLayeredPane fLayeredPane;

    private final MJPanel fMainLayer;
    private final MJPanel fAnimationLayer;

    /**
     * Keyed by category name and emptied and refilled by every refresh, so a CategoryPanel
     * reference held across a model change points at a disposed panel.
     */
    private final Map<String, CategoryPanel> fCategoryPanels;
    /**
     * Created once and kept across refreshes; every CategoryPanel receives this same instance, so
     * a selection survives a rebuild.
     */
    private final GallerySelectionModel fSelectionModel;

    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;

    /**
     * Passed unchanged to each CategoryPanel built in refresh.
     */
    private boolean fMenuBehavior = true;

    /**
     * One Dragger serves every panel that allows dragging; its drag-layer fields are also read by
     * the layered pane's doLayout and by DragLayer.paint.
     */
    private final Dragger fDragger = new Dragger();

    private static final int SEARCH_NO_MATCH_LABEL_PADDING = ResolutionUtils.scaleSize(10);

    /**
     * Constructs categorized view.
     *
     * @param model         gallery model
     * @param options       gallery options
     * @param viewType      view type
     * @param preferredWidth preferred width
     */
    public CategorizedView(final GalleryModel model, final GalleryOptions options, final GalleryOptions.PopupViewType viewType, final int preferredWidth, final Dimension itemSize, final Dimension iconSize, boolean menuBehavior) {
        fModel = model;
        fOptions = options;
        fViewType = viewType;
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fIconSize = iconSize;
        fMenuBehavior = menuBehavior;

        // Any property change, whatever its name, triggers a full rebuild of all category panels.
        fPropertyListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                refresh();
            }
        };
        // Removed again in dispose; without that call the model keeps this view alive and keeps
        // rebuilding it.
        fModel.addPropertyChangeListener(fPropertyListener);

        fSelectionModel = new GallerySelectionModel();
        fCategoryPanels = new HashMap<String, CategoryPanel>();

        // VerticalBox places the category panels top to bottom at full width.
        fMainLayer = new VerticalBox();

        fAnimationLayer = new MJPanel();
        // A null layout lets the animations place moving copies by absolute bounds, and making the
        // layer non-opaque keeps the main layer visible beneath them.
        fAnimationLayer.setLayout(null);
        fAnimationLayer.setOpaque(false);

        fArmingListener = new ArmingListener();
        // Receives mouse-motion events for all components in the process; ArmingListener keeps
        // only those over fMainLayer.
        Toolkit.getDefaultToolkit().addAWTEventListener(fArmingListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // Registering even an empty motion listener makes fMainLayer the target of motion events
        // over its own bare area, instead of those events passing to an ancestor, so
        // ArmingListener also sees moves between panels.
        fMainLayer.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent mouseEvent) {
            }

            public void mouseMoved(MouseEvent mouseEvent) {
            }
        });

        fLayeredPane = new MJLayeredPane() {
            @Override
            public Dimension getPreferredSize() {
                // The height follows the stacked panels, while the width is pinned to
                // fPreferredWidth whatever the panels ask for.
                Dimension size = fMainLayer.getPreferredSize();
                size.width = fPreferredWidth;
                return size;
            }

            @Override
            public void doLayout() {
                // Both layers cover the whole pane at the origin, so bounds inside the main layer
                // equal layered-pane coordinates; getCategoryPanelAtPoint and
                // ensureCategoryVisible rely on this.
                fMainLayer.setBounds(0, 0, getWidth(), getHeight());
                fAnimationLayer.setBounds(0, 0, getWidth(), getHeight());

                // iDragLayer is non-null only between itemDragStarted and endDrag, and the layer
                // is sized to the area the drag image is clamped to.
                if (fDragger.iDragLayer != null) {
                    fDragger.iDragLayer.setBounds(fDragger.iDragLayerRect);
                }
            }
        };
        fLayeredPane.add(fMainLayer, MJLayeredPane.DEFAULT_LAYER);
        fLayeredPane.add(fAnimationLayer, MJLayeredPane.POPUP_LAYER);

        fScrollPane = new MJScrollPane(fLayeredPane);
        fScrollPane.setName("Gallery_PopupView_ScrollPane");
        fScrollPane.setBorder(null);
        // Each scroll unit moves the view 20 pixels.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(20);

        fMainLayer.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        fScrollPane.getViewport().setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        // The initial build uses the same path as a model change, so the constructor needs no
        // separate construction code.
        refresh();

        // Add keyboard actions for contained items
        configureActionMap();
    }

    /**
     * Binds Up, Down, Enter, Right and Left. Up and Left step backwards and Down and Right step
     * forwards; only Up and Down pass a direction flag, which triggers category jumps in ICON view
     * and the scroll adjustment.
     */
    private void configureActionMap() {
        // Up
        fLayeredPane.getActionMap().put("up", new AbstractAction("up") {
            public void actionPerformed(ActionEvent e) {
                processNavigationKeyPress(false, true, false);
            }
        });

        // Down
        fLayeredPane.getActionMap().put("down", new AbstractAction("down") {
            public void actionPerformed(ActionEvent e) {
                processNavigationKeyPress(true, false, true);
            }
        });

        // Enter
        fLayeredPane.getActionMap().put("enter", new AbstractAction("enter") {
            public void actionPerformed(ActionEvent e) {
                // Enter does nothing when no item is selected or the selected item is disabled.
                Item selectedItem = fSelectionModel.getSelectedItem();
                if (selectedItem != null && selectedItem.isEnabled()) {

                    // The logged component kind depends on the view: ICON items are logged as
                    // buttons and list items as list entries.
                    UIEventLogger.logKeyPress(selectedItem.getName(), (Component) e.getSource(),
                            (fViewType == GalleryOptions.PopupViewType.ICON) ? "BUTTON" : "LIST_ITEM",
                            new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)});

                    // The item's action runs first, and then the toolstrip is notified with the
                    // event source, after the action has already run.
                    fSelectionModel.getSelectedItem().getAction().actionPerformed(e);
                    TSUtil.toolstripActionProcessed((Component) e.getSource());
                }
            }
        });

        // Right
        fLayeredPane.getActionMap().put("right", new AbstractAction("right") {
            public void actionPerformed(ActionEvent e) {
                // Left and right are ignored in both list views, so in those views only Up and
                // Down move the selection.
                if (getViewType().equals(GalleryOptions.PopupViewType.LIST) || getViewType().equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                    return;
                }
                processNavigationKeyPress(true, false, false);
            }
        });

        // Left
        fLayeredPane.getActionMap().put("left", new AbstractAction("left") {
            public void actionPerformed(ActionEvent e) {
                if (getViewType().equals(GalleryOptions.PopupViewType.LIST) || getViewType().equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                    return;
                }
                processNavigationKeyPress(false, false, false);
            }
        });

        // The bindings apply only while fLayeredPane itself has focus, which is why requestFocus
        // and requestFocusInWindow delegate to it.
        InputMap im = fLayeredPane.getInputMap(JComponent.WHEN_FOCUSED);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
    }

    /**
     * Moves the selection in response to a navigation key and scrolls the view if needed.
     */
    private void processNavigationKeyPress(boolean moveNext, boolean moveUp, boolean moveDown) {
        ItemLocationInfo newSelection = null;
        // In ICON view Up and Down jump a whole category: the selection moves to the item that the
        // target content panel returns for a null argument, in the nearest category that has an
        // enabled item. Every other key steps item by item through getNextItem or getPreviousItem.
        if (moveUp && getViewType().equals(GalleryOptions.PopupViewType.ICON)) {
            Pair<Category, Integer> cp = getPreviousSelectableCategory();
            Category previousCategory = cp == null ? null : cp.getFirst();
            // A null pair means nothing is selected, so Up and Down do nothing in ICON view until
            // some item is selected.
            if (previousCategory != null && fModel.getItems(previousCategory) != null) {
                if (!isCategoryEmpty(previousCategory)) {
                    fSelectionModel.deselect();
                    CategoryContentPanel contentPanel = fCategoryPanels.get(previousCategory.getName()).getContentPanel();
                    fSelectionModel.setSelectedItem(previousCategory, contentPanel.getNextItem(null), false);
                }
            }
        } else if (moveDown && getViewType().equals(GalleryOptions.PopupViewType.ICON)) {
            Pair<Category, Integer> cp = getNextSelectableCategory();
            Category nextCategory = cp == null ? null : cp.getFirst();
            if (nextCategory != null && fModel.getItems(nextCategory) != null) {
                if (!isCategoryEmpty(nextCategory)) {
                    fSelectionModel.deselect();
                    CategoryContentPanel contentPanel = fCategoryPanels.get(nextCategory.getName()).getContentPanel();
                    fSelectionModel.setSelectedItem(nextCategory, contentPanel.getNextItem(null), false);
                }
            }
        } else {
            // Reached for Left and Right in every view, and for Up and Down outside ICON view.
            if (moveNext) {
                newSelection = getNextItem();
            } else {
                newSelection = getPreviousItem();
            }
        }


        // A result whose fields are null (nothing selected) or a null result (no further category)
        // leaves the selection unchanged.
        if (newSelection != null) {
            if ((newSelection.iItem != null) && (newSelection.iCategory != null)) {
                fSelectionModel.deselect();
                fSelectionModel.setSelectedItem(newSelection.iCategory, newSelection.iItem, false);
            }
        }

        // Scrolling is adjusted only when a vertical scroll bar is shown. When the selected
        // category's content starts more than 300 px below the view top, the view moves to 100 px
        // above that point. For example, with the view at y=0 and the content at y=450, the view
        // moves to y=350.
        if (fScrollPane.getVerticalScrollBar().isShowing()) {
            java.awt.Point p = fScrollPane.getViewport().getViewPosition();
            Category selectedCategory = fSelectionModel.getSelectedCategory();
            // Nothing is selected, so there is no target to scroll toward.
            if (selectedCategory == null) return;
            CategoryContentPanel categoryContentPanel = fCategoryPanels.get(selectedCategory.getName()).getContentPanel();
            Point componentPoint = SwingUtilities.convertPoint(categoryContentPanel, categoryContentPanel.getLocation(), fLayeredPane);


            if (moveDown) {
                // Move down
                if (componentPoint.getY() > p.getY() + 300) {
                    // At the bottom no further scrolling is possible, so the view is left as it
                    // is.
                    if (fScrollPane.isAtBottom()) {
                        return;
                    }
                    componentPoint.y = componentPoint.y - 100;
                    fScrollPane.getViewport().setViewPosition(componentPoint);
                }
            } else if (moveUp) {
                //Move up
                if (componentPoint.getY() < p.getY() + 300) {
                    // Already at the top. Otherwise, for example with the view at 500 and the
                    // content at 600 (600 < 800), the view moves to 500.
                    if (p.getY() == 0) {
                        return;
                    }
                    componentPoint.y = componentPoint.y - 100;
                    fScrollPane.getViewport().setViewPosition(componentPoint);
                }
            }
        }
    }

    /**
     * A pair of item and category returned by the item lookups; both fields stay null when no item
     * was found.
     */
    public static class ItemLocationInfo {
        public Item iItem;
        public Category iCategory;
    }

    /**
     * Scans categories in model order and returns the first item of the first non-empty one;
     * categories whose item list is null are skipped. The fields stay null if every category is
     * empty.
     */
    public ItemLocationInfo getFirstItem() {
        ItemLocationInfo info = new ItemLocationInfo();
        for (Category c : fModel.getCategories()) {
            List<Item> items = fModel.getItems(c);
            if (items != null && !items.isEmpty()) {
                info.iCategory = c;
                info.iItem = items.get(0);
                break;
            }
        }

        return info;
    }

    /**
     * Mirror of getFirstItem: scans from the last category and returns the final item of the last
     * non-empty one.
     */
    public ItemLocationInfo getLastItem() {
        ItemLocationInfo info = new ItemLocationInfo();
        List<Category> categories = fModel.getCategories();
        for (int i = categories.size() - 1; i >= 0; i--) {
            Category c = categories.get(i);
            List<Item> items = fModel.getItems(c);
            if (items != null && !items.isEmpty()) {
                info.iCategory = c;
                info.iItem = items.get(items.size() - 1);
                break;
            }
        }

        return info;
    }

    /**
     * Asks the selected category's content panel for the item after the current one. If that
     * returns null, it moves to the next category that has an enabled item and takes the item that
     * panel returns for a null argument. Returns null fields when nothing is selected, and returns
     * null when no later selectable category exists.
     */
    public ItemLocationInfo getNextItem() {
        ItemLocationInfo info = new ItemLocationInfo();

        Item currentItem = fSelectionModel.getSelectedItem();
        Category currentCategory = fSelectionModel.getSelectedCategory();

        if (currentCategory != null) {
            // Try the same category
            CategoryPanel categoryPanel = fCategoryPanels.get(currentCategory.getName());
            info.iItem = categoryPanel.getContentPanel().getNextItem(currentItem);
            info.iCategory = currentCategory;

            // Try next category
            if (info.iItem == null) {
                // getNextSelectableCategory returns a pair here because a category is selected; a
                // (null, -1) pair means the selection is already in the last selectable category.
                info.iCategory = getNextSelectableCategory().getFirst();
                if (info.iCategory == null) return null;
                categoryPanel = fCategoryPanels.get(info.iCategory.getName());
                info.iItem = categoryPanel.getContentPanel().getNextItem(null);
            }
        }

        return info;
    }

    /**
     * Backward counterpart of getNextItem; it falls back to the previous selectable category's
     * getPreviousItem(null).
     */
    public ItemLocationInfo getPreviousItem() {
        ItemLocationInfo info = new ItemLocationInfo();

        Item currentItem = fSelectionModel.getSelectedItem();
        Category currentCategory = fSelectionModel.getSelectedCategory();

        if (currentCategory != null) {
            // Try the same category
            CategoryPanel categoryPanel = fCategoryPanels.get(currentCategory.getName());
            info.iItem = categoryPanel.getContentPanel().getPreviousItem(currentItem);
            info.iCategory = currentCategory;

            // Try previous category
            if (info.iItem == null) {
                info.iCategory = getPreviousSelectableCategory().getFirst();
                if (info.iCategory == null) return null;
                categoryPanel = fCategoryPanels.get(info.iCategory.getName());
                info.iItem = categoryPanel.getContentPanel().getPreviousItem(null);
            }
        }

        return info;
    }

    /**
     * Does nothing when no item is selected.
     */
    public void ensureSelectedItemVisible() {
        if (fSelectionModel.getSelectedItem() != null) {
            ensureItemVisible(fSelectionModel.getSelectedCategory(), fSelectionModel.getSelectedItem());
        }
    }

    /**
     * The category must have a panel from the last refresh. The view scrolls just enough to show
     * the item: with the view at y=100 and height 300, an item at y=380 with height 40 ends at 420
     * > 400, so the view moves to y=120.
     */
    public void ensureItemVisible(final Category category, final Item item) {
        if (fScrollPane.getVerticalScrollBar().isShowing()) {
            CategoryPanel categoryPanel = fCategoryPanels.get(category.getName());
            Component comp = categoryPanel.getContentPanel().getComponentForItem(item);
            if (comp != null) {
                Rectangle boundsInGalleryPopup = SwingUtilities.convertRectangle(comp,
                        new Rectangle(0, 0, comp.getWidth(), comp.getHeight()), fLayeredPane);

                Rectangle visibleRect = fScrollPane.getViewport().getViewRect();
                if (boundsInGalleryPopup.y < visibleRect.y) {
                    // Scrolled above the visible rectangle
                    fScrollPane.getViewport().setViewPosition(new java.awt.Point(0, boundsInGalleryPopup.y));
                } else if (boundsInGalleryPopup.y + boundsInGalleryPopup.height > visibleRect.y + visibleRect.height) {
                    // Scrolled below the visible rectangle
                    fScrollPane.getViewport().setViewPosition(new java.awt.Point(0,
                            boundsInGalleryPopup.y + boundsInGalleryPopup.height - visibleRect.height));
                }
            }
        }
    }

    /**
     * The panel bounds are already in view coordinates because the main layer sits at the layered
     * pane's origin. The view scrolls minimally, either aligning the panel top with the view top
     * or its bottom with the view bottom.
     */
    private void ensureCategoryVisible(final Category category) {
        if (fScrollPane.getVerticalScrollBar().isShowing()) {
            CategoryPanel categoryPanel = fCategoryPanels.get(category.getName());
            Rectangle bounds = categoryPanel.getComponent().getBounds();

            Rectangle visibleRect = fScrollPane.getViewport().getViewRect();
            if (bounds.y < visibleRect.y) {
                // Scrolled above the visible rectangle
                fScrollPane.getViewport().setViewPosition(new java.awt.Point(0, bounds.y));
            } else if (bounds.y + bounds.height > visibleRect.y + visibleRect.height) {
                // Scrolled below the visible rectangle
                fScrollPane.getViewport().setViewPosition(new java.awt.Point(0,
                        bounds.y + bounds.height - visibleRect.height));
            }
        }
    }

    /**
     * Searches strictly after the given category's position in the model, or from the first
     * category when cat is null. It returns (null, -1) when cat is not in the list or no later
     * category passes the predicate.
     */
    private Pair<Category, Integer> getFirstCategory(final Predicate<Category> predicate) {
        return getNextCategory(null, predicate);
    }

    /**
     * With categories [A, B, C], passing A tests B and then C, and passing null tests A first. A
     * non-null category that is not in the model yields (null, -1) without testing anything.
     */
    private Pair<Category, Integer> getNextCategory(final Category cat, final Predicate<Category> predicate) {
        List<Category> categories = fModel.getCategories();
        int index = cat == null ? -1 : categories.indexOf(cat);
        if (index >= 0 || cat == null) {
            for (int i = index + 1; i < categories.size(); i++) {
                Category nextCategory = categories.get(i);
                if (predicate.accept(nextCategory)) {
                    return new Pair<Category, Integer>(nextCategory, i);
                }
            }
        }

        return new Pair<Category, Integer>(null, -1);
    }

    /**
     * Unlike getNextCategory, a null category finds no index here and always yields (null, -1).
     * With [A, B, C], passing C tests B and then A.
     */
    private Pair<Category, Integer> getPreviousCategory(final Category cat, final Predicate<Category> predicate) {
        List<Category> categories = fModel.getCategories();
        int idx = categories.indexOf(cat);
        if (idx >= 0) {
            for (int i = idx - 1; i >= 0; i--) {
                Category previousCategory = categories.get(i);
                if (predicate.accept(previousCategory)) {
                    return new Pair<Category, Integer>(previousCategory, i);
                }
            }
        }

        return new Pair<Category, Integer>(null, -1);
    }

    /**
     * Uses the same test as getVisibleCategories, so every category it accepts has a panel in
     * fCategoryPanels.
     */
    private class ShowingCategoryPredicate implements Predicate<Category> {
        public boolean accept(final Category category) {
            return (fOptions.getMoveOption() == GalleryOptions.MoveOption.ACROSS_CATEGORIES && !isModelFiltered())
                    || !isCategoryEmpty(category);
        }
    }

    private Pair<Category, Integer> getFirstShowingCategory() {
        return getNextShowingCategory(null);
    }

    private Pair<Category, Integer> getNextShowingCategory(final Category category) {
        return getNextCategory(category, new ShowingCategoryPredicate());
    }

    private Pair<Category, Integer> getPreviousShowingCategory(final Category category) {
        return getPreviousCategory(category, new ShowingCategoryPredicate());
    }

    /**
     * Accepts only categories with at least one enabled item, so keyboard navigation never lands
     * in a category where every item is disabled.
     */
    private class SelectableCategoryPredicate implements Predicate<Category> {
        public boolean accept(final Category category) {
            return !isCategoryEmpty(category) && doesCategoryHaveEnabledItems(category);
        }
    }

    /**
     * Returns null instead of a (null, -1) pair when nothing is selected, so callers must check
     * for both.
     */
    private Pair<Category, Integer> getNextSelectableCategory() {
        Category start = fSelectionModel.getSelectedCategory();
        return (start == null) ? null : getNextCategory(start, new SelectableCategoryPredicate());
    }

    private Pair<Category, Integer> getPreviousSelectableCategory() {
        Category start = fSelectionModel.getSelectedCategory();
        return (start == null) ? null : getPreviousCategory(start, new SelectableCategoryPredicate());
    }

    /**
     * Assumes the model returns a non-null list for the category.
     */
    private boolean isCategoryEmpty(final Category category) {
        return fModel.getItems(category).isEmpty();
    }

    /**
     * Stops at the first enabled item; an empty list yields false.
     */
    private boolean doesCategoryHaveEnabledItems(final Category category) {
        boolean foundEnabledItem = false;
        for (Item item : fModel.getItems(category)) {
            if (item.isEnabled()) {
                foundEnabledItem = true;
                break;
            }
        }

        return foundEnabledItem;
    }

    /**
     * The listeners are removed before the panels are torn down, so neither a model change nor a
     * mouse move can reach the panels being disposed.
     */
    public void dispose() {
        fModel.removePropertyChangeListener(fPropertyListener);
        Toolkit.getDefaultToolkit().removeAWTEventListener(fArmingListener);

        fMainLayer.removeAll();
        for (CategoryPanel p : fCategoryPanels.values()) {
            p.dispose();
        }
        fCategoryPanels.clear();
    }

    /**
     * Applies only to the panels that exist at call time; refresh builds new panels without
     * calling setCloseListener.
     */
    public void setCloseActionListener(final ActionListener listener) {
        for (CategoryPanel p : fCategoryPanels.values()) {
            p.setCloseListener(listener);
        }
    }

    public JComponent getComponent() {
        return fScrollPane;
    }

    public GalleryOptions.PopupViewType getViewType() {
        return fViewType;
    }

    /**
     * Gets the category panel for the given category.
     *
     * @param category category name
     * @return category panel
     */
    public CategoryPanel getCategoryPanel(final String category) {
        return fCategoryPanels.get(category);
    }

    public void requestFocus() {
        fLayeredPane.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fLayeredPane.requestFocusInWindow();
    }

    /**
     * Sets the largest value the scroll bar can hold: with a maximum of 1000 and an extent of 300,
     * the value becomes 700.
     */
    public void scrollToBottom() {
        JScrollBar scrollBar = fScrollPane.getVerticalScrollBar();
        if (scrollBar != null) {
            scrollBar.setValue(scrollBar.getMaximum() - scrollBar.getModel().getExtent());
        }
    }

    /**
     * Gets the visible categories. A category is visible if it has items, or if categories can be
     * moved across and the model is not filtered.
     *
     * @return list of visible categories
     */
    public List<Category> getVisibleCategories() {
        // The list keeps model order, and refresh builds one panel for each entry in this order.
        List<Category> visCategories = new ArrayList<Category>();
        for (Category category : fModel.getCategories()) {
            if ((fOptions.getMoveOption() == GalleryOptions.MoveOption.ACROSS_CATEGORIES && !isModelFiltered())
                    || !isCategoryEmpty(category)) {
                visCategories.add(category);
            }
        }
        return visCategories;
    }

    /**
     * Sums the preferred panel heights plus 2 px: panels of 40 and 60 give 102. HashMap order does
     * not affect the sum.
     */
    public int getPreferredHeight() {
        int height = 0;
        for (CategoryPanel categoryPanel : fCategoryPanels.values()) {
            height += categoryPanel.getComponent().getPreferredSize().height;
        }
        return height + 2;
    }

    /**
     * A plain model, or a filtered model with a null filter, counts as unfiltered.
     */
    private boolean isModelFiltered() {
        return (fModel instanceof FilteredGalleryModel) &&
                (((FilteredGalleryModel) fModel).getFilter() != null);
    }

    /**
     * Disposes and discards every panel, then builds new ones from getVisibleCategories. When no
     * category is visible, a localized no-match message is shown instead.
     */
    private void refresh() {
        fMainLayer.removeAll();
        for (CategoryPanel p : fCategoryPanels.values()) {
            p.dispose();
        }
        fCategoryPanels.clear();

        List<Category> categories = getVisibleCategories();

        for (int categoryIndex = 0; categoryIndex < categories.size(); categoryIndex++) {
            Category category = categories.get(categoryIndex);

            // Relies on MoveOption declaration order. NONE never allows dragging. WITHIN_FAVORITES
            // allows dragging only in the Favorites category. Any option declared after
            // WITHIN_FAVORITES allows dragging in every category.
            boolean allowDrag = (fOptions.getMoveOption().ordinal() > GalleryOptions.MoveOption.NONE.ordinal())
                    && (category.equals(Category.FAVORITES) || (fOptions.getMoveOption().ordinal() > GalleryOptions.MoveOption.WITHIN_FAVORITES.ordinal()));

            // Each getActions call creates fresh to-top and to-bottom actions, so their enabled
            // state reflects the model order at that moment.
            ActionsProvider actionsProvider = new ActionsProvider() {
                @Override
                public Action[] getActions() {
                    return new Action[]{new MoveCategoryToTopAction(category),
                            new MoveCategoryToBottomAction(category)};
                }
            };

            // categoryIndex is the position in the visible list, which can differ from the
            // position in the model when some categories are hidden.
            CategoryPanel categoryPanel = new CategoryPanel(this, category, fModel, fSelectionModel,
                    fOptions, actionsProvider, getViewType(), allowDrag ? fDragger : null, new FavoritesAnimation(category),
                    fPreferredWidth, fItemSize, fIconSize, fMenuBehavior, categoryIndex);
            fCategoryPanels.put(category.getName(), categoryPanel);
            fMainLayer.add(categoryPanel.getComponent());
        }

        // An empty visible list happens only when no category passes the visibility test, for
        // example every category is empty, or a filter is active and nothing matches.
        if (categories.isEmpty()) {
            String message = GalleryResources.getString("search.nomatch");
            MJLabel label = new MJLabel(message);
            label.setName("NO_SEARCH_MATCH");
            label.setBorder(new EmptyBorder(SEARCH_NO_MATCH_LABEL_PADDING,
                                            SEARCH_NO_MATCH_LABEL_PADDING,
                                            0,
                                            0));
            fMainLayer.add(label);
        }

        // The children were replaced, so the layout must be recomputed before painting.
        fMainLayer.revalidate();
        fMainLayer.repaint();
    }

    /**
     * Returns the selection model.
     *
     * @return selection model
     */
    public GallerySelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    /**
     * The point must be in main-layer or layered-pane coordinates, which are the same here.
     * Returns the first panel that contains it, or null over the no-match label or empty space.
     */
    private CategoryPanel getCategoryPanelAtPoint(final Point point) {
        for (CategoryPanel p : fCategoryPanels.values()) {
            if (p.getComponent().getBounds().contains(point)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Base for the category move actions. Outside test mode it slides a copy of the category panel
     * over the animation layer and moves the category in the model only when the animation ends.
     * Subclasses supply the target point and model index.
     */
    private abstract class CategoryMoveAction extends MJAbstractAction implements AnimationTarget {

        protected final Category iCategory;
        private CategoryPanel iMovingPanel;
        protected int iToIndex = -1;

        CategoryMoveAction(Category category) {
            iCategory = category;
        }

        public void actionPerformed(ActionEvent e) {
            // In test mode the model change happens at once, with no animation.
            if (!GalleryPopup.sIsTesting) {
                CategoryPanel categoryPanel = fCategoryPanels.get(iCategory.getName());
                // A second click during a running animation is ignored, because iMovingPanel is
                // already set.
                if (categoryPanel != null && iMovingPanel == null) {
                    iMovingPanel = new CategoryPanel(categoryPanel);
                    fAnimationLayer.add(iMovingPanel.getComponent());

                    Point startPoint = categoryPanel.getComponent().getLocation();
                    Pair<Point, Integer> destination = getDestination();
                    // Animator calls back into setAnimationLocation and animationComplete about
                    // every 16 ms on the event thread.
                    Timer t = new Timer(16, new Animator(this, startPoint, destination.getFirst()));
                    iToIndex = destination.getSecond();
                    t.start();
                }
            } else {
                // A negative index means there is no destination, so nothing moves.
                iToIndex = getDestination().getSecond();
                if (iToIndex >= 0) {
                    fModel.moveCategory(iCategory, iToIndex);
                    refresh();
                }
            }
        }

        /**
         * @return a pair, the location of the destination and the index of the destination
         */
        protected abstract Pair<Point, Integer> getDestination();

        /**
         * Places the copy at p with the full pane width and its preferred height.
         */
        public void setAnimationLocation(Point p) {
            iMovingPanel.getComponent().setBounds((int) p.getX(), (int) p.getY(), fLayeredPane.getWidth(),
                    (int) iMovingPanel.getComponent().getPreferredSize().getHeight());
            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        public void animationStart() {
        }

        /**
         * Applies the move recorded in iToIndex and then rebuilds, which discards the original
         * panel that the copy stood in for.
         */
        public void animationComplete() {
            if (iMovingPanel != null) {
                fAnimationLayer.remove(iMovingPanel.getComponent());
            }
            if (iToIndex >= 0) {
                fModel.moveCategory(iCategory, iToIndex);
                refresh();
            }
            iMovingPanel.dispose();
        }
    }


    private class MoveCategoryUpAction extends CategoryMoveAction {

        /**
         * The enabled state is fixed when the action is created; refresh creates new actions after
         * each model change.
         */
        MoveCategoryUpAction(Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_UP.getIcon());
            setComponentName("MoveUp_" + category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryUp"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_UP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_UP_DARK.getIcon());
            setEnabled(canMoveCategoryUp(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            CategoryPanel categoryPanel = fCategoryPanels.get(iCategory.getName());
            // The target is the previous showing panel's top: a panel at y=120 with a previous
            // panel of height 80 slides to y=40. The index is that category's model index, or -1
            // if there is none.
            Point point = new Point(0, categoryPanel.getComponent().getY());

            Pair<Category, Integer> cp = getPreviousShowingCategory(iCategory);
            int toIndex = -1;
            if (cp.getFirst() != null) {
                CategoryPanel p = fCategoryPanels.get(cp.getFirst().getName());
                point.y -= p.getComponent().getHeight();
                toIndex = cp.getSecond();
            }
            return new Pair<Point, Integer>(point, toIndex);
        }
    }


    private class MoveCategoryDownAction extends CategoryMoveAction {

        MoveCategoryDownAction(Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_DOWN.getIcon());
            setComponentName("MoveDown_" + category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryDown"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_DOWN_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_DOWN_DARK.getIcon());
            setEnabled(canMoveCategoryDown(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            CategoryPanel categoryPanel = fCategoryPanels.get(iCategory.getName());
            // Mirror of the upward case: the panel slides down by the height of the next showing
            // panel and takes that category's model index.
            Point point = new Point(0, categoryPanel.getComponent().getY());

            int toIndex = -1;
            Pair<Category, Integer> cp = getNextShowingCategory(iCategory);
            if (cp.getFirst() != null) {
                CategoryPanel p = fCategoryPanels.get(cp.getFirst().getName());
                point.y += p.getComponent().getHeight();
                toIndex = cp.getSecond();
            }
            return new Pair<Point, Integer>(point, toIndex);
        }
    }

    private class MoveCategoryToTopAction extends CategoryMoveAction {

        MoveCategoryToTopAction(Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_TO_TOP.getIcon());
            setComponentName("MoveToTop_" + category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryToTop"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_TOP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_TOP_DARK.getIcon());
            setEnabled(canMoveCategoryUp(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // The target is the first showing panel's position. If the model starts with
            // Favorites, the index is 1 so Favorites stays first, and a non-empty Favorites
            // panel's height is added so the copy stops below it.
            Pair<Category, Integer> cp = getFirstShowingCategory();

            CategoryPanel categoryPanel = fCategoryPanels.get(cp.getFirst().getName());
            Point point = new Point(0, categoryPanel.getComponent().getY());
            int toIndex = 0;
            if (fModel.getCategories().get(0).equals(Category.FAVORITES)) {
                // Favorites stays first; the destination is below it
                toIndex = 1;
                CategoryPanel favoritesPanel = fCategoryPanels.get(Category.FAVORITES.getName());
                if (favoritesPanel != null && !isCategoryEmpty(Category.FAVORITES)) {
                    point.y += favoritesPanel.getComponent().getHeight();
                }
            }

            return new Pair<Point, Integer>(point, toIndex);
        }
    }

    private class MoveCategoryToBottomAction extends CategoryMoveAction {

        MoveCategoryToBottomAction(Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_TO_BOTTOM.getIcon());
            setComponentName("MoveToBottom_" + category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryToBottom"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_DARK.getIcon());
            setEnabled(canMoveCategoryDown(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            CategoryPanel categoryPanel = fCategoryPanels.get(iCategory.getName());
            // The panel slides to the pane bottom and goes last in the model: a pane 500 px high
            // and a panel 80 px high give y=420 and index size-1.
            Point destPt = new Point(0, fLayeredPane.getHeight() - categoryPanel.getComponent().getHeight());
            int index = fModel.getCategories().size() - 1;

            return new Pair<Point, Integer>(destPt, index);
        }
    }

    /**
     * Moving up is allowed unless the category is already first, or it is second behind Favorites.
     * With [FAVORITES, A, B], A cannot move up and B can.
     */
    private boolean canMoveCategoryUp(final Category category) {
        List<Category> categories = fModel.getCategories();
        if (categories.size() < 2) {
            return false;
        }
        Category firstCategory = categories.get(0);
        Category secondCategory = categories.get(1);
        return !category.equals(firstCategory) && !(category.equals(secondCategory) && firstCategory.equals(Category.FAVORITES));
    }

    /**
     * Moving down is allowed when there are at least two categories and this one is not last.
     */
    private boolean canMoveCategoryDown(final Category category) {
        List<Category> categories = fModel.getCategories();
        return categories.size() > 1 && !category.equals(categories.get(categories.size() - 1));
    }


    /**
     * Animates an item joining or leaving Favorites, then calls addToFavorites or
     * removeFromFavorites and refreshes. setItem and setMoveTo must be called before run, because
     * run reads both.
     */
    private class FavoritesAnimation implements Runnable, AnimationTarget, FavoriteAnimation {
        private Item iItem;
        private Category iCategory;

        private MJLabel iMovingLabel;
        private MJPanel iMovingPanel;

        private boolean iMoveTo;
        private Timer fAnimationTimer;

        FavoritesAnimation(Category cat) {
            iCategory = cat;
        }

        public void setItem(Item item) {
            iItem = item;
        }

        public void setMoveTo(boolean moveTo) {
            iMoveTo = moveTo;
        }

        public void run() {
            // An item found in no non-Favorites category, like test mode, skips the animation and
            // changes the model directly.
            Category nonFavoriteCategory = getNonFavoriteCategory(iItem);
            if (!GalleryPopup.sIsTesting && nonFavoriteCategory != null) {
                CategoryPanel favoritesPanel = fCategoryPanels.get(Category.FAVORITES.getName());
                Point source = null;
                Point dest = new Point(0, 0);

                GalleryOptions.PopupViewType type = getViewType();

                // Moving to Favorites starts from this object's own category. Moving out of
                // Favorites ends at the first non-Favorites category that holds the item.
                if (iMoveTo) {
                    // animate from source category up to the Favorites
                    CategoryPanel categoryPanel = fCategoryPanels.get(iCategory.getName());
                    if (categoryPanel == null) {
                        return;
                    }
                    if (type.equals(GalleryOptions.PopupViewType.ICON)) {
                        iMovingLabel = new MJLabel(iItem.getIcon());
                        fAnimationLayer.add(iMovingLabel);
                        CategoryContentPanel p = categoryPanel.getContentPanel();
                        Component comp = p.getComponentForItem(iItem);
                        source = SwingUtilities.convertPoint(p, comp.getLocation(), fLayeredPane);
                        // x is the item's x minus half the panel width plus 40: an item at x=200
                        // in a 600 px panel gives -60. The label then moves straight up to the
                        // middle of the Favorites panel.
                        source.x = comp.getX() - categoryPanel.getComponent().getWidth() / 2 + 40;

                        if (favoritesPanel != null) {
                            dest.y = favoritesPanel.getComponent().getY() + favoritesPanel.getComponent().getHeight() / 2;
                            dest.x = source.x;
                        }
                    } else if (type.equals(GalleryOptions.PopupViewType.LIST) || type.equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                        CategoryContentPanel p = categoryPanel.getContentPanel();
                        Component comp = p.getComponentForItem(iItem);

                        iMovingPanel = new MJPanel(new BorderLayout());
                        // Adding the item's component to the moving panel takes it out of its
                        // content panel, since a Swing component has only one parent; refresh
                        // rebuilds the content afterwards.
                        iMovingPanel.add(comp);
                        fAnimationLayer.add(iMovingPanel);

                        source = SwingUtilities.convertPoint(p, comp.getLocation(), fLayeredPane);

                        if (favoritesPanel != null) {
                            // In list views the target is the bottom edge of the Favorites panel,
                            // where the item appears after it is added.
                            dest.y = favoritesPanel.getComponent().getY() + favoritesPanel.getComponent().getHeight();
                        }
                    }
                } else {
                    // animate from Favorites down to the source category
                    CategoryPanel categoryPanel = fCategoryPanels.get(nonFavoriteCategory.getName());

                    if (type.equals(GalleryOptions.PopupViewType.ICON)) {
                        iMovingLabel = new MJLabel(iItem.getIcon());
                        fAnimationLayer.add(iMovingLabel);
                        // This path uses the Favorites panel as the source, so it must exist when
                        // an item leaves Favorites.
                        CategoryContentPanel p = favoritesPanel.getContentPanel();
                        Component comp = p.getComponentForItem(iItem);
                        source = SwingUtilities.convertPoint(p, comp.getLocation(), fLayeredPane);
                        source.x = comp.getX() - favoritesPanel.getComponent().getWidth() / 2 + 40;

                        dest.y = categoryPanel.getComponent().getY() + categoryPanel.getComponent().getHeight() / 2;
                        dest.x = source.x;
                    } else if (type.equals(GalleryOptions.PopupViewType.LIST) || type.equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                        CategoryContentPanel p = favoritesPanel.getContentPanel();
                        Component comp = p.getComponentForItem(iItem);

                        iMovingPanel = new MJPanel(new BorderLayout());
                        iMovingPanel.add(comp);
                        fAnimationLayer.add(iMovingPanel);

                        source = SwingUtilities.convertPoint(p, comp.getLocation(), fLayeredPane);

                        dest.y = categoryPanel.getComponent().getY() + categoryPanel.getComponent().getHeight() / 2;
                    }
                }
                // The timer is kept so that animationComplete can stop it and isRunning can report
                // it.
                fAnimationTimer = new Timer(16, new Animator(this, source, dest));
                fAnimationTimer.start();
            } else {
                // Don't animate
                if (iMoveTo) {
                    fModel.addToFavorites(iItem);
                } else {
                    fModel.removeFromFavorites(iItem);
                }
            }
        }

        /**
         * A null point leaves the moving component where it is.
         */
        public void setAnimationLocation(Point p) {
            if (p == null) {
                return;
            }

            if (iMovingLabel != null) {
                iMovingLabel.setBounds((int) p.getX(), (int) p.getY(), fLayeredPane.getWidth(), (int) iMovingLabel.getPreferredSize().getHeight());
            } else if (iMovingPanel != null) {
                iMovingPanel.setBounds((int) p.getX(), (int) p.getY(), fLayeredPane.getWidth(), (int) iMovingPanel.getPreferredSize().getHeight());
            }

            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        public void animationStart() {
        }

        /**
         * Removes whichever moving component was created, applies the Favorites change, rebuilds
         * the view and clears the per-run state so the object can be reused.
         */
        public void animationComplete() {
            if (iMovingLabel != null) {
                fAnimationLayer.remove(iMovingLabel);
            }
            if (iMovingPanel != null) {
                fAnimationLayer.remove(iMovingPanel);
            }

            if (iItem != null) {
                if (iMoveTo) {
                    fModel.addToFavorites(iItem);
                } else {
                    fModel.removeFromFavorites(iItem);
                }
            }
            refresh();
            fAnimationTimer.stop();

            iMovingLabel = null;
            iItem = null;
            iMovingPanel = null;
        }

        /**
         * False before the first run and after animationComplete stops the timer.
         */
        public boolean isRunning() {
            return fAnimationTimer != null && fAnimationTimer.isRunning();
        }
    }

    /**
     * Returns the first category in model order, other than Favorites, whose items include the
     * given item by equals, or null if there is none.
     */
    private Category getNonFavoriteCategory(final Item item) {
        for (Category category : fModel.getCategories()) {
            if (!category.equals(Category.FAVORITES)) {
                List<Item> items = fModel.getItems(category);
                for (Item i : items) {
                    if (i.equals(item)) {
                        return category;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A layout-free panel that stacks its children top to bottom at full width with their
     * preferred heights.
     */
    private static class VerticalBox extends MJPanel {
        private VerticalBox() {
            setLayout(null);
        }

        /**
         * Children with heights 30 and 50 are placed at y=0 and y=30.
         */
        public void doLayout() {
            int curY = 0;
            int width = getWidth();

            for (int i = 0; i < getComponentCount(); i++) {
                Component cmp = getComponent(i);
                int cmpHeight = cmp.getPreferredSize().height;
                cmp.setBounds(0, curY, width, cmpHeight);
                curY += cmpHeight;
            }
        }

        /**
         * The preferred width is the widest child and the height is the sum: widths 100 and 120
         * with heights 30 and 50 give 120×80.
         */
        public Dimension getPreferredSize() {
            Dimension size = new Dimension();
            for (int i = 0; i < getComponentCount(); i++) {
                Component cmp = getComponent(i);
                Dimension cmpSize = cmp.getPreferredSize();
                if (cmpSize.width > size.width) size.width = cmpSize.width;
                size.height += cmpSize.height;
            }

            return size;
        }
    }

    /**
     * Tracks one item drag at a time. It listens on the source component for motion and release,
     * paints through DragLayer, and moves the item in the model on release.
     */
    private class Dragger extends MouseInputAdapter implements CategoryContentPanel.ItemDragListener {

        private Category iStartCategory;
        private Item iDragItem;
        private Component iDragSource;
        private Point iDragStartPoint;
        private Point iItemStartLocation;
        private int iItemStartIndex = -1;

        private Rectangle iDragImageRect;
        private BufferedImage iDragImage;

        private JComponent iDragLayer;
        private Rectangle iDragLayerRect;

        private Category iDropCategory;
        private int iItemDropIndex = -1;


        Dragger() {
        }

        /**
         * Called by a content panel when a drag begins. With ACROSS_CATEGORIES the image may range
         * over the whole pane; otherwise it is confined to the start category's content panel,
         * given here in layered-pane coordinates.
         */
        public void itemDragStarted(final Category category, final Item item, final Component source,
                                    final Point dragStartPt, final Point itemStartLocation,
                                    final int itemStartIndex, final BufferedImage dragImage) {
            iStartCategory = category;
            iDragItem = item;
            iDragSource = source;
            iDragStartPoint = dragStartPt;
            iItemStartIndex = itemStartIndex;
            iDragImage = dragImage;

            // The drag source keeps receiving the mouse events after the press, so this object
            // listens there rather than on the drag layer.
            iDragSource.addMouseListener(this);
            iDragSource.addMouseMotionListener(this);

            if (fOptions.getMoveOption() == GalleryOptions.MoveOption.ACROSS_CATEGORIES) {
                iDragLayerRect = new Rectangle(0, 0, fLayeredPane.getWidth(), fLayeredPane.getHeight());
                iItemStartLocation = SwingUtilities.convertPoint(iDragSource, itemStartLocation, fLayeredPane);
            } else {
                final CategoryPanel categoryPanel = fCategoryPanels.get(category.getName());
                CategoryContentPanel contentPanel = categoryPanel.getContentPanel();

                iDragLayerRect = new Rectangle(SwingUtilities.convertPoint(contentPanel, new java.awt.Point(),
                        fLayeredPane), contentPanel.getSize());
                iItemStartLocation = SwingUtilities.convertPoint(iDragSource, itemStartLocation, contentPanel);
            }

            // The image starts at the item's location, sized to the supplied image; mouseDragged
            // moves it from here.
            iDragImageRect = new Rectangle(iItemStartLocation.x, iItemStartLocation.y,
                    iDragImage.getWidth(), iDragImage.getHeight());

            // Added at DRAG_LAYER above the other layers; the layered pane's doLayout sizes it to
            // iDragLayerRect.
            iDragLayer = new DragLayer();
            iDragLayer.addMouseListener(this);
            fLayeredPane.add(iDragLayer, MJLayeredPane.DRAG_LAYER);

            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        public void mouseDragged(MouseEvent e) {
            // The image moves by the mouse's offset from the press point: pressed at (10,10) and
            // now at (40,25), it shifts by (30,15) from the item's start.
            int dx = e.getX() - iDragStartPoint.x;
            int dy = e.getY() - iDragStartPoint.y;

            iDragImageRect.x = iItemStartLocation.x + dx;
            iDragImageRect.y = iItemStartLocation.y + dy;

            // Clamping keeps the image inside the drag area: with an area at x=0 that is 300 wide
            // and an image 50 wide, a computed x of 280 becomes 250.
            if (iDragImageRect.x < iDragLayerRect.x) {
                iDragImageRect.x = iDragLayerRect.x;
            }
            if (iDragImageRect.x + iDragImageRect.width > iDragLayerRect.x + iDragLayerRect.width) {
                iDragImageRect.x = iDragLayerRect.x + iDragLayerRect.width - iDragImageRect.width;
            }

            if (iDragImageRect.y < iDragLayerRect.y) {
                iDragImageRect.y = iDragLayerRect.y;
            }
            if (iDragImageRect.y + iDragImageRect.height > iDragLayerRect.y + iDragLayerRect.height) {
                iDragImageRect.y = iDragLayerRect.y + iDragLayerRect.height - iDragImageRect.height;
            }

            Point mousePoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), fLayeredPane);

            CategoryPanel categoryPanel;
            // Across categories the drop target is the panel under the mouse. Otherwise it is
            // always the start category.
            if (fOptions.getMoveOption() == GalleryOptions.MoveOption.ACROSS_CATEGORIES) {
                categoryPanel = getCategoryPanelAtPoint(mousePoint);
            } else {
                categoryPanel = fCategoryPanels.get(iStartCategory.getName());
            }

            if (categoryPanel != null) {
                iDropCategory = categoryPanel.getCategory();
                CategoryContentPanel contentPanel = categoryPanel.getContentPanel();
                Point contentMousePoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), contentPanel);
                // An empty category has no items to compare with, so its drop index is 0.
                iItemDropIndex = isCategoryEmpty(iDropCategory) ? 0 :
                        contentPanel.getDropIndex(contentMousePoint);

                fLayeredPane.repaint();
            }

            // Consumed so the source component does not handle the drag itself.
            e.consume();
        }

        /**
         * Ends the drag only for a basic mouse release while a drag is active; iDragStartPoint is
         * null otherwise.
         */
        public void mouseReleased(MouseEvent e) {
            if (MJUtilities.isBasicMouseEvent(e) && iDragStartPoint != null) {
                endDrag();
            }
        }

        /**
         * Unregisters the listeners, removes the drag layer, applies any move to the model, and
         * resets every field so the next drag and the layered pane layout start from a clean
         * state.
         */
        private void endDrag() {
            iDragSource.removeMouseListener(this);
            iDragSource.removeMouseMotionListener(this);

            fLayeredPane.remove(iDragLayer);
            iDragLayer.removeMouseListener(this);

            // Categories are compared by identity. A drop over empty space leaves iDropCategory
            // null and counts as no cross-category move.
            boolean moved = (iStartCategory != iDropCategory && iDropCategory != null);

            if (moved) {
                fModel.moveItem(iStartCategory, iDropCategory, iDragItem);
            } else {
                // We're dragging within the same list, the drop index included the old item which
                // will be removed. Decrement the new index if it is after the old index.
                if (iItemDropIndex > iItemStartIndex) {
                    // Starting at index 2 and dropping at 5 gives 4, because the dragged item
                    // leaves a gap.
                    iItemDropIndex--;
                }
            }

            // If a moved occurred across lists, treat it as moved regardless
            moved = moved || (iItemStartIndex != iItemDropIndex && iItemDropIndex >= 0);

            if (moved) {
                fModel.moveItem(iDropCategory, iDragItem, iItemDropIndex);
            }

            fLayeredPane.repaint();

            // Clearing iDragLayer also stops the layered pane's doLayout from resizing a layer
            // that has been removed.
            iStartCategory = null;
            iDragItem = null;
            iDragSource = null;
            iDragStartPoint = null;
            iItemStartLocation = null;
            iItemStartIndex = -1;
            iDragImageRect = null;
            iDragImage = null;
            iDragLayer = null;
            iDragLayerRect = null;
            iDropCategory = null;
            iItemDropIndex = -1;
        }
    }

    /**
     * Paints the drag feedback: a translucent wash, the drop indicator at the pending index, and
     * the drag image on top.
     */
    private class DragLayer extends JComponent {

        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;

            Composite oldComposite = g2.getComposite();
            // 33% light gray over the drag area, after which the previous composite is restored so
            // the indicator and image are drawn opaque.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .33f));
            g2.setColor(Color.lightGray);
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setComposite(oldComposite);

            // The indicator appears only once mouseDragged has found a drop category and a
            // non-negative index.
            if (fDragger.iDropCategory != null && fDragger.iItemDropIndex >= 0) {

                CategoryPanel categoryPanel = fCategoryPanels.get(fDragger.iDropCategory.getName());
                CategoryContentPanel contentPanel = categoryPanel.getContentPanel();


                // We want to draw the drop indicator in the content panels coordinate space.
                // But we invoke the painting in DragLayer.paint. So use this to translate the coordinates.
                Point contentOrigin = SwingUtilities.convertPoint(contentPanel, 0, 0, fDragger.iDragLayer);

                // An empty category has no item layout to ask, so a line is drawn across the top
                // of its content area.
                if (isCategoryEmpty(fDragger.iDropCategory)) {
                    g2.setColor(Color.darkGray);
                    g2.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
                    int y = contentOrigin.y;
                    if (y >= fLayeredPane.getHeight()) {
                        // If the content is the last in the popup, and it is empty, the drop indicator will be
                        // painted and cut off.
                        y -= GalleryConstants.INDICATOR_THICKNESS;
                    }
                    g2.drawLine(contentOrigin.x, y, contentOrigin.x + contentPanel.getWidth(), y);
                } else {
                    contentPanel.drawDropIndicator(g2, contentOrigin.x, contentOrigin.y, fDragger.iItemDropIndex);
                }
            }

            // Drawn last so the dragged image sits above the wash and the indicator.
            g2.drawImage(fDragger.iDragImage, fDragger.iDragImageRect.x, fDragger.iDragImageRect.y, null);
        }
    }

    /**
     * Arms the category header under the mouse and, in list content, the item panel under it,
     * keeping at most one of each armed at a time.
     */
    private class ArmingListener implements AWTEventListener {

        private CategoryHeader iArmedHeader;
        private ItemPanel iArmedItemPanel;

        public void eventDispatched(AWTEvent event) {
            if (event.getID() == MouseEvent.MOUSE_MOVED) {
                MouseEvent me = (MouseEvent) event;
                Component comp = me.getComponent();

                CategoryHeader header = null;
                ItemPanel itemPanel = null;

                // Events from components outside the main layer leave both targets null, which
                // disarms whatever was armed before.
                if (comp == fMainLayer || SwingUtilities.isDescendingFrom(comp, fMainLayer)) {
                    Point mousePt = SwingUtilities.convertPoint(comp, me.getPoint(), fMainLayer);

                    CategoryPanel categoryPanel = getCategoryPanelAtPoint(mousePt);
                    if (categoryPanel != null) {
                        header = categoryPanel.getHeader();

                        CategoryContentPanel contentPanel = categoryPanel.getContentPanel();
                        // Only list content has item panels that can be armed; for other content
                        // only the header is armed.
                        if (contentPanel instanceof CategoryListPanel) {
                            itemPanel = ((CategoryListPanel) contentPanel).getItemPanelAt
                                    (SwingUtilities.convertPoint(comp, me.getPoint(), contentPanel));
                        }
                    }
                }

                // State changes only on transitions: moving from header A to header B disarms A
                // and arms B, while moves within one header cause no calls.
                if (header != iArmedHeader) {
                    if (iArmedHeader != null) {
                        iArmedHeader.setArmed(false);
                    }
                    if (header != null) {
                        header.setArmed(true);
                    }
                    iArmedHeader = header;
                }

                if (itemPanel != iArmedItemPanel) {
                    if (iArmedItemPanel != null) {
                        iArmedItemPanel.setArmed(false);
                    }
                    if (itemPanel != null) {
                        itemPanel.setArmed(true);
                    }
                    iArmedItemPanel = itemPanel;
                }
            }
        }
    }

    /**
     * The view given to each CategoryPanel for starting Favorites animations: set the item and
     * direction, then check isRunning to see whether an animation is still in progress.
     */
    public interface FavoriteAnimation {
        void setItem(Item item);

        void setMoveTo(boolean moveTo);

        boolean isRunning();
    }
}
