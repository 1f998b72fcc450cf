package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A favorite button built using the FavoriteAction, making the item into a favorite or removing it
 * from favorites.
 */
class FavoriteButton extends DisappearingButton {

    // True if the button should use a smaller icon (three quarters of the largest icon height).
    private final boolean fIsSmall;

    FavoriteButton(final Item item,
                   final GalleryModel model,
                   final Runnable imageUpdaterCallback,
                   final boolean isSmall) {
        super(new FavoriteAction(item, model, imageUpdaterCallback));
        final ChildAction childAction = new ChildAction(getAction());
        // Only the wrapper's name is replaced with ChildAction.NULL_VALUE. The FavoriteAction
        // created in the super call is passed to the wrapper, and its own name is left as it was.
        childAction.putValue(Action.NAME, ChildAction.NULL_VALUE);
        setAction(childAction);
        setName("Favorite_" + item.getName());
        setMargin(new Insets(1, 1, 1, 1));
        fIsSmall = isSmall;
    }

    FavoriteButton(final boolean isSmall) {
        // No action is set, so this button has no item, name or favorite behavior. Only the margin
        // and the icon sizing apply.
        super(null);
        fIsSmall = isSmall;
        setMargin(new Insets(1, 1, 1, 1));
    }

    @Override public Icon getIcon() {
        Icon icon = super.getIcon();
        // Resize the icon to the size this button needs before returning it.
        if (icon instanceof ResizableIcon) {
            ResizableIcon resizableIcon = ((ResizableIcon) icon);
            final int iconSize = resizableIcon.getLargestIconHeight();
            if (fIsSmall) {
                // Make the small buttons a bit smaller than the largest icon
                final int scaledSize = (3 * iconSize) / 4;
                resizableIcon.setDimension(scaledSize, scaledSize);
            } else {
                resizableIcon.setDimension(iconSize, iconSize);
            }
        }
        return icon;
    }
}
