package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.sections.ColumnTSComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

/**
 * The TSPanel is the JPanel in Toolstrip.
 *
 */
public class TSPanel extends MJPanel implements TSComponent {
    /** The horizontal gap between columns in the panel. */
    private static final int HORIZONTAL_GAP = 3;

    /**
     * Creates a new TSPanel.
     */
    public TSPanel() {
        super();
        init();
    }

    /**
     * Creates a new TSPanel with the specified buffering strategy. If <code>isDoubleBuffered</code>
     * is true, the <code>JPanel</code> will use a double buffer.
     *
     * @param isDoubleBuffered a boolean, true for double-buffering, which uses additional memory space to achieve fast,
     *                         flicker-free updates
     */
    public TSPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        init();
    }

    /**
     * Creates a new TSPanel with the specified layout manager.
     *
     * @param layout the LayoutManager to use
     */
    public TSPanel(LayoutManager layout) {
        super(layout);
        init();
    }

    /**
     * Create a new TSPanel with the specified layout manager and buffering strategy.
     *
     * @param layout           the LayoutManager to use
     * @param isDoubleBuffered a boolean, true for a double buffer
     */
    public TSPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        init();
    }

    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.ALL_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int maxHeight) {
        // When the panel holds only columns, it lays them out in a row itself. Otherwise it uses
        // the layout manager.
        if (allChildrenAreColumns()) {
            // Columns are laid out horizontally
            return getPreferredSize().width;
        } else {
            // The width is the right edge of the union of the children's current bounds, so it is
            // only meaningful after layout. The union always includes the origin. For example,
            // children at x 5 width 40 and x 50 width 30 give 80. An empty panel gives 0. The
            // right inset is not added.
            Component[] children = getComponents();
            Rectangle rectangle = new Rectangle();
            for (Component component : children) {
                rectangle.add(component.getBounds());
            }
            return rectangle.x + rectangle.width;
        }
    }

    @Override
    public void doLayout() {
        if (allChildrenAreColumns()) {
            Insets insets = getInsets();
            int xPos = insets.left;
            int yPos = insets.top;

            // Every column gets the full inner height, whatever its preferred height.
            int yMax = getHeight() - insets.top - insets.bottom;

            // Lay everything out horizontally in a row
            Component[] children = getComponents();
            for (Component child : children) {
                Dimension dimension = child.getPreferredSize();
                child.setBounds(xPos, yPos, dimension.width, yMax);
                // A gap of 3 follows every child. For example, widths 40 and 60 with a left inset
                // of 2 place the children at x 2 and x 45.
                xPos += (dimension.width + HORIZONTAL_GAP);
            }
        } else {
            super.doLayout();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        if (allChildrenAreColumns()) {
            // Accomodate columns laid out horizontally
            Dimension dimension = new Dimension(0, 0);
            Insets insets = getInsets();
            dimension.width = insets.left + insets.right;
            dimension.height = insets.top + insets.bottom;

            int componentCount = getComponentCount();
            for (int j = 0; j < componentCount; j++) {
                Component component = getComponent(j);
                Dimension componentDimension = component.getPreferredSize();
                // The gap is added only between children, so n columns add (n - 1) * 3. For
                // example, widths 40 and 60 with insets of 2 on each side give 2 + 40 + 3 + 60 + 2
                // = 107.
                dimension.width += componentDimension.width + ((j < (componentCount - 1)) ? HORIZONTAL_GAP : 0);

                if (componentDimension.height > dimension.height) {
                    dimension.height = componentDimension.height;
                }
            }
            return dimension;
        } else {
            return super.getPreferredSize();
        }
    }

    /**
     * Returns true if this component has children, all of which are Columns
     */
    private boolean allChildrenAreColumns() {
        // An empty panel does not count as all-columns, so it falls back to the layout manager.
        if (getComponentCount() == 0)
            return false;

        for (Component component : getComponents()) {
            if (!(component instanceof ColumnTSComponent)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent comp) {
        return false;
    }

    private void init() {
        // A non-opaque panel paints no background, so the parent's background shows through.
        setOpaque(false);
    }

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }
}
