/* Stand-in for com.mathworks.mwswing.MJTextArea, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * A JTextArea; the project uses only the Swing behaviour.
 */
public class MJTextArea extends JTextArea {

    public MJTextArea() {
        super();
    }

    public MJTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
    }

    public MJTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    public MJTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public MJTextArea(String text) {
        super(text);
    }
}
