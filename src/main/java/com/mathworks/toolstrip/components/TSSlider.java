package com.mathworks.toolstrip.components;

import com.google.common.base.Objects;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.toolstrip.plaf.LAFUtil;

import javax.swing.BoundedRangeModel;

import org.jetbrains.annotations.NotNull;

/**
 * The TSSlider behaves just like the MJSlider component, but also implements the TSComponent.
 * TSSlider  adds a title feature.
 */
public class TSSlider extends MJSlider implements TSComponent {
    /**
     * Null means no title. setTitle then turns title painting off.
     */
    private String fTitle;
    private boolean fPaintTitle;

    public TSSlider() {
        super();
    }

    public TSSlider(BoundedRangeModel brm) {
        super(brm);
    }

    public TSSlider(int orientation) {
        super(orientation);
    }

    public TSSlider(int min, int max) {
        super(min, max);
    }

    public TSSlider(int min, int max, int value) {
        super(min, max, value);
    }

    public TSSlider(int orientation, int min, int max, int value) {
        super(orientation, min, max, value);
    }

    /**
     * Sets the <code>paintTitle</code> property.
     * If <code>true</code> the slider paints the title.
     *
     * @param b the value to set the <code>paintTitle</code> property to
     */
    public void setPaintTitle(boolean b) {
        boolean oldPaintTitle = fPaintTitle;
        fPaintTitle = b;
        // The property change, relayout and repaint happen only when the value actually changes.
        if (oldPaintTitle != fPaintTitle) {
            firePropertyChange("paintTitle", oldPaintTitle, fPaintTitle);
            revalidate();
            repaint();
        }
    }

    /**
     * Returns the <code>paintTitle</code> property.
     *
     * @return true if the title label is painted
     */
    public boolean isPaintTitle() {
        return fPaintTitle;
    }

    /**
     * Sets the slider title.
     * Painting of the title is enabled for a non-null title and disabled otherwise.
     *
     * @param title         the title
     * @see #setPaintTitle(boolean)
     */
    public void setTitle(String title) {
        String oldTitle = fTitle;
        fTitle = title;
        // This comparison is null-safe, so switching between null and a title fires an event, but
        // setting an equal title does not.
        if (!Objects.equal(oldTitle, fTitle)) {
            firePropertyChange("title", oldTitle, fTitle);
            revalidate();
            repaint();
        }

        // This runs on every setTitle call and overrides any earlier setPaintTitle. To hide a
        // non-null title, call setPaintTitle(false) after setTitle.
        setPaintTitle(fTitle != null);
    }

    /**
     * Returns the slider's title
     *
     * @return the slider's title
     */
    public String getTitle() {
        return fTitle;
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        // Sliders support only vertical layout capabilities.
        return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int maxHeight) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent comp) {
        // A slider never shares a group with other components.
        return false;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.SliderUI";
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }
}
