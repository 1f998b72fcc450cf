/*
 * Holds the layout and behaviour settings for one gallery as a mutable builder: each setter stores
 * its value and returns the same object so calls can be chained, and each getter hands the stored
 * value back unchanged. Row, label-line and column counts are range-checked with Guava
 * Preconditions, which throw IllegalArgumentException on a bad value and leave the old value in
 * place; the other setters accept any value. The two nested enums name how items may be relocated
 * in the popup and which popup views exist.
 */
package com.mathworks.toolstrip.components.gallery;

import com.google.common.base.Preconditions;

import java.util.EnumSet;

import javax.swing.JComponent;

/**
 * Options object for use when creating a new Gallery, represents all of the different layout and customizable
 * options of a single gallery
 */
public class GalleryOptions
{
   /**
    * Represents the options for relocating an item in the GalleryPopup
    */
   public enum MoveOption
   {
      NONE, WITHIN_FAVORITES, WITHIN_CATEGORIES, ACROSS_CATEGORIES
   };
   
   /**
    * The options for different views of the gallery popup model
    */
   public enum PopupViewType
   {
      LIST, COMPACT_LIST, ICON, BROWSE, NONE
   }

   /**
    * Defaults give one row, no label lines, at least one column and a maximum of
    * Integer.MAX_VALUE, so no column cap applies unless set.
    */
   private int fRowCount = 1;
   private int fLabelLineCount = 0;
   private float fColumnWidth = 1.f;
   private int fMinColumnCount = 1;
   private int fMaxColumnCount = Integer.MAX_VALUE;
   /**
    * The default popup offers the ICON and LIST views and opens on ICON, which is one of them.
    */
   private EnumSet<PopupViewType> fPopupViews = EnumSet.of(PopupViewType.ICON, PopupViewType.LIST);
   private PopupViewType fInitialPopupView = PopupViewType.ICON;
   private boolean fEnableSearch = true;
   private boolean fMultiSelectPopup = false;
   private boolean fShowOnlyFavoritesOnToolstrip = false;
   private boolean fShareModel = false;
   private boolean fSupportFavorites = true;
   private boolean fShowSelection = false;
   private boolean fShowEmptyCategories = false;
   private boolean fIconScalingEnabled = true;
   private MoveOption fMoveOption = MoveOption.WITHIN_FAVORITES;
   private JComponent fPopupExtension;
   
   public GalleryOptions setRowCount(final int nRows)
   {
      // Accepts 1 to 3 rows: for example 0 and 4 both throw before the field changes, while 3 is
      // stored.
      Preconditions.checkArgument(nRows > 0, "A gallery must display at least one row, requested ", nRows);
      Preconditions.checkArgument(nRows <= 3, "A gallery cannot display more than two rows, requested ", nRows);
      fRowCount = nRows;
      return this;
   }
   
   public GalleryOptions setLabelLineCount(final int nLines)
   {
      // Only an upper bound is checked, so 2 is stored and 3 throws.
      Preconditions.checkArgument(nLines <= 2, "A gallery cannot display more than two label lines, requested ", nLines);
      fLabelLineCount = nLines;
      return this;
   }
   
   public GalleryOptions setColumnWidth(final float width)
   {
      fColumnWidth = width;
      return this;
   }
   
   /**
    * Min and max are each checked to be positive but not against each other, so a minimum above
    * the current maximum is stored as given.
    */
   public GalleryOptions setMinColumnCount(final int min)
   {
      Preconditions.checkArgument(min > 0, "A gallery must display at least one column, specified ", min);
      fMinColumnCount = min;
      return this;
   }
   
   public GalleryOptions setMaxColumnCount(final int max)
   {
      Preconditions.checkArgument(max > 0, "A gallery must display at least one column, specified ", max);
      fMaxColumnCount = max;
      return this;
   }
   
   /**
    * Keeps the caller's EnumSet itself rather than a copy, so later changes to that set show
    * through getPopupViews.
    */
   public GalleryOptions setPopupViews(final EnumSet<PopupViewType> popupViews)
   {
      fPopupViews = popupViews;
      return this;
   }
   
   /**
    * Stored as given, without checking that the view is in the popup-view set.
    */
   public GalleryOptions setInitialPopupView(final PopupViewType popupView)
   {
      fInitialPopupView = popupView;
      return this;
   }
   
   public GalleryOptions setEnableSearch(final boolean enableSearch)
   {
      fEnableSearch = enableSearch;
      return this;
   }
   
   public GalleryOptions setMultiSelectPopup(final boolean multiselect)
   {
      fMultiSelectPopup = multiselect;
      return this;
   }
   
   public GalleryOptions setShowOnlyFavoritesOnToolstrip(final boolean showOnlyFavorites)
   {
      fShowOnlyFavoritesOnToolstrip = showOnlyFavorites;
      return this;
   }
   
   public GalleryOptions setShareModel(final boolean share)
   {
      fShareModel = share;
      return this;
   }
   
   public GalleryOptions setSupportFavorites(boolean supportFavorites)
   {
      fSupportFavorites = supportFavorites;
      return this;
   }
   
   public GalleryOptions setShowSelection(boolean showSelection)
   {
      fShowSelection = showSelection;
      return this;
   }
   
   public GalleryOptions setShowEmptyCategories(boolean showEmpty)
   {
      fShowEmptyCategories = showEmpty;
      return this;
   }
   
   public GalleryOptions setIconScalingEnabled(final boolean enabled)
   {
      fIconScalingEnabled = enabled; 
      return this;
   }
   
   public GalleryOptions setMoveOption(final MoveOption option)
   {
      fMoveOption = option;
      return this;
   }
   
   /**
    * A null argument is stored too, after which getPopupExtension returns null.
    */
   public GalleryOptions setPopupExtenson(final JComponent popupExtension)
   {
      fPopupExtension = popupExtension;
      return this;
   }
   
   public int getRowCount()
   {
      return fRowCount;
   }
   
   public int getLabelLineCount()
   {
      return fLabelLineCount;
   }
   
   public float getColumnWidth()
   {
      return fColumnWidth;
   }
   
   public int getMinColumnCount()
   {
      return fMinColumnCount;
   }
   
   public int getMaxColumnCount()
   {
      return fMaxColumnCount;
   }
   
   public EnumSet<PopupViewType> getPopupViews()
   {
      return fPopupViews;
   }

   public PopupViewType getInitialPopupView()
   {
      return fInitialPopupView;
   }
   
   public boolean getEnableSearch()
   {
      return fEnableSearch;
   }
   
   public boolean getMultiSelectPopup()
   {
      return fMultiSelectPopup;
   }
   
   public boolean showOnlyFavoritesOnToolstrip()
   {
      return fShowOnlyFavoritesOnToolstrip;
   }
   
   public boolean shareModel()
   {
      return fShareModel;
   }
   
   public boolean supportFavorites()
   {
      return fSupportFavorites;
   }
   
   public boolean showSelection()
   {
      return fShowSelection;
   }
   
   public boolean showEmptyCategories()
   {
      return fShowEmptyCategories;
   }
   
   public boolean iconScalingEnabled()
   {
      return fIconScalingEnabled;
   }
   
   public MoveOption getMoveOption()
   {
      return fMoveOption;
   }
   
   public JComponent getPopupExtension()
   {
      return fPopupExtension;
   }
}
