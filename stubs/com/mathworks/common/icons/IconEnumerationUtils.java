/* Stand-in for com.mathworks.common.icons.IconEnumerationUtils, which can't be had: written from this project's callers. */
package com.mathworks.common.icons;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Loads image files from the classpath as icons, each URL once.
 */
public final class IconEnumerationUtils {
    private static final Map<URL, ImageIcon> sCache = new ConcurrentHashMap<URL, ImageIcon>();

    private IconEnumerationUtils() {
    }

    /** Loads dir + "/" + fileName, where dir is a classpath folder such as "/com/example/resources". */
    public static ImageIcon getIcon(String dir, String fileName, ClassLoader loader) {
        return getIcon(dir + "/" + fileName, loader);
    }

    /**
     * Loads the image at the classpath path (a leading slash is optional) through loader, or
     * through the context or this class's loader when loader is null. Returns null if the file is
     * not found.
     */
    public static ImageIcon getIcon(String fullPath, ClassLoader loader) {
        String path = fullPath.startsWith("/") ? fullPath.substring(1) : fullPath;
        URL url = null;
        if (loader != null) {
            url = loader.getResource(path);
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (url == null && context != null) {
            url = context.getResource(path);
        }
        if (url == null) {
            url = IconEnumerationUtils.class.getClassLoader().getResource(path);
        }
        return url == null ? null : sCache.computeIfAbsent(url, ImageIcon::new);
    }
}
