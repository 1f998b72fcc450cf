/* Stand-in for com.mathworks.util.logger.Log, which can't be had: written from this project's callers. */
package com.mathworks.util.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger backed by java.util.logging, one instance per name.
 */
public final class Log {
    private static final Map<String, Log> sInstances = new ConcurrentHashMap<String, Log>();

    private final Logger fLogger;

    private Log(String name) {
        fLogger = Logger.getLogger(name);
    }

    public static Log getInstance(String name) {
        return sInstances.computeIfAbsent(name, Log::new);
    }

    /** Logs a warning built with String.format from format and args. */
    public void warn(String format, Object... args) {
        if (fLogger.isLoggable(Level.WARNING)) {
            fLogger.warning(String.format(format, args));
        }
    }
}
