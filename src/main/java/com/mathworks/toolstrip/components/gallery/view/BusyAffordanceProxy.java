package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;

import javax.swing.JComponent;

/**
 * This is a proxy for com.mathworks.widgets.BusyAffordance
 */
class BusyAffordanceProxy {

    //com.mathworks.widgets.BusyAffordance
    private Object fBusyAffordance;
    
    private Class<?> fBusyAffordanceClass;
    
    /**
     * Loads the class by name at runtime; if loading or the no-arg constructor fails, the error is
     * only logged and fBusyAffordance stays null.
     */
    BusyAffordanceProxy(){
        try {
            fBusyAffordanceClass = Class.forName("com.mathworks.widgets.BusyAffordance");
            fBusyAffordance = fBusyAffordanceClass.newInstance();
        } catch (Exception e) {
            //make sure the Gallery still works even if the BusyAffordance isn't available
            Log.logException(e);
        }
    }
    
    JComponent getComponent(){
        if(fBusyAffordance != null){
            try {
                // On failure a fresh empty panel is returned instead, never null.
                return (JComponent) fBusyAffordanceClass.getMethod("getComponent", new Class<?>[0]).invoke(fBusyAffordance);
            } catch (Exception e) {
                Log.logException(e);
            }
        }

        //return a dummy panel so things still work even if the busy affordance can't be loaded
        return new MJPanel();
    }
    
    void start(){
        // A null instance means loading failed, so start and stop quietly do nothing.
        if(fBusyAffordance == null){
            return;
        }
        try {
            fBusyAffordanceClass.getMethod("start", new Class<?>[0]).invoke(fBusyAffordance);
        } catch (Exception e) {
            Log.logException(e);
        }
    }
    
    void stop(){
        if(fBusyAffordance == null){
            return;
        }
        try {
            fBusyAffordanceClass.getMethod("stop", new Class<?>[0]).invoke(fBusyAffordance);
        } catch (Exception e) {
            Log.logException(e);
        }
    }
}
