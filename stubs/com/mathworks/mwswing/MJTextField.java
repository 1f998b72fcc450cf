/* Stand-in for com.mathworks.mwswing.MJTextField, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A JTextField; the project uses only the Swing behaviour.
 */
public class MJTextField extends JTextField {

    public MJTextField() {
        super();
    }

    public MJTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
    }

    public MJTextField(int columns) {
        super(columns);
    }

    public MJTextField(String text) {
        super(text);
    }

    public MJTextField(String text, int columns) {
        super(text, columns);
    }
}
