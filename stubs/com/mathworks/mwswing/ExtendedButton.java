/* Stand-in for com.mathworks.mwswing.ExtendedButton, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

/**
 * A button whose label can be hidden, leaving it icon-only, and shown again.
 */
public interface ExtendedButton {
    void hideText();

    void unHideText();
}
