/*
 * Extends BasicListUI with 2 pixels of horizontal padding and a selection listener. The listener
 * reports each finished selection change to TSUtil.toolstripActionProcessed, unless the list holds
 * Boolean true under DO_NOT_CLOSE_ON_SELECTION. installDefaults adds the listener and
 * uninstallDefaults removes it.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.TSUtil;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicListUI;

public class ToolstripListUI extends BasicListUI {
    protected ListSelectionListener fListListener;

    public static ToolstripListUI createUI(JComponent c) {
        return new ToolstripListUI();
    }

    protected void installDefaults() {
        super.installDefaults();

        list.setBorder(new EmptyBorder(0, 2, 0, 2)); // create padding for combo box drop downs
        fListListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                    // Events that are still adjusting are skipped, so a drag through several rows
                    // is reported once, when it ends.
                    if (!e.getValueIsAdjusting()) {
                        Object doNotCloseOnSelection = list.getClientProperty(ToolstripComboBoxUI.DO_NOT_CLOSE_ON_SELECTION);
                        // A missing property counts as false.
                        if (doNotCloseOnSelection == null || !((Boolean) doNotCloseOnSelection)) {
                            TSUtil.toolstripActionProcessed(list);
                        }
                    }
                }
        };
        list.addListSelectionListener(fListListener);
    }

    protected void uninstallDefaults() {
        if (fListListener != null) {
            list.removeListSelectionListener(fListListener);
        }
        fListListener = null;
        super.uninstallDefaults();
    }



}
