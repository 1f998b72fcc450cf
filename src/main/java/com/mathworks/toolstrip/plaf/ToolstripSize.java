/*
 * Holds toolstrip pixel dimensions and font heights as enum constants, and callers read them
 * through get(). Each value is scaled for the screen resolution once, when the enum class is
 * initialized. Callers such as ToolstripSliderUI copy get() into their own static fields, so the
 * scaled numbers stay fixed for the life of the process. Two font heights also depend on whether
 * the language is CJK.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.util.LanguageUtils;
import com.mathworks.util.ResolutionUtils;

/**
 * Property list to hold various dimension constants
 * used throughout the toolstrip.
 */
public enum ToolstripSize {

    // General
    HEIGHT(93),
    CONTENT_HEIGHT(79),
    CONTROL_CONTENT_HEIGHT(73),

    SECTION_TITLE_BORDER_PADDING(3),
    SECTION_HEADER_HORIZONTAL_GAP(4),
    BUTTON_CORNER_RADIUS(8),
    DROP_DOWN_TRIANGLE_WIDTH(7),
    BIG_TRIANGLE_WIDTH(11),
    

    // List-specific
    LIST_HEADER_HORIZONTAL_GAP(10),
    LIST_HEADER_VERTICAL_GAP(7),
    LIST_TEXT_HORIZONTAL_GAP(6),
    LIST_TEXT_VERTICAL_GAP(8),
    LIST_SIMPLE_MENU_VERTICAL_GAP(5),
    LIST_ICON_LEFT_GAP(8),
    LIST_ICON_RIGHT_GAP(4),
    LIST_ICON_VERTICAL_GAP(5),
    LIST_SHORTCUT_LEFT_GAP(20),
    LIST_SHORTCUT_RIGHT_GAP(3),
    SUB_LIST_LEFT_GAP(6),
     SUB_LIST_RIGHT_GAP(3),

    // HorizontalButton-specific
    HORIZONTAL_BUTTON_HORIZONTAL_MARGIN(4),
    HORIZONTAL_BUTTON_VERTICAL_MARGIN(3),
    HORIZONTAL_BUTTON_ICON_TEXT_GAP(4),
    HORIZONTAL_BUTTON_SEPARATOR_WIDTH(2),
    HORIZONTAL_BUTTON_TRIANGLE_TEXT_GAP(6),
    HORIZONTAL_BUTTON_TRIANGLE_LEFT_GAP(3),
    HORIZONTAL_BUTTON_TRIANGLE_RIGHT_GAP(2),
    HORIZONTAL_BUTTON_ICON_SIZE(16),

    // VerticalButton-specific
    VERTICAL_BUTTON_VERTICAL_MARGIN(5),
    VERTICAL_BUTTON_ICON_HORIZONTAL_MARGIN(6),
    VERTICAL_BUTTON_TEXT_HORIZONTAL_MARGIN(4),
    VERTICAL_BUTTON_TEXT_SEPARATOR_GAP(4),
    VERTICAL_BUTTON_ICON_SIZE(24),

    //Big Icons
    BIG_ICON_SIZE(30),

    // ScrollBar-specific
    SCROLL_BAR_MARGIN(1),
    SCROLL_BAR_RADIUS(5),
    
    // Slider-specific
    SLIDER_TRACK_LABEL_VERTICAL_GAP(3),
    SLIDER_TRACK_LABEL_HORIZONTAL_GAP(2),
    
    // CheckBox-specific
    CHECK_BOX_LEFT_GAP(6),
    
    // Gallery-specific
    GALLERY_HORIZONTAL_MARGIN(8),
    GALLERY_HORIZONTAL_GAP(5),
    GALLERY_VERTICAL_MARGIN(2),
    GALLERY_VERTICAL_GAP(1),
    GALLERY_DRAG_INDICATOR_THICKNESS(2),
    GALLERY_ITEM_PANEL_HORIZONTAL_MARGIN(12),
    GALLERY_ITEM_PANEL_VERTICAL_MARGIN(10),
    GALLERY_ITEM_PANEL_COMPACT_VERTICAL_MARGIN(3),
    GALLERY_HEADER_HEIGHT(22),
    GALLERY_ICON_PANEL_TOP_MARGIN(8),
    GALLERY_ICON_PANEL_COMPACT_MARGIN(4),
    GALLERY_MORE_BUTTON_WIDTH(20),
    GALLERY_POPUP_MIN_WIDTH(360),
    GALLERY_POPUP_MIN_HEIGHT(75),
    GALLERY_VIEW_BOTTOM_MARGIN(3),
    GALLERY_BUTTON_MAX_FONT_HEIGHT(15),
    GALLERY_BUTTON_MIN_FONT_SIZE(6),

    // Font sizes
    DEFAULT_FONT_HEIGHT(11),
    /**
     * LanguageUtils.isCJK() is evaluated only while the enum initializes, so a later language
     * change does not alter these values; for CJK, tab text is 13 before scaling, otherwise 11.
     */
    TAB_FONT_HEIGHT(LanguageUtils.isCJK() ? 13 : 11),
    SECTION_FONT_HEIGHT(LanguageUtils.isCJK() ? 11 : 9),
    SLIDER_LABEL_FONT_HEIGHT(9),
    SLIDER_TITLE_FONT_HEIGHT(12),
    TEXT_AREA_FONT_HEIGHT(12),
    GALLERY_REDUCED_HEADER_FONT_HEIGHT(10),

    //Special Add-ons
    COLLAPSE_BUTTON_RIGHT_MARGIN(3),
    COLLAPSE_BUTTON_BOTTOM_MARGIN(2),

    //Quick Access Bar
    QUICK_ACCESS_LABEL_MAX_WIDTH(120);

    // Value is scaled on creation for different dpi settings.
    private final int fScaledSize;

    /**
     * The raw value goes through ResolutionUtils.scaleSize exactly once here, and the unscaled
     * number is not kept.
     */
    ToolstripSize(int value) {
        fScaledSize = ResolutionUtils.scaleSize(value);
    }

    /**
     * Returns the already scaled value, so callers must not scale it again.
     */
    public int get(){       
        return fScaledSize;
    }
}
