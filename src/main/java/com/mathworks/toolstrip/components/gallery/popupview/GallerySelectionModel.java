package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The single selection of a gallery popup view: one item within one category, or nothing.
 * Every change is reported to the listeners by a ChangeEvent whose source is this model.
 */
public class GallerySelectionModel {

    // Copied on write, so listeners may add or remove themselves while being notified.
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();
    private Category fCategory;
    private Item fItem;

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    /**
     * @return the selected item, or null when nothing is selected
     */
    public Item getSelectedItem() {
        return fItem;
    }

    /**
     * @return the category of the selected item, or null when nothing is selected
     */
    public Category getSelectedCategory() {
        return fCategory;
    }

    /**
     * Clears the selection.
     */
    public void deselect() {
        setSelectedItem(null, null, false);
    }

    /**
     * Selects the item within the category. Listeners are notified only if the selection changes;
     * categories and items compare by name.
     * @param byMouse true when the mouse, false when the keyboard or the program selects
     */
    public void setSelectedItem(Category category, Item item, boolean byMouse) {
        if (!Objects.equals(category, fCategory) || !Objects.equals(item, fItem)) {
            fCategory = category;
            fItem = item;
            final ChangeEvent event = new ChangeEvent(this);
            for (ChangeListener listener : fListeners) {
                listener.stateChanged(event);
            }
        }
    }

    /**
     * @return true if this item within this category is the selection
     */
    public boolean isSelected(Category category, Item item) {
        return fItem != null && fItem.equals(item) && Objects.equals(fCategory, category);
    }
}
