package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.factory.TSFactory;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Finds the toolstrip objects a component belongs to.
 */
public class TSRobot {

    private TSRobot() {
    }

    /**
     * The toolstrip stored on the root pane of the component's window. Components in popups that
     * live in their own window are traced back through the popup's invoker or owner window.
     *
     * @return the toolstrip, or null if the component is not on one
     */
    public static Toolstrip getToolstripFor(Component c) {
        while (c != null) {
            JRootPane rootPane = SwingUtilities.getRootPane(c);
            Object toolstrip = rootPane == null ? null : rootPane.getClientProperty(DefaultToolstrip.TOOLSTRIP_PROPERTY_KEY);
            if (toolstrip instanceof Toolstrip) {
                return (Toolstrip) toolstrip;
            }
            c = getInvoker(c);
        }
        return null;
    }

    /**
     * The quick access toolbar attached to the toolstrip, or null.
     */
    static QuickAccessToolBar getQuickAccessToolBar(Toolstrip toolstrip) {
        return toolstrip.getAttribute(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_ATTRIBUTE);
    }

    /**
     * The quick access toolbar whose toolbar component contains the component, or null.
     */
    static QuickAccessToolBar getQuickAccessToolBarAncestor(Component c) {
        for (; c != null; c = c.getParent()) {
            if (c instanceof JComponent) {
                Object bar = ((JComponent) c).getClientProperty(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_PROPERTY);
                if (bar instanceof QuickAccessToolBar) {
                    return (QuickAccessToolBar) bar;
                }
            }
        }
        return null;
    }

    /**
     * The component that opened the popup holding c: a popup menu's invoker, an "invoker" client
     * property, or else the owner of the window.
     */
    private static Component getInvoker(Component c) {
        for (; c != null; c = c.getParent()) {
            if (c instanceof JPopupMenu && ((JPopupMenu) c).getInvoker() != null) {
                return ((JPopupMenu) c).getInvoker();
            }
            if (c instanceof JComponent && ((JComponent) c).getClientProperty(TSFactory.INVOKER_PROPERTY_KEY) instanceof Component) {
                return (Component) ((JComponent) c).getClientProperty(TSFactory.INVOKER_PROPERTY_KEY);
            }
            if (c instanceof Window) {
                return ((Window) c).getOwner();
            }
        }
        return null;
    }
}
