/*
 * Describes one popup-list entry as a fixed name plus a map of attributes such as title, icon,
 * header, separator, sub-list and enabled state. Static factories build plain items, headers,
 * separators and sub-list entries, and one factory reads the values from a ResourceBundle using
 * keys made from the name. Every item starts enabled. Equality and hashing use only the name, so
 * two items with the same name are equal whatever their attributes.
 */
package com.mathworks.toolstrip.components.popups;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.DefaultAttributes;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.attr.IconAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.toolstrip.components.PopupListener;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ListItem {

    private final String fName;
    /**
     * Attribute store owned by this item, created with the item as its owner.
     */
    private final Attributes fAttrs = new DefaultAttributes(this);

    public static final StringAttribute TITLE = new StringAttribute("title");
    public static final StringAttribute DESCRIPTION = new StringAttribute("description");
    public static final StringAttribute HELP = new StringAttribute("help");
    public static final IconAttribute ICON = new IconAttribute("icon");
    public static final StringAttribute SHORTCUT_KEY = new StringAttribute("shortcutkey");
    public static final BooleanAttribute HEADER = new BooleanAttribute("header");
    public static final BooleanAttribute SUB_LIST = new BooleanAttribute("sublist");
    public static final Attribute<PopupListener> POPUP_LISTENER = new Attribute<PopupListener>("popuplistener");
    public static final BooleanAttribute HAS_CHECKBOX = new BooleanAttribute("checkbox");
    public static final BooleanAttribute CHECKVALUE_STATE = new BooleanAttribute("checkboxvalue");
    public static final BooleanAttribute ENABLED_STATE = new BooleanAttribute("itemstate");
    public static final BooleanAttribute IS_SEPARATOR = new BooleanAttribute("isseparator");
    public static final BooleanAttribute HAS_SEPARATOR = new BooleanAttribute("hasseparator");
    public static final EnumAttribute<ListStyle> STYLE = new EnumAttribute<ListStyle>("style", ListStyle.class);

    public ListItem(@NotNull final String name) {
        fName = name;
        // Default List Item to be enabled
        getAttributes().setAttribute(ENABLED_STATE, true);
    }

    @NotNull
    public String getName() {
        return fName;
    }

    @NotNull
    public Attributes getAttributes() {
        return fAttrs;
    }

    @NotNull
    public <T> ListItem setAttribute(final Attribute<T> attribute, final T value) {
        fAttrs.setAttribute(attribute, value);
        return this;
    }

    public boolean isHeader() {
        // Only newHeader sets this flag, to true.
        return getAttributes().getAttribute(HEADER);
    }

    public boolean isSeparator() {
        return getAttributes().getAttribute(IS_SEPARATOR);
    }

    public boolean isSubList() {
        return getAttributes().getAttribute(SUB_LIST);
    }

    /**
     * Reads the keys name + ".title", ".description", ".help" and ".icon"; a missing key leaves
     * that value null, so its attribute is not set. For example, name "open" reads "open.title".
     */
    public static ListItem newItem(@NotNull String name, @NotNull ResourceBundle bundle) {

        String title = null;
        if (bundle.containsKey(name + ".title")) {
            title = bundle.getString(name + ".title");
        }

        String description = null;
        if (bundle.containsKey(name + ".description")) {
            description = bundle.getString(name + ".description");
        }

        String help = null;
        if (bundle.containsKey(name + ".help")) {
            help = bundle.getString(name + ".help");
        }

        ImageIcon icon = null;
        if (bundle.containsKey(name + ".icon")) {
            // The icon name is resolved with the class loader that loaded the bundle's class.
            icon = IconEnumerationUtils.getIcon(bundle.getString(name + ".icon"), bundle.getClass().getClassLoader());
        }

        return newItem(name, title, description, help, icon);
    }

    public static ListItem newItem(@NotNull final String name, final String title) {
        return newItem(name, title, null, null);
    }

    public static ListItem newItem(@NotNull final String name, final String title, final Icon icon) {
        return newItem(name, title, null, icon);
    }

    public static ListItem newItem(@NotNull final String name,  final String title, final String description, final Icon icon) {
        return newItem(name, title, description, null, icon);
    }

    /**
     * Each null argument leaves its attribute unset; newlines in the title become spaces, so
     * "Save\nAs" is stored as "Save As".
     */
    public static ListItem newItem(@NotNull final String name, String title, final String description, final String help, final Icon icon) {

        ListItem item = new ListItem(name);

        if (title != null) {
            // Replace new lines in titles
            if (title.indexOf("\n") >=0 ) {
                title = title.replace("\n", " ");
            }
            item.getAttributes().setAttribute(TITLE, title);
        }

        if (description != null) {
            item.getAttributes().setAttribute(DESCRIPTION, description);
        }

        if (icon != null) {
            item.getAttributes().setAttribute(ICON, icon);
        }

        if (help != null) {
            item.getAttributes().setAttribute(HELP, help);
        }

        return item;
    }

    public static ListItem newHeader(@NotNull String name) {
        return newHeader(name, null);
    }

    /**
     * Uses the name as the title.
     */
    public static ListItem newHeader(@NotNull String name, ListStyle style) {
        return newHeader(name, name, style);
    }

    /**
     * The style is stored only when it is non-null, so newHeader(name) leaves STYLE unset.
     */
    public static ListItem newHeader(@NotNull String name, @NotNull String title, ListStyle style) {
        ListItem item = new ListItem(name);
        item.getAttributes().setAttribute(TITLE, title);
        item.getAttributes().setAttribute(HEADER, true);
        if (style != null) {
            item.getAttributes().setAttribute(STYLE, style);
        }
        return item;
    }

    /**
     * Every separator gets the name "separator", so by equals all separators are equal to each
     * other.
     */
    public static ListItem newSeparator() {
        ListItem item = new ListItem("separator");
        item.getAttributes().setAttribute(IS_SEPARATOR, true);
        return item;
    }

    /**
     * Wraps the list in a PopupListener that passes it to the callback's show method on each popup
     * event.
     */
    public static ListItem newSubList(@NotNull String name, @NotNull String title, Icon icon, final PopupList subList) {
        return newSubList(name, title,icon, new PopupListener() {
            @Override
            public void onPopupEvent(JComponent comp, PopupCallback callback) {
                callback.show(subList);
            }
        });
    }

    /**
     * A null icon or listener leaves ICON or POPUP_LISTENER unset.
     */
    public static ListItem newSubList(@NotNull String name, @NotNull String title, Icon icon, PopupListener listener) {
        ListItem item = new ListItem(name);
        item.getAttributes().setAttribute(TITLE, title);
        item.getAttributes().setAttribute(SUB_LIST, true);
        if (icon != null) {
            item.getAttributes().setAttribute(ICON, icon);
        }
        if (listener != null) {
            item.getAttributes().setAttribute(POPUP_LISTENER, listener);
        }
        return item;
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, consistent with equals.
        return fName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ListItem) && ((ListItem) o).fName.equals(fName);
    }

    @Override
    public String toString() {
        // For example, an item named "open" prints as ListItem{open}.
        return "ListItem{" +
                fName +
                '}';
    }
}
