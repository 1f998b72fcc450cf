/* Stand-in for com.mathworks.mwswing.ExtendedAction, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.util.List;

import javax.swing.Action;

import com.mathworks.mwswing.binding.KeyStrokeList;

/**
 * An action with a stable ID and its own key sequences.
 */
public interface ExtendedAction extends Action {
    /** Stable ID under which a key binding manager may hold bindings for this action. */
    String getActionID();

    /** The action's own key sequences; empty when it has none. */
    List<KeyStrokeList> getAccelerators();
}
