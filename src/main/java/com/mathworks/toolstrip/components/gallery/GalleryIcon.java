/*
 * Enumerates the PNG images used by gallery components, each constant carrying only a file name
 * that getIcon resolves on demand through IconEnumerationUtils. Several arrow icons come in plain,
 * light and dark variants, and the view and close icons pair a normal image with depressed, hover
 * or pressed ones.
 */
package com.mathworks.toolstrip.components.gallery;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

public enum GalleryIcon implements IconContainer
{
   FAVORITES_CATEGORY_ICON("star_title.png"),
   ACTIVE_FAVORITE_ICON("active_star.png"),
   INACTIVE_FAVORITE_ICON("inactive_star.png"),
   HOVER_STAR("hover_star.png"),
   PRESSED_STAR("pressed_star.png"),
   MOVE_DOWN("move_down.png"),
   MOVE_DOWN_LIGHT("move_down_light.png"),
   MOVE_DOWN_DARK("move_down_dark.png"),
   MOVE_TO_BOTTOM("move_to_bottom.png"),
   MOVE_TO_BOTTOM_LIGHT("move_to_bottom_light.png"),
   MOVE_TO_BOTTOM_DARK("move_to_bottom_dark.png"),
   MOVE_TO_TOP("move_to_top.png"),
   MOVE_TO_TOP_LIGHT("move_to_top_light.png"),
   MOVE_TO_TOP_DARK("move_to_top_dark.png"),
   MOVE_UP("move_up.png"),
   MOVE_UP_LIGHT("move_up_light.png"),
   MOVE_UP_DARK("move_up_dark.png"),
   ICON_VIEW_ICON("view_icon_24.png"),
   ICON_VIEW_DEPRESSED_ICON("view_icon_depressed_24.png"),
   LIST_VIEW_ICON("view_list_24.png"),
   LIST_VIEW_DEPRESSED_ICON("view_list_depressed_24.png"),
   BROWSE_VIEW_ICON("view_browse_24.png"),
   BROWSE_VIEW_DEPRESSED_ICON("view_browse_depressed_24.png"),
   CLOSE("close_16.png"),
   CLOSE_HOVER("close_hover_16.png"),
   CLOSE_PRESSED("close_pressed_16.png");
   
   /**
    * File name relative to the gallery resources directory, fixed per constant.
    */
   private final String fName;
   
   GalleryIcon(final String name)
   {
      fName = name;
   }
   
   /**
    * Passes the fixed resource directory, this constant's file name and GalleryIcon's own class
    * loader, so the lookup searches where this class was loaded from; nothing is stored in the
    * constant between calls.
    */
   public ImageIcon getIcon()
   {
      return IconEnumerationUtils.getIcon("/com/mathworks/toolstrip/components/gallery/resources",fName, GalleryIcon.class.getClassLoader());
   }
}
