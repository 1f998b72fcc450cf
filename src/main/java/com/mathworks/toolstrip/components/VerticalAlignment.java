/*
 * Names the three vertical placements: top, centre and bottom.
 */
package com.mathworks.toolstrip.components;

public enum VerticalAlignment {
    TOP, CENTER, BOTTOM
}
