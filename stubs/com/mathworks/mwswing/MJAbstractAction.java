/* Stand-in for com.mathworks.mwswing.MJAbstractAction, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

/**
 * An AbstractAction with setters for its name, tooltip, selected state and the name of the
 * components built from it. The accelerator is the standard ACCELERATOR_KEY value.
 */
public abstract class MJAbstractAction extends AbstractAction implements ExtendedAction {

    /** Value key naming the components built from the action (read by MJButton/MJToggleButton). */
    static final String COMPONENT_NAME = "ComponentName";
    /** Value key of the tooltip without the shortcut appended. */
    static final String SHORTCUT_FREE_DESCRIPTION = "shortcut-free-description";

    public MJAbstractAction() {
        super();
    }

    public MJAbstractAction(String name) {
        super(name);
    }

    public void setName(String name) {
        putValue(NAME, name);
    }

    public void setComponentName(String name) {
        putValue(COMPONENT_NAME, name);
    }

    /**
     * Sets the tooltip: the plain text under "shortcut-free-description", and the text with the
     * shortcut appended (e.g. "Save (Ctrl+S)") as SHORT_DESCRIPTION.
     */
    public void setTip(String tip) {
        putValue(SHORTCUT_FREE_DESCRIPTION, tip);
        putValue(SHORT_DESCRIPTION, KeyStrokeUtils.appendShortcut(tip, this));
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    /** Stores the state under SELECTED_KEY and also reports it as a "checked" property change. */
    public void setSelected(boolean selected) {
        boolean old = isSelected();
        putValue(SELECTED_KEY, selected);
        firePropertyChange("checked", old, selected);
    }

    /** The primary accelerator (ACCELERATOR_KEY), or null. */
    public KeyStroke getAccelerator() {
        Object accelerator = getValue(ACCELERATOR_KEY);
        return (accelerator instanceof KeyStroke) ? (KeyStroke) accelerator : null;
    }

    /** The class name, which is the same for every run. */
    public String getActionID() {
        return getClass().getName();
    }

    /** The accelerator as a one-key sequence, or an empty list. */
    public List<KeyStrokeList> getAccelerators() {
        KeyStroke accelerator = getAccelerator();
        return (accelerator == null) ? Collections.<KeyStrokeList>emptyList()
                                     : Collections.singletonList(new KeyStrokeList(accelerator));
    }
}
