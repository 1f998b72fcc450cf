/*
 * A JList of ListItem entries used for toolstrip popups. init marks the list as part of the
 * toolstrip and allows only single selection. It also attaches one attribute-change listener to
 * every item, both present and later added or changed, so any attribute change revalidates and
 * repaints the list. Finally it installs a TSListCellRenderer; after that setCellRenderer rejects
 * any other renderer, and listeners are added to and removed from this renderer through a cast.
 * Context-menu requests are passed to the contributor stored on the Action of the item under the
 * mouse.
 */
package com.mathworks.toolstrip.components.popups;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PopupList extends JList implements TSContextMenuContributor{

    /**
     * Changing the style fires the "popupListStyle" property change with the old and new values.
     */
    private ListStyle fListStyle = ListStyle.ICON_TEXT_DESCRIPTION; //default
    /**
     * Stays false until init ends, so renderer changes made while the list is being constructed
     * are not checked.
     */
    private boolean fInitialized = false;

    public PopupList(ListModel list) {
        super(list);
        init();

    }

    public PopupList(ListItem[] list) {
        super(list);
        init();
    }

    public PopupList(Vector<ListItem> list) {
        super(list);
        init();
    }

    public PopupList() {
        super();
        init();
    }

    public ListStyle getListStyle() {
        return fListStyle;
    }

    public void setListStyle(ListStyle style) {
        ListStyle old = fListStyle;
        fListStyle = style;
        firePropertyChange("popupListStyle", old, fListStyle);
    }

    /**
     * The cast holds after init, because setCellRenderer then accepts only TSListCellRenderer.
     */
    public void addListActionListener(ListActionListener listener) {
        ((TSListCellRenderer) getCellRenderer()).addListActionListener(listener);
    }

    public void removeListActionListener(ListActionListener listener) {
        ((TSListCellRenderer) getCellRenderer()).removeListActionListener(listener);
    }

    /**
     * Returns the index of the first item that is neither a header nor disabled, or -1 for an
     * empty list or when no item qualifies; for example, [header, disabled, enabled] gives 2.
     */
    public int getFirstValidSelectionIndex() {
        int index = -1;
        ListModel model = getModel();

        for (int i = 0; i < model.getSize(); i++) {
            ListItem listItem = (ListItem) model.getElementAt(i);

            if (!listItem.isHeader() && isItemEnabled(listItem)) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void init() {

        this.putClientProperty(TSUtil.IS_PART_OF_TOOLSTRIP_KEY, Boolean.TRUE);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final ListModel model = getModel();

        // A single listener is shared by all items; each change revalidates and repaints the whole
        // list.
        final AttributeChangeListener listener = new AttributeChangeListener() {
            @Override
            public void attributeChange(AttributeChangeEvent attributeChangeEvent) {
                PopupList.this.revalidate();
                PopupList.this.repaint();

            }
        };

        //Add listener to process event on items added or changed in list after init
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent event) {
                // Removed intervals need no work; added and changed ranges get the listener.
                setupListeners(event);
            }
            @Override
            public void intervalRemoved(ListDataEvent e) {}
            @Override
            public void contentsChanged(ListDataEvent event) {
                setupListeners(event);
            }
            private void setupListeners( ListDataEvent event) {
                // The event range is inclusive at both ends, hence i <= getIndex1().
                for(int i=event.getIndex0(); i<=event.getIndex1(); i++) {
                    ListItem listItem = (ListItem) model.getElementAt(i);
                    listItem.getAttributes().addAttributeChangeListenerWeakly(listener);
                }
            }
        });

        //Iterate through entire model and add listeners to all Attributes
        for (int i = 0; i < model.getSize(); i++) {
            ListItem listItem = (ListItem) model.getElementAt(i);
            listItem.getAttributes().addAttributeChangeListenerWeakly(listener);
        }

        // Set before fInitialized becomes true, so this call passes the renderer check.
        setCellRenderer(new TSListCellRenderer());
        fInitialized = true;
    }

    @Override
    public void setCellRenderer(ListCellRenderer cellRenderer) {
        if (fInitialized) {
          //After initialization is finished the only case that we accept is our own TSListCellRenderer
          Preconditions.checkArgument(cellRenderer instanceof TSListCellRenderer, "Only TSListCellRenderer is accepted as CellRenderer for PopupList");
        }
        super.setCellRenderer(cellRenderer);
    }

    private boolean isItemEnabled(ListItem listItem) {
        // The unboxing relies on ENABLED_STATE being set, which the ListItem constructor does with
        // true.
        return listItem.getAttributes().getAttribute(ListItem.ENABLED_STATE);
    }

    @Override
    public void contributeToToolsripContextMenu(JPopupMenu contextMenu, MouseEvent event) {
        // Converts the mouse point from the source component's coordinates into this list's
        // coordinates; locationToIndex gives -1 when the list is empty.
        int index = locationToIndex(SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this));
        if (index >= 0){
            ListItem item = (ListItem) getModel().getElementAt(index);
            // If the item has no Action under TSFactory.ACTION_ATTRIBUTE, or that Action has no
            // contributor, nothing is added to the menu.
            Action action = item.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
            if (action != null) {
                TSContextMenuContributor contextMenuContributor = (TSContextMenuContributor)action.getValue(TSContextMenuContributor.PROPERTY_KEY);
                if (contextMenuContributor != null) {
                    contextMenuContributor.contributeToToolsripContextMenu(contextMenu, event);
                }
            }
        }

    }
}
