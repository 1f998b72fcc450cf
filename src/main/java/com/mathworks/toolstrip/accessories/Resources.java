/*
 * Loads one resource bundle when the class initializes and looks up strings in it by key;
 * getString reads through getBundle.
 */
package com.mathworks.toolstrip.accessories;

import java.util.ResourceBundle;

public class Resources {
    private Resources() {
        // no instantiation
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolstrip.resources.RES_Toolstrip");
    
    public static String getString(String id) {
        return getBundle().getString(id);
    }
    
    public static ResourceBundle getBundle() {
        return sRes;
    }
}
