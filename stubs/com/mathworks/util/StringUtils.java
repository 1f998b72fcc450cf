/* Stand-in for com.mathworks.util.StringUtils, which can't be had: written from this project's callers. */
package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Splits s at each occurrence of the literal delimiter, keeping empty pieces, so the result
     * always has at least one element: "" and null give [""].
     */
    public static List<String> split(String s, String delimiter) {
        List<String> pieces = new ArrayList<String>();
        String text = s == null ? "" : s;
        int start = 0;
        int index;
        while (!delimiter.isEmpty() && (index = text.indexOf(delimiter, start)) >= 0) {
            pieces.add(text.substring(start, index));
            start = index + delimiter.length();
        }
        pieces.add(text.substring(start));
        return pieces;
    }
}
