/* Stand-in for com.mathworks.desktop.mnemonics.Mnemonic, which can't be had: written from this project's callers. */
package com.mathworks.desktop.mnemonics;

import java.awt.Point;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * One key tip: the keys to type, the component it belongs to and where on it the tip is drawn.
 */
public interface Mnemonic {
    /** The key text, one or two characters. */
    @NotNull
    String getMnemonic();

    /** The point, in the component's coordinates, that the tip is centred on. */
    @NotNull
    Point getLocationOnComponent();

    @NotNull
    JComponent getComponent();
}
