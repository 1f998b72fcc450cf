/* Stand-in for com.mathworks.desktop.attr.Attributes, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

/** A set of attribute values keyed by attribute identity. */
public interface Attributes {
    /** Returns the stored value, or the attribute's default if none is stored. */
    <T> T getAttribute(Attribute<T> attribute);

    /** Stores the value and, if it differs from the current value, notifies the listeners. */
    <T> void setAttribute(Attribute<T> attribute, T value);

    /** Adds a listener that is held only through a weak reference. */
    void addAttributeChangeListenerWeakly(AttributeChangeListener listener);
}
