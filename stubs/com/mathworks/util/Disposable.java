/* Stand-in for com.mathworks.util.Disposable, which can't be had: written from this project's callers. */
package com.mathworks.util;

public interface Disposable {
    void dispose();
}
