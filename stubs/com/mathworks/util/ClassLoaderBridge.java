/* Stand-in for com.mathworks.util.ClassLoaderBridge, which can't be had: written from this project's callers. */
package com.mathworks.util;

/**
 * Finds classes named in tool-set XML.
 */
public final class ClassLoaderBridge {
    private ClassLoaderBridge() {
    }

    /**
     * Loads and initializes the class through the thread's context class loader, then through
     * this class's own loader.
     */
    public static Class<?> findClass(String name) throws ClassNotFoundException {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                return Class.forName(name, true, context);
            } catch (ClassNotFoundException e) {
                // fall through to this class's loader
            }
        }
        return Class.forName(name, true, ClassLoaderBridge.class.getClassLoader());
    }
}
