package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.PopupShower;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryViewSetting;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * This class is a simple class that keeps a handle on a model and displays
 * a gallery popup immediately from an "Open" button, keeping a consistent view of the popup.
 * 
 * The view type (grid/list) you last used is "remembered", and will be pre-selected every
 * time you open a new popup.
 *
 */
public class GalleryPopupListenerShower implements PopupListener, PopupShower {

    private GalleryModel fModel;
    private GalleryOptions fOptions;

    private int fPopupWidth;
    private Dimension fIconSize;
    private Dimension fButtonSize;
    private GalleryViewSetting fViewSetting;

    private GalleryPopup popup;

    public GalleryPopupListenerShower(final GalleryModel model, final GalleryOptions options) {
        this(model, options, new GalleryViewSetting(options));
    }

    public GalleryPopupListenerShower(final GalleryModel model, final GalleryOptions options,
            final GalleryViewSetting viewSetting) {
        fModel = model;
        fOptions = options;
        fViewSetting = viewSetting;
    }

    public GalleryModel getModel() {
        return fModel;
    }

    /**
     * When the popup button is pressed, this creates the Gallery popup and shows it.
     */
    @Override
    public void onPopupEvent(final JComponent parent, final PopupCallback openPopupCallback) {
        // Must run before the popup is built; sizes are computed on the first open only, so later
        // model or font changes never resize popups.
        calculatePopupSizes(parent);
        // Each open replaces the popup field; showPopup shows whichever popup was built last, so
        // it relies on this having run first.
        popup = new GalleryPopup(fModel, fOptions, fViewSetting.getViewType(), fPopupWidth, fButtonSize, fIconSize);

        // We want to register a listener on the popup to keep track of the view type
        // in case the user switches between list and grid mode.
        popup.addAttributeChangeListener(new AttributeChangeListener() {
            @Override
            public void attributeChange(AttributeChangeEvent event) {
                if (event.getAttribute() == GalleryPopup.VIEW_TYPE) {
                    // Stored in the shared view setting so the next popup opens with the last
                    // chosen list or grid view.
                    fViewSetting.setViewType((GalleryOptions.PopupViewType) event.getNewValue());
                }
            }
        });

        openPopupCallback.show(parent);
    }

    @Override
    public Overlay showPopup(JComponent component) {
        GalleryPopup.Listener listener = new GalleryPopup.Listener() {
            @Override
            public void galleryPopupShown(GalleryPopup source) {
            }

            @Override
            public void galleryPopupHidden(GalleryPopup source) {
                // Each popup is disposed when hidden and never reshown; the next open builds a new
                // one.
                source.dispose();
            }
        };
        return popup.show(component, SwingConstants.BOTTOM, Collections.singletonList(listener));
    }

    /**
     * Calculates the icon, button and popup sizes once; later calls reuse them.
     */
    private void calculatePopupSizes(JComponent parent) {

        // The icon size comes from the first item of the first non-empty category; with no items
        // at all it falls back to 24 pixels scaled for screen resolution.
        if (fIconSize == null) {
            Item firstItem = null;
            List<? extends Category> categories = fModel.getCategories();
            for (Category category : categories) {
                List<? extends Item> items = fModel.getItems(category);
                if (!items.isEmpty()) {
                    firstItem = items.iterator().next();
                    break;
                }
            }

            int w;
            int h;
            if (firstItem != null) {
                Icon icon = firstItem.getIcon();
                if (icon instanceof ResizableIcon) {
                    w = ((ResizableIcon) icon).getLargestIconWidth();
                    h = ((ResizableIcon) icon).getLargestIconHeight();
                } else {
                    w = icon.getIconWidth();
                    h = icon.getIconHeight();
                }
            } else {
                w = h = ResolutionUtils.scaleSize(24);
            }
            fIconSize = new Dimension(w, h);
        }

        if (fButtonSize == null) {
            final FontMetrics fontMetrics = parent.getFontMetrics(parent.getFont());
            // Height covers icon, margins, gap and label lines, e.g. a 24-pixel icon, 15-pixel
            // font and two label lines give 24 + 2*VMARGIN + VGAP + 30; width is this scaled by
            // the column width and truncated.
            final int side = fIconSize.height + 2 * GalleryConstants.VMARGIN + GalleryConstants.VGAP
                    + fontMetrics.getHeight() * fOptions.getLabelLineCount();
            fButtonSize = new Dimension((int) (side * fOptions.getColumnWidth()), side);
        }

        // Zero means not yet computed; the width fits the minimum column count, each column with
        // its gap, plus both side margins.
        if (fPopupWidth <= 0) {
            fPopupWidth = (fButtonSize.width + GalleryConstants.HGAP) * fOptions.getMinColumnCount() + 2
                    * GalleryConstants.HMARGIN;
        }
    }
}
