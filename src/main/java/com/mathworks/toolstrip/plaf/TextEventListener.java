/*
 * Recolors a text component's background from the toolstrip theme whenever the mouse presses,
 * enters or leaves it, or it gains or loses focus, then repaints it. One listener instance can
 * hold a separate component to repaint in place of the text component. Mouse enter and exit first
 * record the hover state as a client property and then recompute the color. The static
 * updateBackground can also be called directly, without any event.
 */
package com.mathworks.toolstrip.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.text.JTextComponent;

class TextEventListener extends MouseInputAdapter implements FocusListener{
    /**
     * Repaint target shared by every event this listener handles; when null, updateBackground
     * repaints the text component itself.
     */
    private Component fComponentToRepaint;

    void setComponentToRepaint(Component componentToRepaint) {
        fComponentToRepaint = componentToRepaint;
    }

    public void mousePressed(final MouseEvent e) {
        // The event source is cast to JTextComponent, so this listener must only be attached to
        // text components.
        updateBackground(( JTextComponent) e.getSource(), fComponentToRepaint);
    }

    public void mouseEntered(final MouseEvent e) {
        final JTextComponent textField = (JTextComponent) e.getSource();
        // The flag is stored before the background is recomputed, so the recolor and repaint
        // already see the new hover state.
        textField.putClientProperty( TSComponentUI.MOUSE_OVER_PROPERTY_KEY, true);
        updateBackground(textField, fComponentToRepaint);
    }

    public void mouseExited(final MouseEvent e) {
        final JTextComponent textField = (JTextComponent) e.getSource();
        textField.putClientProperty( TSComponentUI.MOUSE_OVER_PROPERTY_KEY, false);
        updateBackground(textField, fComponentToRepaint);
    }

    public void focusGained(final FocusEvent e){
        updateBackground(( JTextComponent) e.getComponent(), fComponentToRepaint);
    }

    public void focusLost(final FocusEvent e){
        updateBackground(( JTextComponent) e.getComponent(), fComponentToRepaint);
    }

    /**
     * Uses the text component as its own repaint target.
     */
    static void updateBackground(final JTextComponent textComponent){
        updateBackground(textComponent, textComponent);
    }

    static void updateBackground(final JTextComponent textComponent, Component componentToRepaint){
        Color backgroundColor;
        // Editability is checked first: a non-editable component always gets the disabled
        // background, whatever LAFUtil.isActive reports.
        if (textComponent.isEditable()){
            if (LAFUtil.isActive(textComponent)){
                backgroundColor = ToolstripTheme.getInstance().getTextActiveBackground();
            }
            else {
                backgroundColor = ToolstripTheme.getInstance().getTextBackground();
            }
        }
        else{
            backgroundColor = ToolstripTheme.getInstance().getTextDisabledBackground();
        }

        textComponent.setBackground(backgroundColor);
        if (componentToRepaint != null) {
            componentToRepaint.repaint();
        } else {
            textComponent.repaint();
        }
    }
}
