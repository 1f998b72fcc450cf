package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.CustomizablePopupMenu;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Implements the context menu for items in the toolstrip and quick access bar
 * <p>
 * This consists of added standard menu items which are added to the context menu and any contributions made as specified in {@link TSContextMenuContributor}
 * and contributed by the factory class
 */
public class ToolstripContextMenu {
    /**
     * One toolkit-wide listener serves every toolstrip. This flag stops later install calls from
     * adding a second listener, which would build and show each menu twice.
     */
    private static boolean sIsListenerInstalled = false;
    /**
     * Component that received the last MOUSE_PRESSED, cleared on MOUSE_RELEASED. A popup trigger
     * is honoured only on this same component, so a press on one component dragged and released
     * over another opens no menu.
     */
    private static Component sPressedComponent;

    private ToolstripContextMenu() {}
    
    /**
     * Install menu for a toolstrip
     * @param toolstrip
     */
    public static void install(final Toolstrip toolstrip){
        toolstrip.getComponent().addMouseListener(new MouseAdapter() {
        });
        
        // Special listener installed to replace show the default menu if there are no special ones
        if(!sIsListenerInstalled) {        
            // MOUSE_EVENT_MASK delivers press, release and click events, but not motion events, to
            // this listener for every component in the application.
            Toolkit.getDefaultToolkit().addAWTEventListener(new ContextEventListener(), AWTEvent.MOUSE_EVENT_MASK);
            sIsListenerInstalled = true;
        }
    }
    
    /** 
     * Hook for removing any listeners
     * 
     * @param toolstrip
     */
    public static void uninstall(final Toolstrip toolstrip){
        
    }
    
    private static class ContextEventListener implements AWTEventListener {

        @Override
        public void eventDispatched(AWTEvent event) {
            // Record the last place the press happened
            if (event instanceof MouseEvent) {
                final MouseEvent mouseEvent = (MouseEvent) event;
                if(event.getID() == MouseEvent.MOUSE_PRESSED){
                    sPressedComponent = mouseEvent.getComponent();
                }
                
                final boolean isPopupTrigger = mouseEvent.isPopupTrigger();
                final Component component = mouseEvent.getComponent();
                
                // Accept popup trigger on the same component that was pressed on (avoids drag and release)
                if (isPopupTrigger && (component == sPressedComponent)) {
                    
                    final ToolInfo info = getToolInfo(component, mouseEvent.getPoint());
                    final boolean hasQuickAccessAction = quickAccessActionAvailable(info);
                    final boolean hasCollapseAction = collapseActionAvailable(info);

                    // A menu is built only when a quick access bar was found. The first clause
                    // adds nothing beyond the second.
                    if((info.iToolstrip != null && info.iQuickAccessBar != null) || info.iQuickAccessBar != null){
                        
                        // If have a customizable menu then add contributions that use it
                        if (component instanceof CustomizablePopupMenu) {
                            // The customizer is set only when at least one standard action
                            // applies. Without one, nothing is added to a customizable menu, and
                            // ancestor contributions are skipped as well.
                            if(hasQuickAccessAction || hasCollapseAction){
                                final CustomizablePopupMenu customizablePopupMenu = (CustomizablePopupMenu) component;
                                customizablePopupMenu.setCustomizer(new PopupMenuCustomizer() {
                                    @Override
                                    public void customize(JPopupMenu popupMenu) {
                                        // Separates the component's own menu items from the
                                        // toolstrip items appended after them.
                                        popupMenu.addSeparator();

                                        populateMenu(popupMenu, component, mouseEvent, info, hasQuickAccessAction, hasCollapseAction);
                                    }
                                });
                            }
                        }
                        
                        // With popups on menu items default customizing seems not to work so if we 
                        // detect we are on a menu item then we need to fall back on a manually built menu
                        else if(component instanceof JMenuItem){
                            // Do nothing currently
                        }
                        
                        // If no auto menu already then fall back to a manual one
                        else {
                            final MJPopupMenu popupMenu = new MJPopupMenu();
                            popupMenu.setName("ToolstripContextMenu");
                            populateMenu(popupMenu, component, mouseEvent, info, hasQuickAccessAction, hasCollapseAction);
                            
                            // Show the popup, appropriate to type
                            if (popupMenu.getComponentCount() > 0) {
                                
                                if(PlatformInfo.isUnix()) {
                                    // On Linux "List" does not highlight properly as the popup window is shown but popup is still closing
                                    // requesting popup open straight away was intermittent (depending on system response) so instead scheduling
                                    // open with invokeLater()
                                    EventQueue.invokeLater(new Runnable(){
                                        public void run() {
                                            // By the time the deferred call runs, the component
                                            // may have been hidden or removed. Showing a popup on
                                            // a component that is not showing would fail.
                                            if (component.isShowing()) {
                                                // The event coordinates are relative to the
                                                // component, which is the invoker passed here.
                                                popupMenu.show(component, mouseEvent.getX(), mouseEvent.getY());
                                            }
                                        }
                                    });
                                } else {
                                    popupMenu.show(component, mouseEvent.getX(), mouseEvent.getY());
                                }
                                
                            }
                        }

                    }
                }
            }

            // This must stay after the trigger check. Where the popup trigger arrives on the
            // release event, the pressed component is still recorded when that check runs, and is
            // cleared only afterwards.
            if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                sPressedComponent = null;
            }
        }
    }
    
    /**
     * The order matters. Standard actions come first, then contributions from innermost to
     * outermost. The retain-overlays flag is read last, so a contributor can set it on the menu
     * while contributing.
     */
    private static void populateMenu(JPopupMenu popupMenu, final Component component, MouseEvent mouseEvent, ToolInfo info, boolean hasQuickAccessAction, boolean hasCollapseAction) {
        addActions(popupMenu, info, hasQuickAccessAction, hasCollapseAction);
        getAncestorContributions(popupMenu, component, mouseEvent);
        final Boolean retainOverlays = (Boolean)popupMenu.getClientProperty(TSContextMenuContributor.RETAIN_OVERLAYS_PROPERTY);
        // When the property is missing or false, the closer is installed. Only an explicit TRUE
        // keeps the component's overlays open after the menu closes.
        if(retainOverlays == null || !retainOverlays) {
            popupMenu.addPopupMenuListener(new PopupCloser(component));
        }
    }


    /**
     * Walks from the component up to the root. Each level can contribute twice: as a contributor
     * itself, and through its client property. Every ancestor is visited, not just the first one
     * that contributes.
     */
    private static void getAncestorContributions(JPopupMenu popupMenu, Component component, MouseEvent mouseEvent) {
        Component currentComponent = component;
        do{
            // Allow components to add their contributions
            if (currentComponent instanceof TSContextMenuContributor) {
                ((TSContextMenuContributor) currentComponent).contributeToToolsripContextMenu(popupMenu, mouseEvent);
            }
            
            // And also allow the parents to do so if they want, e.g. in case of library view where it is a tree also and it expects and relies on the parent contributing
            if (currentComponent instanceof JComponent) {
                // The client property must hold a TSContextMenuContributor. Any other non-null
                // value makes this cast throw.
                final TSContextMenuContributor contributor = (TSContextMenuContributor) ((JComponent) currentComponent)
                        .getClientProperty(TSContextMenuContributor.PROPERTY_KEY);
                if(contributor != null){
                    contributor.contributeToToolsripContextMenu(popupMenu, mouseEvent);
                }
            }
            currentComponent = currentComponent.getParent();
        } while(currentComponent != null);
    }
    
    /**
     * One-shot listener. When the menu hides, it closes the component's overlay popups and then
     * unregisters itself, so a menu that is shown again does not pile up closers.
     */
    private static class PopupCloser implements PopupMenuListener {
        private Component iComponent;
        
        private PopupCloser(Component component) {
            iComponent = component;
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Do nothing
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            final OverlayManager popups = OverlayManagers.get(iComponent);
            if (popups != null) {
                popups.removePopups();
            }
            ((JPopupMenu)e.getSource()).removePopupMenuListener(this);
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            // Do nothing
        }
    }
    
    /**
     * Tool path, toolstrip, quick access toolbar and component found for a context menu request
     */
    private static class ToolInfo {
        private Toolstrip iToolstrip;
        private QuickAccessToolBar iQuickAccessBar;
        private TSToolPath iToolPath;
        private JComponent iComponent;
    }
    
    /**
     * Find tool path, toolstrip, and QuickAccessToolbar info associated
     * with the component.
     */
    private static ToolInfo getToolInfo(final Component component, final Point point){      
        ToolInfo info = new ToolInfo();
        
        // Scan up from the component until a tool path, toolstrip, and a quick access toolbar is found 
        if (!(component instanceof PopupList)) {
            
            if((component instanceof JComponent)){
                info.iComponent = (JComponent) component;
            }

            Component currentComponent = component;
            while (currentComponent != null) {
                if (currentComponent instanceof JComponent) {
                    info.iToolPath = (TSToolPath) ((JComponent) currentComponent)
                            .getClientProperty(TSFactory.TOOL_PATH_PROPERTY_KEY);
                    // Check if have toolpath for a gallery item
                    if (info.iToolPath == null) {
                        // Gallery items carry their tool path on the item's action rather than on
                        // the component.
                        Item item = (Item) ((JComponent) currentComponent).getClientProperty("item");
                        if (item != null) {
                            info.iToolPath = (TSToolPath)item.getAction().getValue(TSFactory.TOOL_PATH_PROPERTY_KEY);
                        }
                    }
                }
                
                // If found tool exit to preserve path from immediate parent
                if (info.iToolPath != null || isToolComponent(currentComponent)) {
                    break;
                }
                
                currentComponent = currentComponent.getParent();
            }
        } else {
            PopupList popuplist = (PopupList) component;
            // The point is in list coordinates. locationToIndex returns -1 when the list is empty,
            // which leaves the tool path null.
            final int index = popuplist.locationToIndex(point);
            if(index >= 0){
                info.iToolPath = (TSToolPath) ((ListItem) popuplist.getModel().getElementAt(index)).getAttributes().getAttribute(TSFactory.TOOL_PATH_ATTRIBUTE);
            }
            info.iComponent = (JComponent) component;
        }

        // The lookup always starts from the clicked component, even when the path search stopped
        // at an ancestor.
        info.iToolstrip = TSRobot.getToolstripFor(component);
        // The bar of the found toolstrip is preferred. Otherwise the search looks for a bar among
        // the component's ancestors, such as a detached quick access bar.
        info.iQuickAccessBar = info.iToolstrip != null ? TSRobot.getQuickAccessToolBar(info.iToolstrip)
                : TSRobot.getQuickAccessToolBarAncestor(component);

        return info;
    }
    
    // Checks a component to see if indicates that it is behaving like a tool
    private static boolean isToolComponent(Component currentComponent) {
        if(currentComponent instanceof JComponent){
            final Object isaTool = ((JComponent)currentComponent).getClientProperty(TSFactory.TOOL_COMPONENT_PROPERTY_KEY);
            // The "tool component" property must be a Boolean, or this cast throws. A missing
            // property means not a tool.
            return isaTool != null && (Boolean)isaTool;
        }
        return false;
    }

    private static boolean quickAccessActionAvailable(ToolInfo info){
        return info.iToolPath != null ;
    }
    
    private static boolean collapseActionAvailable(ToolInfo info){
        // The casts below require the toolstrip to be a DefaultToolstrip.
        if (info.iToolstrip != null && info.iComponent != null) {
            // Check within toolstrip
            if ((SwingUtilities.isDescendingFrom(info.iComponent, info.iToolstrip.getComponent())) ||
                SwingUtilities.isDescendingFrom(info.iComponent, ((DefaultToolstrip) info.iToolstrip).getContentPanel()) ||
               info.iComponent == ((DefaultToolstrip) info.iToolstrip).getContentPanel()) {
            
                // if within quick access then don't allowaccess to collapse toolstrip
                if(info.iQuickAccessBar != null){
                    // Collapsing is offered inside the toolstrip, but never on the quick access
                    // bar or any component inside it.
                    return info.iComponent != info.iQuickAccessBar.getComponent() && info.iComponent != null &&
                           !SwingUtilities.isDescendingFrom(info.iComponent, info.iQuickAccessBar.getComponent());
                } else {
                    return true;
                }
            }
        }
       return false;
    }
    
    private static void addActions(JPopupMenu popupMenu, ToolInfo info, boolean hasQuickAccessAction, boolean hasCollapseAction) 
    {
        // Add add/remove quick access actions (both controlled by quick access action)
        if(hasQuickAccessAction){
            addQuickAccessActions(popupMenu, info);
            
            // Check if separator needed
            if(hasCollapseAction){
                // A separator is added only when both groups are present, so the menu never starts
                // or ends with one.
                popupMenu.addSeparator();
            }
        }
        
        // Add an action to collapse toolstrip (controlled by toolstrip action)
        if(hasCollapseAction){
            popupMenu.add(new CollapseToolstripAction(info.iToolstrip));
        }
    }
    
    private static void addQuickAccessActions(JPopupMenu popupMenu, ToolInfo info)
    {
        // The bar is non-null here because the listener builds a menu only when a bar was found. A
        // component inside the bar gets Remove. Any other component gets Add.
        if (SwingUtilities.isDescendingFrom(info.iComponent, info.iQuickAccessBar.getComponent())) {
            popupMenu.add(new RemoveFromQuickAccessAction(info.iQuickAccessBar, info.iToolPath));
            // The label toggle is offered only for buttons with an icon, so hiding the label still
            // leaves something visible.
            if ((info.iComponent instanceof MJButton || info.iComponent instanceof MJToggleButton) && ((AbstractButton) info.iComponent).getIcon() != null) {
                popupMenu.add(new ToggleLabelVisibilityAction(info.iQuickAccessBar, info.iToolPath));
            }
        }
        else {
            popupMenu.add(new AddToQuickAccessAction(info.iQuickAccessBar, info.iToolPath));
        }
    }

    private static class AddToQuickAccessAction extends MJAbstractAction {
        final private QuickAccessConfiguration iQuickConfig;
        final private TSToolPath iToolPath;
        /**
         * Captured when the menu is built, not when the item is clicked.
         */
        final private int iGrowthEnd;
        
        AddToQuickAccessAction(QuickAccessToolBar quickAccessToolBar, final TSToolPath toolPath) {
            super(Resources.getString("menuitem.AddToQuickAccess"));
            setComponentName("AddToQuickAccess");
            iQuickConfig = quickAccessToolBar.getConfiguration();
            iToolPath = toolPath;
            iGrowthEnd = quickAccessToolBar.getGrowthEnd();
            // Disabled when the tool is already in the bar, so the same tool cannot be added
            // twice.
            setEnabled(!iQuickConfig.containsTool(toolPath));

        }
        
        @Override
       public void actionPerformed(ActionEvent e) {
           // A growth end of LEFT inserts the tool at position 0. Any other value appends it at the
           // end.
           if(iGrowthEnd == SwingConstants.LEFT){
               iQuickConfig.insertTool(0, iToolPath);
           } else {
               iQuickConfig.addTool(iToolPath);
           } 
       }
    }

    private static class RemoveFromQuickAccessAction extends MJAbstractAction {
        final private QuickAccessConfiguration iQuickConfig;
        final private TSToolPath iToolPath;
        
        RemoveFromQuickAccessAction(QuickAccessToolBar quickAccessToolBar, final TSToolPath toolPath) {
            super(Resources.getString("menuitem.RemoveFromQuickAccess"));
            setComponentName("RemoveFromQuickAccess");
            iQuickConfig = quickAccessToolBar.getConfiguration();
            iToolPath = toolPath;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            iQuickConfig.removeTool(iToolPath);
        }
    }
    
    // Toggle button labels -  Action to toggle show/hide button labels
    private static class ToggleLabelVisibilityAction extends MJAbstractAction {
        final private QuickAccessConfiguration iQuickConfig;
        final private TSToolPath iToolPath;

        ToggleLabelVisibilityAction(QuickAccessToolBar quickAccessToolBar, final TSToolPath toolPath) {
            super();
            setComponentName("ToggleLabelVisibility");
            iQuickConfig = quickAccessToolBar.getConfiguration();
            iToolPath = toolPath;
            // The text reflects the label state at the time the menu was built.
            setName(Resources.getString(iQuickConfig.isLabelVisible(toolPath)?
                    "menuitem.HideLabel" :
                    "menuitem.ShowLabel"
                    )); 
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Reads the current state when clicked, so it flips correctly even if the state
            // changed after the menu was built.
            iQuickConfig.setLabelVisible(iToolPath, !iQuickConfig.isLabelVisible(iToolPath));
        }
    }   
}
