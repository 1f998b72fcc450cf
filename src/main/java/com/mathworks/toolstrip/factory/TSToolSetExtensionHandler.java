package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;

import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A <tt>TSToolSetExtensionHandler</tt> can be used during the serialization of 
 * a {@link TSToolSetContents} in order to handle custom "extension" XML elements.
 * <p>
 * See {@link TSToolSetExtensionHandler#writeExtension(Document, Element, TSToolSetContents.Tool, Object)} and
 * {@link TSToolSetExtensionHandler#readExtension(SimpleElement, ResourceBundle, TSToolSetContents.ToolParameters)}.
 */
public interface TSToolSetExtensionHandler {

    /**
     * Parse this extension out of the element.
     * 
     * @param element The parent 'extension' element build by the caller.
     * @param res The resource bundle used to lookup up the strings
     * @param parameters The parameters of the tool being read.
     * @return The decoded extension, may be null.
     */
    Object readExtension(SimpleElement element, ResourceBundle res, TSToolSetContents.ToolParameters parameters);


    /**
     * Encode this extension into a new element added to the parent toolElement.
     * 
     * @param document The main document to use for building the element
     * @param toolElement The element that is built for the tool.
     * @param tool The tool.
     * @param extension The object to be encoded, may be null.
     */
    void writeExtension(Document document, Element toolElement, TSToolSetContents.Tool tool, Object extension);

}
