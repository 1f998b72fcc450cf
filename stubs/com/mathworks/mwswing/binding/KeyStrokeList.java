/* Stand-in for com.mathworks.mwswing.binding.KeyStrokeList, which can't be had: written from this project's callers. */
package com.mathworks.mwswing.binding;

import javax.swing.KeyStroke;

/**
 * A key sequence: one or more key strokes pressed one after the other.
 */
public class KeyStrokeList {

    private final KeyStroke[] fKeyStrokes;

    public KeyStrokeList(KeyStroke... keyStrokes) {
        fKeyStrokes = keyStrokes.clone();
    }

    public KeyStroke[] toKeyStrokeArray() {
        return fKeyStrokes.clone();
    }
}
