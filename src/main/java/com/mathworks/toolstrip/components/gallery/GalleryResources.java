/*
 * Returns gallery strings from the RES_Gallery bundle, loaded once for the default locale; an
 * unknown key throws MissingResourceException.
 */
package com.mathworks.toolstrip.components.gallery;

import java.util.ResourceBundle;

public class GalleryResources
{
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.toolstrip.components.gallery.resources.RES_Gallery");
   
   public static String getString(String key)
   {
      return BUNDLE.getString(key);
   }
      
}
