/*
 * GallerySelectionModel is the single source of truth for what is selected. Clicks in either list
 * and Enter write into it, and its change event runs update. update pushes the selection back into
 * both lists and rebuilds the details pane. Property changes on the gallery model run refresh,
 * which rebuilds the category list and repairs a selection that no longer exists. Invoking an item
 * runs its action, reports to TSUtil, then calls the close listener the popup installed. dispose
 * detaches both model and action listeners.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Browse view for the gallery popup: the categories on the left, the items of the selected category
 * in the middle and the details of the selected item on the right. The details are the view of the
 * item action's DetailsViewProvider, if it has one, or else the item's extended description.
 * Double-clicking an item, or pressing Enter on it, runs its action and closes the popup.
 */
class BrowseView implements ViewBuilder {
    private final SearchableGalleryModel fModel;
    private final GalleryOptions fOptions;
    private final GallerySelectionModel fSelectionModel = new GallerySelectionModel();
    private final DefaultListModel<Category> fCategories = new DefaultListModel<Category>();
    private final DefaultListModel<Item> fItems = new DefaultListModel<Item>();
    private final JList<Category> fCategoryList = new JList<Category>(fCategories);
    private final JList<Item> fItemList = new JList<Item>(fItems);
    private final MJPanel fDetails = new MJPanel(new BorderLayout());
    private final MJPanel fComponent = new MJPanel(new BorderLayout());
    /**
     * Kept so dispose can remove the very listener added to the model.
     */
    private final PropertyChangeListener fModelListener;
    // Shows the details again when the action of the shown item gets a DetailsViewProvider
    private final PropertyChangeListener fDetailsListener;
    /**
     * The category whose items fill fItems; null forces update to reload the item list.
     */
    private Category fShownCategory;
    /**
     * The item whose action currently carries fDetailsListener; showDetails moves the listener
     * when this changes.
     */
    private Item fDetailsItem;
    /**
     * Set by the popup through setCloseActionListener; while null, invoking an item leaves the
     * popup open.
     */
    private ActionListener fCloseListener;

    BrowseView(final SearchableGalleryModel model, final GalleryOptions options, final int preferredWidth) {
        fModel = model;
        fOptions = options;
        final ToolstripTheme theme = ToolstripTheme.getInstance();

        fCategoryList.setName("Gallery_Browse_Categories");
        // The category column takes a quarter of the preferred width, e.g. 100 pixels for a width
        // of 400.
        fCategoryList.setFixedCellWidth(preferredWidth / 4);
        fCategoryList.setBackground(theme.getGalleryHeaderBackgroundColor());
        fCategoryList.setSelectionBackground(theme.getGallerySelectedBackgroundColor());
        fCategoryList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // A category picked by the user shows its first item
                final Category category = fCategoryList.getSelectedValue();
                // update also sets this list's selection and so fires this listener. The equality
                // test turns that echo into a no-op, so only a real category change resets the
                // item. get(0) cannot fail on an empty category, because refresh lists only
                // categories with items.
                if (category != null && !category.equals(fSelectionModel.getSelectedCategory())) {
                    fSelectionModel.setSelectedItem(category, fModel.getItems(category).get(0), true);
                }
            }
        });

        fItemList.setName("Gallery_Browse_Items");
        fItemList.setBackground(theme.getGalleryNonSelectedBackgroundColor());
        fItemList.setSelectionBackground(theme.getGallerySelectedBackgroundColor());
        fItemList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                                                          final boolean selected, final boolean focused) {
                // The superclass sets the text from the item's toString and the selection colours;
                // the icon and enabled state are then taken from the item.
                super.getListCellRendererComponent(list, value, index, selected, focused);
                setIcon(((Item) value).getIcon());
                setEnabled(((Item) value).isEnabled());
                return this;
            }
        });
        fItemList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                final Item item = fItemList.getSelectedValue();
                // Clearing fItems in update fires this with no selection; the null test ignores
                // it. fShownCategory is used because the list holds that category's items.
                if (item != null) {
                    fSelectionModel.setSelectedItem(fShownCategory, item, true);
                }
            }
        });
        fItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Only a left double click invokes; a single click just selects through the
                // selection listener.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    invokeSelectedItem();
                }
            }
        });
        // Binds Enter in the list's focused input map to the same invoke path as a double click.
        fItemList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "invoke");
        fItemList.getActionMap().put("invoke", new AbstractAction("invoke") {
            public void actionPerformed(final ActionEvent e) {
                invokeSelectedItem();
            }
        });

        fDetails.setName("Gallery_Browse_Details");
        fDetails.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        fDetails.setBackground(theme.getGalleryNonSelectedBackgroundColor());
        // Takes the clicks on the details, which would otherwise make the popup select its first item
        fDetails.addMouseListener(new MouseAdapter() { });
        fDetailsListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                // Other action property changes are ignored. Re-showing the same item removes and
                // re-adds the listener, so it is never registered twice.
                if (DetailsViewProvider.PROPERTY_KEY.equals(e.getPropertyName())) {
                    showDetails(fDetailsItem);
                }
            }
        };

        // The item list and the details pane split the centre equally.
        final MJPanel itemsAndDetails = new MJPanel(new GridLayout(1, 2));
        itemsAndDetails.add(new MJScrollPane(fItemList));
        itemsAndDetails.add(fDetails);
        fComponent.add(new MJScrollPane(fCategoryList), BorderLayout.WEST);
        fComponent.add(itemsAndDetails, BorderLayout.CENTER);

        fSelectionModel.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                update();
            }
        });
        fModelListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                refresh();
            }
        };
        // The listener is added before the first refresh, and that refresh fills the lists and
        // sets the initial selection.
        fModel.addPropertyChangeListener(fModelListener);
        refresh();
    }

    /**
     * Lists the categories that have items. When the selected item is gone, for example filtered
     * out by a search, the first item of the first category is selected instead.
     */
    private void refresh() {
        fCategories.clear();
        for (Category category : fModel.getCategories()) {
            if (!fModel.getItems(category).isEmpty()) {
                fCategories.addElement(category);
            }
        }
        Category category = fSelectionModel.getSelectedCategory();
        // A null selection also fails this test, since fCategories never holds null, so a fresh
        // view selects the first item of the first category. With no categories left, the
        // selection becomes null and null.
        if (!fCategories.contains(category) || !fModel.getItems(category).contains(fSelectionModel.getSelectedItem())) {
            category = fCategories.isEmpty() ? null : fCategories.firstElement();
            // Passes false because the program, not the mouse, is selecting.
            fSelectionModel.setSelectedItem(category, category == null ? null : fModel.getItems(category).get(0), false);
        }
        // Forces update to reload the items even when the category is unchanged, since the model
        // change may have altered its items. update is called directly because setSelectedItem
        // notifies only on a change.
        fShownCategory = null;
        update();
    }

    /**
     * Shows the selection: its category, the items of that category and the details of the item.
     */
    private void update() {
        final Category category = fSelectionModel.getSelectedCategory();
        // Setting the selection fires the category listener, whose equality test stops it from
        // changing the selection again.
        fCategoryList.setSelectedValue(category, true);
        // A null category always clears the item list; a known one reloads it only when it differs
        // from what is shown.
        if (category == null || !category.equals(fShownCategory)) {
            fShownCategory = category;
            fItems.clear();
            if (category != null) {
                for (Item item : fModel.getItems(category)) {
                    fItems.addElement(item);
                }
            }
        }
        // JList clears the selection when given null, so an empty selection leaves no row
        // highlighted.
        fItemList.setSelectedValue(fSelectionModel.getSelectedItem(), true);
        showDetails(fSelectionModel.getSelectedItem());
    }

    private void showDetails(final Item item) {
        // The listener comes off the previous item's action first, so at most one action is
        // watched at a time.
        if (fDetailsItem != null) {
            fDetailsItem.getAction().removePropertyChangeListener(fDetailsListener);
        }
        fDetailsItem = item;
        fDetails.removeAll();
        if (item != null) {
            item.getAction().addPropertyChangeListener(fDetailsListener);
            final ToolstripTheme theme = ToolstripTheme.getInstance();
            // The title prefers the extended label and falls back to the plain label.
            final MJLabel title = new MJLabel(item.getExtendedLabel() != null ? item.getExtendedLabel() : item.getLabel(),
                                              item.getIcon(), SwingConstants.LEFT);
            title.setFont(theme.getGalleryTitleFont());
            title.setForeground(theme.getGalleryTitleColor());
            final MJPanel top = new MJPanel(new BorderLayout());
            top.setOpaque(false);
            top.add(title, BorderLayout.CENTER);
            if (fOptions.supportFavorites()) {
                top.add(new FavoriteButton(item, fModel, null, false), BorderLayout.EAST);
            }
            fDetails.add(top, BorderLayout.NORTH);

            // A provider replaces the description; a missing value or one of another type falls
            // through to the text area.
            final Object provider = item.getAction().getValue(DetailsViewProvider.PROPERTY_KEY);
            if (provider instanceof DetailsViewProvider) {
                fDetails.add(((DetailsViewProvider) provider).getDetailsView(), BorderLayout.CENTER);
            } else {
                final JTextArea text = new JTextArea(item.getExtendedDescription() != null
                                                     ? item.getExtendedDescription() : item.getDescription());
                text.setName("Gallery_Browse_Description");
                text.setLineWrap(true);
                text.setWrapStyleWord(true);
                text.setEditable(false);
                text.setOpaque(false);
                text.setFont(theme.getGalleryDescriptionFont());
                text.setForeground(theme.getGalleryDescriptionColor());
                fDetails.add(text, BorderLayout.CENTER);
            }
        }
        // The children were replaced, so layout and painting must run again.
        fDetails.revalidate();
        fDetails.repaint();
    }

    private void invokeSelectedItem() {
        final Item item = fSelectionModel.getSelectedItem();
        // Does nothing with no selection or a disabled item.
        if (item != null && item.isEnabled()) {
            // The event's source is the item list and its command is null.
            final ActionEvent event = new ActionEvent(fItemList, ActionEvent.ACTION_PERFORMED, null);
            item.getAction().actionPerformed(event);
            TSUtil.toolstripActionProcessed(fItemList);
            // The popup is closed only after the action has run and been reported.
            if (fCloseListener != null) {
                fCloseListener.actionPerformed(event);
            }
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public GalleryOptions.PopupViewType getViewType() {
        return GalleryOptions.PopupViewType.BROWSE;
    }

    public GallerySelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    public void setCloseActionListener(final ActionListener closeAction) {
        fCloseListener = closeAction;
    }

    public int getPreferredHeight() {
        return fComponent.getPreferredSize().height;
    }

    /**
     * Focus goes to the item list so Enter and the arrow keys act on the items.
     */
    public void requestFocus() {
        fItemList.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fItemList.requestFocusInWindow();
    }

    /**
     * Stops listening to the model and to the action of the shown item.
     */
    public void dispose() {
        // showDetails(null) detaches fDetailsListener from the shown item's action and empties the
        // details pane.
        fModel.removePropertyChangeListener(fModelListener);
        showDetails(null);
    }
}
