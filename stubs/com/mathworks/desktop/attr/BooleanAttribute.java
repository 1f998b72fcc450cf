/* Stand-in for com.mathworks.desktop.attr.BooleanAttribute, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

/** A boolean attribute; without an explicit default it reads as false, never null. */
public class BooleanAttribute extends Attribute<Boolean> {
    public BooleanAttribute(String name) {
        this(name, false);
    }

    public BooleanAttribute(String name, boolean defaultValue) {
        super(name, defaultValue);
    }
}
