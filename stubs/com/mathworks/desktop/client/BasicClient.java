/* Stand-in for com.mathworks.desktop.client.BasicClient, which can't be had: written from this project's callers. */
package com.mathworks.desktop.client;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.attr.DefaultAttributes;

import javax.swing.JComponent;

/**
 * Base client: holds the name and attributes and creates the component once, on first request.
 * A changed attribute is stored, then processAttributeChange runs, then the listeners; exceptions
 * from either reach the caller of setAttribute.
 */
public abstract class BasicClient implements Client {
    private final String fName;
    private final DefaultAttributes fAttributes;
    private JComponent fComponent;

    protected BasicClient(String name) {
        fName = name;
        fAttributes = new DefaultAttributes(this);
        // Registered first, so the hook runs before every other listener.
        fAttributes.addAttributeChangeListener(new AttributeChangeListener() {
            public void attributeChange(AttributeChangeEvent e) {
                processAttributeChange(e);
            }
        });
    }

    protected abstract JComponent createComponent();

    /** Called after a changed value is stored and before the listeners hear of it. */
    protected void processAttributeChange(AttributeChangeEvent e) {
    }

    public String getName() {
        return fName;
    }

    public JComponent getComponent() {
        if (fComponent == null) {
            fComponent = createComponent();
            if (fComponent.getName() == null)
                fComponent.setName(fName);
        }
        return fComponent;
    }

    protected boolean isComponentCreated() {
        return fComponent != null;
    }

    /** Relayouts and repaints the component, if it exists. */
    protected void refresh() {
        if (fComponent != null) {
            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    public <T> T getAttribute(Attribute<T> attribute) {
        return fAttributes.getAttribute(attribute);
    }

    public <T> void setAttribute(Attribute<T> attribute, T value) {
        fAttributes.setAttribute(attribute, value);
    }

    public void addAttributeChangeListener(AttributeChangeListener listener) {
        fAttributes.addAttributeChangeListener(listener);
    }

    public void addAttributeChangeListenerWeakly(AttributeChangeListener listener) {
        fAttributes.addAttributeChangeListenerWeakly(listener);
    }

    public void removeAttributeChangeListener(AttributeChangeListener listener) {
        fAttributes.removeAttributeChangeListener(listener);
    }
}
