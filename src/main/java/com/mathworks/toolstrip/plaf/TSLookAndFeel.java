/*
 * Stores the toolstrip's UI class names and a new ToolstripTheme in Swing's UIDefaults, once,
 * starting automatically when this class is initialized. The no-argument install picks test mode
 * by looking up a desktop class by name: when it is absent, the header uses ToolstripHeaderUI,
 * otherwise FlatToolstripHeaderUI. A static flag turns later calls into no-ops.
 */
package com.mathworks.toolstrip.plaf;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class TSLookAndFeel {

    /**
     * Set only after every default has been stored; both install methods check it first.
     */
    private static boolean sLookAndFeelIsInstalled = false ;

    // Install the Toolstrip custom look and feel
    static{
        // Any first use of the class installs the defaults, even without an explicit install call.
        install();
    }

    /**
     * Only static members are used, so no instances are created.
     */
    private TSLookAndFeel(){
    }

    /**
     * Installs MATLAB toolstrip look and feel.
     *
     * This method will do nothing if called more than once.
     */
    public static void install(){
        if (! sLookAndFeelIsInstalled) {
            boolean inMatlab = false;
            try{
                // Class.forName also runs that class's static initialization when it is found.
                Class.forName( "com.mathworks.mde.desk.MLDesktop" );
                inMatlab = true;
            }
            catch( ClassNotFoundException e ) {
                //Ignore
            }
            install( !inMatlab );
        }
    }

    /**
     * testMode only decides which header UI is registered.
     */
    public static void install(boolean testMode) {
        if (! sLookAndFeelIsInstalled) {

            UIDefaults defaults = UIManager.getDefaults();

            //Random components
            defaults.put("Toolstrip.SplitButtonUI", SplitButtonUI.class.getName());
            // Each key maps to a UI class name that Swing resolves through that class's static
            // createUI.
            defaults.put("Toolstrip.RegularButtonUI", RegularButtonUI.class.getName());
            defaults.put("Toolstrip.DropDownButtonUI", DropDownButtonUI.class.getName());
            defaults.put("Toolstrip.ToggleButtonUI", ToggleButtonUI.class.getName());
            defaults.put("Toolstrip.GalleryButtonUI", GalleryButtonUI.class.getName());
            defaults.put("Toolstrip.CheckBoxUI", ToolstripCheckBoxUI.class.getName());
            defaults.put("Toolstrip.RadioButtonUI", ToolstripRadioButtonUI.class.getName());

            //Scroll pane
            defaults.put("Toolstrip.ScrollPaneUI", ToolstripScrollPaneUI.class.getName());

            //Combo box
            defaults.put("Toolstrip.ComboBoxUI", ToolstripComboBoxUI.class.getName());

            //Slider
            defaults.put("Toolstrip.SliderUI", ToolstripSliderUI.class.getName());
            defaults.put("Toolstrip.SpinnerUI", ToolstripSpinnerUI.class.getName());
            defaults.put("Toolstrip.ListUI", ToolstripListUI.class.getName());

            //Text
            defaults.put("Toolstrip.TextFieldUI", ToolstripTextFieldUI.class.getName());
            defaults.put("Toolstrip.TextAreaUI", ToolstripTextAreaUI.class.getName());

            //Tabs and tab content
            defaults.put("Toolstrip.ToolstripTabContentUI", ToolstripTabContentUI.class.getName());

            if (testMode) {
                defaults.put("Toolstrip.ToolstripHeaderUI", ToolstripHeaderUI.class.getName());
            } else {
                defaults.put("Toolstrip.ToolstripHeaderUI", FlatToolstripHeaderUI.class.getName());
            }
            defaults.put("Toolstrip.ToolstripSectionWithHeaderUI", SectionWithHeaderUI.class.getName());

            // One theme is created per install and stored under ToolstripTheme.UI_ID.
            ToolstripTheme currentTheme = new ToolstripTheme();
            defaults.put(ToolstripTheme.UI_ID, currentTheme);
            
            //To flag that the look and feel classes have been installed so that we don't do this again
            sLookAndFeelIsInstalled = true;
        }
    }
}
