/* Stand-in for com.mathworks.util.Log, which can't be had: written from this project's callers. */
package com.mathworks.util;

/**
 * Writes diagnostic messages and exceptions to standard error.
 */
public final class Log {
    private Log() {
    }

    /** Prints the message, ending it with a newline unless it already has one. */
    public static void log(String msg) {
        String text = String.valueOf(msg);
        System.err.print(text.endsWith("\n") ? text : text + "\n");
    }

    /** Prints the stack trace of t; never throws. */
    public static void logException(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
    }
}
