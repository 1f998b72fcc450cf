/* Stand-in for com.mathworks.util.Predicate, which can't be had: written from this project's callers. */
package com.mathworks.util;

public interface Predicate<T> {
    boolean accept(T t);
}
