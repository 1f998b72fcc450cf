/* Stand-in for com.mathworks.desktop.attr.IconAttribute, which can't be had: written from this project's callers. */
package com.mathworks.desktop.attr;

import javax.swing.Icon;

public class IconAttribute extends Attribute<Icon> {
    public IconAttribute(String name) {
        super(name);
    }
}
