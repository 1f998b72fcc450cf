/*
 * Styles a Swing combo box for toolstrip panels. installUI adds action, property, popup and mouse
 * listeners to the combo, and uninstallUI removes those four again. Mouse enter and exit events
 * set a mouse-over client property that isArmed reads during painting, so hover and focus both
 * draw the armed rectangle. A selection fires the combo's action listener, which waits 100 ms and
 * then reports the action to TSUtil only if the popup has closed. updateColors keeps the colors in
 * line with the enabled and editable flags, and a disabled or non-editable combo paints its own
 * background and current value.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.plaf.MBasicComboPopup;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.TSUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;

/**
 * ComboBox UI intended for use inside Toolstrip panels. Includes borders which
 * track focus, armed, and hover state.
 */
public class ToolstripComboBoxUI extends BasicComboBoxUI {
    /**
     * Client property key. When a list holds Boolean true under this key, ToolstripListUI skips
     * reporting its selection changes to TSUtil.toolstripActionProcessed; the popup list built in
     * createPopup sets it.
     */
    public static final String DO_NOT_CLOSE_ON_SELECTION = "do.not.close.on.selection";

    // The listeners installUI adds to the combo; uninstallUI takes them off again.
    private ActionListener fActionListener;
    private PropertyChangeListener fPropertyChangeListener;
    private PopupMenuListener fPopupMenuListener;
    private LocalMouseListener fMouseListener;

    /**
     * Returns a new instance for each component, because this UI keeps per-combo state in the
     * inherited fields and in the listener fields.
     */
    public static ToolstripComboBoxUI createUI(JComponent c) {
        return new ToolstripComboBoxUI();
    }

    @Override
    protected ComboPopup createPopup() {
        // The popup list is a TSList over the combo's own model, so the popup and the combo share
        // one selection source.
        return new MBasicComboPopup(comboBox) {
            protected JList createList() {
                final TSList list = new TSList(comboBox.getModel()) {
                    /** Strips the control modifier so that a control-click selects like a plain click. */
                    @Override
                    public void processMouseEvent(MouseEvent event) {
                        // isControlDown has just shown that CTRL_MASK is set, so the XOR clears
                        // it; for example, CTRL_MASK|BUTTON1_MASK becomes BUTTON1_MASK. The
                        // rebuilt event keeps the source, id, time, coordinates, click count and
                        // popup-trigger flag, but reports NOBUTTON as its button.
                        if (event.isControlDown()) {
                            event = new MouseEvent(((Component) event.getSource()),
                                                   event.getID(),
                                                   event.getWhen(),
                                                   event.getModifiers() ^ InputEvent.CTRL_MASK,
                                                   event.getX(),
                                                   event.getY(),
                                                   event.getXOnScreen(),
                                                   event.getYOnScreen(),
                                                   event.getClickCount(),
                                                   event.isPopupTrigger(),
                                                   MouseEvent.NOBUTTON);
                        }
                        super.processMouseEvent(event);
                    }
                };
                // Tags this list so that ToolstripListUI does not report each selection change as
                // a processed action; the combo's action listener reports it instead, once the
                // popup has closed.
                list.putClientProperty(DO_NOT_CLOSE_ON_SELECTION, true);
                return list;
            }
        };
    }

    // Seed updated horizontal padding immediately before calculating component dimensions.
    @Override
    protected void installDefaults() {
        // The global padding default is swapped only while super.installDefaults reads it, then
        // put back, so other combo boxes keep the look-and-feel padding. If the key was unset,
        // oldInsets is null and putting null removes the key again.
        Insets oldInsets = UIManager.getInsets("ComboBox.padding");
        UIManager.put("ComboBox.padding", getDefaultInsets());
        super.installDefaults();
        UIManager.put("ComboBox.padding", oldInsets);
        // set opaque to true so we control the background.
        comboBox.setOpaque(true);
    }

    /**
     * Gives 2 pixels of padding on the left and right. The same values act as the padding default
     * at install time and as the offset of the current value in paintCurrentValue, so layout and
     * painting agree.
     */
    private Insets getDefaultInsets() {
        return new Insets(0, 2, 0, 2);
    }

    /**
     * super.installUI must run first, because it creates the comboBox, arrowButton and editor that
     * the steps below use.
     */
    public void installUI(JComponent c) {
        super.installUI(c);
        // Each action starts a one-shot 100 ms timer. When it fires, the action is reported only
        // if the popup is no longer visible, so a selection made while the popup stays open is not
        // reported. The popup state is checked after the delay, not at the moment of the action.
        comboBox.addActionListener(fActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A combo that is not displayable starts no timer, so it reports nothing.
                if (comboBox != null && comboBox.isDisplayable()) {
                    Timer timer = new Timer(100, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (comboBox != null && !comboBox.isPopupVisible()) {
                                TSUtil.toolstripActionProcessed(comboBox);
                            }
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        });
        // Only editable and enabled changes recolor the combo; updateColors decides which colors
        // apply.
        comboBox.addPropertyChangeListener(fPropertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("editable") || evt.getPropertyName().equals("enabled")) {
                    updateColors();
                }
            }
        });
        // While the popup is open, focus requests are turned off on whichever component takes
        // focus: the editor when the combo is editable, otherwise the combo itself. On close,
        // TSUtil.relinquishFocus runs before focus requests are turned back on.
        comboBox.addPopupMenuListener(fPopupMenuListener = new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                if (comboBox == null) { return; }
                if (comboBox.isEditable()) {
                    ((JComponent) comboBox.getEditor().getEditorComponent()).setRequestFocusEnabled(false);
                } else {
                    comboBox.setRequestFocusEnabled(false);
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (comboBox == null) { return; }
                TSUtil.relinquishFocus(comboBox);
                if (comboBox.isEditable()) {
                    ((JComponent) comboBox.getEditor().getEditorComponent()).setRequestFocusEnabled(true);
                } else {
                    comboBox.setRequestFocusEnabled(true);
                }
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }

        });

        // createEditor supplies a TSTextField, so this cast holds for the default editor. An
        // editor component that is not a text component would throw ClassCastException here.
        final JTextComponent editor = (JTextComponent) comboBox.getEditor().getEditorComponent();

        // One listener instance serves both the combo and its arrow button; getComboBox maps
        // either event source back to the combo.
        LocalMouseListener localMouseListener = fMouseListener = new LocalMouseListener();
        comboBox.addMouseListener(localMouseListener);
        arrowButton.addMouseListener(localMouseListener);
        // Links the arrow button to the editor through the focusable-sibling property.
        arrowButton.putClientProperty(TSComponentUI.FOCUSABLE_SIBLING_PROPERTY_KEY, editor);

        updateColors();

        // The border is built around the editor, so it can follow the editor's focus and hover
        // state.
        c.setBorder(new ToolstripTextBorder(editor));
        c.setFont(ToolstripTheme.getInstance().getTSComboBoxFont());
    }

    /**
     * The listeners are removed before super.uninstallUI, so they come off the combo this UI was
     * installed on.
     */
    public void uninstallUI(JComponent c) {
        comboBox.removeActionListener(fActionListener);
        comboBox.removePropertyChangeListener(fPropertyChangeListener);
        comboBox.removePopupMenuListener(fPopupMenuListener);
        comboBox.removeMouseListener(fMouseListener);
        super.uninstallUI(c);
    }

    /**
     * A disabled combo gets the theme's disabled background and dark gray text. An enabled,
     * non-editable combo gets the non-editable background and black text. An enabled, editable
     * combo is left with its current colors. The null guard covers calls that arrive after the UI
     * has been uninstalled.
     */
    private void updateColors() {
        if (comboBox == null) {
            return;
        }

        ToolstripTheme theme = ToolstripTheme.getInstance();

        if (!comboBox.isEnabled() ) {
            comboBox.setBackground(theme.getTextDisabledBackground());
            comboBox.setForeground(Color.darkGray);
        } else if (!comboBox.isEditable()) {
            comboBox.setBackground(theme.getTextNonEditableBackground());
            comboBox.setForeground(Color.black);
        }
    }

    // Overridden to create a renderer of a different type
    protected ListCellRenderer createRenderer() {
        return new CellRenderer();
    }

    // Overridden to create a combo box editor of a different type.
    protected ComboBoxEditor createEditor() {
        return new MyComboBoxEditor();
    }

    // Overridden to return a lightweight text button
    protected JButton createArrowButton() {
        // The button paints everything itself. It fills its background only when the combo is
        // editable and draws at 50% alpha when the combo is disabled. The triangle is centered:
        // for example, a 15-pixel-wide button and a 7-pixel-wide triangle put it at x = 4.
        final JButton rv = new JButton() {
            @Override
            public void paint(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                int width = getWidth();
                int height = getHeight();

                if (comboBox.isEditable()) {
                    // fill background for editable case. For non-editable the combo box background will show through
                    g2d.setColor(getBackground());
                    g.fillRect(0, 0, width, height);
                }

                // The composite is saved and restored, so the 50% alpha of a disabled combo does
                // not carry over to later painting with the same Graphics.
                Composite composite = g2d.getComposite();

                if (!comboBox.isEnabled()) {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                }

                LAFUtil.paintDarkTriangle(g2d,
                        (width - ToolstripButtonUI.TRIANGLE_WIDTH)/2,
                        (height - ToolstripButtonUI.TRIANGLE_HEIGHT)/2);
                g2d.setComposite(composite);
            }
        };

        // Not opaque, so the combo's own background shows behind the arrow when the combo is not
        // editable.
        rv.setOpaque(false);
        rv.setName("ComboBox.arrowButton");
        return rv;
    }

    public void configureArrowButton() {
        super.configureArrowButton();
    }

    /**
     * Return true if the editor component has been "armed". That is if the mouse is over the editor component
     */
    private boolean isArmed() {
        // A disabled combo is never armed, even while the mouse is over it.
        if (!comboBox.isEnabled()) return false;

        // Returns false when LocalMouseListener has never set the property.
        Boolean isOver = (Boolean) comboBox.getClientProperty(TSComponentUI.MOUSE_OVER_PROPERTY_KEY);
        return isOver != null && isOver;
    }

    /**
     * Paint the combobox.
     */
    public void paint(Graphics g, JComponent c) {
        // The inherited hasFocus field is refreshed before any painting helper reads it.
        hasFocus = comboBox.hasFocus(); // This would have been too late in the paintCurrentValue()

        // An enabled, editable combo paints nothing here; its editor and arrow button paint
        // themselves.
        if (!comboBox.isEditable() || !comboBox.isEnabled()) {
            Rectangle r = rectangleForCurrentValue();

            // The background and any armed rectangle span the whole combo, while the value is
            // drawn only in rectangleForCurrentValue.
            paintBackground(g, new Rectangle(0, 0, comboBox.getWidth(), comboBox.getHeight()), hasFocus);
            paintCurrentValue(g, r, hasFocus);
        }
    }

    /**
     * Paint the background
     */
    public void paintBackground(Graphics g, Rectangle rect, boolean hasFocus) {
        Color c = g.getColor();

        g.setColor(comboBox.getBackground());
        g.fillRect(rect.x, rect.y, rect.width, rect.height);

        if (hasFocus || isArmed()) {
            LAFUtil.drawArmedRect((Graphics2D) g, rect);
        }

        g.setColor(c);
    }

    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        // The value is shown as selected only when the combo has focus and the popup is closed.
        // Index -1 asks the renderer for the combo's display value, not for a list row.
        boolean showAsSelection = hasFocus && !this.isPopupVisible(comboBox);
        Component c = comboBox.getRenderer().getListCellRendererComponent(
                listBox, comboBox.getSelectedItem(), -1, showAsSelection, false);

        // When not editable, the renderer is made non-opaque so the background painted by
        // paintBackground, including the armed rectangle, shows through. When editable, the
        // renderer takes the combo's background.
        if (!comboBox.isEditable()) {
            ((JComponent) c).setOpaque(false);
        } else {
            c.setBackground(comboBox.getBackground());
        }
        c.setForeground(comboBox.getForeground());
        c.setFont(comboBox.getFont());

        // Panels are validated before painting.
        boolean shouldValidate = false;
        // Only JPanel renderers are validated before painting.
        if (c instanceof JPanel) {
            shouldValidate = true;
        }
        int x, y, w, h;
        x = bounds.x;
        y = bounds.y;
        w = bounds.width;
        h = bounds.height;
        // handle default horizontal padding
        Insets insets = getDefaultInsets();
        // The value is inset by the default padding; for example, bounds (0, 0, 100, 20) become x
        // = 2, y = 0, w = 96, h = 20.
        if (insets != null) {
            x = bounds.x + insets.left;
            y = bounds.y + insets.top;
            w = bounds.width - insets.left - insets.right;
            h = bounds.height - insets.top - insets.bottom;
        }
        currentValuePane.paintComponent(g, c, comboBox, x, y, w, h, shouldValidate);
    }

    /**
     * Custom renderer for Combo Box lists.
     */
    static public class CellRenderer extends JLabel implements ListCellRenderer {
        /**
         * The selection colors are read from UIManager once, when the renderer is built; a later
         * defaults change does not reach existing renderers.
         */
        private Color fSelectionForeground, fSelectionBackground;

        public CellRenderer() {
            setFont(ToolstripTheme.getInstance().getTSComboBoxFont());
            fSelectionBackground = UIManager.getColor("List.selectionBackground");
            fSelectionForeground = UIManager.getColor("List.selectionForeground");
        }

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // A null or empty value is shown as a single space, so the label still lays out one
            // line of text.
            String string = value != null ? value.toString() : "";
            if (string.length() == 0) string = " ";
            setText(string);

            if (isSelected) {
                setForeground(fSelectionForeground);
                setBackground(fSelectionBackground);
                setOpaque(true);
            } else {
                setForeground(Color.black);
                setOpaque(false);
            }
            return this;
        }
    }

    // Custom combobox editor.
    private class MyComboBoxEditor extends BasicComboBoxEditor
        implements PropertyChangeListener {

        protected JTextField createEditorComponent() {
            // The editor is a TSTextField with 9 columns, 3 pixels of inset on the left and 1 on
            // the right. This editor object listens to the text field's own property changes.
            JTextField editor = new TSTextField("", 9);
            editor.setBorder(new EmptyBorder(0, 3, 0, 1));
            editor.addPropertyChangeListener(this);
            return editor;
        }

        /**
         * On any property change of the text field, its background is copied to the arrow button,
         * which fills with getBackground when the combo is editable, so the two match.
         */
        public void propertyChange(PropertyChangeEvent evt) {

            if (arrowButton != null && editor != null) {
                arrowButton.setBackground(editor.getBackground());
            }
        }
    }




    static boolean isLeftToRight(Component c) {
        return c.getComponentOrientation().isLeftToRight();
    }

    /**
     * Shared hover tracking. It sets the mouse-over property on both the combo and its editor
     * component, then repaints so the armed border updates.
     */
    private static class LocalMouseListener extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent e) {
            TSComboBox comboBox = getComboBox(e);
            comboBox.putClientProperty(TSComponentUI.MOUSE_OVER_PROPERTY_KEY, true);
            ((JComponent)comboBox.getEditor().getEditorComponent()).putClientProperty(TSComponentUI.MOUSE_OVER_PROPERTY_KEY, true);
            comboBox.repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            TSComboBox comboBox = getComboBox(e);
            Point p = e.getPoint();
            // An exit from the arrow button is converted into combo coordinates. The hover flag is
            // cleared only when the point lies outside the combo, so moving between the combo and
            // its arrow button keeps it set. For a 100-pixel-wide combo, an exit at x = 100 clears
            // it.
            if (e.getComponent() != comboBox) {
                p = SwingUtilities.convertPoint(e.getComponent(), p, comboBox);
            }
            if (p.x < 0 || p.y < 0 || p.x >= comboBox.getWidth() || p.y >= comboBox.getHeight()) {
                comboBox.putClientProperty(TSComponentUI.MOUSE_OVER_PROPERTY_KEY, false);
                ((JComponent)comboBox.getEditor().getEditorComponent()).putClientProperty(TSComponentUI.MOUSE_OVER_PROPERTY_KEY, false);
                comboBox.repaint();
            }
        }

        private TSComboBox getComboBox(MouseEvent e) {
            Component c = e.getComponent();
            // The event source is either the combo itself or a component inside it, such as the
            // arrow button.
            return (TSComboBox) ((c instanceof TSComboBox) ? c : SwingUtilities.getAncestorOfClass(TSComboBox.class, c));
        }

    }
}
