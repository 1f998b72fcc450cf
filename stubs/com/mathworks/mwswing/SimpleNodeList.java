/* Stand-in for com.mathworks.mwswing.SimpleNodeList, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.util.List;

/**
 * An ordered list of SimpleElements.
 */
public class SimpleNodeList {

    private final List<SimpleElement> fElements;

    SimpleNodeList(List<SimpleElement> elements) {
        fElements = elements;
    }

    public int getLength() {
        return fElements.size();
    }

    /** The element at the index, or null when the index is out of range (as in DOM). */
    public SimpleElement item(int index) {
        return (index >= 0 && index < fElements.size()) ? fElements.get(index) : null;
    }
}
