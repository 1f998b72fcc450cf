/* Stand-in for com.mathworks.desktop.attr.StringAttribute, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

public class StringAttribute extends Attribute<String> {
    public StringAttribute(String name) {
        super(name);
    }

    public StringAttribute(String name, String defaultValue) {
        super(name, defaultValue);
    }
}
