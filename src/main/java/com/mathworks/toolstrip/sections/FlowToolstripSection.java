/*
 * Holds an ordered list of toolstrip components and supplies a layout policy whose iterator yields
 * narrower and narrower layouts of them. Each iterator copies the components on its first step and
 * groups horizontal-only ones into columns. Later steps merge low-priority and then
 * normal-priority neighbours into columns, lower the gallery's column count to its minimum, strip
 * labels one component at a time, and finish with an iconified layout. The gallery reference and
 * its current column count are section fields that all iterators share. Adding or removing a
 * component discards the cached policy, so the next request builds a fresh one.
 */
package com.mathworks.toolstrip.sections;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.plaf.LAFUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A mixed component layout section. {@code FlowToolstripSection}s allow the placement of 
 * multiple {@code TSComponent}s in horizontal sequence. If necessary, the layout 
 * makes use of the available space by grouping components into columns, shrinking 
 * a gallery and collapsing text labels.
 */
public class FlowToolstripSection extends BasicClient implements ToolstripSection {
    /**
     * Space in pixels between neighbouring components. MixedSectionLayout adds it once per gap,
     * both when it measures width and when it positions children.
     */
    private static final int HORIZONTAL_GAP_BETWEEN_COMPONENTS = 3;

    /**
     * Components in left-to-right order as added. A column that wraps a lone gallery is stored
     * wrapped here and unwrapped only inside each iterator's working copy.
     */
    private final List<TSComponent> fComponents = Lists.newArrayList();
    /**
     * Built lazily by getLayoutPolicy. add and remove set it to null, so a later request reflects
     * the current components.
     */
    private ToolstripSectionLayoutPolicy fLayoutPolicy;
    /**
     * The section's only gallery, added either directly or as the sole child of a column. A second
     * one makes add throw.
     */
    private GalleryView fGallery;
    /**
     * Column count for the gallery. It is set to the gallery's own count when the gallery is
     * registered and again at each iterator's first step, and the GALLERY_SHRINKING step lowers it
     * one at a time.
     */
    private int fCurrentNumberOfColumns;

    /**
     * Creates a new FlowToolstripSection with the given name.
     *
     * @param name mandatory name non-null.
     */
    public FlowToolstripSection(final @NotNull String name) {
        super(name);
    }

    /**
     * Creates a new FlowToolstripSection with the given name and title.
     *
     * @param name mandatory name non-null.
     * @param title mandatory section title shown to the user non-null.
     */
    public FlowToolstripSection(final @NotNull String name, final @NotNull String title) {
        super(name);
        setAttribute(TITLE, title);
    }

    /**
     * Creates a new FlowToolstripSection with the given name, title and priority.
     *
     * @param name mandatory name non-null.
     * @param title mandatory section title shown to the user non-null.
     * @param priority priority of this section
     */
    public FlowToolstripSection(final @NotNull String name, final @NotNull String title, int priority) {
        super(name);
        setAttribute(TITLE, title);
        setAttribute(PRIORITY, priority);
    }

    /**
     * Adds a ToolstripComponent to the rightmost location of the section.
     *
     * @param component to add non-null
     */
    public FlowToolstripSection add(final @NotNull TSComponent component) {
        // Appending means inserting at the current size, so the gallery check in the indexed add
        // applies here too.
        return add(fComponents.size(), component);
    }

    /**
     * Adds a ToolstripComponent in the given index.
     *
     * @param component to add non-null
     * @param index to add the component 0-based.
     */
    public FlowToolstripSection add(final int index, final @NotNull TSComponent component) {
        // Registration runs before the insertion. When a second gallery throws
        // IllegalArgumentException, the component list is left unchanged.
        if (component instanceof GalleryView) {
            saveGalleryInfo(component);
        }
        // A column whose only child is a gallery counts as that gallery. A gallery inside a column
        // with other children is not registered.
        if (component instanceof ColumnTSComponent
                && ((ColumnTSComponent) component).getChildren().size() == 1
                && ((ColumnTSComponent) component).getChildren().get(0) instanceof GalleryView) {
            saveGalleryInfo(((ColumnTSComponent) component).getChildren().get(0));
        }
        fComponents.add(index, component);
        fLayoutPolicy = null;
        return this;
    }

    /**
     * Records the first gallery and its current column count, which becomes the starting point for
     * shrinking. Any further gallery is refused while one is registered.
     */
    private void saveGalleryInfo(TSComponent component) {
        if (fGallery == null) {
            fGallery = (GalleryView) component;
            fCurrentNumberOfColumns = fGallery.getNumberOfColumnsInGalleryView();
        } else {
            throw new IllegalArgumentException("Only one GalleyView is allowed in a section.");
        }
    }

    /**
     * Adds a {@link TSComponent} to the rightmost location of the section and
     * sets its priority.
     *
     * @param component to add non-null
     * @param priority priority of the component non-null
     */
    @SuppressWarnings("ConstantConditions")
    public FlowToolstripSection add(final @NotNull TSComponent component, final @NotNull TSPriority priority) {
        ((JComponent) component).putClientProperty(TSComponent.PRIORITY_PROPERTY, priority);
        // The cast to JComponent means a TSComponent that is not a JComponent fails with
        // ClassCastException before anything is added.
        return add(component);
    }

    /**
     * Adds a {@link TSComponent} in the given index and sets its priority.
     *
     * @param component to add non-null
     * @param priority priority of the component non-null
     */
    @SuppressWarnings("ConstantConditions")
    public FlowToolstripSection add(final int index, final @NotNull TSComponent component, final @NotNull TSPriority priority) {
        ((JComponent) component).putClientProperty(TSComponent.PRIORITY_PROPERTY, priority);
        return add(index, component);
    }

    /**
     * Removes a {@link TSComponent} from the {@code ToolstripSection}.
     *
     * @param component non-null
     */
    public FlowToolstripSection remove(TSComponent component) {
        // Removing the gallery, alone or in its column, frees the section for another one.
        if (fComponents.remove(component) && (component == fGallery || component instanceof ColumnTSComponent
                && ((ColumnTSComponent) component).getChildren().contains(fGallery))) {
            fGallery = null;
        }
        fLayoutPolicy = null;
        return this;
    }

    /**
     * Gets the immutable list of {@code TSComponents} in this section.
     *
     * @return not null.
     */
    public ImmutableList<TSComponent> getComponents() {
        // Returns a snapshot, so later adds and removes do not show in a list that was already
        // returned.
        return ImmutableList.copyOf(fComponents);
    }


    @Override
    protected void processAttributeChange(AttributeChangeEvent event) {
        // A title may be changed but never cleared. A null new value throws here.
        if (event.getAttribute() == TITLE && event.getNewValue() == null) {
            throw new NullPointerException("TITLE cannot be null");
        }
    }

    @Override
    public ToolstripSectionLayoutPolicy getLayoutPolicy() {
        // Each call to iterator() on the cached policy starts again at UNCONSTRAINED. Every
        // iterator shares fGallery and fCurrentNumberOfColumns with the others.
        if (fLayoutPolicy == null) {
            fLayoutPolicy = createLayoutPolicy();
        }
        return fLayoutPolicy;
    }

    /**
     * The narrowing steps in declaration order. next() walks this order, so reordering the
     * constants reorders the layout sequence.
     */
    private enum State {
        UNCONSTRAINED,
        COLLAPSING_LOW,
        COLLAPSING_NORMAL,
        GALLERY_SHRINKING,
        NO_LABELS_LOW,
        NO_LABELS_NORMAL,
        ICONIFIED;

        State next() {
            final State[] states = values();
            final int nextIndex = ordinal() + 1;
            // ICONIFIED has no successor. The null returned here is what turns hasNext false.
            return nextIndex >= states.length ? null : states[nextIndex];
        }
    }

    private ToolstripSectionLayoutPolicy createLayoutPolicy() {
        return new ToolstripSectionLayoutPolicy() {
            @Override
            public Iterator<ToolstripSectionLayout> iterator() {
                return new Iterator<ToolstripSectionLayout>() {
                    // The step the next call will produce; null once the sequence is finished.
                    private State fState = State.UNCONSTRAINED;
                    // The iterator's own working copy of the components. It is filled by the first
                    // step, and the collapse steps regroup it in place.
                    private List<TSComponent> fComps;
                    // The last layout produced by a collapse, shrink or label step. Later steps
                    // copy their modes from it.
                    private MixedSectionLayout fPrevLayout;

                    public boolean hasNext() {
                        return fState != null;
                    }

                    // A step with nothing left to do advances the state and calls next() again, so
                    // one call falls through to the next productive step. ICONIFIED always yields
                    // a layout, so this returns non-null whenever hasNext was true.
                    public ToolstripSectionLayout next() {
                        ToolstripSectionLayout next = null;
                        if (fState == null) {
                            return next;
                        }
                        switch (fState) {
                            case UNCONSTRAINED:
                                // This step must run first because it creates fComps, which every
                                // later step reads and regroups.
                                fComps = new ArrayList<TSComponent>();
                                for (int i = 0; i < fComponents.size(); i++) {
                                    final TSComponent component = fComponents.get(i);
                                    if (component instanceof ColumnTSComponent
                                            && ((ColumnTSComponent) component).getChildren().size() == 1
                                            && ((ColumnTSComponent) component).getChildren().get(0) instanceof GalleryView) {
                                        // Exactly one element is appended for each index, so
                                        // fComps.get(i) below is this gallery.
                                        fComps.add(((ColumnTSComponent) component).getChildren().get(0));
                                        // Registers the unwrapped gallery when none is registered
                                        // yet, so later steps can size and shrink it.
                                        if (fGallery == null) {
                                            saveGalleryInfo(fComps.get(i));
                                        }
                                    } else {
                                        fComps.add(component);
                                    }
                                }
                                collapseHorizontalOnly();
                                next = new MixedSectionLayout(fComps, LayoutMode.VERTICAL_LAYOUT, getComponent());
                                if (fGallery != null) {
                                    // Reset here because the count is shared by all iterators, and
                                    // an earlier iteration may have lowered it.
                                    fCurrentNumberOfColumns = fGallery.getNumberOfColumnsInGalleryView();
                                    ((MixedSectionLayout) next).setAllowedColumnsForGallery(fCurrentNumberOfColumns);
                                }
                                fState = fState.next();
                                break;
                            case COLLAPSING_LOW:
                                // collapse regroups fComps in place, so this step repeats on each
                                // call, merging one more run each time, until no run of two is
                                // left. These layouts give the gallery its own column count, not
                                // the shrunk one.
                                next = collapse(TSPriority.LOW);
                                if (next == null) {
                                    fState = fState.next();
                                    next = next();
                                } else {
                                    if (fGallery != null) {
                                        ((MixedSectionLayout) next).setAllowedColumnsForGallery(fGallery.getNumberOfColumnsInGalleryView());
                                    }
                                    fPrevLayout = (MixedSectionLayout) next;
                                }
                                break;
                            case COLLAPSING_NORMAL:
                                next = collapse(TSPriority.NORMAL);
                                if (next == null) {
                                    fState = fState.next();
                                    next = next();
                                } else {
                                    if (fGallery != null) {
                                        ((MixedSectionLayout) next).setAllowedColumnsForGallery(fGallery.getNumberOfColumnsInGalleryView());
                                    }
                                    fPrevLayout = (MixedSectionLayout) next;
                                }
                                break;
                            // Each call lowers the count by one and re-lays the current groups.
                            // For example, a gallery of 5 columns with a minimum of 3 yields
                            // layouts with 4 and then 3 columns, and the call after that moves on.
                            // Without a gallery the step is skipped.
                            case GALLERY_SHRINKING:
                                if (fGallery != null) {
                                    if (fCurrentNumberOfColumns > fGallery.getMinimumCols()) {
                                        final MixedSectionLayout mixedLayout = new MixedSectionLayout(getComponent());
                                        fCurrentNumberOfColumns--;
                                        mixedLayout.setAllowedColumnsForGallery(fCurrentNumberOfColumns);
                                        for (TSComponent component : fComps) {
                                            // Modes from the previous collapse are kept. With no
                                            // such layout, each component takes its supported
                                            // mode.
                                            if (fPrevLayout != null) {
                                                mixedLayout.add(component, fPrevLayout.modeFor(component));
                                            } else {
                                                mixedLayout.add(component, component.getSupportedLayoutMode());
                                            }
                                        }
                                        fPrevLayout = mixedLayout;
                                        return mixedLayout;
                                    } else {
                                        fState = fState.next();
                                        next = next();
                                    }
                                } else {
                                    fState = fState.next();
                                    next = next();
                                }
                                break;
                            case NO_LABELS_LOW:
                                // Carries the gallery column count forward. If there is no
                                // previous layout, the gallery has kept its first count and the
                                // empty new one stands in so stripLabels can call modeFor; after
                                // this step fPrevLayout is always non-null.
                                MixedSectionLayout mixedLayout = new MixedSectionLayout(getComponent());
                                if (fPrevLayout != null) {
                                    mixedLayout.setAllowedColumnsForGallery(fPrevLayout.getAllowedColumnsForGallery());
                                } else {
                                    mixedLayout.setAllowedColumnsForGallery(fCurrentNumberOfColumns);
                                    fPrevLayout = mixedLayout;
                                }
                                // Each successful call strips one more component, so this step
                                // repeats until stripLabels reports nothing new.
                                if (stripLabels(mixedLayout, TSPriority.LOW)) {
                                    next = mixedLayout;
                                    fPrevLayout = mixedLayout;
                                    break;
                                } else {
                                    fState = fState.next();
                                    next = next();
                                }
                                break;
                            case NO_LABELS_NORMAL:
                                // fPrevLayout is non-null by now, because the previous step sets
                                // it at the latest.
                                mixedLayout = new MixedSectionLayout(getComponent());
                                if (fPrevLayout != null) {
                                    mixedLayout.setAllowedColumnsForGallery(fPrevLayout.getAllowedColumnsForGallery());
                                }
                                if (stripLabels(mixedLayout, TSPriority.NORMAL)) {
                                    next = mixedLayout;
                                    fPrevLayout = mixedLayout;
                                    break;
                                } else {
                                    fState = fState.next();
                                    next = next();
                                }
                                break;
                            case ICONIFIED:
                                // Last step. The state becomes null, so hasNext turns false.
                                next = new IconifiedSectionLayout(FlowToolstripSection.this);
                                fState = fState.next();
                                break;
                        }
                        return next;
                    }

                    // Scans right to left, building runs of up to three adjacent non-TOP,
                    // horizontal-only components, each groupable with the run's leftmost member. A
                    // full run, or a run of two ended by another component, becomes one column
                    // through move. Scanning backwards keeps indices below i valid, since move
                    // only shifts positions from i upward. Example: five such components A to E
                    // give A, B, Col(C,D,E) once C fills the run, and then Col(A,B) at the end.
                    private void collapseHorizontalOnly() {
                        final List<TSComponent> comps = Lists.newArrayList();
                        for (int i = fComps.size(); --i >= 0; ) {
                            final TSComponent tsComponent = fComps.get(i);
                            final boolean canBeGrouped = LAFUtil.getPriority(tsComponent) != TSPriority.TOP
                                    && isHorizontalOnly(tsComponent);
                            if (canBeGrouped && !comps.isEmpty()
                                    && tsComponent.canBeGroupedWith(comps.get(0))
                                    && isHorizontalOnly(comps.get(0))) {
                                comps.add(0, tsComponent);
                                if (comps.size() == 3) {
                                    move(comps);
                                    comps.clear();
                                }
                                continue;
                            }
                            move(comps);
                            comps.clear();
                            if (canBeGrouped) {
                                comps.add(tsComponent);
                            }
                        }
                        move(comps);
                        // Runs after grouping, so any element still reporting horizontal-only gets
                        // a vertically centered column of its own.
                        for (int i = 0, j = fComps.size(); i < j; i++) {
                            final TSComponent tsComponent = fComps.get(i);
                            if (isHorizontalOnly(tsComponent)) {
                                fComps.set(i, new ColumnTSComponent(tsComponent).setAlignment(VerticalAlignment.CENTER));
                            }
                        }
                    }

                    private boolean isHorizontalOnly(TSComponent c) {
                        final LayoutMode mode = c.getSupportedLayoutMode();
                        return mode.hasProperty(LayoutMode.Property.HORIZONTAL)
                                && !mode.hasProperty(LayoutMode.Property.VERTICAL);
                    }

                    // Finds the rightmost run of two or three adjacent components of exactly the
                    // given priority, each groupable with the run's leftmost member. It merges
                    // that run into one column and lays out all of fComps vertically. A lone match
                    // is dropped when the component to its left does not extend it. Example:
                    // priorities LOW, NORMAL, LOW, LOW give the run at indices 2 and 3, the NORMAL
                    // ends the scan, and the two LOWs become a column. Returns null, with fComps
                    // untouched, when there is no run of two.
                    private ToolstripSectionLayout collapse(TSPriority priority) {
                        final List<TSComponent> comps = Lists.newArrayList();

                        for (int i = fComps.size(); --i >= 0; ) {
                            final TSComponent tsComponent = fComps.get(i);
                            final TSPriority tsPriority = LAFUtil.getPriority(tsComponent);
                            if (tsPriority == priority && !comps.isEmpty()
                                    && tsComponent.canBeGroupedWith(comps.get(0))) {
                                comps.add(0, tsComponent);
                                if (comps.size() == 3) {
                                    break;
                                }
                            } else if (comps.size() <= 1) {
                                comps.clear();
                                if (tsPriority == priority) {
                                    comps.add(tsComponent);
                                }
                            } else {
                                break;    // We already have a group. Horray!
                            }
                        }

                        if (comps.size() > 1) {
                            move(comps);
                            final MixedSectionLayout mixedLayout = new MixedSectionLayout(getComponent());
                            for (TSComponent component : fComps) {
                                mixedLayout.add(component, LayoutMode.VERTICAL_LAYOUT);
                            }
                            return mixedLayout;
                        } else {
                            return null;
                        }
                    }

                    // Replaces the members of comps with one ColumnTSComponent at the first
                    // member's position. Lists of zero or one member are left as they are.
                    private void move(List<TSComponent> comps) {
                        if (comps.size() <= 1) {
                            return;
                        }
                        final int index = fComps.indexOf(comps.get(0));
                        for (TSComponent comp : comps) {
                            fComps.remove(comp);
                        }
                        fComps.add(index, new ColumnTSComponent(comps));
                    }

                    // Rebuilds the layout right to left, inserting at the front so order is kept.
                    // The rightmost component whose priority ordinal is at or below the given
                    // one's gets the no-label mode. If that component already had no label, the
                    // search continues leftward, so each call strips exactly one new component or
                    // returns false. All other components keep their mode from fPrevLayout, or get
                    // the plain vertical mode when it has none.
                    private boolean stripLabels(MixedSectionLayout layout, TSPriority priority) {
                        boolean stripped = false;
                        for (int i = fComps.size(); --i >= 0; ) {
                            final TSComponent component = fComps.get(i);
                            final LayoutMode mode = fPrevLayout.modeFor(component);
                            if (!stripped && LAFUtil.getPriority(component).ordinal() <= priority.ordinal()) {
                                if (mode == null || !mode.hasProperty(LayoutMode.Property.NO_LABEL)) {
                                    stripped = true;
                                }
                                layout.add(0, component, LayoutMode.VERTICAL_NO_LABELS_LAYOUT);
                            } else if (mode != null) {
                                layout.add(0, component, mode);
                            } else {
                                layout.add(0, component, LayoutMode.VERTICAL_LAYOUT);
                            }
                        }
                        return stripped;
                    }

                    // Removal through the iterator does nothing, and the layout sequence is
                    // unaffected.
                    public void remove() {
                    }
                };
            }
        };
    }

    @Override
    protected @NotNull JComponent createComponent() {
        return new TSPanel();
    }


    /**
     * Pairs each component with a layout mode and sizes any gallery by a column count, then places
     * everything left to right in the content panel. fComponents and fLayoutModes are parallel
     * lists.
     */
    private static class MixedSectionLayout implements ToolstripSectionLayout {
        private final List<TSComponent> fComponents = Lists.newArrayList();
        private final List<LayoutMode> fLayoutModes = Lists.newArrayList();
        private final JComponent fContent;
        /**
         * Column count used to size the gallery. It stays 0 unless it is set.
         */
        private int allowedColumnsForGallery;

        private MixedSectionLayout(JComponent content) {
            fContent = content;
        }

        public void setAllowedColumnsForGallery(int allowedColumnsForGallery) {
            this.allowedColumnsForGallery = allowedColumnsForGallery;
        }
        public int getAllowedColumnsForGallery() {
            return allowedColumnsForGallery;
        }

        private MixedSectionLayout(Collection<TSComponent> components, LayoutMode allVerticalMode, JComponent content) {
            this(content);
            for (TSComponent c : components) {
                add(c, allVerticalMode);
            }
        }

        public void add(TSComponent c, LayoutMode layoutMode) {
            add(-1, c, layoutMode);
        }

        public void add(int i, TSComponent c, LayoutMode layoutMode) {
            // Index -1 appends. Both lists insert at the same index, so position i in one always
            // matches position i in the other.
            fComponents.add(i < 0 ? fComponents.size() : i, c);
            fLayoutModes.add(i < 0 ? fLayoutModes.size() : i, layoutMode);
        }

        /**
         * Uses indexOf, so a component not in this layout gives null. The iterator steps rely on
         * that null to fall back to another mode.
         */
        public LayoutMode modeFor(TSComponent c) {
            final int i = fComponents.indexOf(c);
            return i < 0 ? null : fLayoutModes.get(i);
        }

        /**
         * Combines the stored mode with the component's supported mode through mask. A null stored
         * mode stays null.
         */
        private LayoutMode getConvertedModeAt(int i) {
            final LayoutMode supportedMode = fComponents.get(i).getSupportedLayoutMode();
            final LayoutMode storedLayoutMode = fLayoutModes.get(i);
            if (storedLayoutMode != null) {
                return storedLayoutMode.mask(supportedMode);
            } else {
                return null;
            }
        }

        /**
         * Sum of component widths plus one gap between each pair. For example, widths 40, 60 and
         * 20 give 120 + 3 × 2 = 126.
         */
        public int getPreferredWidth(ToolstripTab tab, int sectionIndex, int height) {
            int width = 0;
            for (int i = 0, j = fComponents.size(); i < j; i++) {
                width += getComponentWidth(fComponents.get(i), getConvertedModeAt(i), height);
            }
            return width + HORIZONTAL_GAP_BETWEEN_COMPONENTS * (fComponents.size() - 1);
        }

        /**
         * Clears and refills the content panel on each call, so only this layout's children remain
         * in it.
         */
        public JComponent layout(ToolstripTab tab, int sectionIndex, int height) {
            // Components are positioned manually, left to right
            fContent.removeAll();
            // Without a layout manager, the bounds set below are what position each child.
            fContent.setLayout(null);

            int x = 0;
            int y = 0;
            Rectangle bounds = new Rectangle();
            for (int i = 0, j = fComponents.size(); i < j; i++) {
                final TSComponent component = fComponents.get(i);
                final JComponent jc = (JComponent) component;
                fContent.add(jc);

                LayoutMode mode = getConvertedModeAt(i);
                int w = getComponentWidth(component, mode, height);
                LAFUtil.setLayoutMode(component, mode);
                jc.setBounds(x, y, w, height);
                bounds.add(jc.getBounds());

                x += w + HORIZONTAL_GAP_BETWEEN_COMPONENTS;
            }
            // The preferred width is the right edge of the last child. Widths 40 and 60 give
            // bounds 0–40 and 43–103, so 103, the same as getPreferredWidth.
            fContent.setPreferredSize(new Dimension(bounds.x + bounds.width, height));
            return fContent;
        }

        /**
         * A gallery, bare or as a column's only child, is sized by allowedColumnsForGallery
         * instead of by mode. That is how gallery shrinking narrows the layout.
         */
        private int getComponentWidth(TSComponent component, LayoutMode mode, int height) {
            if (component instanceof GalleryView) {
                return ((GalleryView) component).getPreferredWidth(allowedColumnsForGallery, height);
            } else if (component instanceof ColumnTSComponent
                    && ((ColumnTSComponent) component).getChildren().size() == 1
                    && ((ColumnTSComponent) component).getChildren().get(0) instanceof GalleryView) {
                return ((GalleryView) ((ColumnTSComponent) component).getChildren().get(0)).getPreferredWidth(allowedColumnsForGallery, height);
            } else {
                return component.getPreferredWidth(mode, height);
            }
        }

        public @NotNull String toString() {
            final StringBuilder result = new StringBuilder("MixedSectionLayout:\n");
            for (int i = 0, j = fComponents.size(); i < j; i++) {
                final TSComponent comp = fComponents.get(i);
                result.append(i).append(". ").append(comp).append(" -> ").append(fLayoutModes.get(i)).append("\n");
            }
            return result.toString();
        }
    }

    @Override
    public @NotNull String toString() {
        return "Section[" + getName() + "]";
    }

}
