package com.mathworks.toolstrip.sections;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.plaf.LAFUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.EnumSet;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * {@code ColumnTSComponent} is a {@code TSPanel} that allows up to three TSComponents to be
 * arranged vertically, taking up an entire column in a section.
 */
public class ColumnTSComponent extends TSPanel {
    /**
     * The list of children components.
     */
    final private ImmutableList<TSComponent> fComponents;
    /**
     * The vertical alignment of these children, either TOP, BOTTOM or CENTER.
     * The default value is TOP.
     */
    private VerticalAlignment fAlignment = VerticalAlignment.TOP;

    /**
     * Creates a Column Component, populated by a list of components.
     *
     * @param components The list of children components. Up to three child components are allowed.
     * @throws IllegalArgumentException If the list of components does
     *                                  not contain at least one component and at most three.
     */
    public ColumnTSComponent(Iterable<TSComponent> components) {
        // ImmutableList.copyOf takes a snapshot and throws NullPointerException on a null element,
        // so later changes to the caller's Iterable are not seen.
        this(ImmutableList.copyOf(components));
    }


    /**
     * Creates a Column Component, populated by one or more components.
     *
     * @param components The list of children components. Up to three components are allowed.
     * @throws IllegalArgumentException If the list of components does
     *                                  not contain at least one component and at most three.
     */
    public ColumnTSComponent(TSComponent... components) {
        this(ImmutableList.copyOf(components));
    }

    /**
     * Creates a Column Component,  populated by a list of components.
     *
     * @param components The list of children components. Up to three components are allowed.
     */
    private ColumnTSComponent(ImmutableList<TSComponent> components) {
        // Both public constructors end here, so this is the only check on child count: zero or
        // more than three children throw IllegalArgumentException.
        Preconditions.checkArgument(!components.isEmpty(), "Column Component cannot take zero child components");
        Preconditions.checkArgument(components.size() <= 3, "Column Component cannot take more than three child components");
        fComponents = components;
        setLayout(new MyLayoutManager2());
        TSPriority priority = TSPriority.LOW;
        for (TSComponent component : components) {
            TSPriority childPriority = LAFUtil.getPriority(component);
            // The column takes the priority of its most important child, starting from LOW. For
            // example, children LOW and a higher one give the column the higher one.
            if (childPriority.ordinal() > priority.ordinal() /*ie More important than*/) {
                priority = childPriority;
            }
        }
        LAFUtil.setPriority((JComponent) this, priority);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        EnumSet<LayoutMode.Property> properties = EnumSet.noneOf(LayoutMode.Property.class);
        for (TSComponent component : fComponents) {
            properties.addAll(component.getSupportedLayoutMode().getProperties());
        }
        // Children may be horizontal, but the column always stacks them, so it reports VERTICAL
        // and never HORIZONTAL. Other child properties are passed through as a union.
        properties.remove(LayoutMode.Property.HORIZONTAL);
        properties.add(LayoutMode.Property.VERTICAL);
        return LayoutMode.of(properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPreferredWidth(@NotNull LayoutMode parentLayoutMode, int fullHeight) {
        int maxWidth = 0;
        final LayoutMode childLayoutMode = getChildrenLayoutMode(parentLayoutMode);
        for (TSComponent component : fComponents) {
            int preferredWidth = component.getPreferredWidth(childLayoutMode, fullHeight);
            maxWidth = Math.max(maxWidth, preferredWidth);
        }
        return maxWidth;
    }

    private LayoutMode getChildrenLayoutMode(LayoutMode currentLayoutMode) {
        // Children are laid out with the parent's mode minus VERTICAL. With no mode set yet, they
        // fall back to HORIZONTAL_LAYOUT.
        return (currentLayoutMode == null) ? LayoutMode.HORIZONTAL_LAYOUT : currentLayoutMode.exclude(LayoutMode.Property.VERTICAL);
    }

    private LayoutMode getChildrenLayoutMode() {
        return getChildrenLayoutMode((LayoutMode) getClientProperty(TSComponent.LAYOUT_MODE_PROPERTY));
    }

    /**
     * Gets the list of children components.
     *
     * @return The list of children components, in the order passed to the {@link ColumnTSComponent} constructor.
     * @see #ColumnTSComponent(Iterable)
     * @see #ColumnTSComponent(TSComponent...)
     */
    public ImmutableList<TSComponent> getChildren() {
        return fComponents;
    }

    /**
     * Gets the vertical alignment of these children, either TOP, BOTTOM or
     * CENTER. The default value is TOP.
     *
     * @return The children alignment
     * @see #setAlignment(VerticalAlignment)
     */
    public VerticalAlignment getAlignment() {
        return fAlignment;
    }

    /**
     * Set the vertical alignment of these children.
     *
     * @param alignment Can be either TOP, BOTTOM or CENTER.
     * @return this ColumnTSComponent, for command chaining
     * @see #getAlignment()
     */
    public ColumnTSComponent setAlignment(VerticalAlignment alignment) {
        VerticalAlignment oldAlignment = fAlignment;
        fAlignment = alignment;
        // Only a real change triggers revalidate and repaint, so setting the same alignment again
        // costs nothing.
        if (oldAlignment != fAlignment) {
            revalidate();
            repaint();
        }
        return this;
    }

    /**
     * Column container has its own layout manager, which takes into account the number of children (one, two, or three) as
     * well as their alignment with the container.
     */
    private class MyLayoutManager2 implements LayoutManager2 {
        @Override
        public void addLayoutComponent(Component comp, Object constraints) {

        }

        @Override
        public float getLayoutAlignmentX(Container target) {
            return 0;
        }

        @Override
        public float getLayoutAlignmentY(Container target) {
            return 0;
        }

        @Override
        public void invalidateLayout(Container target) {

        }

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        /*
         *
         * @see java.awt.LayoutManager2#maximumLayoutSize(java.awt.Container)
         */
        @Override
        public Dimension maximumLayoutSize(Container target) {
            // Minimum, preferred and maximum sizes are all the same, so the column never stretches
            // or shrinks.
            return preferredLayoutSize(target);
        }

        /*
        *
        * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
        */
        @Override
        public Dimension preferredLayoutSize(Container target) {
            // Children are added to the Swing container lazily, on the first size or layout query,
            // not in the constructor.
            addComponents();
            int maxWidth = 0;
            final LayoutMode childLayoutMode = getChildrenLayoutMode();
            for (TSComponent component : fComponents) {
                int preferredWidth = component.getPreferredWidth(childLayoutMode, target.getHeight());
                maxWidth = Math.max(maxWidth, preferredWidth);
            }
            // The width comes from the widest child, and the height is whatever the container
            // already has.
            return new Dimension(maxWidth, target.getHeight());
        }

        private void addComponents() {
            // Adding only when the container is empty keeps repeated layout passes from adding the
            // children twice.
            if (getComponentCount() == 0) {
                for (TSComponent component : fComponents) {
                    add((Component) component);
                }
                int componentCount = getComponentCount();
                Preconditions.checkState(componentCount <= 3, "Column component cannot have more than three child components, but it has %s", componentCount);
            }
        }

        @Override
        public Dimension minimumLayoutSize(Container target) {
            return preferredLayoutSize(target);
        }


        @Override
        public void layoutContainer(Container target) {
            addComponents();
            int totalHeight = target.getHeight();
            final LayoutMode childLayoutMode = getChildrenLayoutMode();
            switch (fAlignment) {
                case TOP:
                case BOTTOM: {
                    // The height is split into three slots whatever the child count, and each
                    // child is centred in its slot. For example, height 90 gives 30-pixel slots,
                    // and a 20-pixel child in slot 0 sits at y = 5.
                    int height = totalHeight / 3;
                    for (int i = 0; i < fComponents.size(); i++) {
                        TSComponent component = fComponents.get(i);
                        // The child's layout mode is set before its preferred size is read,
                        // because that size depends on the mode.
                        LAFUtil.setLayoutMode(component, childLayoutMode);
                        int width = component.getPreferredWidth(childLayoutMode, target.getHeight());
                        Dimension preferredSize = ((Component) component).getPreferredSize();
                        int y;
                        if (fAlignment == VerticalAlignment.BOTTOM) {
                            // BOTTOM skips the unused top slots. With two children in height 90,
                            // 20 pixels each, they land in slots 1 and 2, at y = 35 and y = 65.
                            y = (i + 3 - fComponents.size()) * height + (height - preferredSize.height) / 2;
                        } else {
                            y = i * height + (height - preferredSize.height) / 2;
                        }
                        ((Component) component).setBounds(0, y, width, preferredSize.height);
                    }
                    break;
                }
                case CENTER:
                    int totalComponentHeight = 0;
                    for (TSComponent component : fComponents) {
                        LAFUtil.setLayoutMode(component, childLayoutMode);
                        Dimension preferredSize = ((Component) component).getPreferredSize();
                        totalComponentHeight += preferredSize.height;

                    }
                    // The free height is split into n + 1 equal gaps: above, between and below the
                    // children. For example, height 90 with two 20-pixel children gives 50 / 3 =
                    // 16, so y = 16 and y = 52. If the children are taller than the container, the
                    // padding goes negative.
                    int padding = (totalHeight - totalComponentHeight) / (fComponents.size() + 1);

                    int y = padding;
                    for (TSComponent component : fComponents) {
                        int width = component.getPreferredWidth(childLayoutMode, target.getHeight());
                        Dimension preferredSize = ((Component) component).getPreferredSize();
                        ((Component) component).setBounds(0, y, width, preferredSize.height);
                        y += padding + preferredSize.height;
                    }
                    break;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The reported mode is the one the children get, not the column's own mode.
        sb.append("TSColumn -> ").append(getChildrenLayoutMode()).append(" :\n");
        for (TSComponent component : fComponents) {
            sb.append("     ").append(component).append("\n");
        }
        return sb.toString();
    }
}
