/* Stand-in for com.mathworks.mwswing.StringTrimmer, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.FontMetrics;

/**
 * Shortens a text to fit a width.
 */
public interface StringTrimmer {
    /** The text itself if it fits in maxWidth pixels, else a shortened form that fits. */
    String shortenString(String text, FontMetrics metrics, int maxWidth);
}
