/* Stand-in for com.mathworks.util.event.EventListenerList, which can't be had: written from this project's callers. */
package com.mathworks.util.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one interface type. fire() returns an object of that type whose every call is
 * passed on to each listener registered at the time of the call.
 */
public final class EventListenerList<T> {
    private final List<T> fListeners = new CopyOnWriteArrayList<T>();
    private final T fFirer;

    private EventListenerList(Class<T> listenerInterface) {
        fFirer = listenerInterface.cast(Proxy.newProxyInstance(listenerInterface.getClassLoader(),
            new Class<?>[] {listenerInterface}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        // equals, hashCode and toString concern the firer itself
                        String name = method.getName();
                        return name.equals("equals") ? (Object) (proxy == args[0])
                            : name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : "EventListenerList.fire()";
                    }
                    for (T listener : fListeners) {
                        try {
                            method.invoke(listener, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    return null;
                }
            }));
    }

    public static <T> EventListenerList<T> newEventListenerList(Class<T> listenerInterface) {
        return new EventListenerList<T>(listenerInterface);
    }

    public void addListener(T listener) {
        fListeners.add(listener);
    }

    public void removeListener(T listener) {
        fListeners.remove(listener);
    }

    public T fire() {
        return fFirer;
    }
}
