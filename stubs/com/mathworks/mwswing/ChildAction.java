/* Stand-in for com.mathworks.mwswing.ChildAction, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;

import com.mathworks.mwswing.binding.KeyStrokeList;

/**
 * An action wrapping a parent action. It performs the parent's work and follows its enabled
 * state; a value is the one put on the child, if any, else the parent's. Putting NULL_VALUE
 * makes the value read back as null instead of inheriting the parent's.
 */
public class ChildAction extends MJAbstractAction {

    /** Put as a value to mean "null here, do not inherit from the parent". */
    public static final Object NULL_VALUE = new Object() {
        @Override
        public String toString() {
            return "ChildAction.NULL_VALUE";
        }
    };

    private Action fParent;
    /** Re-fires the parent's changes for values the child does not set itself. */
    private final PropertyChangeListener fParentListener = event -> {
        String key = event.getPropertyName();
        if ("enabled".equals(key) || key == null || super.getValue(key) == null) {
            firePropertyChange(key, event.getOldValue(), event.getNewValue());
        }
    };

    public ChildAction(Action parent) {
        setParent(parent);
    }

    public Action getParent() {
        return fParent;
    }

    /** Re-targets the child; null detaches it from its former parent. */
    public void setParent(Action parent) {
        if (fParent != null) {
            WeakPropertyChangeCoupler.detach(fParent, fParentListener);
        }
        boolean wasEnabled = isEnabled();
        fParent = parent;
        if (fParent != null) {
            WeakPropertyChangeCoupler.attach(fParent, fParentListener);
        }
        firePropertyChange("enabled", wasEnabled, isEnabled());
    }

    @Override
    public Object getValue(String key) {
        Object value = super.getValue(key);
        if (value == NULL_VALUE) {
            return null;
        }
        return (value == null && fParent != null) ? fParent.getValue(key) : value;
    }

    @Override
    public boolean isEnabled() {
        return (fParent != null) ? fParent.isEnabled() : super.isEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (fParent != null) {
            fParent.actionPerformed(e);
        }
    }

    @Override
    public String getActionID() {
        return (fParent instanceof ExtendedAction) ? ((ExtendedAction) fParent).getActionID() : super.getActionID();
    }

    @Override
    public List<KeyStrokeList> getAccelerators() {
        return (fParent instanceof ExtendedAction) ? ((ExtendedAction) fParent).getAccelerators() : super.getAccelerators();
    }

    /** Listeners see NULL_VALUE as null. */
    @Override
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        super.firePropertyChange(name, oldValue == NULL_VALUE ? null : oldValue, newValue == NULL_VALUE ? null : newValue);
    }
}
