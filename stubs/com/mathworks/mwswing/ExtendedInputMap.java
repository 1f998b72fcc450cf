/* Stand-in for com.mathworks.mwswing.ExtendedInputMap, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * An InputMap that also takes multi-key sequences. A one-key sequence is an ordinary binding;
 * longer sequences are kept for a sequence-aware key dispatcher (Swing itself only dispatches
 * single key strokes).
 */
public class ExtendedInputMap extends InputMap {

    private final Map<List<KeyStroke>, Object> fSequences = new HashMap<List<KeyStroke>, Object>();

    public void put(KeyStroke[] sequence, Object actionMapKey) {
        if (sequence.length == 1) {
            put(sequence[0], actionMapKey);
        } else if (actionMapKey == null) {
            fSequences.remove(Arrays.asList(sequence.clone()));
        } else {
            fSequences.put(Arrays.asList(sequence.clone()), actionMapKey);
        }
    }
}
