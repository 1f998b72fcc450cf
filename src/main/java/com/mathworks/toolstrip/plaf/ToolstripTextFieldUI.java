/*
 * Renders text fields in the toolstrip theme as a Swing UI delegate. The constructor writes theme
 * colors, plus entries copied from the standard TextField keys, into the global UI defaults under
 * the TSTextField prefix; BasicTextFieldUI then reads them during installDefaults. Each installed
 * field gets one shared listener that reacts to focus, Enter and action events. Background colour
 * is refreshed through TextEventListener.updateBackground whenever the editable, enabled or
 * mouse-over property changes.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

public class ToolstripTextFieldUI extends BasicTextFieldUI implements TSComponentUI {
    /**
     * One instance is shared by every field using this UI, so its handlers take the component from
     * each event rather than holding one.
     */
    private static final CustomEventListener sEventListener = new CustomEventListener();

    public static ToolstripTextFieldUI createUI(JComponent component) {
        return new ToolstripTextFieldUI();
    }
    /**
     * Runs once per component through createUI, rewriting the global UIManager entries each time
     * so they follow the current theme before installDefaults reads them.
     */
    public ToolstripTextFieldUI() {
        copy("font", "foreground", "caretForeground", "selectionForeground", "inactiveForeground", "margin", "keyBindings", "focusInputMap", "actionMap", "keyBindings");
        put("selectionBackground", ToolstripTheme.getInstance().getTextSelectionBackground());
        put("disabledBackground", ToolstripTheme.getInstance().getTextDisabledBackground());

        put("background", ToolstripTheme.getInstance().getTextBackground());
        put("inactiveBackground", ToolstripTheme.getInstance().getTextBackground());
        put("activeBackground", ToolstripTheme.getInstance().getTextActiveBackground());
    }
    private void put(final String key, final Object value) {
        UIManager.getDefaults().put(getPropertyPrefix() + "." + key, value);
    }
    /**
     * For example, "font" stores the value of TextField.font under TSTextField.font; if the source
     * key is absent, UIDefaults.put with null removes the target entry instead.
     */
    private void copy(String...keys) {
        UIDefaults defaults = UIManager.getDefaults();
        for (String key : keys) {
            defaults.put(getPropertyPrefix() + "." + key, defaults.get("TextField." + key));
        }
    }

    protected void installDefaults() {
        // Called first so that the theme font, selection colour, border and opacity set below
        // override what the superclass installed from the defaults.
        super.installDefaults();
        JTextField component = (JTextField)getComponent();
        component.setFont(ToolstripTheme.getInstance().getTSTextFieldFont());
        component.setSelectedTextColor(Color.BLACK);
        component.setOpaque(true);

        component.setBorder(new ToolstripTextBorder(component, new Insets(0, 2, 0, 2)));
        component.putClientProperty("canManageOpacity", true);

        component.addMouseListener(sEventListener);
        component.addMouseMotionListener(sEventListener);
        component.addFocusListener(sEventListener);
        component.addActionListener(sEventListener);
        component.addKeyListener(sEventListener);

        // Sets the starting background, since no property change has fired yet for a freshly
        // installed field.
        TextEventListener.updateBackground(component);
    }

    protected void uninstallDefaults() {
        // Listeners are removed so the shared static listener stops handling this field after its
        // UI is replaced.
        JTextField component = (JTextField)getComponent();
        component.removeFocusListener(sEventListener);
        component.removeMouseListener(sEventListener);
        component.removeMouseMotionListener(sEventListener);
        component.removeActionListener(sEventListener);
        component.removeKeyListener(sEventListener);
        super.uninstallDefaults();
    }

    protected void propertyChange(PropertyChangeEvent event) {
        // Only these three properties affect the background; other property names are ignored
        // here.
        if (event.getPropertyName().equals("editable") ||
                event.getPropertyName().equals("enabled") ||
                event.getPropertyName().equals(TSComponentUI.MOUSE_OVER_PROPERTY_KEY)) {
            TextEventListener.updateBackground((JTextComponent)event.getSource());
        }
    }

    private boolean isEditable() {
        JTextComponent component = getComponent();
        return component.isEnabled() && component.isEditable();
    }


    /**
     * Takes the width from Swing's preferred size; the layout mode does not change the result.
     */
    public int getPreferredWidth(TSComponent component, LayoutMode layoutMode) {
        return getPreferredSize((JComponent)component).width;
    }

    protected String getPropertyPrefix() {
        return "TSTextField";
    }

    private static class CustomEventListener extends TextEventListener implements KeyListener, ActionListener {
        @Override public void keyPressed(KeyEvent event) {
            // Enter moves focus off the field; other keys are left to normal text handling.
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                TSUtil.relinquishFocus(event.getComponent());
            }
        }
        @Override public void keyTyped(KeyEvent event) {}
        @Override public void keyReleased(KeyEvent event) {}
        @Override public void focusGained(FocusEvent e) {
            JTextField component = (JTextField)e.getComponent();
            // Selecting all on focus lets the first keystroke replace the whole value.
            component.selectAll();
            updateBackground(component);
        }
        @Override public void actionPerformed(final ActionEvent event) {
            TSUtil.toolstripActionProcessed((Component)event.getSource());
        }
    }
}
