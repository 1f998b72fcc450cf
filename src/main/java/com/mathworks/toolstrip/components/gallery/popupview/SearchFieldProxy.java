/*
 * Drives a search text field class located by name at run time, calling each of its methods
 * through reflection. The constructor throws if either class or the String constructor cannot be
 * found or invoked. Every other method logs any reflective failure and falls back to an empty
 * panel, null, or nothing. Callers implement the nested Listener interface; each one is wrapped in
 * a dynamic proxy of the field's own listener type. A map from Listener to proxy lets removal pass
 * the same proxy object back to the field.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Accesses the SearchTextField through reflection.
 */
class SearchFieldProxy {
    private Object fSearchTextField;
    private Class<?> fSearchTextFieldClass;
    private Class<?> fListenerClass;
    /**
     * Holds one proxy per registered listener; removal must hand the field the same proxy that was
     * added.
     */
    private Map<Listener, Object> fListenerProxyMap = new HashMap<Listener, Object>();

    /**
     * Reflection failures are not caught here, so a caller must handle construction failing.
     */
    SearchFieldProxy(String hintText) throws Exception {
        fSearchTextFieldClass = Class.forName("com.mathworks.widgets.SearchTextField");
        fListenerClass = Class.forName("com.mathworks.widgets.SearchTextField$Listener");
        Constructor<?> constructor = fSearchTextFieldClass.getConstructor(String.class);
        fSearchTextField = constructor.newInstance(hintText);
    }
        
    JComponent getComponent() {
        try {
            // The method is looked up again on each call rather than cached.
            Method getComponent = fSearchTextFieldClass.getMethod("getComponent");
            return (JComponent) getComponent.invoke(fSearchTextField);
        } catch (Exception x) {
            Log.logException(x);
        }
        // Returns an empty panel so callers still get a component to lay out when the call fails.
        return new MJPanel();
    }
    
    public String getSearchText() {
        try {
            Method getSearchText = fSearchTextFieldClass.getMethod("getSearchText");
            return (String) getSearchText.invoke(fSearchTextField);
        } catch (Exception x) {
            Log.logException(x);
        }
        // Returns null when the reflective call fails.
        return null;
    }
    
    public void setSearchText(String searchText) {
        try {
            Method setSearchText = fSearchTextFieldClass.getMethod("setSearchText", String.class);
            setSearchText.invoke(fSearchTextField, searchText);
        } catch (Exception x) {
            Log.logException(x);
        }
    }
    
    public void requestFocus() {
        try {
            Method requestFocus = fSearchTextFieldClass.getMethod("requestFocus");
            requestFocus.invoke(fSearchTextField);
        } catch (Exception x) {
            Log.logException(x);
        }
    }
    
    public JTextComponent getTextComponent() {
        try {
            Method getTextComponent = fSearchTextFieldClass.getMethod("getTextComponent");
            return (JTextComponent) getTextComponent.invoke(fSearchTextField);
        } catch (Exception x) {
            Log.logException(x);
        }
        return null;
    }
        
    void enableFocusRelinquishing() {
        try {
            Method enableFocusRelinquishing = fSearchTextFieldClass.getMethod("enableFocusRelinquishing");
            enableFocusRelinquishing.invoke(fSearchTextField);
        } catch (Exception x) {
            Log.logException(x);
        }
    }

    void addSearchTextFieldListener(Listener listener) {
        if (fListenerClass == null) {
            return;
        }
        // Every call on this proxy is routed to a ListenerDelegator that holds the caller's
        // listener.
        Object listenerObject =
            Proxy.newProxyInstance(SearchFieldProxy.class.getClassLoader(),
                                   new Class[] {fListenerClass},
                                   new ListenerDelegator(listener));
        // Adding the same listener again registers nothing more, and the new proxy is discarded.
        if (!fListenerProxyMap.containsKey(listener)) {
            // Stored before the reflective call, so if adding fails, a later remove still attempts
            // to unregister the proxy.
            fListenerProxyMap.put(listener, listenerObject);
            try {
                Method method = fSearchTextFieldClass.getMethod("addSearchTextFieldListener", fListenerClass);
                method.invoke(fSearchTextField, listenerObject);
            } catch (Exception x) {
                Log.logException(x);
            }
        }
    }
        
    void removeSearchTextFieldListener(Listener listener) {
        // A listener that was never added is ignored.
        Object listenerObject = fListenerProxyMap.remove(listener);
        if (listenerObject != null) {
            try {
                Method method = fSearchTextFieldClass.getMethod("removeSearchTextFieldListener", fListenerClass);
                method.invoke(fSearchTextField, listenerObject);
            } catch (Exception x) {
                Log.logException(x);
            }
        }
    }

    /** Delegates invocations to the Listener instance. */
    private static class ListenerDelegator implements InvocationHandler {
        private final Listener iListener;

        ListenerDelegator(Listener listener) {
            iListener = listener;
        }

        /**
         * Dispatches by method name alone and always returns null. A call with any other name is
         * ignored, and the first argument is taken to be a String.
         */
        public Object invoke(Object proxy,
                             Method method,
                             Object[] args) throws Throwable {
            String methodName = method.getName();
            if ("search".equals(methodName)) {
                iListener.search((String) args[0]);
            } else if ("searchTextChanged".equals(methodName)) {
                iListener.searchTextChanged((String) args[0]);
            } else if ("searchCleared".equals(methodName)) {
                iListener.searchCleared();
            }
            return null;
        }
    }

    /**
     * Callbacks from the search field. search and searchTextChanged receive a text argument;
     * searchCleared takes none.
     */
    public interface Listener {
        void search(String search);
        void searchTextChanged(String search);
        void searchCleared();
    }
}
