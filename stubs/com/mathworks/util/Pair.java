/* Stand-in for com.mathworks.util.Pair, which can't be had: written from this project's callers. */
package com.mathworks.util;

/**
 * An immutable pair of values; either may be null.
 */
public class Pair<A, B> {
    private final A fFirst;
    private final B fSecond;

    public Pair(A first, B second) {
        fFirst = first;
        fSecond = second;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }
}
