/*
 * Static helpers that read typed attributes from SimpleElement XML elements and look up resource
 * strings by a composite key. Each attribute reader returns the caller's default when the
 * attribute is absent. It accepts only exact text forms and turns unparsable text into a
 * DataFormatException naming the tag, attribute and value. The resource helpers choose a bundle
 * from one of two attributes and join key pieces with a separator that depends on the bundle's
 * type.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.SimpleElement;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

public class XMLUtils {
    /**
     * The private constructor keeps this a holder of static members only.
     */
    private XMLUtils() {};

    public static final String RESOURCE_BUNDLE_ATTRIBUTE = "resbundle"; //$NON-NLS-1$
    public static final String MESSAGE_CATALOG_ATTRIBUTE = "message_catalog"; //$NON-NLS-1$
    public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

    public static final String TRUE_VALUE = "true"; //$NON-NLS-1$
    public static final String FALSE_VALUE = "false"; //$NON-NLS-1$


    /**
     * Unlike the other readers, the id has no default: an element without it throws, with the
     * caller's source text in the message.
     */
    public static String readIdAttribute(SimpleElement element, String source) throws DataFormatException {
        if (element.hasAttribute(ID_ATTRIBUTE)) {
            return element.getAttribute(ID_ATTRIBUTE);
        }
        throw new DataFormatException("Missing required attibute " + source + ":" + ID_ATTRIBUTE); //$NON-NLS-1$
    }


    /**
     * The comparison is case-sensitive, so "TRUE" or "yes" throws rather than falling back to the
     * default.
     */
    public static boolean readBooleanAttribute(SimpleElement element, String attribute, boolean defaultValue) throws
                                                                                                        DataFormatException {
        boolean returnAttr = defaultValue;
        if (element.hasAttribute(attribute)) {
            String str = element.getAttribute(attribute);
            if (TRUE_VALUE.equals(str)) {
                returnAttr = true;
            } else if (FALSE_VALUE.equals(str)) {
                returnAttr = false;
            } else {
                throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + attribute + "=" + str);
            }
        }
        return returnAttr;
    }


    /**
     * Integer.parseInt rejects decimals and surrounding spaces, so "3.0" or " 3" throw
     * DataFormatException.
     */
    public static int readIntegerAttribute(SimpleElement element, String attribute, int defaultValue) throws DataFormatException {
        int returnAttr = defaultValue;
        if (element.hasAttribute(attribute)) {
            String str = element.getAttribute(attribute);
            try {
                returnAttr = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + attribute + "=" + str);
            }
        }
        return returnAttr;
    }


    public static float readFloatAttribute(SimpleElement element, String attribute, float defaultValue) throws DataFormatException {
        float returnAttr = defaultValue;
        if (element.hasAttribute(attribute)) {
            String str = element.getAttribute(attribute);
            try {
                returnAttr = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + attribute + "=" + str);
            }
        }
        return returnAttr;
    }


    /**
     * When both attributes are present, resbundle takes precedence; when neither is set, this
     * returns null.
     */
    public static ResourceBundle readResourceBundleAttribute(SimpleElement element) {
        if (element.hasAttribute(RESOURCE_BUNDLE_ATTRIBUTE)) {
            // Java Bundle
            return ResourceBundle.getBundle(element.getAttribute(RESOURCE_BUNDLE_ATTRIBUTE));
        } else if (element.hasAttribute(MESSAGE_CATALOG_ATTRIBUTE)) {
            // Message catalog bundle
            return XMLMessageSystem.getBundle(element.getAttribute(MESSAGE_CATALOG_ATTRIBUTE));
        }
        return null;
    }


    /**
     * For example, pieces "tool", "open", "label" give the key "tool.open.label" for a
     * PropertyResourceBundle and "tool_open_label" for any other bundle. A key that is not in the
     * bundle makes ResourceBundle.getString throw MissingResourceException.
     */
    public static String getString(ResourceBundle rb, String... pieces) {
        return rb.getString(buildResourceKey(getResourceKeySeparator(rb), pieces));
    }


    /**
     * The separator goes only between pieces, so a single piece yields itself and no pieces yield
     * an empty key.
     */
    private static String buildResourceKey(char separator, String... pieces) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pieces.length; i++) {
            builder.append(pieces[i]);
            if (i < pieces.length - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }


    /**
     * The separator is chosen by bundle class: dots for PropertyResourceBundle, underscores
     * otherwise.
     */
    private static char getResourceKeySeparator(ResourceBundle rb) {
        return (rb instanceof PropertyResourceBundle) ? '.' : '_';
    }
}
