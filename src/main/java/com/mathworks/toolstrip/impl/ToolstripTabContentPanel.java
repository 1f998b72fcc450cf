/*
 * Builds the content area of a toolstrip tab, holding one ToolstripSectionComponentWrapper per
 * section of the tab's model. A collection listener keeps the wrappers in model order by
 * inserting, removing and moving children at the event's indices, so child index i is the wrapper
 * for section i. The panel also listens to its toolstrip: COLLAPSABLE decides whether a collapse
 * button is present, STATE picks that button's icon and tooltip, and clicking the button changes
 * STATE. Because the button is appended after the wrappers, section indices stay aligned with the
 * model.
 */
package com.mathworks.toolstrip.impl;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.Resources;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;
import com.mathworks.toolstrip.plaf.ToolstripIcons;
import com.mathworks.toolstrip.plaf.ToolstripTabContentUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Interface between toolstrip tab and UI
 */
public class ToolstripTabContentPanel extends JPanel implements AttributeChangeListener {
    private ToolstripTab fTab;
    private Toolstrip fToolstrip;
    /**
     * This field has no initializer on purpose. JPanel's constructor calls updateUI before
     * subclass fields are set, and an initializer would reset the true stored there back to false.
     */
    private boolean fUIInstalled;
    private JButton fCollapseButton;

    public ToolstripTabContentPanel(ToolstripTab tab) {
        fTab = tab;

        // Add components and wrappers for all sections we already have
        for (ToolstripSection section : fTab.getModel()) {
            add(new ToolstripSectionComponentWrapper(tab, section));
        }

        // Listen for changes
        fTab.getModel().addClientCollectionListener(new ClientCollectionListener<ToolstripSection>() {
            @Override
            public void clientAdded(ClientCollectionListener.Added<ToolstripSection> clientAdded) {
                // The model index is used directly as the child index. This holds because the
                // collapse button, if present, sits after all the wrappers, so inserting at index
                // n still lands before it.
                add(new ToolstripSectionComponentWrapper(fTab, clientAdded.getClient()), clientAdded.getIndex());
                refresh();
            }

            @Override
            public void clientRemoved(ClientCollectionListener.Removed<ToolstripSection> clientRemoved) {
                remove(clientRemoved.getIndex());
                refresh();
            }

            @Override
            public void clientMoved(ClientCollectionListener.Moved<ToolstripSection> clientMoved) {
                // The component is fetched before it is removed so it can be re-added at the
                // destination index, which preserves its identity and contents.
                Component component = getComponent(clientMoved.getIndex());
                remove(clientMoved.getIndex());
                add(component, clientMoved.getDstIndex());
                refresh();
            }

            private void refresh() {
                revalidate();
                repaint();
            }
        });
        // This call comes last so the collapse button is appended after the initial wrappers.
        // fToolstrip is still null here, so the call only returns early when the tab has no
        // toolstrip.
        setToolstrip(fTab.getToolstrip());
    }

    /**
     * The index must be a section index; the child slot after the last wrapper may hold the
     * collapse button, which is not a wrapper.
     */
    public ToolstripSectionComponentWrapper getSectionComponent(int index) {
        return (ToolstripSectionComponentWrapper) getComponent(index);
    }

    public ToolstripTab getTab() {
        return fTab;
    }

    public boolean isSectionIconified(int index) {
        return isSectionIconified(getSectionComponent(index));
    }

    /**
     * Searches depth first through all descendants and stops at the first IconifiedSectionButton
     * found. A wrapper with no children yields false.
     */
    private static boolean isSectionIconified(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof IconifiedSectionButton) {
                return true;
            } else if (component instanceof Container && isSectionIconified((Container)component)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public ToolstripTabContentUI getUI() {
        return (ToolstripTabContentUI) ui;
    }

    /**
     * Installs UI for this panel only once; later calls are ignored.
     */
    @Override
    public void updateUI() {
        if (!fUIInstalled) {
            super.updateUI();
            fUIInstalled = true;
        }

    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ToolstripTabContentUI";
    }

    /**
     * Does nothing when the same toolstrip is passed again, so a listener is never registered
     * twice. Passing null unregisters from the old toolstrip but leaves any existing collapse
     * button in place.
     */
    public void setToolstrip(Toolstrip toolstrip) {
        if (toolstrip == fToolstrip) {
            return;
        }

        if (fToolstrip != null) {
            fToolstrip.removeAttributeChangeListener(this);
        }

        fToolstrip = toolstrip;
        if (fToolstrip != null) {
            fToolstrip.addAttributeChangeListenerWeakly(this);
            boolean collapsable = fToolstrip.getAttribute(Toolstrip.COLLAPSABLE);
            // Only a mismatch changes anything. For example, COLLAPSABLE true with no button adds
            // one, and false with a button removes it; the other two combinations already agree.
            if (fCollapseButton == null && collapsable) {
                addCollapseButton();
            } else if (fCollapseButton != null && !collapsable) {
                removeCollapseButton();
            }
        }
    }

    /**
     * The null check makes repeated COLLAPSABLE=true events harmless. The icon is set from the
     * current STATE before the button is added, so it never shows the wrong arrow. This needs a
     * non-null fToolstrip.
     */
    private void addCollapseButton() {
        if (fCollapseButton == null) {
            fCollapseButton = createCollapseButton();
            updateCollapseButton(fToolstrip.getAttribute(Toolstrip.STATE));
            add(fCollapseButton);
        }
    }

    private void removeCollapseButton() {
        if (fCollapseButton != null) {
            remove(fCollapseButton);
            fCollapseButton = null;
        }
    }

    /**
     * Clicking toggles STATE: EXPANDED becomes COLLAPSED, and COLLAPSED or EXPANDED_AS_POPUP
     * becomes EXPANDED. Any other state is left alone.
     */
    private JButton createCollapseButton() {
        AbstractAction collapseAction = new AbstractAction("Collapse", ToolstripIcons.COLLAPSE_UP.getIcon()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolstrip.State currentState = fToolstrip.getAttribute(Toolstrip.STATE);
                if (currentState == Toolstrip.State.EXPANDED) {
                    fToolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
                } else if (currentState == Toolstrip.State.COLLAPSED
                        || currentState == Toolstrip.State.EXPANDED_AS_POPUP) {
                    fToolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED);
                }
            }
        };
        MJButton collapseButton = new MJButton(collapseAction);
        MJToolBar.configureButton(collapseButton);
        collapseButton.setAlignmentX(0.5f);
        collapseButton.setAlignmentY(0.5f);
        // The button is padded 8 pixels beyond the icon in each direction; a 16x16 icon, for
        // example, gives a 24x24 preferred size.
        collapseButton.setPreferredSize(new Dimension(
                ToolstripIcons.COLLAPSE_UP.getIcon().getIconWidth() + 8,
                ToolstripIcons.COLLAPSE_UP.getIcon().getIconHeight() + 8));
        collapseButton.setOpaque(false);
        collapseButton.setName("toolstrip.header.collapseButton");
        return collapseButton;
    }

    public JButton getCollapseButton() {
        return fCollapseButton;
    }

    /**
     * EXPANDED shows the up arrow with the collapse tooltip, and COLLAPSED or EXPANDED_AS_POPUP
     * shows the down arrow with the expand tooltip. Other states keep the current look.
     */
    private void updateCollapseButton(Toolstrip.State state) {
        if (fCollapseButton == null) {
            return;
        }

        if (state == Toolstrip.State.EXPANDED) {
            fCollapseButton.setIcon(ToolstripIcons.COLLAPSE_UP.getIcon());
            fCollapseButton.setRolloverIcon(ToolstripIcons.COLLAPSE_UP_HOVER.getIcon());
            fCollapseButton.setToolTipText(Resources.getString("menuitem.CollapseToolstrip"));
        } else if (state == Toolstrip.State.COLLAPSED || state == Toolstrip.State.EXPANDED_AS_POPUP) {
            fCollapseButton.setIcon(ToolstripIcons.COLLAPSE_DOWN.getIcon());
            fCollapseButton.setRolloverIcon(ToolstripIcons.COLLAPSE_DOWN_HOVER.getIcon());
            fCollapseButton.setToolTipText(Resources.getString("menuitem.ExpandToolstrip"));
        }
    }

    @Override
    public void attributeChange(AttributeChangeEvent event) {
        Attribute attribute = event.getAttribute();
        if (attribute == Toolstrip.STATE) {
            updateCollapseButton((Toolstrip.State)event.getNewValue());
        } else if (attribute == Toolstrip.COLLAPSABLE) {
            // The new value is unboxed as a Boolean, so this relies on COLLAPSABLE events carrying
            // a non-null Boolean.
            if ((Boolean)event.getNewValue()) {
                addCollapseButton();
            } else {
                removeCollapseButton();
            }
        }
    }
}
