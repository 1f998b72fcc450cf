/*
 * Shows a strip of item buttons, one per distinct model item, inside a gradient layered pane. An
 * optional narrow More button on the right opens a larger popup of the same items. Any property
 * change on the current model triggers refresh, which rebuilds the buttons in category order;
 * doLayout then sizes them from the available height and gives empty bounds to those that don't
 * fit. The column count from the last layout sets the popup's width. The popup lives in an overlay
 * whose disposal tears down the popup and its search model, then notifies PopupListeners.
 */
package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.accessories.IsOnToolstripPredicate;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.NegationPredicate;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;

public class GalleryView extends TSPanel implements HasMnemonic {
    /**
     * The model whose items become buttons; fModelListener is registered on whichever model this
     * holds, and setModel moves it.
     */
    private GalleryModel fModel;
    /**
     * View type for the next popup; it starts from the options and is updated when the user
     * switches view in an open popup, and NONE means no More button is created.
     */
    private GalleryOptions.PopupViewType fPopupType;
    private final GalleryOptions fOptions;
    /**
     * Optional panel placed under the popup's item view, separated by a one-pixel top line; its
     * preferred height is added to the popup height.
     */
    private JComponent fPopupExtension;

    /**
     * Columns that fit in the last doLayout pass; getPopupWidth reads it, so the popup width
     * follows the most recent layout and is based on 0 columns before any layout has run.
     */
    private int fNumberOfColumnsCurrentlyShowing;

    private List<PopupListener> fPopupListeners = new ArrayList<PopupListener>();
    private PropertyChangeListener fModelListener;
    private ItemPopupMenuCustomizer fPopupMenuCustomizer;
    private TSButton fMoreButton;
    private MJLayeredPane fInnerPanel;
    /**
     * Buttons in creation order; doLayout treats the first getNumberOfColumnsInGalleryView()
     * entries as the top row and the next block of the same size as the second row.
     */
    private List<JButton> fButtons = new ArrayList<JButton>();
    private BusyAffordanceProxy fBusyAffordance;
    private JButton fOverlayButton;
    /**
     * The popup currently open, or null once its overlay has been disposed.
     */
    private GalleryPopup fPopupView;
    /**
     * Size of the current popup; fPopupWidth includes the scroll bar allowance and is reused by
     * the view-type listener when it repacks the overlay.
     */
    private int fPopupWidth;
    private int fPopupHeight;

    /**
     * Pixels reserved on the right for the More button, subtracted from the inner panel in layout
     * and added to preferred widths.
     */
    private static final int MORE_BUTTON_WIDTH = 12;
    /**
     * Lower bound for the popup width; a narrower strip makes getPopupWidth widen the popup to a
     * computed column count.
     */
    private static final int MINIMUM_POPUP_WIDTH = 360;
    private static final int MARGIN = 3;
    private static final String POPUP_OVERLAY_KEY = "GALLERY_VIEW_POPUP_OVERLAY_KEY";
    /**
     * Pixels left below the inner panel, taken off the height in both doLayout and
     * computeButtonSize so the two agree.
     */
    private static final int BOTTOM_MARGIN = 3;

    /**
     * Creates the button that activates the popup, adds the icons for the {@code GalleryItems}, etc.
     * @param model - the model describing the categories and items in the {@code GalleryView}
     */
    public GalleryView(@NotNull GalleryModel model, GalleryOptions options){
        fModel = model;
        fOptions = options;
        fPopupType = options.getInitialPopupView();

        // Null layout: doLayout positions the inner panel and More button by hand.
        setLayout(null);

        final ToolstripTheme theme = ToolstripTheme.getInstance();

        // Panel comprising everything except the More button:
        fInnerPanel = new MJLayeredPane() {
            // Fills the whole pane with a vertical gradient between the theme's top and bottom
            // colors before super.paintComponent runs.
            public void paintComponent(Graphics g) {
                int w = getWidth();
                int h = getHeight();
                Graphics2D g2 = (Graphics2D)g;
                g2.setPaint(new GradientPaint(
                    0f, 0f, theme.getGalleryViewTopColor(),
                    0f, h, theme.getGalleryViewBottomColor()));
                g2.fillRect(0, 0, w, h);
                super.paintComponent(g);
            }
        };
        fInnerPanel.setLayout(null);
        fInnerPanel.setFocusable(true);
        fInnerPanel.setBorder(BorderFactory.createLineBorder(
            theme.getGalleryViewOutlineColor()));
        fInnerPanel.setOpaque(true);
        fInnerPanel.setFocusable(false);
        add(fInnerPanel);

        // The hint button sits on the palette layer, above the item buttons on the default layer,
        // and stays hidden until setOverlayAction or setOverlayText supplies an action.
        fOverlayButton = new HintButton();
        fOverlayButton.setVisible(false);
        fInnerPanel.add(fOverlayButton, MJLayeredPane.PALETTE_LAYER);

        // The busy indicator goes on the popup layer, above the hint button, and starts hidden;
        // setBusy toggles it.
        fBusyAffordance = new BusyAffordanceProxy();
        fInnerPanel.add(fBusyAffordance.getComponent(), MJLayeredPane.POPUP_LAYER);
        fBusyAffordance.getComponent().setVisible(false);

        // Any property change from the model, whatever its name, rebuilds every button.
        fModelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                refresh();
            }
        };
        fModel.addPropertyChangeListener(fModelListener);

        // Builds the initial buttons before the More button exists; refresh only touches the inner
        // panel, so the order is fine.
        refresh();

        // With popup type NONE there is no More button, so fMoreButton stays null and every use of
        // it below is null-guarded.
        if (fPopupType != GalleryOptions.PopupViewType.NONE) {
            fMoreButton = new MoreButton();
            fMoreButton.setAction(new PopupAction());
            add(fMoreButton);
        }
    }

    public GalleryModel getModel(){
        return fModel;
    }

    /**
     * Moves the listener from the old model to the new one before refreshing; passing the current
     * model again does nothing.
     */
    public void setModel(@NotNull GalleryModel newModel){
        if (newModel != this.fModel){
            this.fModel.removePropertyChangeListener(fModelListener);
            newModel.addPropertyChangeListener(fModelListener);
            this.fModel = newModel;
            refresh();
        }
    }

    public GalleryOptions getOptions() {
        return fOptions;
    }

    public void setMoreButtonMnemonic(String mnemonic){
        if (fMoreButton != null){
            fMoreButton.setButtonMnemonic(mnemonic);
        }
    }

    /**
     * Acts only when the state changes. Disabling turns off every item button; enabling restores
     * each one to its own action's enabled state rather than forcing it on.
     */
    public void setEnabled(boolean state){
        if (state != this.isEnabled()){
            super.setEnabled(state);
            if (fMoreButton != null) {
                fMoreButton.setEnabled(state);
            }

            for(JButton button : fButtons){
                if (state){
                    button.setEnabled(button.getAction().isEnabled());
                } else {
                    button.setEnabled(false);
                }
            }
        }
    }

    public JButton getMoreButton(){
        return fMoreButton;
    }

    public GalleryPopup getPopupView() {
        return fPopupView;
    }

    /**
     * Listeners are told when a popup is shown and when its overlay is disposed.
     */
    public void addPopupListener(PopupListener listener){
        fPopupListeners.add(listener);
    }

    public void removePopupListener(PopupListener listener){
        fPopupListeners.remove(listener);
    }

    public void setPopupExtension(JComponent panel) {
        fPopupExtension = panel;
    }

    public int getMinimumCols() {
        return fOptions.getMinColumnCount();
    }

    public void setPopupMenuCustomizer(ItemPopupMenuCustomizer customizer) {
        fPopupMenuCustomizer = customizer;
    }

    /**
     * Showing the indicator also makes doLayout center it and move the hint button to a zero-size
     * spot; hiding it lets the hint button be laid out again.
     */
    public void setBusy(boolean busy) {
        if (busy) {
            fBusyAffordance.getComponent().setVisible(true);
            fBusyAffordance.start();
        } else {
            fBusyAffordance.getComponent().setVisible(false);
            fBusyAffordance.stop();
        }
    }

    /**
     * A null action hides the hint button; otherwise the button takes the action and is shown,
     * centered by the next layout unless the busy indicator is visible.
     */
    public void setOverlayAction(Action action) {
        if (action == null) {
            fOverlayButton.setVisible(false);
        } else {
            fOverlayButton.setAction(action);
            fOverlayButton.setVisible(true);
        }

        revalidate();
        repaint();
    }

    /**
     * Wraps the message in a disabled action with an empty body, so it appears as text that can't
     * be clicked; null hides the hint button instead.
     */
    public void setOverlayText(final String message) {
        if (message == null) {
            fOverlayButton.setVisible(false);

            revalidate();
            repaint();
        } else {
            Action action = new MJAbstractAction(message) {
                public void actionPerformed(ActionEvent e) {
                }
            };
            action.setEnabled(false);
            setOverlayAction(action);
        }
    }

    /**
     * Disposes and removes all current buttons, then creates one GalleryButton per distinct item
     * in category order, up to the row-times-column limit.
     */
    private void refresh(){
        for(JButton button : fButtons){
            fInnerPanel.remove(button);
            MJUtilities.dispose(button);
        }
        fButtons.clear();

        // With no column limit the count is unbounded; otherwise it is rows times max columns,
        // e.g. 2 rows and 4 columns allow 8 buttons.
        int maxNumButtons = Integer.MAX_VALUE;
        if (fOptions.getMaxColumnCount() != Integer.MAX_VALUE) {
            maxNumButtons = fOptions.getRowCount() * fOptions.getMaxColumnCount();
        }

        List<Item> itemList = new ArrayList<Item>();

        // When only favorites are to be shown, just the FAVORITES category is walked; otherwise
        // all of the model's categories in its order.
        List<Category> categoryList = fOptions.showOnlyFavoritesOnToolstrip() ? Collections.singletonList(Category.FAVORITES) : fModel.getCategories();
        for(Category category : categoryList){
            for (Item item : fModel.getItems(category)){
                // The break leaves only the current category; later categories are still visited,
                // but each breaks on its first item once the limit is reached.
                if (fButtons.size() >= maxNumButtons) {
                    break; // Ignore items if there are too many.
                }

                // It's necessary to track items we've already seen in case
                // a particular item is both in a regular category and in the "Favorites" category.
                if (!itemList.contains(item)) {
                    itemList.add(item);

                    // Create Button:
                    GalleryButton button = new GalleryButton(item.getAction());
                    button.setLabelLineCount(fOptions.getLabelLineCount());
                    // Stores the item on the button under the "item" key, so code holding only the
                    // button can get back to its item.
                    button.putClientProperty("item", item);
                    button.setName(item.getName());
                    // New buttons start disabled when the view is disabled, matching what
                    // setEnabled does for existing ones.
                    if (!isEnabled()) {
                        button.setEnabled(false);
                    }
                    fButtons.add(button);
                    fInnerPanel.add(button, MJLayeredPane.DEFAULT_LAYER);
                }
            }
        }

        // Repaint & layout:
        revalidate();
        repaint();
    }

    /**
     * Both mnemonic methods delegate to the More button and return null when there is none.
     */
    public Mnemonic getComponentMnemonic(){
        return fMoreButton == null ? null : fMoreButton.getComponentMnemonic();
    }

    public MnemonicsProvider getMnemonicsProvider(){
        return fMoreButton == null ? null : fMoreButton.getMnemonicsProvider();
    }

    /**
     * Sums item counts over every category except FAVORITES; an item listed in two other
     * categories is counted twice.
     */
    private static int getNumberOfItemsInModel(GalleryModel model) {
        int numItems = 0;
        for (Category category : model.getCategories()) {
            if (!category.equals(Category.FAVORITES)) {
                numItems += model.getItems(category).size();
            }
        }

        return numItems;
    }

    /**
     * The number of potentially user-visible columns (including hidden columns).
     * @return number of columns.
     */
    public int getNumberOfColumnsInGalleryView(){
        if (fOptions.getMaxColumnCount() != Integer.MAX_VALUE) {
            // Hard-coded max number of columns:
            return fOptions.getMaxColumnCount();
        } else {
            // Computed number of columns:
            int numItems = getNumberOfItemsInModel(fModel);
            // Ceiling division of items by rows: 10 items in 2 rows gives (10 + 1) / 2 = 5
            // columns; with one row the item count is returned as is.
            if (fOptions.getRowCount() > 1) {
                numItems = (numItems + fOptions.getRowCount() - 1) / fOptions.getRowCount();
            }
            return numItems;
        }
    }

    /**
     * Derives button height from the panel height and button width from the column width ratio,
     * fits as many columns as the width allows, and gives the rest empty bounds.
     */
    public void doLayout(){
        final int width = this.getWidth();
        final int height = this.getHeight();

        // These insets include the border on the interior panel:
        Insets inns = fInnerPanel.getInsets();

        // Size of the inner panel:
        final int innerPanelWidth = width - (fMoreButton != null ? MORE_BUTTON_WIDTH : 0);
        final int innerPanelHeight = height - BOTTOM_MARGIN;

        // inner dimensions of the layered pane:
        final int workspaceHeight = innerPanelHeight - inns.top - inns.bottom;
        // Keeps 16 pixels out of the usable width; the first button starts 8 pixels in from the
        // left inset.
        final int effectiveWidth = innerPanelWidth - inns.left - inns.right - 16;

        // Layout of children within the base panel:
        fInnerPanel.setBounds(0, 0, innerPanelWidth, innerPanelHeight);

        // Two pixels are kept at top and bottom; with more than one row, the rest is halved after
        // a 1-pixel gap. Example: width 200, height 80, More button, 1-pixel border: inner 188x77,
        // workspace 75, effective width 170; height 71, then 70 / 2 = 35; column width 1.0 gives
        // 35 wide.
        int buttonHeight = workspaceHeight - 2 * 2;
        if (fOptions.getRowCount() > 1) {
            buttonHeight = (buttonHeight - 1) / 2;
        }
        int buttonWidth = (int) (buttonHeight * fOptions.getColumnWidth());
        final int gap = 5;
        // Adding one gap to the width accounts for n columns needing only n - 1 gaps: (170 + 5) /
        // (35 + 5) = 4 columns in the example above.
        int columns = (effectiveWidth + gap) / (buttonWidth + gap);
        int x = inns.left + 8;
        int y = inns.top + 2;
        // Buttons beyond the columns that fit are collapsed to empty bounds:
        int totalColumns = getNumberOfColumnsInGalleryView();
        // Loops over all logical columns, not just the visible ones, so hidden buttons get zero
        // bounds and can't be clicked or painted.
        for(int i=0; i<totalColumns; i++){
            if (i < fButtons.size()){
                JButton button = fButtons.get(i);
                if (i < columns){
                    button.setBounds(x, y, buttonWidth, buttonHeight);
                } else {
                    button.setBounds(0, 0, 0, 0);
                }
                // The second-row button for column i sits at index totalColumns + i and is placed
                // only if it exists.
                if (fOptions.getRowCount() > 1 && totalColumns + i < fButtons.size()) {
                    button = fButtons.get(totalColumns + i);
                    if (i < columns){
                        button.setBounds(x, y + buttonHeight +1, buttonWidth, buttonHeight);
                    } else {
                        button.setBounds(0, 0, 0, 0);
                    }
                }
            }
            x += buttonWidth + gap;
        }

        // Cache the number of columns we're showing:
        fNumberOfColumnsCurrentlyShowing = columns;

        if (fMoreButton != null) {
            fMoreButton.setBounds(width - MORE_BUTTON_WIDTH, 0, MORE_BUTTON_WIDTH, innerPanelHeight);
        }

        Component busyComp = fBusyAffordance.getComponent();
        if (busyComp.isVisible()) {
            Dimension dim = busyComp.getPreferredSize();
            // The busy indicator is centered in the inner panel. The hint button is parked at the
            // far corner with zero size but keeps its visible flag, so it comes back when busy
            // ends.
            busyComp.setBounds((innerPanelWidth - dim.width) / 2, (innerPanelHeight - dim.height) / 2, dim.width, dim.height);

            fOverlayButton.setBounds(width, height, 0, 0);
        } else if (fOverlayButton.isVisible()) {
            Dimension dim = fOverlayButton.getPreferredSize();
            fOverlayButton.setBounds((innerPanelWidth - dim.width) / 2, (innerPanelHeight - dim.height) / 2, dim.width, dim.height);
        }
    }

    /**
     * Delegates to the customizer set through setPopupMenuCustomizer.
     */
    public void customizeContextMenu(JPopupMenu menu, Item item) {
        fPopupMenuCustomizer.customize(menu, item);
    }

    /**
     * layoutMode is ignored; the width depends only on the height and the total column count.
     */
    public int getPreferredWidth(@NotNull final LayoutMode layoutMode, final int availableHeight) {
        return getPreferredWidth(availableHeight);
    }

    private int getPreferredWidth(int availableHeight) {
        // Compute the preferred width of button, add it to insets and more button width
        final int columns = getNumberOfColumnsInGalleryView();

        return getPreferredWidth(columns, availableHeight);
    }

    public int getPreferredWidth(int columns, int availableHeight) {
        Dimension buttonSize = computeButtonSize(availableHeight);
        Insets inns = fInnerPanel.getInsets();

        final int gap = 5;
        // Same math as doLayout: 35-pixel buttons, 5 columns and 1-pixel insets give 40 * 5 - 5 +
        // 2 + 16 = 213, plus 12 for the More button = 225.
        int width = (buttonSize.width + gap)*columns - gap + inns.left + inns.right + 16;

        if (fMoreButton != null) {
            width += MORE_BUTTON_WIDTH;
        }

        return width;
    }

    /**
     * Mirrors doLayout's button size for a given outer height, so preferred width and actual
     * layout agree.
     */
    private Dimension computeButtonSize(int availableHeight) {
        Insets inns = fInnerPanel.getInsets();
        int buttonHeight = availableHeight - inns.top - inns.bottom - BOTTOM_MARGIN - 2*2;
        if (fOptions.getRowCount() > 1) {
            buttonHeight = (buttonHeight - 1) / 2;
        }
        int buttonWidth = (int)(buttonHeight * fOptions.getColumnWidth());
        return new Dimension(buttonWidth, buttonHeight);
    }

    /**
     * galleryPopupShown fires after the popup takes focus; galleryPopupHidden fires from the
     * overlay's disposer.
     */
    public interface PopupListener {
        void galleryPopupShown(GalleryView galleryView);

        void galleryPopupHidden(GalleryView galleryView);
    }

    /**
     * Opens the popup. It wraps the current model in a searchable model, sizes the popup from the
     * strip, and places it at the view's top-left on screen inside an overlay. It then wires up
     * Escape, focus restore and listener notification.
     */
    private class PopupAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent ae) {
            final SearchableGalleryModel model = new SearchableGalleryModel(fModel);

            // Taken before the scroll bar allowance is added further down, so the popup itself is
            // built with the narrower width.
            fPopupWidth = getPopupWidth();
            Dimension buttonSize = computeButtonSize(getHeight());
            fPopupView = new GalleryPopup(model, fOptions, fPopupType, fPopupWidth, buttonSize, null);

            final Window parentWindow = WindowUtils.getTopmostWindow(GalleryView.this);
            final Rectangle screenBounds = WindowUtils.getInsetScreenBounds(parentWindow.getGraphicsConfiguration());
            // Ignores changes while a search runs. On a view-type change it keeps the new type for
            // later popups and repacks the open overlay to the height the new view prefers,
            // passing a fresh Point because getPopupHeight converts it in place.
            fPopupView.addAttributeChangeListener(new AttributeChangeListener() {
                public void attributeChange(AttributeChangeEvent e) {
                    if (model.isSearchInProgress()) {
                        return;
                    }

                    if (e.getAttribute() == GalleryPopup.VIEW_TYPE) {
                        fPopupType = (GalleryOptions.PopupViewType)e.getNewValue();

                        OverlayManager om = OverlayManagers.get(GalleryView.this);
                        if (om != null) {
                            Object p = fPopupView.getComponent().getClientProperty(POPUP_OVERLAY_KEY);
                            if (p instanceof Overlay) {
                                Overlay popup = (Overlay)p;
                                popup.getComponent().setPreferredSize(new Dimension(fPopupWidth, getPopupHeight(new Point(), screenBounds)));
                                om.packOverlay(popup);
                            }
                        }
                    }
                }
            });

            // Adds one vertical scroll bar's preferred width plus 2 pixels, which covers the
            // 1-pixel line border on each side.
            fPopupWidth += new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width + 2;

            JComponent popupComponent = fPopupView.getComponent();
            // With an extension, the popup view and the extension are stacked in a BorderLayout
            // panel, so the border and overlay apply to that wrapper.
            if (fPopupExtension != null) {
                popupComponent = new MJPanel(new BorderLayout());
                popupComponent.add(fPopupView.getComponent(), BorderLayout.CENTER);

                fPopupExtension.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ToolstripTheme.getInstance().getGallerySeparatorColor()));
                popupComponent.add(fPopupExtension, BorderLayout.SOUTH);
            }
            popupComponent.setBorder(new LineBorder(ToolstripTheme.getInstance().getGalleryPopupBorderColor(), 1));

            // getPopupHeight converts this point in place to the view's top-left in screen
            // coordinates. That becomes the popup origin before it is converted into the parent
            // window's space.
            Point screenPos = new Point();
            fPopupHeight = getPopupHeight(screenPos, screenBounds);
            popupComponent.setPreferredSize(new Dimension(fPopupWidth, fPopupHeight));
            Rectangle bounds = new Rectangle(screenPos.x, screenPos.y, fPopupWidth, fPopupHeight);

            bounds = LAFUtil.convertRectangleFromScreen(bounds, parentWindow);

            final OverlayManager overlayManager = OverlayManagers.get(GalleryView.this);
            // Captured before the popup requests focus, so closing the popup can hand focus back.
            final Component savedFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // Without an overlay manager nothing is shown and listeners aren't told, though
            // fPopupView still holds the new popup.
            if (overlayManager != null) {
                OverlayConstraints constraints = OverlayConstraints.popup(GalleryView.this, popupComponent);
                constraints.setBounds(bounds);
                constraints.setAllowMultiSelect(fOptions.getMultiSelectPopup());
                // Dismiss events are consumed only when they are not on the toolstrip.
                constraints.setShouldConsumeDismissEvent(new NegationPredicate(new IsOnToolstripPredicate()));

                final Overlay overlay = overlayManager.addOverlay(popupComponent, constraints);

                // Runs when the overlay is disposed. The null check makes teardown and the hidden
                // notification happen once. Focus then goes back to the saved owner, using
                // requestFocus on Linux and requestFocusInWindow elsewhere.
                Disposer.register(new Disposable() {
                    public void dispose() {
                        if (fPopupView != null) {
                            fPopupView.dispose();
                            model.dispose();
                            fPopupView = null;
                            for (PopupListener listener : fPopupListeners) {
                                listener.galleryPopupHidden(GalleryView.this);
                            }
                        }

                        if (savedFocusOwner != null) {
                            if (PlatformInfo.isLinux()) {
                                savedFocusOwner.requestFocus();
                            } else {
                                savedFocusOwner.requestFocusInWindow();
                            }
                        }
                    }
                }, overlay);

                // One action serves both the Escape key binding and the popup's close listener;
                // removing the overlay triggers the disposer above.
                Action closeOnEscape = new AbstractAction("escape") {
                    public void actionPerformed(ActionEvent ae) {
                        overlayManager.removeOverlay(overlay);
                    }
                };

                // Stored so the view-type listener can find this overlay and repack it.
                fPopupView.getComponent().putClientProperty(POPUP_OVERLAY_KEY, overlay);
                // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so Escape works from any focused
                // child of the popup.
                fPopupView.getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
                fPopupView.getComponent().getActionMap().put("escape", closeOnEscape);
                fPopupView.setCloseActionListener(closeOnEscape);
                fPopupView.getComponent().putClientProperty("temporary-focus-owner", true);

                fPopupView.requestFocusToPopup();

                for (PopupListener listener : fPopupListeners) {
                    listener.galleryPopupShown(GalleryView.this);
                }
            }
        }

        /**
         * Starts from the last laid-out column count. Under 360 pixels it picks enough columns to
         * reach that: with 35-pixel buttons and 1-pixel insets, w = 360 - 16 - 2 + 5 = 347, and
         * ceil(347 / 35) = 10 columns, giving width 425. Otherwise it only drops the More button
         * width.
         */
        private int getPopupWidth() {
            int h = getHeight();
            Dimension buttonSize = computeButtonSize(h);
            int popupWidth = getPreferredWidth(fNumberOfColumnsCurrentlyShowing, h);
            if (popupWidth < MINIMUM_POPUP_WIDTH) {
                Insets inns = fInnerPanel.getInsets();
                int w = MINIMUM_POPUP_WIDTH - 16 - inns.left - inns.right + 5;
                w = (w + buttonSize.width - 1) / buttonSize.width;
                popupWidth = getPreferredWidth(w, h);
            } else if (fMoreButton != null) {
                popupWidth -= MORE_BUTTON_WIDTH;
            }

            return popupWidth;
        }

        /**
         * Converts popupPosition to screen coordinates in place. Height is the space from there to
         * the bottom of the screen bounds less 100, capped at the preferred height plus any
         * extension, then raised to at least 200. With screen bottom 1000 and top 150 the space is
         * 750; preferred 400 gives 400, and preferred 150 gives 200.
         */
        private int getPopupHeight(Point popupPosition, Rectangle bounds) {
            int h;// Subtract a bit from the available height:
            final int reservedHeight = 100;
            SwingUtilities.convertPointToScreen(popupPosition, GalleryView.this);
            h = bounds.y + bounds.height - popupPosition.y - reservedHeight;
            int preferredHeight = fPopupView.getPreferredHeight();
            if (fPopupExtension != null) {
                preferredHeight += fPopupExtension.getPreferredSize().height;
            }
            if (h > preferredHeight) {
                h = preferredHeight;
            }
            if (h < 200) {
                h = 200;
            }

            return h;
        }
    }
}
