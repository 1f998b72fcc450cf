/* Stand-in for com.mathworks.mwswing.MJComboBox, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;

/**
 * A JComboBox whose constructors run doDefaultSetup(), which installs its standard listeners.
 */
public class MJComboBox<E> extends JComboBox<E> {

    public MJComboBox() {
        super();
        doDefaultSetup();
    }

    public MJComboBox(ComboBoxModel<E> model) {
        super(model);
        doDefaultSetup();
    }

    public MJComboBox(E[] items) {
        super(items);
        doDefaultSetup();
    }

    public MJComboBox(Vector<E> items) {
        super(items);
        doDefaultSetup();
    }

    /** A hook for subclasses to install the standard listeners below; empty here. */
    protected void doDefaultSetup() {
    }

    /** Closes the popup as soon as the combo box stops showing, so it is never left behind. */
    protected void addSafetyListeners() {
        addHierarchyListener(event -> {
            if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !isShowing()) {
                setPopupVisible(false);
            }
        });
    }

    /** Escape closes an open popup; while the popup is closed the key is left to others. */
    protected void installEscapeListener() {
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                           "mjEscapeClosesPopup");
        getActionMap().put("mjEscapeClosesPopup", new AbstractAction() {
            @Override
            public boolean isEnabled() {
                return isPopupVisible();
            }

            public void actionPerformed(ActionEvent e) {
                setPopupVisible(false);
            }
        });
    }

    /** On a resize, an open popup is shown again so that it takes the new width. */
    protected ComponentListener createResizeListener() {
        return new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (isPopupVisible()) {
                    setPopupVisible(false);
                    setPopupVisible(true);
                }
            }
        };
    }

    /** A new selection may change the preferred size (e.g. when editable), so relayout. */
    protected ItemListener createSelectionListener() {
        return event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                revalidate();
                repaint();
            }
        };
    }

    /** Plain JComboBox.updateUI: the UI delegate is looked up by getUIClassID(). */
    protected void super_updateUI() {
        super.updateUI();
    }
}
