/*
 * Toggles whether an item is in the gallery model's favorites, and keeps the action's name, icon
 * and tooltip in line with that state. When given a CategorizedView.FavoriteAnimation, it passes
 * the item and direction to that animation; otherwise it changes the model directly. update reads
 * the model once at construction and again after every toggle.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Add or remove an item from the Favorites category
 */
public class FavoriteAction extends MJAbstractAction {

    private final Item fItem;
    private final GalleryModel fModel;
    private final Runnable fFavoritesAnimation;

    /**
     * Shared by every instance; each one wraps a single gallery icon in an IconSet.
     */
    private static final Icon ACTIVE_ICON = new IconSet(new Icon[]{GalleryIcon.ACTIVE_FAVORITE_ICON.getIcon()});

    private static final Icon INACTIVE_ICON = new IconSet(new Icon[]{GalleryIcon.INACTIVE_FAVORITE_ICON.getIcon()});

    public FavoriteAction(Item item, GalleryModel model) {
        // With no animation, every toggle goes straight to the model.
        this(item, model, null);
    }

    public FavoriteAction(Item item, GalleryModel model, Runnable favoritesAnimation) {
        fItem = item;
        fModel = model;
        fFavoritesAnimation = favoritesAnimation;

        setComponentName("Favorite_" + item.getName());

        update();
    }

    /**
     * Toggle whether the item is a favorite, through the animation when one is available
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // instanceof is false for null or any other Runnable, so those cases take the direct model
        // path below.
        if (fFavoritesAnimation instanceof CategorizedView.FavoriteAnimation) {
            // Ignore the action while an animation is still running
            if (((CategorizedView.FavoriteAnimation) fFavoritesAnimation).isRunning()) {
                return;
            }
            // setMoveTo is false when removing a current favorite and true when adding. On this
            // path the action leaves the model to the animation.
            if (fModel.isFavorite(fItem)) {
                ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setItem(fItem);
                ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setMoveTo(false);
                fFavoritesAnimation.run();
            } else {
                ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setItem(fItem);
                ((CategorizedView.FavoriteAnimation) fFavoritesAnimation).setMoveTo(true);
                fFavoritesAnimation.run();
            }
        } else {
            if (fModel.isFavorite(fItem)) {
                fModel.removeFromFavorites(fItem);
            } else {
                fModel.addToFavorites(fItem);
            }


        }
        // Refreshes the label from the model as it is when run() returns or the model call
        // finishes.
        update();
    }

    /**
     * Update the appearance depending on whether the model item is a favorite
     */
    private void update() {
        if (fModel.isFavorite(fItem)) {
            putValue(Action.NAME, GalleryResources.getString("favorite.remove.menuitem"));
            putValue(Action.SMALL_ICON, ACTIVE_ICON);
            setTip(GalleryResources.getString("favorite.remove.tooltip"));
        } else {
            putValue(Action.NAME, GalleryResources.getString("favorite.add.menuitem"));
            putValue(Action.SMALL_ICON, INACTIVE_ICON);
            setTip(GalleryResources.getString("favorite.add.tooltip"));
        }
    }
}
