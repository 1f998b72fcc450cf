/* Stand-in for com.mathworks.xml.XMLUtils, which can't be had: written from this project's callers. */
package com.mathworks.xml;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public final class XMLUtils {
    private XMLUtils() {
    }

    /**
     * Writes node as indented XML whose declaration names encoding, and flushes out. The writer
     * must already encode characters in that encoding.
     */
    public static void serializeXML(Node node, Writer out, String encoding) throws TransformerException, IOException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(new DOMSource(node), new StreamResult(out));
        out.flush();
    }
}
