/* Stand-in for com.mathworks.mwswing.ExtendedInputMap, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * An InputMap that also takes multi-key sequences. A one-key sequence is an ordinary binding;
 * longer sequences are not bound by this stand-in (Swing itself only dispatches single key
 * strokes).
 */
public class ExtendedInputMap extends InputMap {

    public void put(KeyStroke[] sequence, Object actionMapKey) {
        if (sequence.length == 1) {
            put(sequence[0], actionMapKey);
        }
    }
}
