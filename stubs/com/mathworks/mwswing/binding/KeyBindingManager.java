/* Stand-in for com.mathworks.mwswing.binding.KeyBindingManager, which can't be had: written from this project's callers. */
package com.mathworks.mwswing.binding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;

/**
 * Key bindings chosen by the user, per action ID, which take the place of the actions' own
 * accelerators. The bindings use the action ID as the action map key.
 */
public class KeyBindingManager {

    private final Map<String, List<KeyStrokeList>> fBindings;

    /** The bindings: action ID to its key sequences. */
    public KeyBindingManager(Map<String, List<KeyStrokeList>> bindings) {
        fBindings = new HashMap<String, List<KeyStrokeList>>(bindings);
    }

    public boolean containsAction(String actionID) {
        return fBindings.containsKey(actionID);
    }

    /** Binds each of the manager's key sequences for the action to the action's ID. */
    public void addKeyBindings(ExtendedAction action, ExtendedInputMap inputMap) {
        List<KeyStrokeList> sequences = fBindings.get(action.getActionID());
        if (sequences != null) {
            for (KeyStrokeList sequence : sequences) {
                inputMap.put(sequence.toKeyStrokeArray(), action.getActionID());
            }
        }
    }

    /** Registers the action under its ID, the key its bindings use. */
    public void addToActionMap(ExtendedAction action, ActionMap actionMap) {
        actionMap.put(action.getActionID(), action);
    }
}
