/*
 * Toggles a toolstrip between expanded and collapsed by writing its STATE attribute, and keeps the
 * action's selected flag and label in step with that state. They are set once at construction and,
 * if requested, again on every STATE change; otherwise they keep the state seen at creation.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.Toolstrip;

import java.awt.event.ActionEvent;

/**
 * Action that collapses an expanded toolstrip or expands a collapsed one.
 */
public class CollapseToolstripAction extends MJAbstractAction {

    private final Toolstrip fToolstrip;

    public CollapseToolstripAction(Toolstrip toolstrip) {
        this(toolstrip, false);
    }
    
    public CollapseToolstripAction(Toolstrip toolstrip, boolean listenToStateChanges) {

        fToolstrip = toolstrip;
        setComponentName("Minimize/RestoreToolstrip");
        if (listenToStateChanges) {
            fToolstrip.addAttributeChangeListener(new AttributeChangeListener() {
                @Override
                public void attributeChange(AttributeChangeEvent event) {
                    // Other attribute changes are ignored, so only STATE refreshes the label.
                    if (event.getAttribute() == Toolstrip.STATE) {
                        update();
                    }
                }
            });
        }
        update();
    }

    public void actionPerformed(ActionEvent e) {
        // Any state other than EXPANDED, including null, leads to EXPANDED.
        fToolstrip.setAttribute(Toolstrip.STATE, isToolstripExpanded() ? Toolstrip.State.COLLAPSED : Toolstrip.State.EXPANDED);
    }
    
    private boolean isToolstripExpanded() {
        return fToolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED;
    }

    private void update() {

        final boolean selected = isToolstripExpanded();
        setSelected(selected);
        // Selected means expanded, so the label offers the opposite action.
        setName(selected ? Resources.getString("menuitem.CollapseToolstrip") : Resources.getString("menuitem.ExpandToolstrip"));
    }
}
