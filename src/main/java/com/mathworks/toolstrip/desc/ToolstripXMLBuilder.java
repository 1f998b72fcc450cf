/*
 * Declares an empty public class; only Java's implicit no-argument constructor exists.
 */
package com.mathworks.toolstrip.desc;

public class ToolstripXMLBuilder {
}
