package com.mathworks.toolstrip.factory;

import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

/**
 * A <tt>TargetedGalleryModel</tt> is a 'wrapper' around a {@link GalleryModel} which substitutes
 * target-specific implementations of {@link Action}'s for the same {@link Item}.
 * <br>Most methods that are passed or return an <tt>Item</tt> are delegated to the
 * parent model.
 */
public class TargetedGalleryModel extends WrappedGalleryModel {

    private final Map<String, TSToolSet> fToolSetMap;


    public TargetedGalleryModel(final @NotNull GalleryModel parentModel,
                                final Map<String, TSToolSet> toolSetMap) {
        super(parentModel);
        this.fToolSetMap = toolSetMap;
    }


    @Override
    public List<Item> getItems(final Category category) {
        // Each call builds new substitute items, so callers cannot rely on identity. Every method
        // that takes an Item maps it back to the parent model by name.
        List<Item> items = super.getItems(category);
        List<Item> substituteItems = new ArrayList<Item>(items.size());
        for (Item item : items) {
            substituteItems.add(createSubstituteItem(item));
        }
        return substituteItems;
    }


    @Override
    public boolean isFavorite(final Item item) {
        return super.isFavorite(getParentItem(item));
    }


    @Override
    public Item getItem(final String name) {
        Item item = super.getItem(name);
        return item == null ? null : createSubstituteItem(item);
    }


    @Override
    public void removeItem(final Category category, final Item item) {
        super.removeItem(category, getParentItem(item));
    }


    @Override
    public void moveItem(final Category category, final Item item, final int index) {
        super.moveItem(category, getParentItem(item), index);
    }


    @Override
    public void moveItem(final Category fromCategory, final Category toCategory, final Item item) {
        super.moveItem(fromCategory, toCategory, getParentItem(item));
    }


    @Override
    public void addToFavorites(final Item item) {
        super.addToFavorites(getParentItem(item));
    }


    @Override
    public void removeFromFavorites(final Item item) {
        super.removeFromFavorites(getParentItem(item));
    }


    private Item getParentItem(final Item possibleSubstitute) {
        // This is a lookup by name only, so it also accepts parent items. It returns null if the
        // parent model has no item with that name.
        return fParentModel.getItem(possibleSubstitute.getName());
    }


    /**
     * Create a substitute {@link Item} from the name of the passed in item by extracting the
     * {@link TSToolSet} portion of the name as a key into the collection of toolsets and
     * the {@link Action} part of the name as a key into the toolset.
     * The main {@link Item} is used to pass on its keywords, and its tool path if the substitute
     * action has none.
     */
    private Item createSubstituteItem(Item parentItem) {
        // Extract the parts from the parent name
        String mainItemName = parentItem.getName();
        // Names must have the form "toolset:item" with a nonempty toolset part. The first colon
        // splits them, so "ts:a:b" gives toolset "ts" and item "a:b".
        int pos = mainItemName.indexOf(':');
        assert pos > 0 && pos < mainItemName.length();
        String tsName = mainItemName.substring(0, pos);
        String tsItemName = mainItemName.substring(pos + 1, mainItemName.length());
        // Get the substitute toolset and so the action from it
        TSToolSet ts = fToolSetMap.get(tsName);
        assert ts != null;
        Action action = ts.getAction(tsItemName);
        assert action != null;
        // if a tool path is absent create one
        if (action.getValue(TSFactory.TOOL_PATH_PROPERTY_KEY) == null) {
            Action parentAction = parentItem.getAction();
            assert parentAction != null;
            action.putValue(TSFactory.TOOL_PATH_PROPERTY_KEY,
                            parentAction.getValue(TSFactory.TOOL_PATH_PROPERTY_KEY));
        }
        return new Item(mainItemName, action, parentItem.getKeyWords());
    }

}
