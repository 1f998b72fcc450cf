/* Stand-in for com.mathworks.mwswing.MJList, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A JList; the project uses only the Swing behaviour.
 */
public class MJList<E> extends JList<E> {

    public MJList() {
        super();
    }

    public MJList(ListModel<E> model) {
        super(model);
    }

    public MJList(E[] items) {
        super(items);
    }

    public MJList(Vector<? extends E> items) {
        super(items);
    }
}
