/*
 * Gallery spacing, margin and drag-indicator sizes, read once from ToolstripSize when the
 * interface is initialized, plus the client key under which a gallery item is stored.
 */
package com.mathworks.toolstrip.components.gallery;

import com.mathworks.toolstrip.plaf.ToolstripSize;

public interface GalleryConstants
{
   static final int VMARGIN = ToolstripSize.GALLERY_VERTICAL_MARGIN.get();
   static final int VGAP = ToolstripSize.GALLERY_VERTICAL_GAP.get();
   static final int HMARGIN = ToolstripSize.GALLERY_HORIZONTAL_MARGIN.get();
   static final int HGAP = ToolstripSize.GALLERY_HORIZONTAL_GAP.get();
   static final int INDICATOR_THICKNESS = ToolstripSize.GALLERY_DRAG_INDICATOR_THICKNESS.get();
   static final String ITEM_PROPERTY_KEY = "item";
}
