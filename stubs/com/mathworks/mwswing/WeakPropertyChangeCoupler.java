/* Stand-in for com.mathworks.mwswing.WeakPropertyChangeCoupler, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;

/**
 * Couples a listener to an action through a weak reference, so the action does not keep the
 * listener (and whatever holds it) reachable. Once the listener is collected, its coupling
 * removes itself at the action's next property change.
 */
public final class WeakPropertyChangeCoupler {

    /** Couplings per listener; weak keys, and the couplings refer to the listener only weakly. */
    private static final Map<PropertyChangeListener, List<Coupling>> sCouplings =
            new WeakHashMap<PropertyChangeListener, List<Coupling>>();

    private WeakPropertyChangeCoupler() {
    }

    public static synchronized void attach(Action source, PropertyChangeListener listener) {
        Coupling coupling = new Coupling(source, listener);
        List<Coupling> list = sCouplings.get(listener);
        if (list == null) {
            list = new ArrayList<Coupling>();
            sCouplings.put(listener, list);
        }
        list.add(coupling);
        source.addPropertyChangeListener(coupling);
    }

    /** Removes the coupling made by attach for this source and this very listener instance. */
    public static synchronized void detach(Action source, PropertyChangeListener listener) {
        List<Coupling> list = sCouplings.get(listener);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            Coupling coupling = list.get(i);
            if (coupling.iSource == source) {
                source.removePropertyChangeListener(coupling);
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            sCouplings.remove(listener);
        }
    }

    private static final class Coupling implements PropertyChangeListener {
        private final Action iSource;
        private final WeakReference<PropertyChangeListener> iListener;

        Coupling(Action source, PropertyChangeListener listener) {
            iSource = source;
            iListener = new WeakReference<PropertyChangeListener>(listener);
        }

        public void propertyChange(PropertyChangeEvent event) {
            PropertyChangeListener listener = iListener.get();
            if (listener != null) {
                listener.propertyChange(event);
            } else {
                iSource.removePropertyChangeListener(this);
            }
        }
    }
}
