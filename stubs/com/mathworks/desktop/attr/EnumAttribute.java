/* Stand-in for com.mathworks.desktop.attr.EnumAttribute, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

public class EnumAttribute<E extends Enum<E>> extends Attribute<E> {
    public EnumAttribute(String name, Class<E> type) {
        this(name, type, null);
    }

    public EnumAttribute(String name, Class<E> type, E defaultValue) {
        super(name, defaultValue);
    }
}
