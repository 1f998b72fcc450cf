/*
 * Shows a section as a single drop-down button. When the popup opens, the section's first layout
 * from a fresh policy iterator is laid out inside a padded panel. The button is built on the first
 * call to getPreferredWidth or layout and reused afterwards. The tab, index and space from that
 * first call are the ones the popup keeps using.
 */
package com.mathworks.toolstrip.sections;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;
import com.mathworks.toolstrip.plaf.ToolstripTabContentUI;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An iconified layout maps a {@link com.mathworks.toolstrip.ToolstripSection} to a single button. The icon
 * is taken from the section's {@link com.mathworks.desktop.client.Client#ICON} or
 * {@link com.mathworks.desktop.client.Client#ICON_PATH} attribute. A click on the button shows section contents as a popup.
 */
public class IconifiedSectionLayout implements ToolstripSectionLayout {
    private final ToolstripSection fSection;
    /**
     * Created lazily and kept, so later calls with other arguments get the same button.
     */
    private JComponent fButton;

    public IconifiedSectionLayout(ToolstripSection section) {
        fSection = section;
    }

    public int getPreferredWidth(final ToolstripTab tab, 
    		                     final int tabColumnIndex, 
    		                     final int availableHeight) {
        return getButton(tab, tabColumnIndex, availableHeight).getPreferredSize().width;
    }

    public JComponent layout(final ToolstripTab tab, 
    		                 final int tabColumnIndex, 
    		                 final int allocatedSpace) {
        return getButton(tab, tabColumnIndex, allocatedSpace);
    }

    private JComponent getButton(final ToolstripTab tab, 
    		                     final int tabColumnIndex, 
    		                     final int allocatedSpace) {
        if (fButton == null) {
            fButton = createButton(tab, tabColumnIndex, allocatedSpace);
        }
        return fButton;
    }

    @SuppressWarnings("deprecation")
	private JComponent createButton(final ToolstripTab tab, 
    		                        final int tabColumnIndex, 
    		                        final int allocatedSpace) {
        // The ICON attribute wins. Otherwise the icon is loaded from ICON_PATH through this
        // class's loader, and it stays null when neither is set.
        Icon icon = fSection.getAttribute(Client.ICON);
        if (icon == null) {
            String iconPath = fSection.getAttribute(Client.ICON_PATH);
            if (iconPath != null) {
                icon = IconEnumerationUtils.getIcon(iconPath, getClass().getClassLoader());
            }
        }
        
        final TSDropDownButton button = new IconifiedSectionButton(fSection, icon);
        button.setPopupListener(new PopupListener(){
			public void onPopupEvent(final JComponent invoker, final PopupCallback callBack) {
				// Each popup asks for a new iterator, so the first layout is rebuilt every time
				// rather than cached. For a flow section, that first layout is the unconstrained
				// one.
				final JComponent layoutComponent = fSection.getLayoutPolicy().iterator().next().layout(tab, tabColumnIndex, allocatedSpace);
				final JPanel panel = new JPanel(new BorderLayout()){
		            // Paints the toolstrip tab background in place of the default panel fill.
		            protected void paintComponent(Graphics g){
		                ToolstripTabContentUI.fillContentBackground(tab, this, (Graphics2D) g);
		            }
		            @Override
					public boolean isFocusTraversable() {
						return true;
					}
				};
				// A 5-pixel empty margin on every side separates the content from the popup edge.
				panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				panel.add(layoutComponent, BorderLayout.CENTER);
				callBack.show(panel);
			}
		});
        return button;
    }

    @Override
    public String toString() {
        return "IconifiedLayout";
    }
}
