/* Stand-in for com.mathworks.desktop.attr.DefaultAttributes, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Attribute store keyed by attribute identity. Changes are reported synchronously, after the new
 * value is stored, to the listeners in the order they were added. Exceptions thrown by a listener
 * reach the caller of setAttribute and stop the remaining listeners.
 */
public class DefaultAttributes implements Attributes {
    private final Object fSource;
    private final Map<Attribute<?>, Object> fValues = new IdentityHashMap<Attribute<?>, Object>();
    /** Each entry is an AttributeChangeListener or a WeakReference to one. */
    private final List<Object> fListeners = new ArrayList<Object>();

    public DefaultAttributes() {
        this(null);
    }

    public DefaultAttributes(Object source) {
        fSource = source == null ? this : source;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(Attribute<T> attribute) {
        return fValues.containsKey(attribute) ? (T) fValues.get(attribute) : attribute.getDefault();
    }

    public <T> void setAttribute(Attribute<T> attribute, T value) {
        final T oldValue = getAttribute(attribute);
        if (Objects.equals(oldValue, value))
            return;
        fValues.put(attribute, value);
        final AttributeChangeEvent event = new AttributeChangeEvent(fSource, attribute, oldValue, value);
        // A snapshot, so listeners may add or remove listeners while the event is dispatched.
        for (Object entry : fListeners.toArray()) {
            final AttributeChangeListener listener = listenerOf(entry);
            if (listener != null)
                listener.attributeChange(event);
            else
                fListeners.remove(entry);
        }
    }

    public void addAttributeChangeListener(AttributeChangeListener listener) {
        fListeners.add(listener);
    }

    public void addAttributeChangeListenerWeakly(AttributeChangeListener listener) {
        fListeners.add(new WeakReference<AttributeChangeListener>(listener));
    }

    /** Removes the listener, whether it was added strongly or weakly; collected entries go too. */
    public void removeAttributeChangeListener(AttributeChangeListener listener) {
        for (int i = fListeners.size() - 1; i >= 0; i--) {
            final AttributeChangeListener l = listenerOf(fListeners.get(i));
            if (l == null || l == listener)
                fListeners.remove(i);
        }
    }

    /** The listener of an entry, or null if it was held weakly and has been collected. */
    @SuppressWarnings("unchecked")
    private static AttributeChangeListener listenerOf(Object entry) {
        if (entry instanceof WeakReference)
            return ((WeakReference<AttributeChangeListener>) entry).get();
        return (AttributeChangeListener) entry;
    }
}
