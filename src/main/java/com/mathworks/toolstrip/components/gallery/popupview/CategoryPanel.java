/*
 * Builds one category's section of the gallery popup: a BorderLayout panel with a CategoryHeader
 * at the top and a content panel in the centre. The view type picks the content: LIST and
 * COMPACT_LIST give a CategoryListPanel, and any other type gives a CategoryIconPanel. The copy
 * constructor builds fresh components from another panel's settings instead of sharing them.
 * setCloseListener forwards to the content, and dispose forwards to both the header and the
 * content.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryOptions.PopupViewType;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Contains a header and a content panel.
 */
public final class CategoryPanel {

    private final CategorizedView fView;
    private final Category fCategory;
    private final GalleryModel fModel;
    private final GallerySelectionModel fSelectionModel;
    private final GalleryOptions fOptions;
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;
    private final boolean fMenuBehavior;
    private final int fCategoryIndex;
    private final MJPanel fComponent;

    /**
     * Set by addContentPanel, which the constructor calls once.
     */
    private CategoryContentPanel fContent;
    private CategoryHeader fHeader;
    private PopupViewType fViewType;
    /**
     * Kept so addContentPanel can attach it to a content panel it builds.
     */
    private ActionListener fCloseListener;
    private CategoryContentPanel.ItemDragListener fItemDragListener;
    private Runnable fFavoritesAnimation;

    CategoryPanel(CategorizedView view,
                  Category category,
                  GalleryModel model,
                  GallerySelectionModel selectionModel,
                  GalleryOptions options,
                  ActionsProvider provider,
                  PopupViewType viewType,
                  CategoryContentPanel.ItemDragListener itemDragListener,
                  Runnable favoritesAnimation,
                  int preferredWidth,
                  Dimension itemSize,
                  Dimension iconSize,
                  boolean menuBehavior,
                  int categoryIndex) {
        fView = view;
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fOptions = options;
        fViewType = viewType;
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fIconSize = iconSize;
        fMenuBehavior = menuBehavior;
        fCategoryIndex = categoryIndex;
        fItemDragListener = itemDragListener;
        fFavoritesAnimation = favoritesAnimation;

        fComponent = new MJPanel(new BorderLayout());
        fComponent.setName("Category_" + category.getName());

        //add the header
        fHeader = new CategoryHeader(category, !menuBehavior || viewType == PopupViewType.ICON, provider);
        // The header above gets false as its second argument only in menu mode with a non-ICON
        // view. For example, LIST in menu mode gives false, and ICON always gives true.
        fComponent.add(fHeader.getComponent(), BorderLayout.NORTH);

        //add the contents
        addContentPanel(viewType);
    }

    /**
     * for duplicating state of the panel
     * @param copyFrom the panel whose state is copied
     */
    CategoryPanel(CategoryPanel copyFrom) {
        // The copy gets no actions provider and no drag listener, so a list content in the copy
        // creates no DragDetector. The close listener is not copied either, so it must be set
        // again on the copy.
        this(copyFrom.fView, copyFrom.fCategory,
                copyFrom.fModel,
                copyFrom.fSelectionModel,
                copyFrom.fOptions,
                null,
                copyFrom.fViewType,
                null,
                copyFrom.fFavoritesAnimation,
                copyFrom.fPreferredWidth,
                copyFrom.fItemSize,
                copyFrom.fIconSize,
                copyFrom.fMenuBehavior,
                copyFrom.fCategoryIndex);
    }

    private void addContentPanel(final PopupViewType viewType) {
        if (viewType == PopupViewType.LIST || viewType == PopupViewType.COMPACT_LIST) {
            fComponent.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
            fContent = new CategoryListPanel(fView, fCategory, fModel, fSelectionModel, fOptions, fItemDragListener, fFavoritesAnimation,
                                             fIconSize, fMenuBehavior);
        } else {
            // Icon views alternate background by category position: even indices use the
            // non-selected colour and odd indices the alternate colour. So categories 0, 1 and 2
            // are plain, alternate, plain.
            fComponent.setBackground(fCategoryIndex % 2 == 0
                                     ? ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor()
                                     : ToolstripTheme.getInstance().getGalleryAlternateBackgroundColor());
            fContent = new CategoryIconPanel(fView, fCategory, fModel, fSelectionModel, fOptions, fItemDragListener, fFavoritesAnimation,
                    fPreferredWidth,
                    fItemSize);
        }
        if (fCloseListener != null) {
            fContent.setCloseListener(fCloseListener);
        }
        // The content is made transparent so the background chosen above shows through it.
        fContent.setOpaque(false);
        fComponent.add(fContent, BorderLayout.CENTER);
    }
    
    /**
     * Set the action listener to execute if an action wants the gallery to close,
     * typically an item selection action.
     * @param al the listener to notify
     */
    void setCloseListener(ActionListener al) {
        fCloseListener = al;
        // The listener is stored as well as forwarded so addContentPanel can reapply it to newly
        // built content.
        fContent.setCloseListener(al);
    }
    
    void dispose() {
        fHeader.dispose();
        fContent.dispose();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    CategoryHeader getHeader() {
        return fHeader;
    }

    public CategoryContentPanel getContentPanel() {
        return fContent;
    }

    Category getCategory() {
        return fCategory;
    }
}
