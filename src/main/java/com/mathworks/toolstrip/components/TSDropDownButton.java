package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;
import com.mathworks.util.Disposer;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Drop down buttons show a popup when the button is clicked.
 * <p>
 * In order to provide the popup a PopupListener has to be attached.
 */
public class TSDropDownButton extends TSButton {
    /**
     * If popups are defined by actions this is the key for the property used to set the PopupListener,
     * a PopupListener is used to create the popup.
     *
     * @see TSDropDownButton#getPopupListener()
     */
    public static final String POPUP_LISTENER_KEY = "PopupListener";
    /**
     * Client property key read when mouse events are forwarded. If its value is a JComponent,
     * released and dragged mouse events over the button are passed on to that component.
     */
    public static final String POPUP_COMPONENT_KEY = "PopupComponent";

    /**
     * The popup listener that came from the current action. setAction uses it to clear that
     * listener when the action changes. A listener set directly through setPopupListener is
     * cleared too if the old action had supplied one.
     */
    private PopupListener fPopupListenerFromAction;
    private boolean fHideArrow;
    private PopupShower fPopupShower;          // optional popup shower for customized popups

    /**
     * Creates a TSDropDownButton with no text and no icon.
     */
    public TSDropDownButton() {
        super();
        init();
    }

    /**
     * Creates a TSDropDownButton from an action.
     *
     * @param action the action to use
     */
    public TSDropDownButton(Action action) {
        super(action);
        init();
    }

    /**
     * Creates a TSDropDownButton from an icon.
     *
     * @param icon the icon
     */
    public TSDropDownButton(Icon icon) {
        super(icon);
        init();
    }

    /**
     * Creates a TSDropDownButton from an text.
     *
     * @param text the button text
     */
    public TSDropDownButton(String text) {
        super(text);
        init();
    }

    /**
     * Creates a TSDropDownButton from text and icon.
     *
     * @param text the button text
     * @param icon the icon
     */
    public TSDropDownButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    /**
     * Sets whether or not the drop-down arrow is suppressed.
     *
     * @param hideArrow true to suppress the arrow, false to show it
     */
    public void setHideArrow(boolean hideArrow) {
        fHideArrow = hideArrow;
    }

    /**
     * @return whether or not the drop-down arrow is suppressed
     */
    public boolean getHideArrow() {
        return fHideArrow;
    }

    /**
     * Initializes the TSDropDownButton.
     */
    private void init() {
        // One listener object handles both motion and button events. Only release and drag do
        // anything.
        PopupComponentMouseListener mouseListener = new PopupComponentMouseListener(this);
        addMouseMotionListener(mouseListener);
        addMouseListener(mouseListener);
    }

    /**
     * Returns the PopupListener for this TSDropDownButton.
     *
     * @return PopupListener used for this TSDropDownButton
     */
    public PopupListener getPopupListener() {
        // The listener lives on the model, so it moves with the model when a DropDownButtonModel
        // is swapped in.
        return getModel().getPopupListener();
    }

    /**
     * Sets the PopupListener for this TSDropDownButton.
     *
     * @param popupListener the popup listener to be notified of popup requests
     */
    public TSDropDownButton setPopupListener(PopupListener popupListener) {
        getModel().setPopupListener(popupListener);
        return this;
    }

    /**
     * Returns the PopupShower for this TSDropDownButton.
     * @return the PopupShower, or null if none set
     */
    public PopupShower getPopupShower() {
        return fPopupShower;
    }

    /**
     * Sets the PopupShower for this TSDropDownButton.
     * @param popupShower
     * @return TSDropDowntButton, for chaining.
     */
    public TSDropDownButton setPopupShower(PopupShower popupShower) {
        // The shower is kept both here and on the model. getPopupShower returns this field, not
        // the model's copy.
        fPopupShower = popupShower;
        getModel().setPopupShower(popupShower);
        return this;
    }

    // Mnemonics provider that treats the button's popup as the result of selecting the mnemonic.
    public class DropDownButtonMnemonicsProvider extends ButtonMnemonicsProvider {
        public DropDownButtonMnemonicsProvider() {
        }

        // Select is presumed to have caused a popup to appear.
        @Override @NotNull
        public Status<Component> select(@NotNull MnemonicPath path) {
            // Success depends only on whether a popup listener is attached. That is taken to mean
            // a popup was shown.
            execute();
            if (TSDropDownButton.this.getPopupListener() != null) {
                return new Status.Success();
            } else {
                return new Status.Fail();
            }
        }

        // Cancelling the mnemonic is equivalent to cancelling the resulting popup.
        @Override
        public Status<Component> cancel(@NotNull final MnemonicPath path) {
            // Disposes the popup overlay stored under POPUP_OVERLAY_PROP, if there is one. The
            // result is success even when there is nothing to dispose.
            Overlay overlay = (Overlay) TSDropDownButton.this.getClientProperty(ToolstripButtonUI.POPUP_OVERLAY_PROP);
            if (overlay != null) {
                Disposer.dispose(overlay);
            }
            return new Status.Success();
        }
    }

    @Override
    protected ButtonMnemonicsProvider createProvider()
    {
        return new DropDownButtonMnemonicsProvider();
    }

    @Override
    public void setModel(ButtonModel newModel) {
        // This is an exact class check. Any other model, including a subclass of
        // DropDownButtonModel, is discarded and replaced by a fresh DropDownButtonModel, so the
        // passed model's state is lost. A null model throws NullPointerException here.
        if (newModel.getClass() != DropDownButtonModel.class) {
            newModel = new DropDownButtonModel();
        }
        superSetModel(newModel);
    }

    /**
     * Lets subclasses reach the inherited setModel without going through the replacement above.
     */
    protected void superSetModel(ButtonModel newModel) {
        super.setModel(newModel);
    }
    @Override
    public DropDownButtonModel getModel() {
        // The cast holds for every model installed through setModel, because it installs only
        // DropDownButtonModel instances.
        return (DropDownButtonModel) super.getModel();
    }

    @Override
    public ToolstripButtonUI getUI() {
        // The delegate registered for "Toolstrip.DropDownButtonUI" must be a ToolstripButtonUI, or
        // this throws ClassCastException.
        return (ToolstripButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.DropDownButtonUI";
    }

    @Override
    public void setAction(Action newAction) {
        // The superclass is configured first. Then any listener installed from the previous action
        // is removed, so it does not outlive that action.
        super.setAction(newAction);
        if (fPopupListenerFromAction != null) {
            // Remove old popup listener if no longer in use
            setPopupListener(null);
            fPopupListenerFromAction = null;
        }
        if (newAction != null) {
            // A value that is not a PopupListener throws ClassCastException.
            fPopupListenerFromAction = (PopupListener) newAction.getValue(POPUP_LISTENER_KEY);
            if (fPopupListenerFromAction != null) {
                setPopupListener(fPopupListenerFromAction);
            }
        }
    }

    /**
     * A drag that starts with a press on the button keeps sending drag and release events to the
     * button. Forwarding them lets the popup component react when the mouse is released or dragged
     * over it.
     */
    private class PopupComponentMouseListener implements MouseMotionListener, MouseListener {
        private TSDropDownButton fButton;

        private PopupComponentMouseListener(TSDropDownButton button) {
            fButton = button;
        }

        public void mouseClicked(MouseEvent e) {}
        public void mousePressed(MouseEvent e) {}

        public void mouseReleased(MouseEvent e) {
            dispatchEvent(e);
        }

        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}

        public void mouseDragged(MouseEvent e) {
            dispatchEvent(e);
        }

        public void mouseMoved(MouseEvent e) {}

        private void dispatchEvent(MouseEvent e) {
            // This is the button's own client property, not the event source's.
            Object comp = getClientProperty(POPUP_COMPONENT_KEY);
            if (comp instanceof JComponent) {
                // Converts the point from button coordinates to popup component coordinates. For
                // example, a point at (10, 30) on the button becomes (10, 5) if the component's
                // origin sits at (0, 25) relative to the button.
                MouseEvent newEvent = SwingUtilities.convertMouseEvent(fButton, e, ((JComponent) comp));
                // Events outside the popup component's bounds are dropped, not delivered.
                if (((JComponent) comp).contains(newEvent.getPoint())) {
                    ((JComponent) comp).dispatchEvent(newEvent);
                }
            }
        }
    }
}
