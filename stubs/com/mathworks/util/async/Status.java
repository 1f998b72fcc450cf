/* Stand-in for com.mathworks.util.async.Status, which can't be had: written from this project's callers. */
package com.mathworks.util.async;

/**
 * The outcome of an operation: Success, optionally carrying a value, or Fail.
 */
public abstract class Status<T> {
    private final T fValue;

    private Status(T value) {
        fValue = value;
    }

    public abstract boolean isSuccess();

    /** The value a Success carries; null for Fail or a Success made without one. */
    public T getValue() {
        return fValue;
    }

    public static class Success<T> extends Status<T> {
        public Success() {
            super(null);
        }

        public Success(T value) {
            super(value);
        }

        public boolean isSuccess() {
            return true;
        }
    }

    public static class Fail<T> extends Status<T> {
        public Fail() {
            super(null);
        }

        public boolean isSuccess() {
            return false;
        }
    }
}
