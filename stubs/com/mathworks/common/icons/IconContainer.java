/* Stand-in for com.mathworks.common.icons.IconContainer, which can't be had: written from this project's callers. */
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

public interface IconContainer {
    ImageIcon getIcon();
}
