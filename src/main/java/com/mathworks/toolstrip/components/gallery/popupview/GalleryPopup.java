package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.attr.DefaultAttributes;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.accessories.IsOnToolstripPredicate;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.NegationPredicate;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A popup for the Gallery button.
 */
public final class GalleryPopup extends DefaultAttributes {
    /**
     * Setting this attribute rebuilds the popup body for the new view type. The constructor sets
     * it once for the initial view.
     */
    public static final EnumAttribute<GalleryOptions.PopupViewType> VIEW_TYPE
        = new EnumAttribute<>("toolstrip-state", GalleryOptions.PopupViewType.class);

    private final SearchableGalleryModel fModel;
    private final GalleryOptions fOptions;

    // The component to populate and return when getComponent is called
    private final MJPanel fComponent;

    // The width set in the constructor, which controls the width of the pop up.
    private final int fPreferredWidth;

    // Fixed or preferred item sizes for view
    private final Dimension fItemSize;

    // Fixed or preferred icon sizes for view
    private final Dimension fIconSize;

    // The ViewBuilder to provide the view type determined by the view option buttons.
    private ViewBuilder fViewBuilder;

    private SearchFieldProxy fSearchField;

    private MJButton fCloseButton;

    private InvokeSelectionAction fInvokeSelectionAction = new InvokeSelectionAction();

    private ChangeListener fSelectionChangeListener = new SelectionChangeListener();

    /**
     * This stays true until the constructor has built the initial view.
     */
    private boolean fIsInConstructor = true;

    // Minimum height
    private static final int MINIMUM_POPUP_HEIGHT
        = ToolstripSize.GALLERY_POPUP_MIN_HEIGHT.get();

    private static final String POPUP_OVERLAY_KEY
        = "GALLERY_POPUP_OVERLAY_KEY";

    // A flag for testing only
    static boolean sIsTesting = false;

    /**
     * Listener interface for popup show/hide events.
     */
    public interface Listener {
        /**
         * Notification that the gallery popup has been shown.
         * @param source the GalleryPopup instance that was shown
         */
        void galleryPopupShown(final GalleryPopup source);

        /**
         * Notification that the gallery popup has been hidden.
         * @param source the GalleryPopup instance that was hidden
         */
        void galleryPopupHidden(final GalleryPopup source);
    }

    /**
     * Creates a new popup with the given GalleryModel and GalleryOptions, and
     * buttons for selecting the other popup views specified by the options.
     * @param model the model to use for the gallery popup
     * @param options the options defining the gallery popup
     * @param currentViewType the popup view currently selected
     * @param width the width for the popup
     * @param itemSize the size for items in the popup
     * @param iconSize the size for item icons in the popup
     */
    public GalleryPopup(final GalleryModel model,
                        final GalleryOptions options,
                        final GalleryOptions.PopupViewType currentViewType,
                        final int width,
                        final Dimension itemSize,
                        final Dimension iconSize) {
        fModel = new SearchableGalleryModel(model);
        fOptions = options;
        fPreferredWidth = width;
        fItemSize = itemSize;
        fIconSize = iconSize;
        fComponent = new MJPanel(new BorderLayout());
        fComponent.putClientProperty("is-part-of-toolstrip", Boolean.TRUE);

        MJPanel header = new MJPanel(new BorderLayout());
        header.setOpaque(false);

        if (options.getEnableSearch()) {
            // If the search field cannot be created, the popup is built without one. Every later
            // use checks fSearchField for null.
            try {
                fSearchField = new SearchFieldProxy(GalleryResources.getString("search.prompt"));
            } catch (Exception e) {
                fSearchField = null;
            }
        }
        if (fSearchField != null) {
            fSearchField.getComponent().setName("Gallery_Search_TextField");
            fSearchField.addSearchTextFieldListener(new SearchFieldProxy.Listener() {
                public void search(final String text) {
                    fModel.search(text);
                }

                public void searchTextChanged(final String text) {
                    // Same behavior as search right now.
                    fModel.search(text);
                }

                public void searchCleared() {
                    fModel.endSearch();
                }
            });
            header.add(fSearchField.getComponent(), BorderLayout.CENTER);
        }

        final ButtonGroup viewButtonGroup = new ButtonGroup();
        final Box viewOptionsBox = Box.createHorizontalBox();
        // View buttons appear only when more than one popup view is offered. With a single view,
        // the header holds just the search field and the close button.
        if (fOptions.getPopupViews().size() > 1) {
            viewOptionsBox.add(Box.createHorizontalStrut(8));
            if (fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.BROWSE)) {
                final MJToggleButton browseViewButton = new MJToggleButton(
                    GalleryIcon.BROWSE_VIEW_ICON.getIcon(),
                    currentViewType == GalleryOptions.PopupViewType.BROWSE);
                browseViewButton.setSelectedIcon(
                    GalleryIcon.BROWSE_VIEW_DEPRESSED_ICON.getIcon());
                browseViewButton.setName("Gallery_Browse_View_Button");
                browseViewButton.setToolTipText(GalleryResources.getString("browseview.tooltip"));
                MJToolBar.configureButton(browseViewButton);
                browseViewButton.setBorder(null);
                browseViewButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (browseViewButton.isSelected()) {
                            GalleryPopup.this.setAttribute(VIEW_TYPE,
                                GalleryOptions.PopupViewType.BROWSE);
                        }
                    }
                });
                viewOptionsBox.add(browseViewButton);
                viewOptionsBox.add(Box.createHorizontalStrut(2));
                viewButtonGroup.add(browseViewButton);
            }

            if (fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.LIST)
                || fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                // This one button stands for both LIST and COMPACT_LIST. It starts selected if
                // either is the current view.
                final MJToggleButton listViewButton = new MJToggleButton(GalleryIcon.LIST_VIEW_ICON.getIcon(), currentViewType == GalleryOptions.PopupViewType.LIST || currentViewType == GalleryOptions.PopupViewType.COMPACT_LIST);
                listViewButton.setSelectedIcon(
                    GalleryIcon.LIST_VIEW_DEPRESSED_ICON.getIcon());
                listViewButton.setName("Gallery_List_View_Button");
                listViewButton.setToolTipText(GalleryResources.getString("listview.tooltip"));
                MJToolBar.configureButton(listViewButton);
                listViewButton.setBorder(null);
                listViewButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (listViewButton.isSelected()) {
                            // When both list types are offered, LIST wins over COMPACT_LIST.
                            GalleryPopup.this.setAttribute(VIEW_TYPE,
                                fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.LIST) ? GalleryOptions.PopupViewType.LIST : GalleryOptions.PopupViewType.COMPACT_LIST);
                        }
                    }
                });
                viewOptionsBox.add(listViewButton);
                viewOptionsBox.add(Box.createHorizontalStrut(2));
                viewButtonGroup.add(listViewButton);
            }

            if (fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.ICON)) {
                final MJToggleButton iconViewButton = new MJToggleButton(
                    GalleryIcon.ICON_VIEW_ICON.getIcon(),
                    currentViewType == GalleryOptions.PopupViewType.ICON);
                iconViewButton.setSelectedIcon(
                    GalleryIcon.ICON_VIEW_DEPRESSED_ICON.getIcon());
                iconViewButton.setName("Gallery_Icon_View_Button");
                iconViewButton.setToolTipText(GalleryResources.getString("iconview.tooltip"));
                MJToolBar.configureButton(iconViewButton);
                iconViewButton.setBorder(null);
                iconViewButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (iconViewButton.isSelected()) {
                            GalleryPopup.this.setAttribute(VIEW_TYPE,
                                GalleryOptions.PopupViewType.ICON);
                        }
                    }
                });
                viewOptionsBox.add(iconViewButton);
                viewButtonGroup.add(iconViewButton);
            }
        }

        // Create and configure close button
        fCloseButton = new MJButton(GalleryIcon.CLOSE.getIcon());
        fCloseButton.setName("CloseGalleryPopupButton");
        fCloseButton.setRolloverIcon(GalleryIcon.CLOSE_HOVER.getIcon());
        fCloseButton.setPressedIcon(GalleryIcon.CLOSE_PRESSED.getIcon());
        MJToolBar.configureButton(fCloseButton);
        viewOptionsBox.add(Box.createHorizontalStrut(5));
        viewOptionsBox.add(fCloseButton);

        header.add(viewOptionsBox, BorderLayout.EAST);

        fComponent.add(header, BorderLayout.NORTH);

        addAttributeChangeListener(new AttributeChangeListener() {
            public void attributeChange(final AttributeChangeEvent event) {
                if (event.getAttribute() == VIEW_TYPE) {
                    // The old view is taken out of the panel, disposed and detached from the
                    // selection listener before a new one is built. This keeps the CENTER slot and
                    // the listener tied to the current view only.
                    if (fViewBuilder != null) {
                        fComponent.remove(fViewBuilder.getComponent());
                        fViewBuilder.dispose();
                        fViewBuilder.getSelectionModel().removeChangeListener(
                            fSelectionChangeListener);
                        fViewBuilder = null;
                    }
                    final GalleryOptions.PopupViewType newViewType =
                        (GalleryOptions.PopupViewType)event.getNewValue();
                    switch (newViewType) {
                        case LIST:
                        case COMPACT_LIST:
                        case ICON:
                            fViewBuilder = new CategorizedView(fModel, fOptions, newViewType,
                                                               fPreferredWidth, fItemSize, fIconSize, true);
                            break;
                        case BROWSE:
                            fViewBuilder = new BrowseView(fModel, fOptions, fPreferredWidth);
                            break;
                        // Any other view type leaves fViewBuilder null, so the popup has no body.
                        default:
                            // do nothing
                    }
                    if (fViewBuilder != null) {
                        final JComponent popupBody = fViewBuilder.getComponent();
                        fComponent.add(popupBody, BorderLayout.CENTER);
                        // The selection model belongs to the new view, so the invoke action's
                        // enabled state is refreshed here. The listener added below then keeps it
                        // current.
                        fInvokeSelectionAction.updateEnabled();
                        // Notify the action listener for item invocation
                        // when the selection changes
                        fViewBuilder.getSelectionModel().addChangeListener(
                            fSelectionChangeListener);
                        // Grab focus for the entire popup if the user clicks on one of the view components (list, browse, icon, etc.)
                        fViewBuilder.getComponent().addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseClicked(final MouseEvent e) {
                                requestFocusToPopup();
                            }
                        });

                        final AbstractAction findAction = new AbstractAction("find") {
                            public void actionPerformed(final ActionEvent event) {
                                requestFocusToSearch();
                            }
                        };

                        // The find shortcut is Command-F on macOS, Control-H on Linux and
                        // Control-F elsewhere. Each view switch rebinds the same key and "find"
                        // entry, replacing the earlier ones.
                        if (PlatformInfo.isMacintosh()) {
                            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                                put(KeyStroke.getKeyStroke("meta F"), "find");
                        } else if (PlatformInfo.isLinux()) {
                            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                                put(KeyStroke.getKeyStroke("control H"), "find");
                        } else {
                            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                                put(KeyStroke.getKeyStroke("control F"), "find");
                        }
                        getComponent().getActionMap().put("find", findAction);

                        // request focus to the popup component after selecting a view
                        // Check to make sure this is not the initial view.
                        if (!fIsInConstructor) {
                            // If the search box had focus when the view changed, focus stays
                            // there. Otherwise it moves to the new view and selects its first
                            // item.
                            if (fSearchField != null &&
                                fSearchField.getTextComponent().isFocusOwner()) {
                                requestFocusToSearch();
                            } else {
                                requestFocusToPopup();
                            }
                        }
                    }
                }
            }
        });

        // Set the initial view type.
        setAttribute(VIEW_TYPE, currentViewType);

        fComponent.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        // This is cleared only after the initial setAttribute above. The view listener therefore
        // skips the focus request for the first view and moves focus only on later view switches.
        fIsInConstructor = false;
    }

    /**
     * Shows a GalleryPopup menu.
     * @param owner The owner component
     * @param popupLocation The popup menu location; SwingConstants.SOUTH shows the popup
     *                      below the owner.
     * @param listeners the listeners to notify when the popup is shown and hidden
     * @return the overlay showing the popup
     */
    public Overlay show(final JComponent owner,
                        final int popupLocation,
                        final List<Listener> listeners) {

        final Window topmostWindow = WindowUtils.getTopmostWindow(owner);
        final Rectangle screenBounds = WindowUtils.getInsetScreenBounds(topmostWindow.getGraphicsConfiguration());
        final Point po = new Point();
        // A scrollbar is created here only to measure its preferred width.
        final int scrollbarWidth = new JScrollBar(Adjustable.VERTICAL).getPreferredSize().width;
        // The width covers the view plus a vertical scrollbar and a 1-pixel border on each side.
        // For example, 300 preferred with a 17-pixel scrollbar gives 319.
        final int popupWidth = fPreferredWidth + scrollbarWidth + 2; // +2 for borders

        if (popupLocation == SwingConstants.SOUTH) {
            // If showing below, offset the y coordinate by the
            // height of the owner button
            po.y += owner.getHeight();
        }

        // po starts at the owner's top-left, moved down by the owner's height for SOUTH, and
        // becomes a screen point here. Any other popupLocation puts the popup's top at the owner's
        // top.
        SwingUtilities.convertPointToScreen(po, owner);

        // This listener captures po and screenBounds from this call. While a search runs,
        // attribute changes only revalidate and repaint. Otherwise a view type change resizes the
        // open overlay to the new view's height.
        addAttributeChangeListener(new AttributeChangeListener() {
            public void attributeChange(final AttributeChangeEvent event) {
                if (fModel.isSearchInProgress()) {
                    getComponent().revalidate();
                    getComponent().repaint();
                } else if (event.getAttribute() == VIEW_TYPE) {
                    OverlayManager om = OverlayManagers.get(owner);
                    if (om != null) {
                        // Resize the popup overlay after the view type changes.
                        final Object overlay = getComponent().getClientProperty(
                            POPUP_OVERLAY_KEY);
                        if (overlay instanceof Overlay) {
                            final Overlay popupOverlay = (Overlay) overlay;
                            popupOverlay.getComponent().setPreferredSize(
                                new Dimension(popupWidth,
                                              getPopupHeight(po, screenBounds)));
                            om.packOverlay(popupOverlay);
                        }
                    }
                }
            }
        });

        // Place the popup extension, if any, below the popup content.
        final JComponent component;

        // With an extension, the popup content and the extension go into a new panel, with the
        // extension at the bottom behind a 1-pixel top separator. The border and size set below
        // apply to that panel.
        if (fOptions.getPopupExtension() != null) {
            component = new MJPanel(new BorderLayout());
            component.add(getComponent(), BorderLayout.CENTER);

            final JComponent extension = fOptions.getPopupExtension();
            extension.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ToolstripTheme.getInstance().getGallerySeparatorColor()));

            component.add(fOptions.getPopupExtension(), BorderLayout.SOUTH);
        } else {
            component = getComponent();
        }

        component.setBorder(new LineBorder(ToolstripTheme.getInstance().getGalleryPopupBorderColor(), 1));
        // The bounds are worked out in screen coordinates and then converted into the topmost
        // window's coordinates for the overlay.
        final Rectangle popupBounds = LAFUtil.convertRectangleFromScreen(new Rectangle(po.x, po.y, popupWidth,
                                                                                 getPopupHeight(po, screenBounds)), topmostWindow);
        component.setPreferredSize(popupBounds.getSize());
        final OverlayManager om = OverlayManagers.get(owner);
        // This is captured before the overlay is added, so focus can go back to this component
        // when the popup is disposed.
        final Component focusOwner =
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // This is only checked when assertions are enabled.
        assert om != null;
        final OverlayConstraints constraints = OverlayConstraints.popup(owner, component);
        constraints.setBounds(popupBounds);
        constraints.setAllowMultiSelect(fOptions.getMultiSelectPopup());
        // The predicate is the negation of IsOnToolstripPredicate, so it holds only for components
        // off the toolstrip.
        constraints.setShouldConsumeDismissEvent(new NegationPredicate(
            new IsOnToolstripPredicate()));
        final Overlay popup = om.addOverlay(component, constraints);

        // Add a dispose callback for communication with the listeners
        Disposer.register(new Disposable() {
            public void dispose() {
                // Notify the galleryPopupHidden listeners
                for (Listener listener : listeners) {
                    listener.galleryPopupHidden(GalleryPopup.this);
                }
                if (focusOwner != null) {
                    if (PlatformInfo.isLinux()) {
                        focusOwner.requestFocus();
                    } else {
                        focusOwner.requestFocusInWindow();
                    }
                }
            }
        }, popup);

        // Assign Escape behavior
        final AbstractAction closeAction = new AbstractAction("escape") {
            public void actionPerformed(final ActionEvent event) {
                om.removeOverlay(popup);
            }
        };
        final AbstractAction downArrowAction = new AbstractAction("downArrow") {
            public void actionPerformed(final ActionEvent event) {
                requestFocusToPopup();
            }
        };
        // Down arrow in the search box moves focus into the view and selects its first item.
        if (fSearchField != null) {
            fSearchField.getTextComponent().getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke("DOWN"), "downArrow");
            fSearchField.getTextComponent().getActionMap().put("downArrow", downArrowAction);
            // Escape in the search box first clears any text. Only Escape on an empty box closes
            // the popup.
            final AbstractAction escapeAction = new AbstractAction("escape") {
                public void actionPerformed(final ActionEvent event) {
                    if (fSearchField.getSearchText().length() > 0) {
                        fSearchField.setSearchText("");
                    } else {
                        closeAction.actionPerformed(event);
                    }
                }
            };
            fSearchField.getTextComponent().getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
            fSearchField.getTextComponent().getActionMap().put("escape", escapeAction);
            fSearchField.getTextComponent().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    requestFocusToSearch();
                }
            });
            // Wheel scrolling over the search box is forwarded to the current view, with the point
            // converted into the view's coordinates. fViewBuilder is read when the event arrives,
            // so this follows view switches.
            fSearchField.getTextComponent().addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(final MouseWheelEvent e) {
                    Point viewPt = SwingUtilities.convertPoint(
                        e.getComponent(),
                        e.getPoint(),
                        fViewBuilder.getComponent());
                    // Dispatch a new mouse wheel event to the view builder associated with the
                    // current view type.
                    fViewBuilder.getComponent().dispatchEvent(
                        new MouseWheelEvent(fViewBuilder.getComponent(),
                                            MouseEvent.MOUSE_WHEEL,
                                            e.getWhen(),
                                            e.getModifiers(),
                                            viewPt.x,
                                            viewPt.y,
                                            e.getClickCount(),
                                            e.isPopupTrigger(),
                                            e.getScrollType(),
                                            e.getScrollAmount(),
                                            e.getWheelRotation()));
                }
            });
        }
        // This lets the view type listener added above find the overlay and resize it.
        getComponent().putClientProperty(POPUP_OVERLAY_KEY, popup);
        // Escape anywhere in the popup closes it. While the search box has focus, its own
        // WHEN_FOCUSED binding is handled first.
        getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
            put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getComponent().getActionMap().put("escape", closeAction);
        // This adds closeAction to the close button and to the current view.
        setCloseActionListener(closeAction);
        getComponent().putClientProperty("temporary-focus-owner", true);
        // upon showing,  we put focus to search box if it exists
        requestFocusToSearch();
        // Shown listeners are notified only after the overlay exists and its key bindings are in
        // place.
        for (Listener listener : listeners) {
            listener.galleryPopupShown(this);
        }
        return popup;
    }

    /**
     * Moves focus to the current view and selects the first item of the first non-empty
     * category. If there is no item, focus goes to the search box instead.
     */
    public void requestFocusToPopup() {
        // Linux uses requestFocus; other platforms use requestFocusInWindow.
        if (PlatformInfo.isLinux()) {
            GalleryPopup.this.requestFocus();
        } else {
            GalleryPopup.this.requestFocusInWindow();
        }
        Category category = null;
        List items = null;
        // The loop stops at the first category with items. If every category is empty, items ends
        // up as the last category's empty list; with no categories it stays null. Both cases send
        // focus to the search box.
        for (int n = 0; n < fModel.getCategories().size(); n++) {
            category = fModel.getCategories().get(n);
            items = fModel.getItems(category);
            if (items.size() != 0) {
                break;
            }
        }
        if (items == null || items.size() == 0) {
            requestFocusToSearch();
        } else {
            fViewBuilder.getSelectionModel().setSelectedItem(category, (Item)items.get(0), false);
        }
    }

    /**
     * This is a method to shift the focus to the search textbox if it exists.
     */
    private void requestFocusToSearch() {
        if (fSearchField != null) {
            fSearchField.requestFocus();
        }
    }

    /**
     * Computes the height of the gallery popup: the space available below the given location
     * (less half of MINIMUM_POPUP_HEIGHT), limited to the preferred height, but never less
     * than MINIMUM_POPUP_HEIGHT.
     *
     * @param buttonLocation the button screen location
     * @param screenBounds the screen dimensions
     * @return the height, in pixels, for the gallery popup
     */
    private int getPopupHeight(Point buttonLocation, Rectangle screenBounds) {
        // Fill all available space if necessary
        int height = screenBounds.y + screenBounds.height - buttonLocation.y
                     - MINIMUM_POPUP_HEIGHT / 2;

        int viewBuilderHeight = getPreferredHeight();

        // The extension's height is added here because getPreferredHeight leaves it out.
        if (fOptions.getPopupExtension() != null) {
            viewBuilderHeight += fOptions.getPopupExtension().getPreferredSize().height;
        }
        // Example with a MINIMUM_POPUP_HEIGHT of 200 and a screen spanning y 0 to 1000: a button
        // point at y 300 leaves 600, which a preferred height of 400 cuts to 400. At y 850 only 50
        // is left, which is raised to 200, so the popup can run past the bottom of the screen.
        if (height > viewBuilderHeight) {
            height = viewBuilderHeight;
        }

        // ... but don't be shorter than the minimum
        if (height < MINIMUM_POPUP_HEIGHT) {
            height = MINIMUM_POPUP_HEIGHT;
        }
        return height;
    }

    /**
     * Disposes resources held by this GalleryPopup.
     */
    public void dispose() {
        fModel.dispose();
        // This disposes the searchable wrapper built in the constructor and the current view.
        fViewBuilder.dispose();
    }

    /**
     * Allow access to the Action for triggering the selected item.
     * @return Action to invoke selected item.
     */
    public Action getInvokeSelectedAction() {
        return fInvokeSelectionAction;
    }

    /**
     * Sets the close action listener for this popup. This will set it for the close button and for the current view.
     * @param listener the listener
     */
    public void setCloseActionListener(ActionListener listener) {
        fCloseButton.addActionListener(listener);
        fViewBuilder.setCloseActionListener(listener);
    }

    /**
     * Returns the search field component in the popup, if one exists.
     * @return the search field component, or {@code null} if none exists
     */
    public JComponent getSearchField() {
        return (fSearchField == null) ? null : fSearchField.getComponent();
    }

    /**
     * Gets the Component to use in the Gallery popup menu.
     * @return the Gallery popup component
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Get the component that is used by this popup to display the named category and its items.
     * @param categoryName the name of the category displayed in the component
     * @return the component that contains the given category and its items.
     */
    public CategoryPanel getCategoryPanel(final String categoryName) {
        // Only categorized views have category panels, so the browse view gets null.
        return (fViewBuilder instanceof CategorizedView ?
                ((CategorizedView)fViewBuilder).getCategoryPanel(categoryName) : null);
    }


    /**
     * Focus requests go to the current view rather than to the panel.
     */
    public void requestFocus() {
        fViewBuilder.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fViewBuilder.requestFocusInWindow();
    }

    /**
     * Get preferred height, in pixels, for the popup. This will not include the height of the popup
     * extension, if there is one.
     * @return The preferred height
     */
    public int getPreferredHeight() {
        int preferredHeight = fViewBuilder.getPreferredHeight();

        if (fSearchField != null) {
            preferredHeight += fSearchField.getComponent().getPreferredSize().height;
        }

        // Add 1 for the border
        return preferredHeight + ResolutionUtils.scaleSize(1);
    }


    /**
     * Helper class for invoking the selected item.
     */
    private class InvokeSelectionAction extends MJAbstractAction {
        /**
         * The action is enabled only while the current view has a selected item that is itself
         * enabled.
         */
        private void updateEnabled() {
            final Item selectedItem = fViewBuilder.getSelectionModel().getSelectedItem();
            fInvokeSelectionAction.setEnabled(selectedItem != null && selectedItem.isEnabled());
        }

        /**
         * With no selection this does nothing.
         */
        public void actionPerformed(final ActionEvent event) {
            final Item selectedItem = fViewBuilder.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
                selectedItem.getAction().actionPerformed(event);
            }
        }
    }

    /*
     * Listen for state changes in the selection model
     */
    private class SelectionChangeListener implements ChangeListener {
        /**
         * This keeps the invoke action's enabled state in step with the current view's selection.
         */
        @Override public void stateChanged(ChangeEvent e) {
            fInvokeSelectionAction.updateEnabled();
        }
    }

    /**
     * For test use: sets the testing flag.
    */
    public static void setIsTesting(boolean isTesting) {
        sIsTesting = isTesting;
    }

}
