/* Stand-in for com.mathworks.mwswing.plaf.MBasicComboPopup, which can't be had: written from this project's callers. */
package com.mathworks.mwswing.plaf;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * The combo box popup; subclasses supply their own list through createList().
 */
public class MBasicComboPopup extends BasicComboPopup {

    @SuppressWarnings("unchecked")
    public MBasicComboPopup(JComboBox comboBox) {
        super(comboBox);
    }
}
