/* Stand-in for com.mathworks.mwswing.SimpleElement, which can't be had: written from this project's callers. */
package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A read-only view of an XML element.
 */
public class SimpleElement {

    private final Element fElement;

    SimpleElement(Element element) {
        fElement = element;
    }

    public String getTagName() {
        return fElement.getTagName();
    }

    public boolean hasAttribute(String name) {
        return fElement.hasAttribute(name);
    }

    /** The attribute's value, or null (not "") when the element has no such attribute. */
    public String getAttribute(String name) {
        return fElement.hasAttribute(name) ? fElement.getAttribute(name) : null;
    }

    /** The direct child elements with this tag, in document order. */
    public SimpleNodeList getChildrenByTagName(String tagName) {
        return children(tagName);
    }

    /** All direct child elements, in document order. */
    public SimpleNodeList getChildElements() {
        return children(null);
    }

    private SimpleNodeList children(String tagName) {
        List<SimpleElement> children = new ArrayList<SimpleElement>();
        for (Node node = fElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tagName == null || tagName.equals(((Element) node).getTagName()))) {
                children.add(new SimpleElement((Element) node));
            }
        }
        return new SimpleNodeList(children);
    }
}
