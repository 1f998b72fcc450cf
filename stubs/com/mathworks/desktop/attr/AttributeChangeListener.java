/* Stand-in for com.mathworks.desktop.attr.AttributeChangeListener, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

import java.util.EventListener;

public interface AttributeChangeListener extends EventListener {
    void attributeChange(AttributeChangeEvent e);
}
