/* Stand-in for com.mathworks.util.NegationPredicate, which can't be had: written from this project's callers. */
package com.mathworks.util;

/**
 * Accepts exactly what the wrapped predicate rejects.
 */
public class NegationPredicate<T> implements Predicate<T> {
    private final Predicate<T> fPredicate;

    public NegationPredicate(Predicate<T> predicate) {
        fPredicate = predicate;
    }

    public boolean accept(T t) {
        return !fPredicate.accept(t);
    }
}
