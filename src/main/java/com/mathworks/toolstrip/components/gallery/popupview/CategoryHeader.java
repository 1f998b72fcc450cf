package com.mathworks.toolstrip.components.gallery.popupview;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The header component shown above a category within a gallery.
 * 
 */
public final class CategoryHeader implements PropertyChangeListener {

    private final Category fCategory;
    private final ActionsProvider fMoveActionsProvider;
    private final MJPanel fComponent;
    private final MJLabel fLabel;
    private JComponent fButtonBox;
    private final boolean fMinimalAppearance;

    /**
     * Constructs a flat-style header with the category's label in it, and a
     * box for the category's action buttons.
     *
     * @param category
     *         The category, the label of which is displayed.
     * @param minimalAppearance
     *         True, if a reduced header style is wanted.
     *         False, if the standard Toolstrip Gallery style header is wanted.
     * @param moveActionsProvider
     *         Provider of the optional actions to move categories.
     */
    CategoryHeader(Category category, boolean minimalAppearance, final ActionsProvider moveActionsProvider) {
        // Store the category and the extra components provider.
        fCategory = category;
        fMinimalAppearance = minimalAppearance;
        fMoveActionsProvider = moveActionsProvider;

        // Create the label for this category.
        fLabel = new MJLabel(category.getLabel().toUpperCase(Locale.ENGLISH));
        fLabel.setOpaque(false);
        fLabel.setFont(minimalAppearance ? ToolstripTheme.getInstance().getGalleryReducedHeaderFont() : ToolstripTheme.getInstance().getGalleryHeaderFont());
        fLabel.setForeground(ToolstripTheme.getInstance().getGalleryHeaderColor());
        Icon icon = category.getIcon();

        if (icon != null) {
            fLabel.setIcon(category.getIcon());
        }

        // Create and fill the header panel.
        fComponent = new MJPanel() {
            // Fills the whole area with the gradient itself rather than delegating to the
            // superclass. In minimal mode nothing is painted and the panel is non-opaque.
            @Override
            public void paintComponent(Graphics g) {
                // Paint the background for the header using a gradient
                if (!fMinimalAppearance) {
                    //draw the gradient in the header by default
                    Graphics2D g2d = (Graphics2D)g;

                    int height = this.getHeight();
                    int width = this.getWidth();
                    GradientPaint paint = new GradientPaint(0, 0,
                            ToolstripTheme.getInstance().getGalleryHeaderFromColor(), 0,
                            height, ToolstripTheme.getInstance().getGalleryHeaderToColor());
                    g2d.setPaint(paint);
                    g2d.fillRect(0, 0, width, height);
                }
            }
        };

        if (fMinimalAppearance) {
            fComponent.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
            fLabel.setForeground(ToolstripTheme.getInstance().getGalleryTitleColor());
        } else {
            fComponent.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            fLabel.setForeground(ToolstripTheme.getInstance().getGalleryHeaderColor());
        }

        // Set the internal panel name.
        fComponent.setName("CategoryHeader_" + category.getName());

        // Opaque only when the gradient covers every pixel. In minimal mode the parent shows
        // through.
        fComponent.setOpaque(!fMinimalAppearance);
        CellConstraints cc = new CellConstraints();
        // Columns are a gap, the label, a growing gap that pushes the buttons right, the button
        // box and a gap. There is a single row of fixed pixel height.
        fComponent.setLayout(new FormLayout("2dlu, fill:d, 2dlu:grow, p, 2dlu",
                ToolstripSize.GALLERY_HEADER_HEIGHT.get() + "px"));
        fComponent.add(fLabel, cc.xy(2, 1));
        // Favorites gets no button box, so setArmed does nothing for it.
        if (!fCategory.equals(Category.FAVORITES)) {
            fButtonBox = Box.createHorizontalBox();
            fComponent.add(fButtonBox, cc.xy(4, 1));
        }

        // Register with category to update the name.
        fCategory.addPropertyChangeListener(this);
    }

    /**
     * Returns the heading component to display above this gallery category.
     *
     * @return This heading's custom component.
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Disposes of this heading, making it available for garbage collection.
     */
    void dispose() {
        // Without this the category keeps a reference to this header and keeps updating its label.
        fCategory.removePropertyChangeListener(this);
    }

    /**
     * Used to activate/deactivate this showing header.
     */
    void setArmed(boolean armed) {
        // True only for the Favorites header.
        if (fButtonBox == null) {
            return;
        }
        if (armed) {
            // Create the armed components.
            ActionsProvider actionsProvider = fCategory.getActionsProvider();
            if (actionsProvider != null) {
                // Each arming adds new button instances. Disarming removes them all.
                for (Action action : actionsProvider.getActions()) {
                    MJButton button = new MJButton(action);
                    MJToolBar.configureButton(button);
                    button.setOpaque(false);
                    fButtonBox.add(button);
                }
                // The strut separates the category buttons from the move buttons. It is skipped
                // when the provider supplied no actions.
                if (fButtonBox.getComponentCount() > 0) {
                    fButtonBox.add(Box.createHorizontalStrut(ToolstripSize.GALLERY_HORIZONTAL_GAP.get()));
                }
            }

            if (fMoveActionsProvider != null) {
                for (final Action action : fMoveActionsProvider.getActions()) {
                    fButtonBox.add(
                            Utilities.createMoveButton(action, !fMinimalAppearance)
                    );
                }
            }
            fComponent.revalidate();
            fComponent.repaint();
        } else {
            // Remove any armed components that are present.
            if (fButtonBox.getComponentCount() > 0) {
                fButtonBox.removeAll();
                fComponent.revalidate();
                fComponent.repaint();
            }
        }
    }

    //
    // PropertyChangeListener methods
    //

    /**
     * Fires when any changes happen in the category. Updates the label's icon
     * and text accordingly.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Any property change refreshes both icon and text. A null label clears the text.
        fLabel.setIcon(fCategory.getIcon());
        String label = fCategory.getLabel();
        fLabel.setText(label == null ? null : label.toUpperCase(Locale.ENGLISH));
    }
}
