/*
 * Supplies fixed look-and-feel values for toolstrip components: fonts, colors, one popup border
 * and a few pixel sizes. A static initializer builds every value once, when the class loads. It
 * picks the button, section title and tab fonts by platform and language, and builds the rest from
 * the system UI font or literal RGB values. Instance getters only return those static objects, so
 * every instance hands out the same ones, and several gallery and popup getters share a single
 * field. getInstance does not construct a theme; it reads whichever object was registered in the
 * UIManager defaults under UI_ID.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Holds no per-instance state: each getter reads a static field, so two instances return identical
 * objects.
 */
public class ToolstripTheme {

    /**
     * Key that getInstance reads from the UIManager defaults; a theme object must be stored under
     * exactly this string before getInstance can return it.
     */
    public static final String UI_ID ="Toolstrip.Theme";

    private static final Font SLIDER_LABEL_FONT;
    private static final Font SLIDER_TITLE_FONT;

    private static final Font TSLABEL_FONT;
    private static final Font TSCOMBOBOX_FONT;
    private static final Font TSTEXTFIELD_FONT;

    private static final Color TSTEXTFIELD_SELECTIONCOLOR;

    /**
     * Same sizes as the button text font (11) and the section title font (9), but always taken
     * from the system UI font, even on branches that choose Arial.
     */
    private static final Font FALLBACK_BUTTON_TEXT_FONT;
    private static final Font FALLBACK_SECTION_TITLE_FONT;
    private static final Font TEXT_AREA_FONT;
    private static final Color TEXT_BACKGROUND;
    private static final Color TEXT_ACTIVE_BACKGROUND;
    private static final Color TEXT_DISABLED_BACKGROUND;
    private static final Color TEXT_NON_EDITABLE_BACKGROUND;
    private static final Color TEXT_ACTIVE_BORDER_TOP;
    private static final Color TEXT_ACTIVE_BORDER_BOTTOM;
    private static final Color TEXT_INACTIVE_BORDER_TOP;
    private static final Color TEXT_INACTIVE_BORDER_BOTTOM;

    private static final Color ARMED_BACKGROUND;
    private static final Color ARMED_BORDER;
    private static final Color PRESSED_BACKGROUND;
    private static final Color PRESSED_BORDER;
    private static final Color PRESSED_SPLITBUTTON_BORDER;

    private static final Color DARK_TRIANGLE0;
    private static final Color DARK_TRIANGLE1;
    private static final Color WHITE_TRIANGLE0;
    private static final Color WHITE_TRIANGLE1;

    private static final Color TICK_COLOR;
    private static final Color TICK_DISABLED_COLOR;
    private static final Color TRACK_COLOR0;
    private static final Color TRACK_COLOR1;

    /**
     * TAB_FONT, BUTTON_TEXT_FONT and SECTION_TITLE_FONT are assigned in every one of the four
     * platform branches of the static block.
     */
    private static Font TAB_FONT;
    private static final Color TAB_TEXT_COLOR_NO_IMAGE;
    private static final Color TAB_TEXT_COLOR_WITH_IMAGE;
    private static final Color TAB_ACTIVE_TEXT_COLOR;
    private static final Color TAB_INACTIVE_TEXT_COLOR;

    private static Font BUTTON_TEXT_FONT;
    private static final Color BUTTON_TEXT_COLOR;
    private static final Color BUTTON_DISABLED_TEXT_COLOR;

    private static Font SECTION_TITLE_FONT;
    private static final Color SECTION_TITLE_COLOR;
    private static final Color SECTION_TITLE_V_BORDER0;
    private static final Color SECTION_TITLE_V_BORDER1;
    private static final Color SCROLLBAR_COLOR;

    private static final Color SCROLLPANE_BORDER_COLOR1;
    private static final Color SCROLLPANE_BORDER_COLOR2;

    private static final Color NON_SELECTED_BACKGROUND_COLOR;
    private static final Color ALTERNATE_BACKGROUND_COLOR;
    private static final Color SELECTED_BACKGROUND_COLOR;

    private static final Color GALLERY_TOP_COLOR;
    private static final Color GALLERY_BOTTOM_COLOR;
    private static final Color GALLERY_OUTLINE_COLOR;

    private static final Color MORE_TOP_COLOR;
    private static final Color MORE_BOTTOM_COLOR;

    private static final Color HEADER_COLOR;
    private static final Color HEADER_BACKGROUND_COLOR;
    private static final Font HEADER_FONT;
    private static final Font GALLERY_REDUCED_HEADER_FONT;

    private static final Color POPUP_HEADER_FROM_COLOR;
    private static final Color POPUP_HEADER_TO_COLOR;

    private static final Color GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW;
    private static final Color GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW;

    private static final Color TITLE_COLOR;
    private static final Color DESCRIPTION_COLOR;
    private static final Color DISABLED_COLOR;
    private static final Color SEPARATOR_COLOR;
    private static final Color POPUP_BORDER_COLOR;

    private static final Font SHORTCUT_KEY_FONT;

    private static final Color POPUP_HEADER_BORDER_COLOR;
    private static final Color POPUP_SHORTCUT_COLOR;
    private static final Color POPUP_ITEM_HOVER_FOCUS_COLOR;

    private static final Font TITLE_FONT;
    private static final Font DESCRIPTION_FONT;

    /**
     * A single shared border instance, built in the static block from POPUP_BORDER_COLOR.
     */
    private static final Border POPUP_LINE_BORDER;

    static {
        // Fetched once and reused. Each deriveFont call returns a new Font at the given size in
        // the same family. The two-argument form also replaces the style, so the result is plain
        // or bold whatever the system font's style is.
        final Font systemUIFont = FontUtils.getSystemUIFont();
        // Order matters: the CJK test must come before the plain Windows test. Otherwise a Windows
        // machine with a CJK language would take the Arial branch. For example, CJK on Windows
        // gives system UI fonts at 11/9/11, while non-CJK Windows gives Arial at the same sizes.
        if (LanguageUtils.isCJK() && PlatformInfo.isWindows()) {
            BUTTON_TEXT_FONT = systemUIFont.deriveFont(11f);
            SECTION_TITLE_FONT = systemUIFont.deriveFont(9f);
            TAB_FONT = systemUIFont.deriveFont(11f);

        } else if (PlatformInfo.isWindows()) {
            BUTTON_TEXT_FONT = new Font("Arial", Font.PLAIN, 11);
            SECTION_TITLE_FONT = new Font("Arial", Font.PLAIN, 9);
            TAB_FONT = new Font("Arial", Font.PLAIN, 11);

        } else if (PlatformInfo.isMacintosh()) {
            BUTTON_TEXT_FONT = new Font("Arial", Font.PLAIN, 11);
            SECTION_TITLE_FONT = new Font("Arial", Font.PLAIN, 9);
            TAB_FONT = new Font("Arial", Font.PLAIN, 11);

        } else {
            BUTTON_TEXT_FONT = systemUIFont.deriveFont(11f);
            SECTION_TITLE_FONT = systemUIFont.deriveFont(9f);
            TAB_FONT = systemUIFont.deriveFont(11f);
        }
        // Everything from here down is the same on every platform; only the three fonts above
        // depend on the branch taken.
        SLIDER_LABEL_FONT = systemUIFont.deriveFont(9f);
        SLIDER_TITLE_FONT = systemUIFont.deriveFont(12f);

        TSLABEL_FONT = systemUIFont.deriveFont(11f);
        TSCOMBOBOX_FONT = systemUIFont.deriveFont(11f);
        TSTEXTFIELD_FONT = systemUIFont.deriveFont(11f);

        // Style is forced here, so titles are bold and descriptions plain at 11pt even if the
        // system UI font carries another style.
        TITLE_FONT = systemUIFont.deriveFont(Font.BOLD, 11f);
        DESCRIPTION_FONT = systemUIFont.deriveFont(Font.PLAIN, 11f);

        HEADER_FONT = systemUIFont.deriveFont(Font.PLAIN, 11f);
        // One point smaller than HEADER_FONT (10 against 11), for the reduced gallery header.
        GALLERY_REDUCED_HEADER_FONT = systemUIFont.deriveFont(Font.PLAIN, 10f);

        SHORTCUT_KEY_FONT =  systemUIFont.deriveFont(Font.PLAIN, 11f);

        // The system UI font covers the characters Arial lacks.
        FALLBACK_BUTTON_TEXT_FONT = systemUIFont.deriveFont(11f);
        FALLBACK_SECTION_TITLE_FONT = systemUIFont.deriveFont(9f);
        TEXT_AREA_FONT = systemUIFont.deriveFont(12f);

        // Color(int) reads 0xRRGGBB and always sets alpha to 255, so these colors are opaque. For
        // example, 0xFAFAFA gives red = green = blue = 250.
        TEXT_BACKGROUND = new Color(0xFAFAFA);
        TEXT_ACTIVE_BACKGROUND = new Color(0xFFFFFF);
        TEXT_DISABLED_BACKGROUND = new Color(0xE6E6E6);
        TEXT_NON_EDITABLE_BACKGROUND = new Color(0xF0F0F0);
        TEXT_ACTIVE_BORDER_TOP = new Color(0x7A7A7A);
        TEXT_ACTIVE_BORDER_BOTTOM = new Color(0x9A9A9A);
        TEXT_INACTIVE_BORDER_TOP = new Color(0xA0A0A0);
        TEXT_INACTIVE_BORDER_BOTTOM = new Color(0xC8C8C8);

        TSTEXTFIELD_SELECTIONCOLOR = new Color(0x3399FF);
        // Black with alpha 25 of 255, about 10% opacity, so armed and pressed backgrounds darken
        // whatever is painted beneath instead of covering it. The armed and pressed backgrounds
        // hold equal values but are separate objects.
        ARMED_BACKGROUND = new Color(0, 0, 0, 25);
        ARMED_BORDER = new Color(0, 0, 0);
        PRESSED_BACKGROUND = new Color(0, 0, 0, 25);
        PRESSED_BORDER = new Color(0x606060);
        // Three-int constructor: opaque RGB 217,217,217, a light grey border for pressed split
        // buttons.
        PRESSED_SPLITBUTTON_BORDER = new Color(217,217,217);

        // Paired colors, 0 and 1, are exposed separately. For the dark triangle the pair runs from
        // 0x626262 grey to black.
        DARK_TRIANGLE0 = new Color(0x626262);
        DARK_TRIANGLE1 = new Color(0x000000);
        WHITE_TRIANGLE0 = new Color(0xA3ADC1);
        WHITE_TRIANGLE1 = new Color(0xFFFFFF);

        TICK_COLOR = new Color(0x717171);
        TICK_DISABLED_COLOR = new Color(0xB7B7B7);
        // Track colors run from 0x4D4D4C to 0x717171; the second equals TICK_COLOR's value.
        TRACK_COLOR0 = new Color(0x4D4D4C);
        TRACK_COLOR1 = new Color(0x717171);

        TAB_TEXT_COLOR_NO_IMAGE = new Color(0x444444);
        TAB_TEXT_COLOR_WITH_IMAGE = new Color(0xFFFFFF);
        TAB_ACTIVE_TEXT_COLOR = new Color(0x333333);
        TAB_INACTIVE_TEXT_COLOR = new Color(0xE8ECF5);

        // new Color(0) is opaque black, the same as 0x000000.
        BUTTON_TEXT_COLOR = new Color(0);
        BUTTON_DISABLED_TEXT_COLOR = new Color(0x404040);


        SECTION_TITLE_COLOR = new Color(0x606060);
        SECTION_TITLE_V_BORDER0 = new Color(189,189,189);
        SECTION_TITLE_V_BORDER1 = new Color(161,161,161);

        SCROLLBAR_COLOR = new Color(0x888888);

        SCROLLPANE_BORDER_COLOR1 = new Color(0x999999);
        SCROLLPANE_BORDER_COLOR2 = new Color(0xE6E6E6);

        NON_SELECTED_BACKGROUND_COLOR = new Color(250,249,249);
        ALTERNATE_BACKGROUND_COLOR = new Color(244,244,244);
        SELECTED_BACKGROUND_COLOR = new Color(210,210,210);

        GALLERY_TOP_COLOR = new Color(230,230,230);
        GALLERY_BOTTOM_COLOR = new Color(210,210,210);
        GALLERY_OUTLINE_COLOR = new Color(189,189,189);

        MORE_TOP_COLOR = new Color(235,235,235);
        MORE_BOTTOM_COLOR = new Color(230,230,230);

        HEADER_COLOR = new Color(255, 255, 255);
        HEADER_BACKGROUND_COLOR = new Color(194,212,232);


        POPUP_HEADER_FROM_COLOR = new Color(105,141,179);
        POPUP_HEADER_TO_COLOR = new Color(86,120,157);

        GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW = new Color(163, 186, 208);
        GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW = new Color(90, 125, 156);

        TITLE_COLOR = new Color(12, 62, 114);
        DESCRIPTION_COLOR = new Color(0, 0, 0);
        // Black at alpha 77 of 255, about 30% opacity, so disabled text shows as faded black over
        // any background.
        DISABLED_COLOR = new Color(0,0,0,77);
        SEPARATOR_COLOR = new Color(213,213,213);
        POPUP_BORDER_COLOR = new Color(0x868686);
        POPUP_HEADER_BORDER_COLOR = new Color(0xc5c5c5);
        POPUP_SHORTCUT_COLOR = new Color(0, 0, 0);
        POPUP_ITEM_HOVER_FOCUS_COLOR = new Color(237,237,237);

        // Must stay after the assignment of POPUP_BORDER_COLOR, since the static block reads that
        // field here; the border is one pixel thick.
        POPUP_LINE_BORDER = new LineBorder(POPUP_BORDER_COLOR, 1);

    }

    /**
     * Gallery and popup share this color, so changing the field changes both.
     */
    public Color getGalleryNonSelectedBackgroundColor(){
        return NON_SELECTED_BACKGROUND_COLOR;
    }

    public Color getPopupNonSelectedBackgroundColor(){
        return NON_SELECTED_BACKGROUND_COLOR;
    }

    public Color getGalleryAlternateBackgroundColor() {
        return ALTERNATE_BACKGROUND_COLOR;
    }

    public Color getGallerySelectedBackgroundColor() {
        return SELECTED_BACKGROUND_COLOR;
    }

    public Font getGalleryTitleFont() {
        return TITLE_FONT;
    }

    /**
     * Shares TITLE_FONT with getGalleryTitleFont.
     */
    public Font getPopupTitleFont() {
        return TITLE_FONT;
    }

    public Font getGalleryDescriptionFont() {
        return DESCRIPTION_FONT;
    }

    public Font getPopupDescriptionFont() {
        return DESCRIPTION_FONT;
    }

    public Color getGalleryTitleColor() {
        return TITLE_COLOR;
    }

    public Color getPopupTitleColor() {
        return TITLE_COLOR;
    }

    public Color getGalleryDisabledColor() {
        return DISABLED_COLOR;
    }

    public Color getPopupDisabledColor() {
        return DISABLED_COLOR;
    }

    public Color getGalleryDescriptionColor() {
        return DESCRIPTION_COLOR;
    }

    public Color getPopupDescriptionColor() {
        return DESCRIPTION_COLOR;
    }

    public Color getGalleryHeaderColor() {
        return HEADER_COLOR;
    }

    public Color getPopupHeaderColor() {
        return HEADER_COLOR;
    }

    /**
     * Only the gallery has a getter for this header background.
     */
    public Color getGalleryHeaderBackgroundColor() {
        return HEADER_BACKGROUND_COLOR;
    }

    public Font getGalleryHeaderFont() {
        return HEADER_FONT;
    }

    public Font getPopupHeaderFont() {
        return HEADER_FONT;
    }

    /**
     * Ten-point plain system font, one point below getGalleryHeaderFont.
     */
    public Font getGalleryReducedHeaderFont() {
        return GALLERY_REDUCED_HEADER_FONT;
    }

    public Color getGalleryViewTopColor() {
        return GALLERY_TOP_COLOR;
    }

    public Color getGalleryViewBottomColor() {
        return GALLERY_BOTTOM_COLOR;
    }

    public Color getGalleryViewOutlineColor() {
        return GALLERY_OUTLINE_COLOR;
    }

    public Color getGalleryMoreTopColor() {
        return MORE_TOP_COLOR;
    }

    public Color getGalleryMoreBottomColor() {
        return MORE_BOTTOM_COLOR;
    }

    public Color getGallerySeparatorColor() {
        return SEPARATOR_COLOR;
    }

    public Color getPopupSeparatorColor() {
        return SEPARATOR_COLOR;
    }

    /**
     * Returns the same color the popup line border is built from.
     */
    public Color getGalleryPopupBorderColor() {
        return POPUP_BORDER_COLOR;
    }

    public Font getShortcutKeyFont(){
        return SHORTCUT_KEY_FONT;
    }

    public Color getPopupHeaderBorderColor(){
        return POPUP_HEADER_BORDER_COLOR;
    }

    public Color getPopupShortcutColor(){
        return POPUP_SHORTCUT_COLOR;
    }

    /**
     * Simple menu items reuse the description font and color, so they match popup description
     * text.
     */
    public Font getPopupSimpleMenuItemFont(){
        return DESCRIPTION_FONT;
    }

    public Color getPopupSimpleMenuItemColor(){
        return DESCRIPTION_COLOR;
    }

    /**
     * Returns the same LineBorder instance on every call, shared by every component that installs
     * it.
     */
    public Border getPopupLineBorder(){
        return POPUP_LINE_BORDER;
    }

    public Color getPopupHeaderFromColor(){
        return POPUP_HEADER_FROM_COLOR;
    }

    public Color getPopupHeaderToColor(){
        return POPUP_HEADER_TO_COLOR;
    }

    /**
     * The gallery header gradient reuses the popup header's from/to colors.
     */
    public Color getGalleryHeaderFromColor(){
        return POPUP_HEADER_FROM_COLOR;
    }

    public Color getGalleryHeaderToColor(){
        return POPUP_HEADER_TO_COLOR;
    }

    public Color getPopupItemHoverFocusColor(){
        return POPUP_ITEM_HOVER_FOCUS_COLOR;
    }

    public Color getGalleryTopLabelForegroundDetailsView() {
        return GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW;
    }

    public Color getGalleryTopLabelForegroundIconView() {
        return GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW;
    }

    /**
     * Declared as Paint even though the value is a Color, so callers see only the Paint type.
     */
    public Paint getArmedBackground() {
        return ARMED_BACKGROUND;
    }

    public Color getArmedBorder() {
        return ARMED_BORDER;
    }

    public Color getPressedBackground() {
        return PRESSED_BACKGROUND;
    }

    public Color getPressedBorder() {
        return PRESSED_BORDER;
    }

    public Color getPressedSplitbuttonBorder() {
        return PRESSED_SPLITBUTTON_BORDER;
    }

    public Color getDarkTriangle0() {
        return DARK_TRIANGLE0;
    }

    public Color getDarkTriangle1() {
        return DARK_TRIANGLE1;
    }

    public Color getWhiteTriangle0() {
        return WHITE_TRIANGLE0;
    }

    public Color getWhiteTriangle1() {
        return WHITE_TRIANGLE1;
    }

    public Font getButtonTextFont() {
        return BUTTON_TEXT_FONT;
    }

    public Color getButtonTextColor() {
        return BUTTON_TEXT_COLOR;
    }

    public Color getButtonDisabledTextColor() {
        return BUTTON_DISABLED_TEXT_COLOR;
    }

    public Font getTabFont() {
        return TAB_FONT;
    }

    public Color getTabTextColorNoImage() {
        return TAB_TEXT_COLOR_NO_IMAGE;
    }

    public Color getTabTextColorWithImage() {
        return TAB_TEXT_COLOR_WITH_IMAGE;
    }

    public Color getTabActiveTextColor() {
        return TAB_ACTIVE_TEXT_COLOR;
    }

    /**
     * Backed by TAB_INACTIVE_TEXT_COLOR (0xE8ECF5).
     */
    public Color getTabInactiveHoveredTextColor() {
        return TAB_INACTIVE_TEXT_COLOR;
    }

    /**
     * Fixed pixel sizes, not derived from any font metrics.
     */
    public int getToolstripHeight() {
        return 93;
    }

    public int getToolstripTotalContentHeight() {
        return 79;
    }

    /**
     * Goes through getToolstripTotalContentHeight rather than a literal, so a subclass that
     * overrides that method shifts this too. The default gives 79 - 6 = 73.
     */
    public int getToolstripControlContentHeight() {
        return getToolstripTotalContentHeight() - 6;
    }

    public Font getSectionTitleFont() {
        return SECTION_TITLE_FONT;
    }

    public Color getSectionTitleColor() {
        return SECTION_TITLE_COLOR;
    }

    /**
     * The vertical border beside section titles uses two greys, 189 and then the darker 161.
     */
    public Color getSectionTitleVBorderColor0() {
        return SECTION_TITLE_V_BORDER0;
    }

    public Color getSectionTitleVBorderColor1() {
        return SECTION_TITLE_V_BORDER1;
    }

    /**
     * Fixed padding of 3, independent of the chosen section title font.
     */
    public int getSectionTitleBorderPadding() {
        return 3;
    }

    /**
     * UIManager.getDefaults().get returns null when no value is stored under UI_ID, so this
     * returns null until a theme is registered. A value of another type stored under that key
     * makes the cast throw ClassCastException.
     */
    public static ToolstripTheme getInstance(){
        return (ToolstripTheme)UIManager.getDefaults().get(ToolstripTheme.UI_ID);
    }

    public Color getScrollBarColor() {
        return SCROLLBAR_COLOR;
    }

    /**
     * Dark maps to SCROLLPANE_BORDER_COLOR1 (0x999999), light to SCROLLPANE_BORDER_COLOR2
     * (0xE6E6E6).
     */
    public Color getScrollPaneBorderDarkColor() {
        return SCROLLPANE_BORDER_COLOR1;
    }

    public Color getScrollPaneBorderLightColor() {
        return SCROLLPANE_BORDER_COLOR2;
    }

    /**
     * Nine-point system font, smaller than the 12-point slider title font below.
     */
    public Font getSliderLabelFont(){
        return SLIDER_LABEL_FONT;
    }

    public Font getSliderTitleFont() {
        return SLIDER_TITLE_FONT;
    }

    public Color getTickColor() {
        return TICK_COLOR;
    }

    public Color getTickDisabledColor() {
        return TICK_DISABLED_COLOR;
    }

    public Color getTrackColor0() {
        return TRACK_COLOR0;
    }

    public Color getTrackColor1() {
        return TRACK_COLOR1;
    }

    /**
     * The label, combo box and text field fonts are separate 11pt objects with equal values, from
     * the same system UI font.
     */
    public Font getTSLabelFont() {
        return TSLABEL_FONT;
    }

    public Font getTSComboBoxFont() {
        return TSCOMBOBOX_FONT;
    }

    public Font getTSTextFieldFont() {
        return TSTEXTFIELD_FONT;
    }

    /**
     * The same object is also returned by getTextSelectionBackground.
     */
    public Color getTSTextFieldSelectionColor() {
        return TSTEXTFIELD_SELECTIONCOLOR;
    }

    /**
     * Same size as the button text font (11), but always the system UI font.
     */
    public Font getFallbackButtonTextFont() {
        return FALLBACK_BUTTON_TEXT_FONT;
    }

    public Font getFallbackSectionTitleFont() {
        return FALLBACK_SECTION_TITLE_FONT;
    }

    public Font getTextAreaFont() {
        return TEXT_AREA_FONT;
    }

    /**
     * Shares the text field selection color, opaque 0x3399FF.
     */
    public Color getTextSelectionBackground() {
        return TSTEXTFIELD_SELECTIONCOLOR;
    }

    public Color getTextBackground() {
        return TEXT_BACKGROUND;
    }

    /**
     * Pure white, brighter than the 0xFAFAFA default text background.
     */
    public Color getTextActiveBackground() {
        return TEXT_ACTIVE_BACKGROUND;
    }

    public Color getTextDisabledBackground() {
        return TEXT_DISABLED_BACKGROUND;
    }

    /**
     * 0xF0F0F0 lies between the normal (0xFAFAFA) and disabled (0xE6E6E6) backgrounds.
     */
    public Color getTextNonEditableBackground() {
        return TEXT_NON_EDITABLE_BACKGROUND;
    }

    /**
     * In each border pair the top is darker than the bottom. Active borders run 0x7A7A7A to
     * 0x9A9A9A, darker overall than the inactive 0xA0A0A0 to 0xC8C8C8.
     */
    public Color getTextActiveBorderTop() {
        return TEXT_ACTIVE_BORDER_TOP;
    }

    public Color getTextActiveBorderBottom() {
        return TEXT_ACTIVE_BORDER_BOTTOM;
    }

    public Color getTextInactiveBorderTop() {
        return TEXT_INACTIVE_BORDER_TOP;
    }

    public Color getTextInactiveBorderBottom() {
        return TEXT_INACTIVE_BORDER_BOTTOM;
    }
}
