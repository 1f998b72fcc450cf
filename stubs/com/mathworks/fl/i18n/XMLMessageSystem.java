/* Stand-in for com.mathworks.fl.i18n.XMLMessageSystem, which can't be had: written from this project's callers. */
package com.mathworks.fl.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Message catalogs stored as XML on the classpath. The catalog id "a:b:c" names the resource
 * a/b/c.xml (or a/b/c_ja.xml, a/b/c_ja_JP.xml for the default locale, which take precedence), in
 * the java.util.Properties XML format: {@code <properties><entry key="Tab_x_Label">X</entry></properties>}.
 */
public final class XMLMessageSystem {
    private XMLMessageSystem() {
    }

    /** Throws MissingResourceException when no catalog file is found or it cannot be read. */
    public static ResourceBundle getBundle(String catalogId) {
        String base = catalogId.replace(':', '/');
        Locale locale = Locale.getDefault();
        String[] names = {base + "_" + locale.getLanguage() + "_" + locale.getCountry(),
                          base + "_" + locale.getLanguage(), base};
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = XMLMessageSystem.class.getClassLoader();
        }
        for (String name : names) {
            InputStream in = loader.getResourceAsStream(name + ".xml");
            if (in != null) {
                try (InputStream stream = in) {
                    Properties messages = new Properties();
                    messages.loadFromXML(stream);
                    return new CatalogBundle(messages);
                } catch (IOException e) {
                    throw (MissingResourceException) new MissingResourceException(
                        "Cannot read message catalog " + name + ".xml", catalogId, "").initCause(e);
                }
            }
        }
        throw new MissingResourceException("No message catalog " + base + ".xml", catalogId, "");
    }

    private static final class CatalogBundle extends ResourceBundle {
        private final Properties fMessages;

        CatalogBundle(Properties messages) {
            fMessages = messages;
        }

        @Override
        protected Object handleGetObject(String key) {
            return fMessages.getProperty(key);
        }

        @Override
        public Enumeration<String> getKeys() {
            return Collections.enumeration(fMessages.stringPropertyNames());
        }
    }
}
