/*
 * Builds a toolstrip gallery popup. At the top sit a search field, a pair of list/icon toggle
 * buttons and a close button. Below them is a scrolling layered area: one category panel per
 * non-empty category is stacked on a main layer, and an overlay layer above it holds animated
 * copies. Any model property change tears down and rebuilds every category panel through refresh.
 * All panels share one selection model, which the arrow and Enter key actions read and move across
 * categories. Move-to-top and favorites animations slide a copy across the overlay on a Swing
 * Timer, then change the model and rebuild.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.attr.DefaultAttributes;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Extends DefaultAttributes so the current view type lives in an observable attribute. Its change
 * listener pushes the new value to every existing category panel.
 */
public final class GalleryPopupView extends DefaultAttributes {
    /**
     * Attribute key for the popup view type. Key actions read it to decide how arrows move, and
     * refresh passes it to newly built panels.
     */
    public static final EnumAttribute<GalleryOptions.PopupViewType> VIEW_TYPE
            = new EnumAttribute<>("toolstrip-state", GalleryOptions.PopupViewType.class);
    /**
     * Static, so it is shared by every instance. When true, both animations skip the timer and
     * apply their model change at once.
     */
    private static boolean sIsTesting = false;

    private final MJPanel fComponent;
    private final MJLayeredPane fGalleryArea;
    private final MJPanel fMainLayer;
    private final MJPanel fAnimationLayer;
    /**
     * Shared with every category panel. It holds the selected category and item that the key
     * navigation reads and replaces.
     */
    private final GallerySelectionModel fSelectionModel;
    private final SearchableGalleryModel fModel;
    /**
     * Keyed by category name and rebuilt on each refresh. Only categories with at least one item
     * get an entry, so lookups for other names return null.
     */
    private final Map<String, CategoryPanel> fCategoryPanels;
    private final MJScrollPane fScrollPane;
    /**
     * Fixes the gallery area's preferred width whatever the content width, and is handed to every
     * category panel.
     */
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final int fLabelLineCount;
    private SearchFieldProxy fSearchField;

    private PropertyChangeListener fPropertyListener;
    /**
     * Read lazily through the proxy from getPopupMenuCustomizerProxy. A customizer set after the
     * panels exist therefore still applies to them.
     */
    private PopupMenuCustomizer fPopupMenuCustomizer;
    /**
     * Kept so that panels created by later refreshes receive the same listener as the current
     * ones.
     */
    private ActionListener fActionListener;
    private MJToggleButton fListViewButton;
    private MJToggleButton fIconViewButton;
    private MJButton fCloseButton;

    public GalleryPopupView(final SearchableGalleryModel model,
                            final GalleryOptions.PopupViewType viewType,
                            final int preferredWidth,
                            final Dimension itemSize,
                            final int labelLineCount) {
        fModel = model;

        // Any property change on the model, whatever the property, rebuilds all category panels.
        fPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                refresh();
            }
        };

        fModel.addPropertyChangeListener(fPropertyListener);

        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fLabelLineCount = labelLineCount;
        // The initial view type is stored before the change listener is registered. The listener
        // iterates fCategoryPanels, which is only assigned further down.
        setAttribute(VIEW_TYPE, viewType);

        addAttributeChangeListener( new AttributeChangeListener() {
            public void attributeChange(AttributeChangeEvent event) {
                if (event.getAttribute() == VIEW_TYPE) {
                    // Raw iterator over the current panels. Each panel switches to the new view
                    // type without a full refresh.
                    for (final Iterator i = fCategoryPanels.values().iterator(); i.hasNext();) {
                        final CategoryPanel panel = (CategoryPanel) i.next();
                        panel.setViewType((GalleryOptions.PopupViewType)event.getNewValue());
                    }
                }
            }
        });

        fSelectionModel = new GallerySelectionModel();
        fCategoryPanels = new HashMap<String, CategoryPanel>();

        // Main layer stacks the category panels vertically. The overlay uses a null layout so
        // moving components are placed only by setBounds, and it is non-opaque so the panels show
        // through it.
        fMainLayer = new VerticalBox();
        fAnimationLayer = new MJPanel();
        fAnimationLayer.setLayout(null);
        fAnimationLayer.setOpaque(false);
        fComponent = new MJPanel(new BorderLayout());
        // Preferred height follows the stacked panels, while width is pinned to fPreferredWidth.
        // doLayout sizes both layers to the whole area, so overlay coordinates equal main-layer
        // coordinates.
        fGalleryArea = new MJLayeredPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = fMainLayer.getPreferredSize();
                d.width = fPreferredWidth;
                return d;
            }

            @Override
            public void doLayout() {
                fMainLayer.setBounds(0, 0, getWidth(), getHeight());
                fAnimationLayer.setBounds(0, 0, getWidth(), getHeight());
            }
        };
        // DRAG_LAYER sits above DEFAULT_LAYER, so animated copies paint over the category panels.
        fGalleryArea.add(fMainLayer, MJLayeredPane.DEFAULT_LAYER);
        fGalleryArea.add(fAnimationLayer, MJLayeredPane.DRAG_LAYER);
    
        fSearchField = new SearchFieldProxy(GalleryResources.getString("search.prompt"));
        fSearchField.enableFocusRelinquishing();
        fSearchField.getComponent().setName("Gallery_Search_TextField");
        // Both a submitted query and every text edit run a model search, and clearing ends it. The
        // panels are rebuilt only through the model listener registered above.
        fSearchField.addSearchTextFieldListener(new SearchFieldProxy.Listener() {
            public void search(final String query) {
                fModel.search(query);
            }

            @Override
            public void searchTextChanged(String query) {
                fModel.search(query);
            }

            public void searchCleared() {
                fModel.endSearch();
            }
        });

        fScrollPane = new MJScrollPane(fGalleryArea);
        fScrollPane.setName("Gallery_PopupView_ScrollPane");
        fScrollPane.setBorder(null);
        // One scroll step moves the view by 20 pixels.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(20);

        MJPanel topPanel = new MJPanel(new BorderLayout());
        topPanel.add(fSearchField.getComponent(), BorderLayout.CENTER);
        
        String tooltip;
        
        // The list button starts selected only for LIST. The icon button starts selected for every
        // other view type.
        fListViewButton = new MJToggleButton(GalleryIcon.LIST_VIEW_ICON.getIcon(), viewType == GalleryOptions.PopupViewType.LIST);
        fListViewButton.setSelectedIcon(GalleryIcon.LIST_VIEW_DEPRESSED_ICON.getIcon());
        fListViewButton.setName("Gallery_List_View_Button");
        tooltip = GalleryResources.getString("listview.tooltip");
        fListViewButton.setToolTipText(tooltip);
        MJToolBar.configureButton(fListViewButton);
        fListViewButton.setBorder(null);
        
        fListViewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Acts only when the button ends up selected. The view type is then set and the
            	// selection jumps to the first item of the first category with items. When no
            	// category has items, both values passed are null.
            	if (fListViewButton.isSelected()) {
            		setAttribute(VIEW_TYPE, GalleryOptions.PopupViewType.LIST);
            		ItemLocationInfo i = getFirstItem();
            		fSelectionModel.setSelectedItem(i.iCategory, i.iItem, false);
            	}
            }         
        });
        
        fIconViewButton = new MJToggleButton(GalleryIcon.ICON_VIEW_ICON.getIcon(), viewType != GalleryOptions.PopupViewType.LIST);
        fIconViewButton.setSelectedIcon(GalleryIcon.ICON_VIEW_DEPRESSED_ICON.getIcon());
        fIconViewButton.setName("Gallery_Icon_View_Button");
        tooltip = GalleryResources.getString("iconview.tooltip");
        fIconViewButton.setToolTipText(tooltip);
        MJToolBar.configureButton(fIconViewButton);
        fIconViewButton.setBorder(null);
        
        fIconViewButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		if (fIconViewButton.isSelected()){
        			setAttribute(VIEW_TYPE, GalleryOptions.PopupViewType.ICON);
        			ItemLocationInfo i = getFirstItem();
            		fSelectionModel.setSelectedItem(i.iCategory, i.iItem, false);
        		}
        	}
        });
        
        fCloseButton = new MJButton(GalleryIcon.CLOSE.getIcon());
        fCloseButton.setName("CloseGalleryPopupButton");
        fCloseButton.setRolloverIcon(GalleryIcon.CLOSE_HOVER.getIcon());
        fCloseButton.setPressedIcon(GalleryIcon.CLOSE_PRESSED.getIcon());
        MJToolBar.configureButton(fCloseButton);
                
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalStrut(8));
        buttonBox.add(fListViewButton);
        buttonBox.add(Box.createHorizontalStrut(2));
        buttonBox.add(fIconViewButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(fCloseButton);
        
        topPanel.add(buttonBox, BorderLayout.EAST);
            
        // Grouping makes the two view toggles mutually exclusive, so clicking an already selected
        // one leaves it selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(fIconViewButton);
        bg.add(fListViewButton);
        
        
        fComponent.add(topPanel, BorderLayout.NORTH);
        fComponent.add(fScrollPane, BorderLayout.CENTER);
        fMainLayer.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        fComponent.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        fScrollPane.getViewport().setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        // Panels are built before the key bindings, and configureActionMap ends by selecting the
        // first item.
        refresh();
        configureActionMap();
    }
    
    /**
     * Binds arrow and Enter keys on the gallery area with WHEN_FOCUSED, so they act only while
     * that area holds focus (see requestFocus). The three flags passed are forward, vertical and
     * down. Up is (false, true, false), Down is (true, false, true), Right is (true, false, false)
     * and Left is all false.
     */
    private void configureActionMap() {
        final String up = "up";
        final String down = "down";
        final String enter = "enter";
        final String left = "left";
        final String right = "right";

        AbstractAction upAction = new AbstractAction(up) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                processNavigationKeyPress(false, true, false); // back
            }
        };
        AbstractAction downAction = new AbstractAction(down) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                processNavigationKeyPress(true, false, true); // forward
            }
        };
        AbstractAction enterAction = new AbstractAction(enter) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // Enter runs the selected item's own action with the key event, but only when an
                // item is selected and enabled.
                if (fSelectionModel.getSelectedItem() != null && fSelectionModel.getSelectedItem().isEnabled()) {
                    fSelectionModel.getSelectedItem().getAction().actionPerformed(actionEvent);
                }
            }
        };
        AbstractAction rightAction = new AbstractAction(right) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // Left and Right do nothing in list view; only Up and Down step through items
                // there.
                if (getAttribute(GalleryPopupView.VIEW_TYPE).equals(GalleryOptions.PopupViewType.LIST)) {
                    return;
                }
                processNavigationKeyPress(true, false, false); // forward
            }
        };
        AbstractAction leftAction = new AbstractAction(left) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                if (getAttribute(GalleryPopupView.VIEW_TYPE).equals(GalleryOptions.PopupViewType.LIST)) {
                    return;
                }
                processNavigationKeyPress(false, false, false); // back
            }
        };

        fGalleryArea.getActionMap().put(up, upAction);
        fGalleryArea.getActionMap().put(down, downAction);
        fGalleryArea.getActionMap().put(enter, enterAction);
        fGalleryArea.getActionMap().put(right, rightAction);
        fGalleryArea.getActionMap().put(left, leftAction);
        InputMap inputMap = fGalleryArea.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), up);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), down);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enter);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), right);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), left);

        // Starts with the first item of the first category that has items. Enabled state is not
        // checked here.
        ItemLocationInfo i = getFirstItem();
        fSelectionModel.setSelectedItem(i.iCategory, i.iItem, false);
    }

    /**
     * In icon view, Up jumps to the first item of the previous category with enabled items, and
     * Down to the first item of the next one. In list view those same keys fall through to item
     * stepping: Down takes the next item, Up the previous one, each crossing into neighbouring
     * categories. Left and Right always step by item. Afterwards the viewport may scroll so the
     * selected category stays visible.
     */
    private void processNavigationKeyPress(final boolean forward, final boolean vertical, final boolean down) {
        ItemLocationInfo i = null;
        // getNextItem(null) asks the target category's content panel for the item it places first.
        // The old selection is cleared before the new one is set.
        if (vertical && getAttribute(VIEW_TYPE).equals(GalleryOptions.PopupViewType.ICON)) {
            Category prev = getPreviousCategory();
            if (prev != null) {
                if (fModel.getItems(prev) != null && !fModel.getItems(prev).isEmpty()) {
                    fSelectionModel.deselect();
                    CategoryPanel panel = fCategoryPanels.get(prev.getName());
                    CategoryContentPanel content = (CategoryContentPanel) panel.getContentPanel();
                    Item item = content.getNextItem(null);
                    fSelectionModel.setSelectedItem(prev, item, false);
                }
            }
        } else {
            if (down && getAttribute(VIEW_TYPE).equals(GalleryOptions.PopupViewType.ICON)) {
                Category next = getNextCategory();
                if (next != null) {
                    if (fModel.getItems(next) != null && !fModel.getItems(next).isEmpty()) {
                        fSelectionModel.deselect();
                        CategoryPanel panel = fCategoryPanels.get(next.getName());
                        CategoryContentPanel content = (CategoryContentPanel) panel.getContentPanel();
                        Item item = content.getNextItem(null);
                        fSelectionModel.setSelectedItem(next, item, false);
                    }
                }
            } else {
                if (forward) {
                    i = getNextItem();
                } else {
                    i = getPreviousItem();
                }
            }
        }

        // Only the item-stepping branch sets i. It stays null when no further category exists, and
        // a result with a null item or category is ignored.
        if (i != null) {
            if (i.iItem != null && i.iCategory != null) {
                fSelectionModel.deselect();
                fSelectionModel.setSelectedItem(i.iCategory, i.iItem, false);
            }
        }

        // Scroll the panel so that the selected items remain in view.
        if (fScrollPane.getVerticalScrollBar().isShowing()) {
            // Scrolling uses the selected category's content panel position, not the item's. That
            // point is converted via convertPoint from the content panel into gallery-area
            // coordinates.
            Point viewPosition = fScrollPane.getViewport().getViewPosition();
            Category selectedCategory = fSelectionModel.getSelectedCategory();
            if (selectedCategory == null) {
                return;
            }
            CategoryPanel panel = fCategoryPanels.get(selectedCategory.getName());
            CategoryContentPanel content = (CategoryContentPanel) panel.getContentPanel();
            Point itemLocation = content.getLocation();
            itemLocation = SwingUtilities.convertPoint(content, itemLocation, fGalleryArea);

            // Scrolls when moving down and the content lies over 300 pixels below the view top.
            // Example: view at y=0, content at y=450 gives 450 > 300, so the view moves to y=350
            // unless already at the bottom. Left and Right never scroll, since both down and
            // vertical are false.
            if (down && itemLocation.getY() > viewPosition.getY() + 300) {
                if (fScrollPane.isAtBottom()){
                    return;
                }
                itemLocation.y -= 100;
                fScrollPane.getViewport().setViewPosition(itemLocation);
            } else if (vertical && itemLocation.getY() < viewPosition.getY() + 300) {
                if (viewPosition.getY() == 0) {
                    return;
                }
                itemLocation.y -= 100;
                fScrollPane.getViewport().setViewPosition(itemLocation);
            }
        }
    }

    /**
     * Pairs a category with an item in it. Both fields stay null when nothing was found.
     */
    private static class ItemLocationInfo {
        private Item iItem;
        private Category iCategory;
    }

    /**
     * Never returns null. Takes the first category in model order whose item list is neither null
     * nor empty, and its item at index 0. Disabled items are not skipped.
     */
    private ItemLocationInfo getFirstItem(){
        ItemLocationInfo result = new ItemLocationInfo();

        for (final Category category : fModel.getCategories()) {
            List<Item> items = fModel.getItems(category);
            if (items == null || items.isEmpty()){
                continue;
            }
            result.iCategory = category;
            result.iItem = items.get(0);
            break;
        }

        return result;
    }

    /**
     * Returns an empty result when nothing is selected, so the caller ignores it. At the end of
     * the current category it moves to the next category with enabled items, asking that panel for
     * its item for a null current. It returns null when no such category follows.
     */
    private ItemLocationInfo getNextItem(){
        ItemLocationInfo result = new ItemLocationInfo();
        Item currentItem = fSelectionModel.getSelectedItem();
        Category currentCategory = fSelectionModel.getSelectedCategory();

        if (currentCategory == null){
            return result;
        }

        CategoryPanel panel = fCategoryPanels.get(currentCategory.getName());
        CategoryContentPanel content = (CategoryContentPanel) panel.getContentPanel();
        result.iItem = content.getNextItem(currentItem);
        result.iCategory = currentCategory;

        if (result.iItem != null){
            return result;
        }

        result.iCategory = getNextCategory();

        if (result.iCategory == null){
            return null;
        }

        panel = fCategoryPanels.get(result.iCategory.getName());
        content = (CategoryContentPanel) panel.getContentPanel();
        result.iItem = content.getNextItem(null);

        return result;
    }

    /**
     * Mirror of getNextItem, stepping backwards. When the current category is exhausted, it asks
     * the previous category's content panel what it returns for a null current item.
     */
    private ItemLocationInfo getPreviousItem(){
        ItemLocationInfo result = new ItemLocationInfo();
        Item currentItem = fSelectionModel.getSelectedItem();
        Category currentCategory = fSelectionModel.getSelectedCategory();

        if (currentCategory == null){
            return result;
        }

        CategoryPanel panel = fCategoryPanels.get(currentCategory.getName());
        CategoryContentPanel content = (CategoryContentPanel) panel.getContentPanel();

        result.iItem = content.getPreviousItem(currentItem);
        result.iCategory = currentCategory;

        if (result.iItem != null){
            return result;
        }

        result.iCategory = getPreviousCategory();

        if (result.iCategory == null){
            return null;
        }

        panel = fCategoryPanels.get(result.iCategory.getName());
        content = (CategoryContentPanel) panel.getContentPanel();
        result.iItem = content.getPreviousItem(null);

        return result;
    }

    /**
     * Finds the selected category's index, then scans forward, skipping categories that are empty
     * or have no enabled item. Example: [A,B,C,D] with A selected, B empty and C all disabled:
     * counter 2 rejects C, counter 3 returns D. Returns null when nothing is selected or no later
     * category qualifies.
     */
    private Category getNextCategory(){
        Category currentCategory = fSelectionModel.getSelectedCategory();
        List<Category> categories = fModel.getCategories();
        int i = 0;
        for (i = 0; i < categories.size(); i++) {
            if (categories.get(i).equals(currentCategory)) {
                if (i + 1 < categories.size()){
                    Category next = categories.get(i + 1);
                    if (!fModel.getItems(next).isEmpty()
                        && doesCategoryHaveEnabledItems(next)){
                        return next;
                    } else {
                        int counter = 2;
                        while (counter < categories.size() && i + counter <= categories.size() -1) {
                            next = categories.get(i + counter);
                            if (fModel.getItems(next).isEmpty()) {
                                counter++;
                            } else if (doesCategoryHaveEnabledItems(next)) {
                                return next;
                            } else {
                                counter++;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Backward twin of getNextCategory, scanning from the index just below the selected one down
     * to 0. Returns null when nothing is selected or no earlier category has an enabled item.
     */
    private Category getPreviousCategory() {
        Category currentCategory = fSelectionModel.getSelectedCategory();
        List<Category> categories = fModel.getCategories();
        int i = 0;
        for (i = 0; i < categories.size(); i++) {
            if (categories.get(i).equals(currentCategory)) {
                if (i - 1 >= 0){
                    Category previous = categories.get(i - 1);
                    if (!fModel.getItems(previous).isEmpty()
                        && doesCategoryHaveEnabledItems(previous)){
                        return previous;
                    } else {
                        int counter = 2;
                        while (i - counter >= 0) {
                            previous = categories.get(i - counter);
                            if (fModel.getItems(previous).isEmpty()) {
                                counter++;
                            } else if (doesCategoryHaveEnabledItems(previous)) {
                                return previous;
                            } else {
                                counter++;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Stops at the first enabled item. An empty list gives false.
     */
    private boolean doesCategoryHaveEnabledItems(Category category){
        boolean result = false;
        List<Item> items = fModel.getItems(category);
        for (Item item: items){
            if (item.isEnabled()){
                result = true;
                break;
            }
        }

        return result;
    }
    
    /**
     * The model listener is removed first so that tearing down no longer triggers a rebuild. The
     * model passed to the constructor is disposed here too, and then every category panel.
     */
    public void dispose() {
        fModel.removePropertyChangeListener(fPropertyListener);
        fModel.dispose();
        
        fMainLayer.removeAll();
        for (CategoryPanel panel : fCategoryPanels.values()) {
            panel.dispose();
        }
        fCategoryPanels.clear();
    }

    /**
     * Adds rather than replaces on the close button. Current panels get this listener directly,
     * while panels built by later refreshes get the first listener registered on the close button.
     */
    public void setCloseActionListener(final ActionListener actionListener) {
    	fCloseButton.addActionListener(actionListener);
        for (CategoryPanel panel : fCategoryPanels.values()) {
            panel.setCloseListener(actionListener);
        }
    }

    public void setPopupMenuCustomizer(final PopupMenuCustomizer popupMenuCustomizer) {
        fPopupMenuCustomizer = popupMenuCustomizer;
    }

    /**
     * A new proxy is made per panel. Each forwards to whatever customizer is set when a popup is
     * customized, and does nothing while none is set.
     */
    private PopupMenuCustomizer getPopupMenuCustomizerProxy() {
        return new PopupMenuCustomizer() {
            @Override
            public void customize(final JPopupMenu popup) {
                if (fPopupMenuCustomizer != null) {
                    fPopupMenuCustomizer.customize(popup);
                }
            }
        };
    }

    /**
     * Stored for future refreshes and also applied to the panels that exist now.
     */
    public void setActionListener(final ActionListener actionListener) {
        fActionListener = actionListener;
        for (CategoryPanel panel : fCategoryPanels.values()) {
            panel.setActionListener(actionListener);
        }
    }

    /**
     * The point is in fComponent coordinates and is converted into each panel's own coordinates.
     * Returns the first hit in the map's iteration order, or null when no panel reports an item.
     */
    public Item getItemAtPoint(final Point point) {
        for (CategoryPanel panel : fCategoryPanels.values()) {
            Item item = panel.getItemAtPoint(SwingUtilities.convertPoint(fComponent, point, panel.getComponent()));
            if (item != null) {
                return item;
            }
        }

        return null;
    }

    public JComponent getSearchField() {
        return fSearchField.getComponent();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Null for categories that had no items at the last refresh.
     */
    public CategoryPanel getCategoryPanel(final String categoryName) {
        return fCategoryPanels.get(categoryName);
    }

    /**
     * Focus goes to the gallery area because that is where the key bindings live.
     */
    public void requestFocus() {
        fGalleryArea.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fGalleryArea.requestFocusInWindow();
    }

    /**
     * Keeps model order and drops only categories with empty item lists. Categories whose items
     * are all disabled are kept.
     */
    public List<Category> getVisibleCategories() {
        List<Category> nonEmptyCategories = new ArrayList<Category>();
        for (Category category : fModel.getCategories()) {
            if (!fModel.getItems(category).isEmpty()) {
                nonEmptyCategories.add(category);
            }
        }
        return nonEmptyCategories;
    }

    /**
     * Sums every panel's preferred height, the search field's height and 2 extra pixels. Example:
     * panels of 120 and 80 with a 24-pixel search field give 226.
     */
    public int getPreferredHeight() {
        int nonEmptyCategoryLength = 0;
        for (CategoryPanel panel : fCategoryPanels.values()) {
            nonEmptyCategoryLength += panel.getComponent().getPreferredSize().height;
        }
        if (fSearchField != null) {
            nonEmptyCategoryLength += fSearchField.getComponent().getPreferredSize().height;
        }
        nonEmptyCategoryLength += 2;

        return nonEmptyCategoryLength;
    }

    /**
     * Disposes and rebuilds every panel from the current model, in visible-category order; the
     * selection model is left untouched. Each panel gets its index, its own FavoritesAnimation and
     * a new customizer proxy.
     */
    private void refresh() {
        fMainLayer.removeAll();
        for (CategoryPanel panel : fCategoryPanels.values()) {
            panel.dispose();
        }
        fCategoryPanels.clear();

        boolean lastPanelWasFavorite = false;
        List<Category> orderedList = getVisibleCategories();
        for (int i = 0; i < orderedList.size(); i++) {
            Category category = orderedList.get(i);
            // No move-to-top runnable goes to the first panel or to the panel right after
            // favorites. Example: [FAVORITES, A, B] gives null, null, then a MoveToTop for B.
            CategoryPanel panel = new CategoryPanel(category, fModel, fSelectionModel,
                    getPopupMenuCustomizerProxy(),
                    (i == 0) || lastPanelWasFavorite ? null : new MoveToTop(category),
                    getAttribute(VIEW_TYPE), new FavoritesAnimation(category), fPreferredWidth, fItemSize, fLabelLineCount, i,
                    category.equals(Category.FAVORITES));
            panel.setActionListener(fActionListener);
            // Takes the first listener registered on the close button.
            panel.setCloseListener(fCloseButton.getActionListeners()[0]);

            fCategoryPanels.put(category.getName(), panel);
            fMainLayer.add(panel.getComponent());

            // Remembered for the next panel's move-to-top decision.
            lastPanelWasFavorite = category.equals(Category.FAVORITES);
        }
        // Needed because children were removed and added after the last layout.
        fMainLayer.revalidate();
        fMainLayer.repaint();
    }

    public GallerySelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    /**
     * Internal interface GalleryPopupView uses to manage favorite animations. Other classes should only get this to know if they can do animations.
     */
    public interface FavoriteAnimation {
        /**
         * The item the next run will move.
         */
        public void setItem(final Item item);

        /**
         * true adds the item to favorites and false removes it.
         */
        public void setMoveTo(final boolean moveTo);

        /**
         * true only while this animation's timer is running.
         */
        public boolean isRunning();
    }

    /**
     * Runnable handed to category panels that may move up. It slides a copy of the panel from its
     * current spot to just below a non-empty favorites panel, or to the top otherwise. It then
     * asks the model to move the category and rebuilds.
     */
    private class MoveToTop implements Runnable, AnimationTarget {
        private final Category iCategory;
        private CategoryPanel iMovingPanel;

        MoveToTop(final Category category) {
            iCategory = category;
        }
        
        public void run() {
            // In testing mode the model change and rebuild happen at once, with no copy or timer.
            if (!sIsTesting) {
                CategoryPanel panel = fCategoryPanels.get(iCategory.getName());
                if (panel != null) {
                    iMovingPanel = new CategoryPanel(panel);
                    fAnimationLayer.add(iMovingPanel.getComponent());
                    Point start = panel.getComponent().getLocation();
                    Point end = new Point(0, 0);

                    CategoryPanel summaryPanel = fCategoryPanels.get(Category.FAVORITES.getName());
                    if (summaryPanel != null && !fModel.getItems(Category.FAVORITES).isEmpty()) {
                        end.y = summaryPanel.getComponent().getY() + summaryPanel.getComponent().getHeight();
                    }

                    // 1000/60 is integer division, so the timer fires every 16 ms.
                    Timer timer = new Timer(1000/60, new Animator(this, start, end));
                    timer.start();
                }
            } else {
                fModel.moveCategory(iCategory, 1);
                refresh();
            }
        }
        
        /**
         * The copy spans the full gallery width at its preferred height.
         */
        public void setAnimationLocation(final Point point) {
            iMovingPanel.getComponent().setBounds((int)point.getX(), (int)point.getY(),
                    fGalleryArea.getWidth(),
                    (int)iMovingPanel.getComponent().getPreferredSize().getHeight());
            fGalleryArea.revalidate();
            fGalleryArea.repaint();
        }
        
        public void animationStart() {}
        
        /**
         * The copy leaves the overlay before the model change and rebuild, and is disposed only
         * after refresh.
         */
        public void animationComplete() {
            if (iMovingPanel != null) {
                fAnimationLayer.remove(iMovingPanel.getComponent());    
            }
            fModel.moveCategory(iCategory, 1);
            refresh();
            iMovingPanel.dispose();
        }
    }

    /**
     * Per-category animation behind adding or removing a favorite. setItem and setMoveTo must be
     * called before run. Icon view flies a label showing the item's icon. List view moves the
     * item's own component into a temporary panel, and Swing's add detaches it from its old
     * parent.
     */
    private class FavoritesAnimation implements Runnable, AnimationTarget, FavoriteAnimation {
        private Item iItem;
        private Category iCategory;
        private MJLabel iMovingLabel;
        private MJPanel iMovingPanel;
        private boolean iMoveTo;
        private Timer fAnimationTimer;

        FavoritesAnimation(final Category category) {
            iCategory = category;
        }

        public void setItem(final Item item) {
            iItem = item;
        }
        
        public void setMoveTo(boolean moveTo) {
            iMoveTo = moveTo;
        }
        
        public void run() {
            Category c = getNonFavoriteCategory(iItem);
            // When no non-favorite category holds the item, the model change is applied at once
            // even outside testing mode.
            if (!sIsTesting && c != null) {
                CategoryPanel favoritesPanel = fCategoryPanels.get(Category.FAVORITES.getName());
                Point start = null;
                Point end = new Point(0, 0);

                GalleryOptions.PopupViewType viewType = getAttribute(VIEW_TYPE);
                if (iMoveTo) {
                    CategoryPanel panel = fCategoryPanels.get(iCategory.getName());
                    // With no panel for this category, nothing moves and the favorites state is
                    // left unchanged.
                    if (panel == null) {
                        return;
                    }
                    if (viewType.equals(GalleryOptions.PopupViewType.ICON)) {
                        iMovingLabel = new MJLabel(iItem.getIcon());
                        fAnimationLayer.add(iMovingLabel);
                        final CategoryContentPanel content = (CategoryContentPanel) panel.getContentPanel();
                        Component comp = content.getComponentForItem(iItem);
                        start = SwingUtilities.convertPoint(comp, comp.getLocation(), fGalleryArea);
                        // Example: component at x=200 in a panel 400 wide gives 200 - 200 + 40 =
                        // 40. The end x copies this value, so the label only moves vertically.
                        start.x = comp.getX() - panel.getComponent().getWidth()/2+40;
                        if (favoritesPanel != null) {
                            // Icon view aims at the vertical middle of the favorites panel, and
                            // list view at its bottom edge. Without a favorites panel the end
                            // stays at (0,0).
                            end.y = favoritesPanel.getComponent().getY() + favoritesPanel.getComponent().getHeight()/2;
                            end.x = start.x;
                        }
                    } else if (viewType.equals(GalleryOptions.PopupViewType.LIST)) {
                        final CategoryContentPanel content = (CategoryContentPanel) panel.getContentPanel();
                        Component comp = content.getComponentForItem(iItem);
                        iMovingPanel = new MJPanel(new BorderLayout());
                        iMovingPanel.add(comp);
                        fAnimationLayer.add(iMovingPanel);
                        start = SwingUtilities.convertPoint(content, comp.getLocation(), fGalleryArea);
                        if (favoritesPanel != null) {
                            end.y = favoritesPanel.getComponent().getY() + favoritesPanel.getComponent().getHeight();
                        }
                    }
                } else {
                    // Removing animates from the favorites panel toward the middle of the item's
                    // own category panel.
                    CategoryPanel panel = fCategoryPanels.get(c.getName());
                    if (viewType.equals(GalleryOptions.PopupViewType.ICON)) {
                        iMovingLabel = new MJLabel(iItem.getIcon());
                        fAnimationLayer.add(iMovingLabel);
                        final CategoryContentPanel content = (CategoryContentPanel) favoritesPanel.getContentPanel();
                        Component comp = content.getComponentForItem(iItem);
                        start = SwingUtilities.convertPoint(comp, comp.getLocation(), fGalleryArea);
                        start.x = comp.getX() - favoritesPanel.getComponent().getWidth()/2 + 40;
                        end.y = panel.getComponent().getY() + panel.getComponent().getHeight()/2;
                        end.x = start.x;
                    } else if (viewType.equals(GalleryOptions.PopupViewType.LIST)) {
                        final CategoryContentPanel content = (CategoryContentPanel) favoritesPanel.getContentPanel();
                        Component comp = content.getComponentForItem(iItem);
                        iMovingPanel = new MJPanel(new BorderLayout());
                        iMovingPanel.add(comp);
                        fAnimationLayer.add(iMovingPanel);
                        start = SwingUtilities.convertPoint(content, comp.getLocation(), fGalleryArea);
                        end.y = panel.getComponent().getY() + panel.getComponent().getHeight()/2;
                    }
                }
                fAnimationTimer = new Timer(1000/60, new Animator(this, start, end));
                fAnimationTimer.start();
            } else {
                if (iMoveTo) {                    
                    fModel.addToFavorites(iItem);
                } else {
                    fModel.removeFromFavorites(iItem);
                }
            }
        }
        
        /**
         * A null point is ignored. The label takes precedence over the panel, and each is laid out
         * at full gallery width and its preferred height.
         */
        public void setAnimationLocation(final Point point) {
            if (point == null) return;
            if (iMovingLabel != null) {
                iMovingLabel.setBounds((int)point.getX(), (int)point.getY(),
                        fGalleryArea.getWidth(),
                        (int)iMovingLabel.getPreferredSize().getHeight());
                
            } else if (iMovingPanel != null) {
                iMovingPanel.setBounds((int)point.getX(), (int)point.getY(),
                        fGalleryArea.getWidth(),
                        (int)iMovingPanel.getPreferredSize().getHeight());
            }
            fGalleryArea.revalidate();
            fGalleryArea.repaint();
        }
        
        /**
         * Overlay components are removed, the favorites change is applied if an item is still set,
         * and the view is rebuilt. The timer is then stopped and state cleared so the instance can
         * run again.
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

        public boolean isRunning() {
            return fAnimationTimer != null && fAnimationTimer.isRunning();
        }
        
        public void animationStart(){}
    }

    /**
     * Returns a non-Favorites category containing the matching item, or null if not found.
     */
    private Category getNonFavoriteCategory(final Item item) {
        // First non-favorite category in model order whose items contain an equal item.
        for (final Category category : fModel.getCategories()) {
            if (!category.equals(Category.FAVORITES)) {
                for (final Item i : fModel.getItems(category)) {
                    if (i.equals(item)) {
                       return category;
                    }
                }
            }
        }

        return null;
    }

    /** An invisible main layer on which to put stuff */

    private static class VerticalBox extends MJPanel {
        /**
         * A null layout leaves positioning to the doLayout override below.
         */
        private VerticalBox() {
            setLayout( null);
        }

        /**
         * Stacks children top to bottom at full width and each child's preferred height. Example:
         * children of heights 100 and 60 are placed at y=0 and y=100.
         */
        @Override
        public void doLayout() {
            int w = getWidth();
            int y = 0;
            for( int i = 0; i < getComponentCount(); i++) {
                Component c = getComponent( i);
                int h = c.getPreferredSize().height;
                c.setBounds( 0, y, w, h);
                y += h;
            }
        }

        /**
         * The widest child's width and the sum of child heights. With no children the result is
         * 0x0.
         */
        @Override
	    public Dimension getPreferredSize() {
		    Dimension d = new Dimension();
		    for( int i = 0; i < getComponentCount(); i++) {
                Dimension p = getComponent( i).getPreferredSize();
                if (p.width > d.width) {
                    d.width = p.width;
                }
                d.height += p.height;
            }
            return d;
        }
    }

    /**
     * Static switch affecting every instance's animations.
     */
    public static void setIsTesting(boolean isTesting) {
        sIsTesting = isTesting;
    }
}
