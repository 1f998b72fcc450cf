/* Stand-in for com.mathworks.util.Disposer, which can't be had: written from this project's callers. */
package com.mathworks.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ties the disposal of objects to the disposal of a parent. Objects are compared by identity.
 */
public final class Disposer {
    private static final Map<Object, List<Disposable>> sChildren = new IdentityHashMap<Object, List<Disposable>>();
    private static final Map<Object, Object> sParents = new IdentityHashMap<Object, Object>();
    private static final Set<Object> sDisposing = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    private Disposer() {
    }

    /**
     * Makes child be disposed when parent is disposed. A child has one parent; registering it again
     * moves it.
     */
    public static synchronized void register(Disposable child, Object parent) {
        unlink(child);
        List<Disposable> children = sChildren.get(parent);
        if (children == null) {
            children = new ArrayList<Disposable>();
            sChildren.put(parent, children);
        }
        children.add(child);
        sParents.put(child, parent);
    }

    /**
     * Calls o.dispose() if o is Disposable, then disposes everything registered under o. Nothing
     * happens for null or for an object whose disposal is already running.
     */
    public static void dispose(Object o) {
        if (o == null) {
            return;
        }
        synchronized (Disposer.class) {
            if (!sDisposing.add(o)) {
                return;
            }
            unlink(o);
        }
        try {
            if (o instanceof Disposable) {
                ((Disposable) o).dispose();
            }
            while (true) {
                Disposable child;
                synchronized (Disposer.class) {
                    List<Disposable> children = sChildren.get(o);
                    if (children == null || children.isEmpty()) {
                        sChildren.remove(o);
                        break;
                    }
                    child = children.get(0);
                }
                dispose(child);
                synchronized (Disposer.class) {
                    unlink(child);
                }
            }
        } finally {
            synchronized (Disposer.class) {
                sDisposing.remove(o);
            }
        }
    }

    /** Removes o from its parent's list, so a disposed child is not disposed again with it. */
    private static void unlink(Object o) {
        Object parent = sParents.remove(o);
        if (parent != null) {
            List<Disposable> siblings = sChildren.get(parent);
            for (int i = 0; siblings != null && i < siblings.size(); i++) {
                if (siblings.get(i) == o) {
                    siblings.remove(i);
                    break;
                }
            }
        }
    }
}
