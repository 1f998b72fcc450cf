/* Stand-in for com.mathworks.util.FileUtils, which can't be had: written from this project's callers. */
package com.mathworks.util;

import java.io.File;

public final class FileUtils {
    /** System property naming the preferences directory; by default it is ~/.toolstrip. */
    private static final String PREFERENCES_DIRECTORY_PROPERTY = "toolstrip.preferences.dir";

    private FileUtils() {
    }

    /**
     * Returns the directory for user settings, read from the system property on each call and
     * created if missing.
     */
    public static File getPreferencesDirectory() {
        String path = System.getProperty(PREFERENCES_DIRECTORY_PROPERTY);
        File dir = path != null ? new File(path) : new File(System.getProperty("user.home"), ".toolstrip");
        dir.mkdirs();
        return dir;
    }
}
