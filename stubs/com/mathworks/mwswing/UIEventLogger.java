/* Stand-in for com.mathworks.mwswing.UIEventLogger, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.KeyStroke;

/**
 * Usage logging of user gestures. There is no usage log here, so every call is a no-op.
 */
public final class UIEventLogger {

    private UIEventLogger() {
    }

    public static void logClick(String name, Component source, String type, Boolean newValue) {
    }

    public static void logKeyPress(String name, Component source, String type, KeyStroke[] keys) {
    }

    public static void logKeyPress(String name, Component source, String type, Boolean newValue, KeyStroke[] keys) {
    }

    public static void logStateChange(String name, Component source, String state, String type, String value) {
    }

    public static void logUserGesture(String name, Component source, String gesture, String type, Object value,
                                      KeyStroke[] keys) {
    }
}
