/*
 * Row layouts that a PopupList or a header item can use.
 */
package com.mathworks.toolstrip.components.popups;

public enum ListStyle {
    TEXT_ONLY, ICON_TEXT, ICON_TEXT_DESCRIPTION, SINGLE_LINE_DESCRIPTION, LARGE_ICON_TEXT
}
