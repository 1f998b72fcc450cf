/*
 * Keeps a Swing toolbar in step with a quick-access configuration: a pluggable populator rebuilds
 * its contents from the configuration, an optional filter, the registry, the toolstrip and a
 * targeting manager. Rebuilds are triggered by registry updates, toolstrip STATE changes, tab
 * additions and removals (merged into one event-queue task), configuration changes and the
 * setters. Each rebuild then gives the buttons sequential mnemonics. The toolbar is created lazily
 * by getComponent, and nothing is populated until both it and a configuration exist. While the
 * toolbar is in a window, a mnemonics provider registered with that window exposes and clicks its
 * visible buttons.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.Predicate;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * A toolbar for the Quick Access section of the toolstrip.
 */
public class QuickAccessToolBar {

    private final Toolstrip fToolstrip;
    private final TSRegistry fRegistry;
    /**
     * Kept in a field so dispose can remove the same listener from the registry.
     */
    private TSRegistry.Listener fRegistryListener;
    private MJToolBar fToolBar;
    /**
     * Created in getComponent and registered with the toolbar's window only while the toolbar is
     * displayed.
     */
    private MnemonicsProvider fMnemonicsProvider;
    private ContextTargetingManager fTargetingManager;
    private QuickAccessConfiguration fConfig;
    /**
     * When non-null, each rebuild wraps the configuration in a filtered copy; null uses the
     * configuration as is.
     */
    private Predicate<TSToolPath> fFilter;
    /**
     * Created once and reused across configurations, so setConfiguration can remove it from the
     * old configuration before adding it to the new one.
     */
    private QuickAccessConfiguration.ChangeListener fConfigListener;
    
    /**
     * The constructor installs a default that delegates to TSFactory.populate; setPopulator
     * replaces it.
     */
    private ToolBarPopulator fPopulator;
    
    /**
     * Changing it triggers a rebuild but is not passed to the populator; code holding the toolbar
     * can reach this object through its client property and read getGrowthEnd.
     */
    private int fGrowthEnd = SwingConstants.LEFT;
    
    /**
     * Stored on the toolstrip so code holding only the toolstrip can find this toolbar, and
     * cleared again in dispose.
     */
    static final Attribute<QuickAccessToolBar> QUICK_ACCESS_TOOLBAR_ATTRIBUTE = new Attribute<QuickAccessToolBar>("QuickAccessToolBar");
    static final String QUICK_ACCESS_TOOLBAR_PROPERTY = "QuickAccessToolBar";
    
    /**
     * setConfiguration runs before any toolbar exists, so its updateToolBar call does nothing;
     * that is why installing the populator afterwards is fine. The registry must be non-null, but
     * the toolstrip may be null, in which case no STATE or tab listeners are added.
     */
    public QuickAccessToolBar(final Toolstrip toolstrip, @NotNull final TSRegistry registry, final QuickAccessConfiguration config) {
    	fToolstrip = toolstrip;
    	fRegistry = registry;
    	setConfiguration(config);
    	setPopulator(new ToolBarPopulator() {
    	    public void populate(JToolBar toolBar, QuickAccessConfiguration config, TSRegistry registry, Toolstrip toolstrip, ContextTargetingManager targetingManager) {
    	        TSFactory.populate(toolBar, config, registry, toolstrip, targetingManager);
    	    }
    	});
    	if (fToolstrip != null) {
    	    fToolstrip.setAttribute(QUICK_ACCESS_TOOLBAR_ATTRIBUTE, this);
            AttributeChangeListener attribListener = new AttributeChangeListener() {
                public void attributeChange(AttributeChangeEvent event) {
                    // Only STATE changes cause a rebuild; other attribute changes are ignored.
                    if (event.getAttribute() == Toolstrip.STATE) {
                        updateToolBar();
                    }
                }
            };
            fToolstrip.addAttributeChangeListener(attribListener);
            fToolstrip.getModel().addClientCollectionListener(new TabCollectionListener());
    	}
    	fRegistryListener = new TSRegistry.Listener() {
            public void registryUpdated(TSRegistry.UpdateEvent evt) {
                updateToolBar();
            }
    	};
    	// Any registry update rebuilds the whole toolbar.
    	registry.addCoalescingListener(fRegistryListener);
	}

	/**
	 * Does not rebuild; the new manager is used from the next update onward.
	 */
	public void setTargetingManager(ContextTargetingManager manager) {
	    fTargetingManager = manager;
	}
	
	public void setFilter(Predicate<TSToolPath> filter) {
	    fFilter = filter;
	    // Rebuilds at once; passing null removes the filtering.
	    updateToolBar();
	}
	
	public void setGrowthEnd(int direction) {
	    // Setting the current value again is a no-op, so it causes no rebuild.
	    if (direction != fGrowthEnd) {
	        fGrowthEnd = direction;
	        updateToolBar();
	    }
	}
	
	public int getGrowthEnd() {
	    return fGrowthEnd;
	}
	
    /**
     * Get the toolbar component, creating it on first use.
     * @return the toolbar component
     */
	public MJToolBar getComponent() {
		// On the first call the provider is built before the toolbar, because the toolbar's
		// addNotify registers it.
		if (fToolBar == null) {
            fMnemonicsProvider = new MnemonicsProvider() {
                @NotNull
                public Status<Component> select(@NotNull MnemonicPath mnemonicPath) {
                    // An empty path selects nothing and reports success.
                    if ((mnemonicPath.isEmpty())) {
                        return new Status.Success<Component>();
                    }
                    // Only the first mnemonic in the path is acted on: its component is cast to
                    // AbstractButton, logged as a key press under the button's name, and clicked.
                    Mnemonic mnemonic = mnemonicPath.getPath().get(0);
                    final AbstractButton button = (AbstractButton) mnemonic.getComponent();
                    UIEventLogger.logKeyPress(button.getName(), button, "BUTTON", new KeyStroke[] { TSUtil.getMnemonicStroke(mnemonic.getMnemonic()) });
                    button.doClick();
                    return new Status.Fail<Component>();
                }

                @NotNull
                public Mnemonics getMnemonics(@NotNull MnemonicPath mnemonicPath) {
                    // Only the top level lists mnemonics; any deeper path gets an empty set.
                    if (mnemonicPath.isEmpty()) {
                        List<Mnemonic> list = new ArrayList<Mnemonic>(fToolBar.getComponentCount());
                        // Note:  When searching for mnemonics, we *do not* expand
                        // the toolbar to show all components even when they don't fit
                        if (fToolBar.getWidth() > 0) {
                            for (int i = 0; i < fToolBar.getComponentCount(); i++) {
                                Component component = fToolBar.getComponent(i);
                                // Only TSButton and TSToggleButton components that are not on the
                                // overflow menu and are actually showing offer mnemonics; the cast
                                // to HasMnemonic below relies on this filter.
                                if (!(component instanceof TSButton) && !(component instanceof TSToggleButton)) continue;
                                if (fToolBar.isOnMoreMenu(component)) continue;
                                if (!component.isShowing()) continue;
                                Mnemonic mnemonic = ((HasMnemonic) component).getComponentMnemonic();
                                if (mnemonic != null) {
                                	list.add(mnemonic);
                                }
                            }
                        }
                        return new Mnemonics(list);
                    } else {
                        return new Mnemonics();
                    }
                }

                public Status<Component> cancel(@NotNull MnemonicPath mnemonicPath) {
                	return null;
                }

                public boolean isFocusOwner() {
                	return fToolBar.isFocusOwner();
                }

                public boolean isDefaultFocusOwner() {
                	return false;
                }
            };
            
            // The provider is registered after super.addNotify and unregistered before
            // super.removeNotify, and the window is looked up again each time.
            fToolBar = new MJToolBar() {
                @Override
                public void addNotify() {
                    super.addNotify();
                    MnemonicsManagers.get().register(fMnemonicsProvider, SwingUtilities.windowForComponent(this));
                }

                @Override
                public void removeNotify() {
                    MnemonicsManagers.get().unRegister(fMnemonicsProvider, SwingUtilities.windowForComponent(this));
                    super.removeNotify();
                }
            };
            fToolBar.setName("QuickAccessToolBar");			// NOT I18N
            fToolBar.setOpaque(false);
            fToolBar.setFloatable(false);
            fToolBar.setBorder(BorderFactory.createEmptyBorder());
            // Lets code that holds only the toolbar component reach this object.
            fToolBar.putClientProperty(QUICK_ACCESS_TOOLBAR_PROPERTY, this);
            fToolBar.setAllowButtonText(true);
            
            // This is the first population, and it only happens if a configuration is already set.
            updateToolBar();
		}
		
		return fToolBar;
	}

	public QuickAccessConfiguration getConfiguration() {
		return fConfig;
	}

	public void setConfiguration(QuickAccessConfiguration config) {
		// Passing the same instance is ignored. With null, the old listener is removed, and
		// updateToolBar then does nothing, so the toolbar keeps its current contents.
		if (fConfig != config) {
		    if (fConfig != null) {
		        fConfig.removeListener(fConfigListener);
		    }
			fConfig = config;
			if (fConfig != null) {
			    if (fConfigListener == null) {
			        fConfigListener = new QuickAccessConfiguration.ChangeListener() {
                        public void configurationChanged(QuickAccessConfiguration.ChangeEvent event) {
                            // A label visibility change only updates the matching button's text
                            // instead of rebuilding everything.
                            if (event.getType() == QuickAccessConfiguration.ChangeType.LABEL_VISIBILITY) {
                                // For the label visibility event we only need to update
                                // the button in question, and we don't need to update 
                                // the whole toolbar. Before getComponent there is no toolbar;
                                // its first population reads the label visibility.
                                if (fToolBar == null) {
                                    return;
                                }
                                TSToolPath path = event.getTool().getPath();
                                // Components are matched by the tool path stored in their client
                                // property. Only the first match is handled, and it is updated
                                // only if it is an ExtendedButton.
                                for (Component c : fToolBar.getComponents()) {
                                    TSToolPath p = (c instanceof JComponent) ? 
                                            (TSToolPath) ((JComponent) c).getClientProperty(TSFactory.TOOL_PATH_PROPERTY_KEY) : null;
                                    if (path.equals(p)) {
                                        if (c instanceof ExtendedButton) {
                                            ExtendedButton button = (ExtendedButton) c;
                                            boolean visible = event.getTool().isLabelVisible();
                                            if (visible) {
                                                button.unHideText();
                                            } else {
                                                button.hideText();
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // For all other types of changes we can defer to
                                // updateToolBar().  We can't do anything smarter because
                                // those other types of updates might add and remove toolbar
                                // elements, change the order, etc.
                                updateToolBar();
                            }
                        };
                    };
			    }
			    fConfig.addListener(fConfigListener);
			}
			updateToolBar();
		}
	}
	
	public void setPopulator(ToolBarPopulator populator) {
		fPopulator = populator;
	}
	
	public interface ToolBarPopulator {
		public void populate(JToolBar toolBar, QuickAccessConfiguration config, TSRegistry registry, Toolstrip toolstrip, ContextTargetingManager targetingManager);
	}
	
	/**
	 * This method does nothing until both the toolbar and a configuration exist. Mnemonics are
	 * then numbered in component order, counting only TSButton and TSToggleButton. For example,
	 * button, separator, toggle gives sequential mnemonics 0 and 1, and the separator uses no
	 * number.
	 */
	private void updateToolBar() {
		if ((fToolBar != null) && (fConfig != null)) {
            QuickAccessConfiguration config = fFilter == null ? fConfig : new QuickAccessConfiguration(fConfig, fFilter);
		    
			fPopulator.populate(fToolBar, config, fRegistry, fToolstrip, fTargetingManager);
			
			int mnemonic = 0;
			for (int i = 0; i < fToolBar.getComponentCount(); i++) {
			    Component c = fToolBar.getComponent(i);
			    if (c instanceof TSButton) {
			        ((TSButton) c).setButtonMnemonic(TSUtil.getSequentialMnemonic(mnemonic++));
			    } else if (c instanceof TSToggleButton) {
			        ((TSToggleButton) c).setButtonMnemonic(TSUtil.getSequentialMnemonic(mnemonic++));
			    }
			}
		}
	}
	
	/**
	 * Removes the configuration and registry listeners and clears the toolstrip attribute.
	 */
	public void dispose() {
        if (fConfig != null) {
            fConfig.removeListener(fConfigListener);
        }
        if (fToolstrip != null) {
            fToolstrip.setAttribute(QUICK_ACCESS_TOOLBAR_ATTRIBUTE, null);
        }
        fRegistry.removeListener(fRegistryListener);
	}
	
    /**
     * Merges bursts of tab additions and removals into a single rebuild on the AWT event queue.
     */
    private class TabCollectionListener implements ClientCollectionListener<ToolstripTab>, Runnable {
        private boolean iIsUpdatePending;
        
        public void clientAdded(Added<ToolstripTab> added) {
            postUpdate();
        }

        public void clientRemoved(Removed<ToolstripTab> removed) {
            postUpdate();
        }

        /**
         * Reordering tabs does not change the toolbar, so no rebuild is posted.
         */
        public void clientMoved(Moved<ToolstripTab> moved) {
            // do nothing, ordering does not matter
        }
        
        private void postUpdate() {
            // While a rebuild is already queued, further tab changes are absorbed by it.
            if (!iIsUpdatePending) {
                iIsUpdatePending = true;
                EventQueue.invokeLater(this);
            }
        }
        
        public void run() {
            updateToolBar();
            // The flag is cleared after the rebuild, so the next tab change queues a new one.
            iIsUpdatePending = false;
        }
    };

}
