/* Stand-in for com.mathworks.desktop.attr.Attribute, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

/**
 * An immutable attribute key: a name and a default value. Keys are compared by identity, so two
 * attributes with the same name are still different keys.
 */
public class Attribute<T> {
    private final String fName;
    private final T fDefault;

    public Attribute(String name) {
        this(name, null);
    }

    public Attribute(String name, T defaultValue) {
        fName = name;
        fDefault = defaultValue;
    }

    /** The value read for this attribute when none has been stored. */
    public T getDefault() {
        return fDefault;
    }

    @Override
    public String toString() {
        return fName;
    }
}
