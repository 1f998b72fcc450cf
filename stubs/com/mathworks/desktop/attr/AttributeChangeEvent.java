/* Stand-in for com.mathworks.desktop.attr.AttributeChangeEvent, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

import java.util.EventObject;

/** Reports a changed attribute; the old value is the effective value before the change. */
public class AttributeChangeEvent extends EventObject {
    private final Attribute<?> fAttribute;
    private final Object fOldValue;
    private final Object fNewValue;

    public AttributeChangeEvent(Object source, Attribute<?> attribute, Object oldValue, Object newValue) {
        super(source);
        fAttribute = attribute;
        fOldValue = oldValue;
        fNewValue = newValue;
    }

    public Attribute<?> getAttribute() {
        return fAttribute;
    }

    public Object getOldValue() {
        return fOldValue;
    }

    public Object getNewValue() {
        return fNewValue;
    }
}
