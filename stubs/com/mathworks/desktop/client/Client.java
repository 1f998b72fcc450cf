/* Stand-in for com.mathworks.desktop.client.Client, which can't be had: written from this project's callers. */
package com.mathworks.desktop.client;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.attr.IconAttribute;
import com.mathworks.desktop.attr.StringAttribute;

import java.awt.Color;

import javax.swing.JComponent;

/** A named holder of attributes that shows itself through a lazily created component. */
public interface Client {
    Attribute<String> TITLE = new StringAttribute("title");
    Attribute<javax.swing.Icon> ICON = new IconAttribute("icon");
    /** Resource path of the icon; ICON takes precedence. */
    @Deprecated
    Attribute<String> ICON_PATH = new StringAttribute("icon-path");
    Attribute<Color> COLOR = new Attribute<Color>("color");

    /** The client's identifier, given at construction. */
    String getName();

    JComponent getComponent();

    <T> T getAttribute(Attribute<T> attribute);

    <T> void setAttribute(Attribute<T> attribute, T value);

    void addAttributeChangeListener(AttributeChangeListener listener);

    void addAttributeChangeListenerWeakly(AttributeChangeListener listener);

    /** Removes a listener added either strongly or weakly. */
    void removeAttributeChangeListener(AttributeChangeListener listener);
}
