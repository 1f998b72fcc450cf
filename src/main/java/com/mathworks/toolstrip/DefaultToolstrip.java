/*
 * Implements a toolstrip as a desktop client whose Swing component stacks a header of tab buttons
 * above a panel that shows the selected tab's content. The tab model is a unique client collection
 * that this object listens to. Adding, removing or moving tabs therefore updates each tab's
 * back-reference and, once the component exists, the header and content. Changes to the selected
 * tab, display state, collapsibility and header hiding are applied in processAttributeChange, also
 * only after creation. createComponent replays the model and the neighbours registered earlier. In
 * the popup state the content panel is shown in an overlay anchored under the header.
 */
package com.mathworks.toolstrip;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.desktop.client.UniqueClientCollection;
import com.mathworks.desktop.overlay.AnchorPosition;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.plaf.ToolstripHeaderUI;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.logger.Log;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class DefaultToolstrip extends BasicClient implements Toolstrip,
                                                             ClientCollectionListener<ToolstripTab> {
    private static final Log LOG = Log.getInstance("com.mathworks.toolstrip.DefaultToolstrip");

    static {
        // Install the toolstrip look and feel before any toolstrip is created
        TSLookAndFeel.install();
    }

    /**
     * Client property key on each tab neighbour holding its SwingConstants edge; getTabNeighbors
     * filters on it.
     */
    public static final String TOOLSTRIP_EDGE_PROPERTY_KEY = "toolstrip-edge";

    public static final String TOOLSTRIP_COMPONENT_NAME = "toolstrip";
    /**
     * Root-pane client property under which the hierarchy listener in createComponent stores this
     * toolstrip, so code holding a window can reach its toolstrip.
     */
    public static final String TOOLSTRIP_PROPERTY_KEY = "toolstrip";

    /**
     * Tabs in display order. The constructor registers this toolstrip as the collection's
     * listener, so every change reaches clientAdded, clientRemoved or clientMoved.
     */
    private final ClientCollection<ToolstripTab> fModel = new UniqueClientCollection<ToolstripTab>();
    /**
     * Null until createComponent runs, as is fHeaderPanel, which is why the listener and attribute
     * handlers test isComponentCreated before using them.
     */
    private ContentPanel fContentPanel;
    private ToolstripHeaderPanel fHeaderPanel;
    /**
     * Tab neighbours are kept apart from the component so that those added before createComponent
     * can be put into the header when it is built.
     */
    private final List<JComponent> fExtraComponents = new ArrayList<JComponent>();
    /**
     * Overlay showing the content in the popup state; its dispose callback sets this back to null.
     */
    private Overlay fPopup;
    /**
     * Set to null by PendingSelectedTabLog's run once logged; while non-null, a SELECTED_TAB
     * change stores the new tab name in it for that log.
     */
    private PendingSelectedTabLog fPendingSelectedTabLog;

    private static final boolean LOG_TAB_SELECTION = false;

    /**
     * Constructs an empty DefaultToolstrip.
     */
    @Inject
    public DefaultToolstrip() {
        this(TOOLSTRIP_COMPONENT_NAME);
    }

    public DefaultToolstrip(String name) {
        super(name);
        // Registering here means tabs added before the component exists still get their toolstrip
        // reference set in clientAdded.
        fModel.addClientCollectionListener(this);
    }

    @Override
    @NotNull
    protected JComponent createComponent() {
        JPanel toplevelPanel = new TopLevelPanel();

        fContentPanel = new ContentPanel();
        fContentPanel.putClientProperty(TSUtil.IS_PART_OF_TOOLSTRIP_KEY, Boolean.TRUE);
        fHeaderPanel = new ToolstripHeaderPanel(this);
        fHeaderPanel.putClientProperty(TSUtil.IS_PART_OF_TOOLSTRIP_KEY, Boolean.TRUE);
        // Neighbours added before the component existed are placed into the header now, in
        // insertion order.
        for (JComponent extraComponent : fExtraComponents)
            addExtraComponent(extraComponent);

        // With NO_TABS set the header is built but not added; processAttributeChange adds or
        // removes it later when the attribute flips.
        if (!getAttribute(NO_TABS))
            toplevelPanel.add(fHeaderPanel, BorderLayout.NORTH);
        
        // Replays the model into the header, since clientAdded skipped the header for tabs added
        // before creation.
        for (int index = 0; index < fModel.size(); index++)
            fHeaderPanel.addTab(index, fModel.get(index));

        // Places or pops up the content according to the current STATE, which needs both panels
        // created above.
        updateContent(toplevelPanel);
        // Whenever the panel's hierarchy changes, the enclosing window's root pane is tagged with
        // this toolstrip under TOOLSTRIP_PROPERTY_KEY; windows that are not RootPaneContainers are
        // skipped.
        toplevelPanel.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                final Window window = SwingUtilities.windowForComponent(e.getComponent());
                    if (window instanceof RootPaneContainer) {
                        ((RootPaneContainer) window).getRootPane().putClientProperty(TOOLSTRIP_PROPERTY_KEY, DefaultToolstrip.this);
                    }
            }
        });

        return toplevelPanel;
    }

    /**
     * Top-level container with the header in NORTH and, when expanded, the content in CENTER; it
     * is not focusable itself.
     */
    private class TopLevelPanel extends JPanel {
        private TopLevelPanel() {
            super(new BorderLayout());
            setFocusable(false);
        }

        /**
         * Header mnemonics are active only while this panel is displayable: they are enabled after
         * addNotify and disabled before removeNotify tears down the peer.
         */
        @Override
        public void addNotify() {
            super.addNotify();
            ((ToolstripHeaderUI)fHeaderPanel.getUI()).enableMnemonics();
        }

        @Override
        public void removeNotify() {
            ((ToolstripHeaderUI)fHeaderPanel.getUI()).disableMnemonics();
            super.removeNotify();
        }
    }

    /**
     * Applies the current STATE to the top-level panel. Any open popup is disposed first. Its
     * dispose callback only collapses the toolstrip if STATE is still EXPANDED_AS_POPUP, so a
     * deliberate change to another state is not overridden.
     */
    private void updateContent(JComponent tlpanel) {
        Disposer.dispose(fPopup);
        switch (getAttribute(STATE)) {
            case EXPANDED:
                // The ancestor check avoids adding the content panel again when it is already in
                // place.
                if (!tlpanel.isAncestorOf(fContentPanel))
                    tlpanel.add(fContentPanel, BorderLayout.CENTER);
                setCurrentTabContent();
                break;
            case EXPANDED_AS_POPUP:
                // Without an overlay manager for this panel, the popup state changes nothing on
                // screen.
                final OverlayManager overlayManager = OverlayManagers.get(tlpanel);
                if (overlayManager != null) {
                    tlpanel.remove(fContentPanel);
                    // Content is only loaded here if the panel is empty, for example when the
                    // toolstrip was created collapsed with tabs already present and is then popped
                    // up.
                    if (!fContentPanel.isContentSet()) {
                        setCurrentTabContent();
                    }
                    // The popup takes the top-level panel's width and the toolstrip height plus
                    // the shadow band, and the overlay is anchored at the header's southwest
                    // corner with zero offsets and that height.
                    fContentPanel.setSizeFromParent(tlpanel);
                    fPopup = overlayManager.addOverlay(fContentPanel, OverlayConstraints.popup(fHeaderPanel, AnchorPosition.SOUTHWEST,
                                                                                               0, 0, -1, fContentPanel.getHeight()));
                    // When the overlay is disposed, the field is cleared, and a state that is
                    // still popped up falls back to COLLAPSED.
                    Disposer.register(new Disposable() {
                        public void dispose() {
                            fPopup = null;
                            final State currentState = getAttribute(STATE);
                            if (currentState == State.EXPANDED_AS_POPUP) {
                                setAttribute(STATE, State.COLLAPSED);
                            }
                        }
                    }, fPopup);
                }
                break;
            case COLLAPSED:
                // Collapsing only detaches the content; the header stays visible.
                tlpanel.remove(fContentPanel);
                break;
        }
    }

    /**
     * Looks up the tab named by SELECTED_TAB; an empty or unknown name leaves the current content
     * untouched.
     */
    private void setCurrentTabContent() {
        final ToolstripTab selectedTab = getModel().get(getCurrentTab());
        if (selectedTab != null) {
            setContent(selectedTab);
        }
    }

    /**
     * Runs after the tab has entered the model. A tab still owned by another toolstrip is first
     * removed there. That toolstrip's clientRemoved requires the tab to still point at it, so the
     * removal must come before setToolstrip(this).
     */
    public void clientAdded(final ClientCollectionListener.Added<ToolstripTab> e) {
        final ToolstripTab tab = e.getClient();
        final Toolstrip parent = tab.getToolstrip();
	    if (parent != null) {
		    parent.getModel().remove(tab);
	    }
        final String title = tab.getAttribute(Client.TITLE);

        Preconditions.checkNotNull(title, "TITLE attribute is required, but missing");
        
        // DefaultToolstripTab.setToolstrip requires the tab to be in this model already, which
        // holds because the listener fires after insertion.
        tab.setToolstrip(this);
        if (isComponentCreated()) {
            fHeaderPanel.addTab(e.getIndex(), tab);
            // If the new tab's name is already the selected one, its content is shown at once.
            if (getCurrentTab().equals(tab.getName()))
                setContent(tab);
            refresh();
        }
    }

    /**
     * Runs after the tab has left the model; setToolstrip(null) on a DefaultToolstripTab would
     * fail otherwise.
     */
    public void clientRemoved(ClientCollectionListener.Removed<ToolstripTab> e) {
        final ToolstripTab tab = e.getClient();
        Preconditions.checkArgument(tab.getToolstrip() == this,
                      "Attempt to remove tab '%s' from wrong toolstrip", tab.getName());
        tab.setToolstrip(null);
        if (isComponentCreated()) {
            fHeaderPanel.removeTab(e.getIndex(), tab);
            // Removing the selected tab selects its left neighbour in the remaining model, or the
            // new first tab. Removing selected index 2 selects index 1, and removing index 0
            // selects what is now index 0. With no tabs left, the content becomes an empty panel
            // while SELECTED_TAB keeps the old name.
            if (getCurrentTab().equals(tab.getName())) {
                if (getModel().size() == 0) {
                    fContentPanel.setContent(new JPanel());
                } else {
                    setAttribute(SELECTED_TAB, getModel().get(Math.max(e.getIndex() - 1, 0)).getName());
                }
            }
            refresh();
        }
    }

    /**
     * Moves the header child at the old index to the new index to mirror the model, which relies
     * on the header's child at each tab index being that tab's button.
     */
    public void clientMoved(ClientCollectionListener.Moved<ToolstripTab> e) {
        final ToolstripTab tab = e.getClient();
        Preconditions.checkArgument(tab.getToolstrip() == this,
                      "Attempt to move tab '%s' within wrong toolstrip", tab.getName());
        if (isComponentCreated()) {
            ToolstripHeaderPanel header = fHeaderPanel;
            Component toolstripTabButton = header.getComponent(e.getIndex());
            header.remove(e.getIndex());
            header.add(toolstripTabButton, e.getDstIndex());
            refresh();
        }
    }

    /**
     * Replaces whatever the content panel shows with the tab's own component.
     */
    private void setContent(final ToolstripTab tab) {
        fContentPanel.setContent(tab.getComponent());
    }

    /**
     * Returns the panel showing the content of the currently selected tab.
     *
     * @return the content panel
     */
    public JComponent getContentPanel() {
        return fContentPanel;
    }

    /**
     * Reads the header size, so it needs createComponent to have run.
     */
    public int getHeaderHeight() {
        return fHeaderPanel.getHeight();
    }

    public int getContentHeight() {
        return fContentPanel.getHeight();
    }

    /**
     * Actions panels are tab neighbours on the RIGHT edge, so removeActionsPanel simply delegates
     * to removeTabNeighbor.
     */
    public void addActionsPanel(JComponent component) {
        addTabNeighbor(component, SwingConstants.RIGHT);
    }

    /**
     * The edge is stored on the component itself so getTabNeighbors can filter later. The header
     * only receives the component now if it exists; otherwise createComponent adds it.
     */
    public void addTabNeighbor(JComponent component, int edge) {
        component.putClientProperty(TOOLSTRIP_EDGE_PROPERTY_KEY, edge);
        fExtraComponents.add(component);
        if (isComponentCreated()) {
            addExtraComponent(component);
            fHeaderPanel.revalidate();
            fHeaderPanel.repaint();
        }
    }

    /**
     * Returns the neighbours added with the given edge in insertion order. Components without the
     * edge property are skipped, and an edge nobody used yields an empty array.
     */
    public JComponent[] getTabNeighbors(int edge) {
        final List<JComponent> neighbors = new ArrayList<JComponent>(fExtraComponents.size());
        for (final JComponent component : fExtraComponents) {
            Integer prop = (Integer) component.getClientProperty(TOOLSTRIP_EDGE_PROPERTY_KEY);
            // prop == edge unboxes the Integer, so values are compared, not identities.
            if (prop != null && prop == edge) {
                neighbors.add(component);
            }
        }
        return neighbors.toArray(new JComponent[neighbors.size()]);
    }

    private void addExtraComponent(JComponent component) {
        fHeaderPanel.add(component);
    }

    public void removeTabNeighbor(JComponent component) {
        fExtraComponents.remove(component);
        if (isComponentCreated()) {
            fHeaderPanel.remove(component);
            fHeaderPanel.revalidate();
            fHeaderPanel.repaint();
        }
    }

    public void removeActionsPanel(JComponent component) {
        removeTabNeighbor(component);
    }

    /**
     * Attribute changes reach the UI only once the component exists. Before that they are only
     * stored, and the checks below do not run; STATE, SELECTED_TAB and NO_TABS are read again in
     * createComponent.
     */
    protected void processAttributeChange(AttributeChangeEvent e) {
        final Attribute<?> attribute = e.getAttribute();
        if (attribute == SELECTED_TAB) {
	        if (isComponentCreated()) {
		        // The new value is a tab name; an unknown name is logged as a warning and the
		        // content is left as it was.
		        final ToolstripTab tab = getModel().get((String) e.getNewValue());
                if (fPendingSelectedTabLog != null) {
                    fPendingSelectedTabLog.fNewTabName = tab.getName();
                }
		        if (tab != null) {
			        setContent(tab);
		        } else {
			        LOG.warn("Selected missing tab %s", e.getNewValue());
		        }
		        refresh();
	        }
        } else if (attribute == STATE) {
	        if (isComponentCreated()) {
		        final State newValue = (State) e.getNewValue();
		        // Minimize logging fires on every change to EXPANDED, but on COLLAPSED only when
		        // coming directly from EXPANDED, so a popup closing to COLLAPSED logs nothing.
		        if (newValue == State.EXPANDED) {
                    UIEventLogger.logStateChange("toolstrip", fHeaderPanel, "MINIMIZE", "TOOLSTRIP", "false");
		        } else if (newValue == State.COLLAPSED) {
                    if (e.getOldValue() == State.EXPANDED) {
                        UIEventLogger.logStateChange("toolstrip", fHeaderPanel,  "MINIMIZE", "TOOLSTRIP", "true");
                    }
		        }
		        // updateContent disposes any popup and rearranges the content for the new state.
		        updateContent(getComponent());
		        refresh();
	        }
        } else if (attribute == COLLAPSABLE) {
	        if (isComponentCreated()) {
		        final boolean newValue = (Boolean) e.getNewValue();
		        // COLLAPSABLE and NO_TABS exclude each other: turning one on while the other is
		        // true reverts the change and throws IllegalArgumentException. Turning COLLAPSABLE
		        // off forces STATE to EXPANDED, which re-enters this method for STATE.
		        if (newValue) {
					if (getAttribute(NO_TABS)) {
						setAttribute(COLLAPSABLE, false);
						throw new IllegalArgumentException("Attribute COLLAPSIBLE cannot be set to true while toolstrip is in NO_TABS state");
					}
				} else {
					setAttribute(STATE, State.EXPANDED);
				}
		        refresh();
	        }
        } else if (attribute == NO_TABS) {
			if (isComponentCreated()) {
				final boolean newValue = (Boolean) e.getNewValue();
				if (newValue) {
					if (getAttribute(COLLAPSABLE)) {
						setAttribute(NO_TABS, false);
						throw new IllegalArgumentException("Attribute NO_TABS cannot be set to true while toolstrip is in COLLAPSIBLE state");
					}
					// Hiding tabs only removes the header from the top-level panel; the model
					// keeps its tabs.
					getComponent().remove(fHeaderPanel);
				} else {
					// The parent check avoids adding the header twice.
					if (fHeaderPanel.getParent() == null) {
						getComponent().add(fHeaderPanel, BorderLayout.NORTH);
					}
				}
				refresh();
			}
		}
    }

    /**
     * Gets the tab identifier of the tab that is currently selected. An empty string will be
     * returned if this toolstrip doesn't have a selected tab.
     *
     * @return the currently selected tab
     */
    @NotNull
    public String getCurrentTab() {
        final String selected = getAttribute(SELECTED_TAB);
        // A null attribute value is reported as an empty string to keep the NotNull contract.
        return selected == null ? "" : selected;
    }

    /**
     * Sets the currently selected tab. The tab identifier is the name associated with
     * one of the tabs. If the tab identifier does not match any of the tabs then the method
     * returns false.
     *
     * @param tabName the tab to select
     * @return true if the tab was successfully selected
     */
    public boolean setCurrentTab(final @NotNull String tabName) {
        // An unknown name returns false and leaves SELECTED_TAB unchanged. A known name goes
        // through setAttribute, so processAttributeChange updates the content.
        final ToolstripTab selectedTab = getModel().get(tabName);
        boolean found = selectedTab != null;
        if (found) {
            setAttribute(SELECTED_TAB, tabName);
        }
        return found;
    }

    /**
     * Gets the model associated with this toolstrip.
     *
     * @return the toolstrip model
     */
    @NotNull
    public ClientCollection<ToolstripTab> getModel() {
        return fModel;
    }

    /**
     * Only DefaultToolstripTabGroup is wired up, and its setParent appends its tabs to this model;
     * other group types are ignored.
     */
    public void addTabGroup(ToolstripTabGroup group) {
        if (group instanceof DefaultToolstripTabGroup) {
            ((DefaultToolstripTabGroup)group).setParent(this);
        }
    }

    public void removeTabGroup(ToolstripTabGroup group) {
        if (group instanceof DefaultToolstripTabGroup) {
            // A group attached to a different toolstrip is left alone.
            if (((DefaultToolstripTabGroup)group).getParent() == this)  {
                ((DefaultToolstripTabGroup)group).setParent(null);
            }
        }
    }

    /**
     * Null-layout panel that shows a tab component at the fixed toolstrip height, either inside
     * the top-level panel or as the popup overlay.
     */
    public class ContentPanel extends JPanel {
        private int fToolstripHeight;
        private Dimension fSizeFromParent;

        private ContentPanel() {
            super(null);
            setOpaque(false);
            // Height is read once from ToolstripSize at construction.
            fToolstripHeight = ToolstripSize.HEIGHT.get();
            setName("toolstrip.content");
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }

        /**
         * Removes any previous tab component before adding the new one, so this method leaves
         * exactly one child.
         */
        void setContent(JComponent component) {
            removeAll();
            add(component);
            revalidate();
            repaint();
        }

        /**
         * In the popup state a 10 pixel shadow band is painted at the bottom, fading from
         * translucent black at height-10 to transparent at the full height set by
         * setSizeFromParent. With toolstrip height 93 the panel is 103 high and the band covers 93
         * to 103, so this relies on setSizeFromParent having run.
         */
        @Override
        public void paint(Graphics g) {
            super.paint(g);	
            final State currentState = getAttribute(STATE);
            if (currentState.equals(State.EXPANDED_AS_POPUP)){
                Graphics2D g2D = (Graphics2D)g;
                final Point upperLeft = getLocation();
                Color shadowDark = new Color(0,0,0,167);
                Color shadowLight = new Color(0,0,0,0);
                g2D.setPaint(new GradientPaint(upperLeft.x, fSizeFromParent.height-10, shadowDark, upperLeft.x, fSizeFromParent.height, shadowLight));
                g2D.fillRect(upperLeft.x, fSizeFromParent.height-10, fSizeFromParent.width, fSizeFromParent.height);        
            }
        }

        /**
         * updateContent uses this to load the selected tab only when nothing is shown yet.
         */
        public boolean isContentSet() {
            return getComponentCount() > 0;
        }

        public void setSizeFromParent(JComponent tlpanel) {
            fSizeFromParent = new Dimension(tlpanel.getWidth(), fToolstripHeight + 10);  //10 for shadow
            setSize(fSizeFromParent);   
        }

        /**
         * Preferred size follows the parent's width at the fixed toolstrip height, without the
         * popup shadow.
         */
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(getParent().getWidth(), fToolstripHeight);
        }

        /**
         * With one child, that child fills the width at the toolstrip height. With more, the first
         * child is pinned at its preferred size to the bottom-right corner and the second fills
         * the area; width 800, height 90 and a 20x16 first child give it bounds (780, 74, 20, 16).
         * Children beyond the second are not laid out.
         */
        @Override
        public void layout() {
            if (getComponentCount() > 0) {
                final int w = getWidth();
                final int h = fToolstripHeight;
                int c = 0;
                if (getComponentCount() > 1) {
                	Component p = getComponent(c++);
                    Dimension ps = p.getPreferredSize();
	                p.setBounds(w - ps.width, h - ps.height, ps.width, ps.height);
                }
                getComponent(c).setBounds(0, 0, w, h);
            }
        }
    }

    /**
     * Deferred record of a tab switch: run logs a SELECTED event for the new tab only if it
     * differs from the original, then clears fPendingSelectedTabLog so a later switch starts a new
     * record.
     */
    private class PendingSelectedTabLog implements Runnable {
        String fOriginalTabName;
        String fNewTabName;
        PendingSelectedTabLog(String originalTabName, String newTabName) {
            fOriginalTabName = originalTabName;
            fNewTabName = newTabName;
        }
        public void run() {
            if (!fNewTabName.equals(fOriginalTabName)) {
                UIEventLogger.logStateChange(fNewTabName, fHeaderPanel, "SELECTED", "TOOLSTRIP_TAB", "true");
            }
            fPendingSelectedTabLog = null;
        }
     }

    /**
     * Delegates to the header panel, so the component must have been created.
     */
    public void relinquishFocus() {
        fHeaderPanel.relinquishFocus();
    }
}
