package com.mathworks.toolstrip.plaf;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.IconUtils;

import javax.swing.ImageIcon;

/**
 * Enumeration of commonly used icons.
 * Icons used in only one place should be defined where used. Icons should be in .png format and preferably in a
 * new toolstrip/resources sub folder so they can be found easily.
 */
public enum ToolstripIcons implements IconContainer {

    COLLAPSE_SECTION_DOWN("navigate-open.png"),
    COLLAPSE_UP("ui_icon_collapseup_black_12.png", 0.35f),      // TODO, confirm if these still default
    COLLAPSE_DOWN("ui_icon_pin_black_12x14.png", 0.35f),        // TODO, confirm if these still default
    COLLAPSE_UP_HOVER("ui_icon_collapseup_black_12.png", 0.50f),// TODO, confirm if these still default
    COLLAPSE_DOWN_HOVER("ui_icon_pin_black_12x14.png", 0.50f),  // TODO, confirm if these still default
    HEADER_BACKGROUND("header-background.png"),

    SCROLL_DOWN("scroll_down.png"),
    SCROLL_LEFT("scroll_left.png"),
    SCROLL_RIGHT("scroll_right.png"),
    SCROLL_UP("scroll_up.png"),

    CHECKBOX_CHECKED("checkbox-checked.png"),
    CHECKBOX_UNCHECKED("checkbox-unchecked.png"),
    RADIO_CHECKED("radio-checked.png"),
    RADIO_UNCHECKED("radio-unchecked.png"),

    CHECKBOX_CHECKED_POPUPLIST("check_16.png"), // TODO, confirm if this still default
    CHECKBOX_CHECK_ROLLOVER("check_outline_16.png"), // TODO, confirm if this still default

    SHOW_SUB_LIST("show_sub_list.png"), // TODO, confirm if this still default
    SHADOW_16("shadow_16.png"),
    SHADOW_24("shadow_24.png"),

    SLIDER_THUMB("slider-thumb.png");

    private final String fName;
    private final float fOpacity;
    private ImageIcon fCachedIcon;

    /**
     * An opacity of -1 marks an icon that is never ghosted.
     */
    private ToolstripIcons(String name) {
        this(name, -1.0f);
    }

    private ToolstripIcons(String name, float opacity) {
        fName = name;
        fOpacity = opacity;
    }

    /**
     * Plain icons are looked up on every call; only ghosted icons are cached after the first call.
     */
    public ImageIcon getIcon() {
        ImageIcon icon = IconEnumerationUtils.getIcon("/com/mathworks/toolstrip/resources", fName,
                                                      ToolstripIcons.class.getClassLoader());

        if (fOpacity > 0) {
            if (fCachedIcon == null) {
                // The ghost amount is 100 × (1 − opacity). For example, 0.35 gives 65 and 0.50
                // gives 50.
                fCachedIcon = (ImageIcon) IconUtils.createGhostedIcon(icon, 100.0f * (1.0f - fOpacity));
            }
            return fCachedIcon;
        } else {
            return icon;
        }
    }
}
