/* Stand-in for com.mathworks.mwswing.SimpleStringTrimmer, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.awt.FontMetrics;

/**
 * Cuts the end off a text that is too wide and appends "...": the longest such form that fits
 * (just as much of "..." as fits when no character does).
 */
public class SimpleStringTrimmer implements StringTrimmer {

    private static final String ELLIPSIS = "...";

    public String shortenString(String text, FontMetrics metrics, int maxWidth) {
        if (text == null || metrics.stringWidth(text) <= maxWidth) {
            return text;
        }
        for (int end = text.length() - 1; end > 0; end--) {
            String shortened = text.substring(0, end).trim() + ELLIPSIS;
            if (metrics.stringWidth(shortened) <= maxWidth) {
                return shortened;
            }
        }
        String dots = ELLIPSIS;
        while (dots.length() > 0 && metrics.stringWidth(dots) > maxWidth) {
            dots = dots.substring(1);
        }
        return dots;
    }
}
