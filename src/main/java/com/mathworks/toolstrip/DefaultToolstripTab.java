/*
 * Implements a toolstrip tab as a client holding an ordered, unique collection of sections, a
 * layout policy and a back-reference to its toolstrip; its component is a ToolstripTabContentPanel
 * built for this tab.
 */
package com.mathworks.toolstrip;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.client.UniqueClientCollection;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class DefaultToolstripTab extends BasicClient implements ToolstripTab {
    private final ClientCollection<ToolstripSection> fModel = new UniqueClientCollection<ToolstripSection>();
    private Toolstrip fToolstrip;
    private ToolstripTabLayoutPolicy fLayoutPolicy;

    /**
     * Sets TITLE after construction, which DefaultToolstrip requires when the tab is added.
     */
    public DefaultToolstripTab(String name, String title) {
        this(name);
        setAttribute(TITLE, title);
    }

    public DefaultToolstripTab(String name) {
        super(name);
    }

    @NotNull
    public ClientCollection<ToolstripSection> getModel() {
        return fModel;
    }

    public void setLayoutPolicy(ToolstripTabLayoutPolicy policy) {
        fLayoutPolicy = policy;
    }

    public ToolstripTabLayoutPolicy getLayoutPolicy() {
        return fLayoutPolicy;
    }

    public Toolstrip getToolstrip() {
        return fToolstrip;
    }

    /**
     * The reference must agree with the toolstrip's model, or IllegalArgumentException is thrown.
     * Clearing is allowed only once the tab is gone from its current toolstrip's model, and
     * setting only once the new toolstrip's model contains it. DefaultToolstrip calls this from
     * its collection listener, after the model has changed.
     */
    public void setToolstrip(Toolstrip toolstrip) {
        Preconditions.checkArgument((toolstrip == null && (fToolstrip == null || fToolstrip.getModel().indexOf(this) < 0))
                      || (toolstrip != null && toolstrip.getModel().indexOf(this) >= 0));
        this.fToolstrip = toolstrip;
        if (isComponentCreated())
            ((ToolstripTabContentPanel) getComponent()).setToolstrip(toolstrip);
    }

    @Override
    protected void processAttributeChange(AttributeChangeEvent e) {
        //Verify attribute-specific constraints
        if (e.getAttribute() == TITLE) {
            if (e.getNewValue() == null)
                throw new NullPointerException("TITLE cannot be null");
        }
    }

    @Override
    @NotNull
    protected JComponent createComponent() {
        return new ToolstripTabContentPanel(this);
    }
}
