package com.mathworks.toolstrip.components;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for a Toolstrip component.
 * <p/>
 * A Toolstrip component describes the layouts it supports with {@link LayoutMode} flags
 * ({@link TSComponent#getSupportedLayoutMode()}).
 */
public interface TSComponent {

    /**
     * Property name for the layout mode of the component.
     */
    String LAYOUT_MODE_PROPERTY = "toolstripLayoutMode";

    /**
     * Property name for the priority of the component in the toolstrip.
     */
    String PRIORITY_PROPERTY = "toolstripPriority";

    /**
     * Property name for the horizontal alignment of the component.
     */
    String HORIZONTAL_ALIGNMENT_PROPERTY = "horizontalAlignment";

    /**
     * Property name for the vertical alignment of the component.
     */
    String VERTICAL_ALIGNMENT_PROPERTY = "verticalAlignment";

    /**
     * Property to request that the component manage its opacity.
     */
    String CAN_MANAGE_OPACITY = "canManageOpacity";

    /**
     * Obtain a complete {@link LayoutMode} describing the orientations a component can be arranged
     * in. Components supporting only orientation in one type of container will reflect that in the
     * {@link LayoutMode} (see {@link LayoutMode#HORIZONTAL_NO_LABELS_CAPABILITIES} and {@link
     * LayoutMode#VERTICAL_ONLY_CAPABILITIES}.
     *
     * @return {@link LayoutMode} describing the symbolic names the component can be packed with.
     */
    @NotNull
    LayoutMode getSupportedLayoutMode();

    /**
     * Obtain the preferred width of the component at the specified layout.
     *
     * @param layoutMode          {@link LayoutMode}
     * @param knownOpposingSize size of the component in the opposing direction
     * @return The preferred width at the given layout mode.
     */
    int getPreferredWidth(@NotNull final LayoutMode layoutMode, final int knownOpposingSize);

    /**
     * Check that an object is safe to be used in composite layouts with this component.
     *
     * @param other Object to check compatibility with.
     * @return {@code true} ONLY when this component can be used in the same section.
     */
    boolean canBeGroupedWith(@NotNull final TSComponent other);
}
