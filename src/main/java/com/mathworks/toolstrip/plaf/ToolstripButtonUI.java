/*
 * Abstract base for toolstrip button look and feel. paint picks one of three background hooks from
 * the button's state, restores the clip, then calls the content hook; subclasses fill in these
 * hooks. installUI attaches one listener object under eight listener types, and uninstallUI finds
 * it again by scanning the mouse listeners. Icons are resized or scaled to the orientation's size,
 * and scaled copies are cached in client properties. The nested listener shows drop-down popups on
 * selection and deselects the button when the popup goes away.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.DropDownButtonModel;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

public abstract class ToolstripButtonUI extends BasicButtonUI implements TSComponentUI {
    /**
     * Client property key holding the Overlay of the popup currently shown for a drop-down button;
     * it is cleared when that overlay is disposed.
     */
    public static final String POPUP_OVERLAY_PROP = "popup.overlay";
    /**
     * Client property key; a Boolean true makes paint use the armed look, the same as painted
     * focus does.
     */
    public static final String BUTTON_SELECTED_BY_KEY = "BUTTON_SELECTED_BY_KEY";

    /**
     * Theme taken at construction; installDefaults reads the font and text color from it.
     */
    protected ToolstripTheme fTheme = ToolstripTheme.getInstance();

    public static final int TRIANGLE_WIDTH = LAFUtil.TRIANGLE_WIDTH;
    public static final int TRIANGLE_HEIGHT = LAFUtil.TRIANGLE_HEIGHT;

    /**
     * These sizes are read from ToolstripSize once, when the class initializes.
     */
    public static final int LEFT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_HORIZONTAL_MARGIN.get();
    public static final int RIGHT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_HORIZONTAL_MARGIN.get();
    public static final int ICON_TEXT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_ICON_TEXT_GAP.get();
    public static final int VERTICAL_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_VERTICAL_MARGIN.get();
    public static final int SEPARATOR_WIDTH_H = ToolstripSize.HORIZONTAL_BUTTON_SEPARATOR_WIDTH.get();
    public static final int TRIANGLE_TEXT_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_TEXT_GAP.get();
    public static final int LEFT_TRIANGLE_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_LEFT_GAP.get();
    public static final int RIGHT_TRIANGLE_GAP_H = ToolstripSize.HORIZONTAL_BUTTON_TRIANGLE_RIGHT_GAP.get();
    public static final int ICON_SIZE_H = ToolstripSize.HORIZONTAL_BUTTON_ICON_SIZE.get();

    public static final int TOP_GAP_V = ToolstripSize.VERTICAL_BUTTON_VERTICAL_MARGIN.get();
    public static final int BOTTOM_GAP_V = ToolstripSize.VERTICAL_BUTTON_VERTICAL_MARGIN.get();
    public static final int ICON_SIDE_GAP_V = ToolstripSize.VERTICAL_BUTTON_ICON_HORIZONTAL_MARGIN.get();
    public static final int TEXT_SIDE_GAP_V = ToolstripSize.VERTICAL_BUTTON_TEXT_HORIZONTAL_MARGIN.get();
    public static final int TEXT_SEP_GAP_V = ToolstripSize.VERTICAL_BUTTON_TEXT_SEPARATOR_GAP.get();
    public static final int ICON_SIZE_V = ToolstripSize.VERTICAL_BUTTON_ICON_SIZE.get();
    public static final int BIG_ICON_HEIGHT = ToolstripSize.BIG_ICON_SIZE.get();

    protected ToolstripButtonUI(){
    }

    @Override
    public void paint(Graphics g1, JComponent c1) {
        // Painting works on a copy of the Graphics, so hint and clip changes stay off the caller's
        // Graphics; the copy is disposed at the end.
        final Graphics2D g = (Graphics2D) g1.create();
        final AbstractButton b = (AbstractButton) c1;
        final ButtonModel bm = b.getModel();
        final Rectangle innerRect = LAFUtil.getWorkArea(b);

        final Shape oldClip = g.getClip();
        TSUtil.setDefaultRenderingHints(g);

        boolean buttonSelectedByKeyboard = false;
        // Only an actual Boolean counts; a missing property or any other type leaves the flag
        // false.
        Object buttonSelectedByKeyboardProperty = c1.getClientProperty(BUTTON_SELECTED_BY_KEY);
        if (buttonSelectedByKeyboardProperty instanceof Boolean) {
            buttonSelectedByKeyboard = (Boolean) buttonSelectedByKeyboardProperty;
        }
        // Pressed wins first. The un-armed look needs all three: not armed, no painted focus and
        // not keyboard-selected; anything else is armed. For example, a focused button with focus
        // painting on that is not pressed gets paintArmed.
        if (isPressed(b)){
            paintPressed(g, b, innerRect);
        }
        else if (!bm.isArmed() && !(b.isFocusPainted() && b.hasFocus()) && !buttonSelectedByKeyboard) {
            paintUnArmed(g, b, innerRect);
        } else {
            paintArmed(g, b, innerRect);
        }
        // Puts back the clip that a background hook may have narrowed, so the content is not cut
        // by it.
        if (oldClip != null) {
            g.setClip(oldClip);
        }
        this.paintContent(g, b, innerRect);
        g.dispose();
    }

    /**
     * ToggleButtonUI widens this test to include selection.
     */
    protected boolean isPressed(AbstractButton b){
        return b.getModel().isPressed();
    }

    /**
     * All four hooks do nothing here; subclasses paint the pressed, un-armed and armed backgrounds
     * and then the content, each inside the work area from LAFUtil.getWorkArea.
     */
    protected void paintPressed(Graphics2D g, AbstractButton b, Rectangle innerRect){

    }

    protected void paintUnArmed(Graphics2D g, AbstractButton b, final Rectangle innerRect){

    }

    protected void paintArmed(Graphics2D g, AbstractButton b, Rectangle innerRect){

    }

    protected void paintContent(Graphics2D g, AbstractButton b, Rectangle innerRect){

    }

    protected static void drawIconWithShadow(Graphics2D g, AbstractButton b, Icon icon, int x, int y){
        // Only icons no taller than BIG_ICON_HEIGHT get a shadow. It is centered horizontally
        // under the icon and its vertical middle sits on the icon's bottom edge, and it is painted
        // first so the icon covers it. For a 16x16 icon at (10,20) and a 20x6 shadow: x = 10 + (16
        // - 20) / 2 = 8 and y = 20 + 16 - 3 = 33.
        if (icon.getIconHeight() <= BIG_ICON_HEIGHT) {
            final Icon shadowIcon = getShadowIcon(icon);
            shadowIcon.paintIcon(b, g, x + (icon.getIconWidth() - shadowIcon.getIconWidth()) / 2,
                    y + icon.getIconHeight() - shadowIcon.getIconHeight() / 2);
        }
        icon.paintIcon(b, g, x, y);
    }

    private static ImageIcon getShadowIcon(Icon icon) {
        // Heights within 2 px of ICON_SIZE_H use the small shadow. A difference of 2 picks
        // SHADOW_16; a difference of 3 picks SHADOW_24.
        return Math.abs(icon.getIconHeight() - ICON_SIZE_H) < 3 ? ToolstripIcons.SHADOW_16.getIcon() : ToolstripIcons.SHADOW_24.getIcon();
    }

    private static final String SCALED_ICON_KEY = "ScaledIcon";
    private static final String REFERENCE_ICON_KEY = "ReferenceIcon";

    protected static Icon getIcon(AbstractButton b, boolean vertical){
        Icon i = b.getIcon();
        int iconSize = vertical ? ICON_SIZE_V : ICON_SIZE_H;
        // A ResizableIcon is resized in place. Other icons are replaced by a scaled copy only when
        // resolution scaling is enabled; otherwise they are returned at their own size.
        if (i instanceof ResizableIcon) {
            ((ResizableIcon) i).setDimension(iconSize, iconSize);
        } else if (i != null && ResolutionUtils.scalingEnabled()) {
            // Check for cached scaled icon
            Icon scaledIcon = (Icon) b.getClientProperty(SCALED_ICON_KEY);
            // The cache is reused only while the stored reference is the same icon object. Setting
            // a different icon object on the button rescales and replaces both properties.
            if (scaledIcon == null || b.getClientProperty(REFERENCE_ICON_KEY) != i) {
                // Scale and cache icon for future use
                scaledIcon = IconUtils.createScaledIcon(i, iconSize, iconSize);
                b.putClientProperty(SCALED_ICON_KEY, scaledIcon);
                b.putClientProperty(REFERENCE_ICON_KEY, i);
            }
            i = scaledIcon;
        }
        // For a disabled button with no icon, the button's own disabled icon is returned.
        // Otherwise LAFUtil derives a disabled icon from the possibly scaled one. An enabled
        // button with no icon yields null.
        return b.isEnabled() ? i : i == null ? b.getDisabledIcon() : LAFUtil.getDisabledIcon(b, i);
    }

    protected ButtonOrientation getButtonOrientation(AbstractButton c){
        // Only TSButton and TSToggleButton carry an orientation; any other button is treated as
        // horizontal.
        if (c instanceof TSButton){
            return ((TSButton) c).getOrientation();
        } else if (c instanceof TSToggleButton){
                return ((TSToggleButton) c).getOrientation();
        } else{
            return ButtonOrientation.HORIZONTAL;
        }
    }

    @Override
    protected void paintText(Graphics g, JComponent c, final Rectangle textRect, String text) {
        Graphics2D g2d = (Graphics2D) g;
        // Uses the antialiasing hints from GraphicsUtils when it gives them, otherwise turns on
        // text antialiasing. The hints are changed on the Graphics passed in.
        RenderingHints renderingHints = GraphicsUtils.getAntialiasingRenderingHints();
        if (renderingHints != null) {
            g2d.setRenderingHints(renderingHints);
        } else {
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        super.paintText(g2d, c, textRect, text);
    }

    @Override
    public void installUI(JComponent c) {
        // BasicButtonUI.installUI is not invoked, so only these listeners and defaults are
        // installed.
        installListeners(c);
        installDefaults(c);
    }

    @Override
    public void uninstallUI(JComponent c){
        // Only the listeners are removed; the font, color, opacity and border set by
        // installDefaults stay on the component.
        uninstallListeners(c);
    }

    protected void installDefaults(JComponent c){
        c.setFont(fTheme.getButtonTextFont());
        c.setForeground(fTheme.getButtonTextColor());
        // The component is non-opaque with no border, so its background comes only from the paint
        // hooks.
        c.setOpaque(false);
        c.setBorder(null);
    }

    @Override
    public Dimension getMinimumSize(final JComponent c){
        // Minimum and maximum both equal the preferred size, so layouts can neither stretch nor
        // shrink the button.
        return getPreferredSize(c);
    }

    @Override
    public Dimension getMaximumSize(final JComponent c){
        return getPreferredSize(c);
    }
    
    protected void installListeners(JComponent c){
        // A single instance is registered under every listener type; uninstallListeners depends on
        // finding that same instance among the mouse listeners.
        ToolstripButtonListener listener = newToolstripButtonListener((AbstractButton) c);
        c.addMouseListener(listener);
        c.addMouseMotionListener(listener);
        c.addFocusListener(listener);
        c.addPropertyChangeListener(listener);
        ((AbstractButton) c).addChangeListener(listener);
        ((AbstractButton) c).addItemListener(listener);
        c.addAncestorListener(listener);
        c.addKeyListener(listener);
    }

    protected void uninstallListeners(JComponent c) {
        ToolstripButtonListener listener = getButtonListener((AbstractButton) c);
        c.removeMouseListener(listener);
        c.removeMouseMotionListener(listener);
        c.removeFocusListener(listener);
        c.removePropertyChangeListener(listener);
        ((AbstractButton) c).removeChangeListener(listener);
        ((AbstractButton) c).removeItemListener(listener);
        c.removeAncestorListener(listener);
        c.removeKeyListener(listener);
    }

    /**
     * Each subclass supplies the listener that installListeners attaches.
     */
    protected abstract ToolstripButtonListener newToolstripButtonListener(final AbstractButton button);

    /**
     * Bound to one button; the empty methods in this class and the unimplemented interface methods
     * are left to subclasses.
     */
    public static abstract class ToolstripButtonListener
            implements MouseListener, MouseMotionListener, FocusListener, PropertyChangeListener, ChangeListener, AncestorListener, KeyListener, ItemListener {
        final protected AbstractButton fButton;

        protected ToolstripButtonListener(AbstractButton b) {
            fButton = b;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // The typed character is compared with VK_ENTER ('\n'), and the button is clicked
            // through TSUtil with a plain Enter keystroke.
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                TSUtil.clickButton(fButton, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            }
        }

        @Override
        public void keyPressed(KeyEvent e) {

        }

        @Override
        public void itemStateChanged(ItemEvent e) {

        }

        @Override
        public void keyReleased(KeyEvent e) {

        }

        /**
         * Only drop-down models are handled. On selection, the popup listener is asked for
         * content, and a callback shows it and tracks the overlay; on deselection, any open
         * overlay is disposed.
         */
        protected void handleSelectionChange(final ItemEvent e) {
            if (fButton.getModel() instanceof DropDownButtonModel) {
                //Show/Hide a popup when the ToggleButton is selected
                Overlay o = (Overlay) fButton.getClientProperty(POPUP_OVERLAY_PROP);
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final DropDownButtonModel model = (DropDownButtonModel) fButton.getModel();
                    // Without a popup listener, selecting the button shows nothing and the button
                    // stays selected.
                    if (model.getPopupListener() != null){
                        model.getPopupListener().onPopupEvent(fButton, new PopupListener.PopupCallback() {
                            @Override
                            public void show(final JComponent component) {
                                Disposer.dispose(o);
                                // If the button is not on screen, no popup is shown and the button
                                // is deselected, so it does not stay selected with no popup.
                                if (fButton.isShowing()) {
                                    Overlay overlay;
                                    // A model's own popup shower takes precedence; otherwise
                                    // ToolstripSections shows the popup for the button.
                                    if (model.getPopupShower() != null){
                                        overlay = model.getPopupShower().showPopup(component);
                                    } else {
                                        overlay = ToolstripSections.showPopup(fButton, component);
                                    }
                                    // Stored even when null, which replaces any earlier overlay
                                    // reference.
                                    fButton.putClientProperty(POPUP_OVERLAY_PROP, overlay);
                                    if (overlay != null) {
                                        // De-select the button to update appearance of the button when the popup is hidden
                                        Disposer.register(new Disposable() {
                                            @Override
                                            public void dispose() {
                                                fButton.putClientProperty(POPUP_OVERLAY_PROP, null);
                                                model.setSelected(false);
                                            }
                                        }, overlay);
                                    }
                                } else {
                                    model.setSelected(false);
                                }
                            }
                        });
                    }
                } else if (o != null) {
                    // Deselecting while the popup is open closes it, which also runs the
                    // disposable registered above.
                    Disposer.dispose(o);
                }
            }
        }
    }

    /**
     * Returns the first ToolstripButtonListener among the mouse listeners, or null if there is
     * none.
     */
    protected ToolstripButtonListener getButtonListener(final AbstractButton button){
        final MouseListener[] mouseListeners = button.getMouseListeners();
        if (mouseListeners != null){
            for (MouseListener listener : mouseListeners){
                if (listener instanceof ToolstripButtonListener){
                    return (ToolstripButtonListener) listener;
                }
            }
        }
        return null;
    }
}
