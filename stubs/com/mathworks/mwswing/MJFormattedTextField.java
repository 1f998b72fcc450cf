/* Stand-in for com.mathworks.mwswing.MJFormattedTextField, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.text.Format;

import javax.swing.JFormattedTextField;

/**
 * A JFormattedTextField; the project uses only the Swing behaviour.
 */
public class MJFormattedTextField extends JFormattedTextField {

    public MJFormattedTextField() {
        super();
    }

    public MJFormattedTextField(Object value) {
        super(value);
    }

    public MJFormattedTextField(Format format) {
        super(format);
    }

    public MJFormattedTextField(AbstractFormatter formatter) {
        super(formatter);
    }

    public MJFormattedTextField(AbstractFormatterFactory factory) {
        super(factory);
    }

    public MJFormattedTextField(AbstractFormatterFactory factory, Object value) {
        super(factory, value);
    }
}
