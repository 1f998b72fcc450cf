/*
 * Builds one row of a gallery popup list for a single item: an icon, a title and a description, an
 * optional auxiliary button and a favorite button, laid out on a FormLayout grid. The constructor
 * ties the row to the item's action, whose property changes refresh the title, the colors and the
 * highlight, and to a GallerySelectionModel that the mouse listener writes to; changes in that
 * model repaint the row background. A single left click on an enabled item runs the item's action
 * and then the optional action listener, and a double click calls the optional close listener. The
 * row registers itself with the callout tooltip manager, and dispose detaches the two listeners
 * the constructor adds.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.accessories.CalloutToolTipManager;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * This builds the UI for a single button panel in the popup.
 */
final class ItemPanel implements CalloutToolTipManager.Client {

    private final JPanel fComponent;
    private final Item fItem;
    private final Category fCategory;
    private final GalleryModel fModel;
    private final FavoriteButton fFavoriteButton;
    private final GallerySelectionModel fSelectionModel;
    private final ChangeListener fSelectionModelListener;
    private ActionListener fActionListener;
    private ActionListener fCloseListener;
    private final PropertyChangeListener fPropertyListener;
    private final boolean fShowSelection;
    private final Dimension fIconSize;

    private JLabel fMainLabel;
    private JLabel fDescriptionLabel;
    private boolean fIsEnabled;

    ItemPanel(final GalleryModel model,
              final GallerySelectionModel selectionModel,
              final Category category,
              final Item item,
              final ActionsProvider actionsProvider,
              final Runnable onFavoritesChanged,
              final boolean showSelection,
              final boolean supportFavorites,
              final boolean compactList,
              final Dimension iconSize,
              final boolean menuBehavior) {
        fItem = item;
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fShowSelection = showSelection;
        fIconSize = iconSize;

        fComponent = new MJPanel();
        fComponent.setName("Item_" + fItem.getName());


        final IconLabel iconLabel = new IconLabel();
        iconLabel.setName("ItemIcon_" + fItem.getName());

        final ToolstripTheme theme = ToolstripTheme.getInstance();
        fMainLabel = new MJLabel();
        fMainLabel.setForeground(theme.getGalleryTitleColor());
        fMainLabel.setFont(theme.getGalleryTitleFont());

        fDescriptionLabel = new MJLabel(item.getDescription());
        fDescriptionLabel.setForeground(theme.getGalleryDescriptionColor());
        fDescriptionLabel.setFont(theme.getGalleryDescriptionFont());
        fDescriptionLabel.putClientProperty("item", fItem);

        // Starts as the opposite of the item's enabled state so that the comparison in
        // handleItemPropertyUpdate finds a change and applies the colors. For example, an enabled
        // item starts with false, differs from true, and gets the normal title and description
        // colors. The call must follow the creation of both labels, because it writes to them.
        fIsEnabled = !fItem.isEnabled();
        handleItemPropertyUpdate();
        fFavoriteButton = new FavoriteButton(item, fModel, onFavoritesChanged, compactList);
        // The favorite button starts enabled only for favorites; setSelected later also enables it
        // while the row is highlighted.
        fFavoriteButton.setEnabled(model.isFavorite(item));
        fFavoriteButton.setVisible(supportFavorites);

        JButton auxiliaryButton = null;
        if (item.getAuxiliaryAction() != null) {
            auxiliaryButton = new DisappearingButton(item.getAuxiliaryAction());
            auxiliaryButton.setMargin(new Insets(1,1,1,1));
        }

        // Nine columns: the icon goes in column 2, the labels in column 4, column 5 takes the
        // extra width, column 7 holds the auxiliary button and column 8 the favorite button. In
        // both row specs, rows 3 and 4 hold the title and the description; the compact spec only
        // shrinks the padding rows from 4px and 8px to 1px and 2px.
        fComponent.setLayout(new FormLayout("8dlu, fill:d, 8dlu, fill:d, 4dlu:grow, fill:d, fill:d, fill:d, 8dlu", compactList ? "1px, 2px, fill:d, fill:d, 2px, 1px" : "4px, 8px, fill:d, fill:d, 8px, 4px"));
        final CellConstraints cellConstraints = new CellConstraints();
        // The icon spans rows 2 to 5, so it is centered against both text lines and the inner
        // padding.
        fComponent.add(iconLabel, cellConstraints.xywh(2, 2, 1, 4));
        fComponent.add(fMainLabel, cellConstraints.xy(4, 3, CellConstraints.LEFT, CellConstraints.CENTER));

        // The description spans columns 4 to 6, so a long text can run into the growing column,
        // which the single-column title cannot.
        fComponent.add(fDescriptionLabel, cellConstraints.xyw(4, 4, 3, CellConstraints.LEFT, CellConstraints.CENTER));
        if (auxiliaryButton != null) {
            fComponent.add(auxiliaryButton, cellConstraints.xywh(7, 3, 1, 2, CellConstraints.CENTER, CellConstraints.CENTER));
        }

        fComponent.add(fFavoriteButton, cellConstraints.xywh(8, 3, 1, 2, CellConstraints.CENTER, CellConstraints.CENTER));
        // A one-pixel line on the bottom edge only separates this row from the next one in the
        // list.
        fComponent.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xd5, 0xd5, 0xd5)));

        fComponent.putClientProperty("item", fItem);
        final LocalMouseListener mouseListener = new LocalMouseListener();
        fComponent.addMouseMotionListener(mouseListener);
        fComponent.addMouseListener(mouseListener);

        // Besides refreshing the label, the listener reapplies the background, because setSelected
        // also reads the item's own selected state when showSelection is on.
        fPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handleItemPropertyUpdate();
                setSelected(fSelectionModel.isSelected(category, item));
            }
        };
        fItem.getAction().addPropertyChangeListener(fPropertyListener);

        fSelectionModelListener = new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                setSelected(fSelectionModel.isSelected(category, item));
            }
        };

        fSelectionModel.addChangeListener(fSelectionModelListener);
        // Paints the initial non-highlighted background and sets the favorite button from the
        // favorite state alone.
        setSelected(false);


        CalloutToolTipManager.getInstance().register(this);
    }

    private void handleItemPropertyUpdate() {
        // The extended label, when present, takes precedence over the plain label.
        fMainLabel.setText(fItem.getExtendedLabel() != null ? fItem.getExtendedLabel() : fItem.getLabel());

        // Colors change only when the enabled state differs from the last one applied, so repeated
        // property events with no change leave the foreground alone.
        if (fIsEnabled != fItem.isEnabled()) {
            fIsEnabled = fItem.isEnabled();
            final ToolstripTheme theme = ToolstripTheme.getInstance();
            if (fItem.isEnabled()) {
                fMainLabel.setForeground(theme.getGalleryTitleColor());
                fDescriptionLabel.setForeground(theme.getGalleryDescriptionColor());
            } else {
                fMainLabel.setForeground(theme.getGalleryDisabledColor());
                fDescriptionLabel.setForeground(theme.getGalleryDisabledColor());
            }
        }
    }


    public Item getItem() {
        return fItem;
    }

    public void setSelected(final boolean selected) {
        // The favorite button stays enabled for favorites at all times and for other items only
        // while their row is highlighted.
        fFavoriteButton.setEnabled(selected || fModel.isFavorite(fItem));

        // With showSelection, a checked (selected) item is also highlighted.
        fComponent.setBackground(selected || fShowSelection && fItem.isSelected() ? ToolstripTheme.getInstance().getGallerySelectedBackgroundColor() : ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
    }

    /**
     * Called while the mouse is over the panel. CategoryListPanel gives items no actions provider,
     * so there are no hover buttons to show.
     */
    void setArmed(final boolean armed) {
    }

    /**
     * Sets the ActionListener to receive ActionEvents for the panel.
     */
    void setActionListener(final ActionListener actionListener) {
        // Called after the item's own action on a single click, with the same event.
        fActionListener = actionListener;
    }

    void setCloseListener(final ActionListener listener) {
        // Called on a double click with a null event.
        fCloseListener = listener;
    }

    /**
     * Call once when the row is discarded, so that neither the selection model nor the item's
     * action keeps calling into this panel.
     */
    public void dispose() {
        fSelectionModel.removeChangeListener(fSelectionModelListener);
        fItem.getAction().removePropertyChangeListener(fPropertyListener);
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public ToolTipContentProvider getToolTipContentProvider() {
        // Reads the provider stored on the item's action; the cast returns null when the action
        // has no value under that key.
        return (ToolTipContentProvider) fItem.getAction().getValue("tool-tip-content-provider");
    }

    /**
     * Listener to the mouse clicks and moves on the panel.
     */
    private class LocalMouseListener extends MouseInputAdapter {
        @Override
        public void mouseClicked(MouseEvent me) {
            // Right and middle clicks and clicks on disabled items are ignored.
            if (SwingUtilities.isLeftMouseButton(me) && fItem.isEnabled()) {
                // Swing counts successive clicks, so a double click first arrives here with a
                // count of 1 and runs the action; the second event, with a count of 2, only
                // closes.
                if (me.getClickCount() == 1) {
                    final ActionEvent event = new ActionEvent(me.getSource(), ActionEvent.ACTION_PERFORMED, null);
                    fItem.getAction().actionPerformed(event);
                    if (fActionListener != null) {
                        fActionListener.actionPerformed(event);
                    }
                    TSUtil.toolstripActionProcessed(getComponent());
                }
                else if (me.getClickCount() == 2) {
                    if (fCloseListener != null) {
                        fCloseListener.actionPerformed(null);
                    }
                }
            }
        }

        @Override
        public void mouseDragged(MouseEvent me) {
            // A drag is handled like a move, so the highlight follows the pointer while a button
            // is held.
            mouseMoved(me);
        }

        @Override
        public void mouseMoved(MouseEvent me) {
            // Clearing the selection first means that hovering a disabled item leaves no row
            // highlighted. For an enabled item the new selection reaches every panel listening to
            // the model, and each panel recomputes its background.
            fSelectionModel.deselect();
            if (fItem.isEnabled()) {
                fSelectionModel.setSelectedItem(fCategory, fItem, true);
            }
        }
    }

    /**
     * Paints the item's icon; the size either comes from the shared icon size or is taken from the
     * icon itself.
     */
    private class IconLabel extends JComponent {

        @Override
        public Dimension getPreferredSize() {
            // All items of a list get the same icon cell, when an icon size is given
            if (fIconSize != null) {
                // A given icon size overrides the icon's own size, which keeps the text column
                // aligned across rows.
                return fIconSize;
            }
            final Icon icon = fItem.getIcon();
            // A resizable icon is reset to its preferred size before its width and height are
            // read.
            if (icon instanceof ResizableIcon) {
                ((ResizableIcon) icon).setToPreferredSize();
            }
            return new Dimension(icon.getIconWidth(), icon.getIconHeight());
        }

        @Override
        public void paintComponent(final Graphics g) {
            Icon icon = fItem.getIcon();
            if (icon instanceof ResizableIcon) {
                ((ResizableIcon) icon).setToPreferredSize();
            }
            if (!fItem.isEnabled()) {
                // Disabled items paint a derived disabled version of the icon instead of the
                // original.
                icon = LAFUtil.getDisabledIcon(this, icon);
            }
            super.paintComponent(g);
            // The icon is drawn at x = 0 and centered vertically: for a height of 40 and an icon
            // height of 16, it is drawn at y = (40 - 16) / 2 = 12.
            icon.paintIcon(this, g, 0, (getHeight() - icon.getIconHeight()) / 2);
        }
    }

}
