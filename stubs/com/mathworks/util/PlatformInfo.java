/* Stand-in for com.mathworks.util.PlatformInfo, which can't be had: written from this project's callers. */
package com.mathworks.util;

import java.util.Locale;

/**
 * Tells the operating system apart, from the os.name system property.
 */
public final class PlatformInfo {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    private PlatformInfo() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    /** True on every platform other than Windows (Linux, macOS and other Unix systems). */
    public static boolean isUnix() {
        return !isWindows();
    }
}
