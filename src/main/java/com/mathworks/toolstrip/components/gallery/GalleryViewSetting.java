package com.mathworks.toolstrip.components.gallery;

import com.mathworks.toolstrip.factory.TSToolSetContents;

/**
 * GalleryViewSetting helps persist per-tool settings for Gallery by delegating to an
 * implementation class loaded by name, if one is available.
 */
public class GalleryViewSetting
{
   private Class fImplClass;
   private Object fSettingImpl;
   
   public GalleryViewSetting(final TSToolSetContents.Tool tool)
   {
      // The id combines tool set, tool name and "_view", e.g. tool set "Plots" and tool "Line"
      // give "Plots_Line_view".
      this(tool.getToolSetName()+"_"+tool.getName()+"_view", tool.getGalleryOptions());
   }
   
   public GalleryViewSetting(final GalleryOptions options)
   {
      this(null, options);
   }
   
   /**
    * If the implementation cannot be loaded or constructed, both fields stay null. getViewType
    * then always returns ICON, and setViewType does nothing.
    */
   public GalleryViewSetting(final String id, final GalleryOptions options)
   {
      try {
         // Load the GalleryViewSettingImpl class by name and initialize it using id and options.
         fImplClass = Class.forName("com.mathworks.services.GalleryViewSettingImpl");
         fSettingImpl = fImplClass.getConstructor(String.class, GalleryOptions.class).newInstance(id, options);
      } catch (Exception e) {
         // Nothing to worry here if something goes wrong. We simply cannot retain
         // per-tool view settings so there is no need to persist the changes.
      }
   }
   
   public GalleryOptions.PopupViewType getViewType()
   {
      try {
         // Any reflection failure, including a null implementation class, falls through to ICON.
         return (GalleryOptions.PopupViewType)fImplClass.getMethod("getViewType").invoke(fSettingImpl);
      } catch (Exception ignore) {}
      
      return GalleryOptions.PopupViewType.ICON;
   }
   
   public void setViewType(GalleryOptions.PopupViewType view)
   {
      try {
         fImplClass.getMethod("setViewType",GalleryOptions.PopupViewType.class).invoke(fSettingImpl, view);
      } catch (Exception ignored) {}
   }
   
   private boolean settingExists()
   {
      try {
         return (Boolean)fImplClass.getMethod("getViewType").invoke(fSettingImpl);
      } catch (Exception ignored) {
         return false;
      }
   }
}
