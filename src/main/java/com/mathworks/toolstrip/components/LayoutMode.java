package com.mathworks.toolstrip.components;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Set of flags describing the layout requirements of toolstrip components.
 * <p/>
 * A LayoutMode is either a <b>capability</b> or a <b>layout</b>. A <i>capability</i> is a set of
 * possible layout modes supported by a component, whereas a <i>layout</i> is a set of layout modes
 * a component is configured to use. See {@link TSComponent#getSupportedLayoutMode()}.
 * <p/>
 * By convention, <i>capabilities</i> are named {@code ..._CAPABILITIES}, and <i>layouts</i> are
 * named {@code ..._LAYOUT}.
 * <p/>
 * The properties of a LayoutMode cannot be changed from outside.
 */
public final class LayoutMode {

    /**
     * Always an EnumSet. mask and exclude cast it to EnumSet to clone it, so every constructor
     * must keep it one.
     */
    private final Set<Property> fProperties;

    /**
     * Enumeration of the layout flags.
     */
    public enum Property {
        /**
         * The component is shown without its label.
         */
        NO_LABEL,

        /**
         * The component is arranged vertically.
         */
        VERTICAL,

        /**
         * The component is arranged horizontally.
         */
        HORIZONTAL
    }

    private LayoutMode(final Property... properties) {
        // An empty array gives an empty set. Duplicate flags collapse into one entry.
        if (properties.length == 0) {
            fProperties = EnumSet.noneOf(Property.class);
        } else if (properties.length == 1) {
            fProperties = EnumSet.of(properties[0]);
        } else {
            fProperties = EnumSet.of(properties[0]);
            for (int i = 1, msz = properties.length; i < msz; i++) {
                fProperties.add(properties[i]);
            }
        }
    }

    private LayoutMode(final Collection<Property> properties) {
        // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, so an empty
        // collection gives a new empty set instead.
        fProperties = properties.isEmpty() ? EnumSet.noneOf(Property.class) : EnumSet.copyOf(properties);
    }

    /**
     * Determine if the {@link LayoutMode} has a property.
     *
     * @param property The property to check.
     */
    public boolean hasProperty(final Property property) {
        return fProperties.contains(property);
    }

    /**
     * Get the complete set of {@link Property} flags supported by this layout instance.
     *
     * @return The set of layout properties.
     */
    public Set<Property> getProperties() {
        // A read-only view, so callers cannot change the flags of shared constants such as
        // COMPACT_LAYOUT.
        return Collections.unmodifiableSet(fProperties);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("layout<");
        for (Property property : fProperties) {
            sb.append(property).append(",");
        }
        // Drops the trailing comma. An empty set prints "layout<>". {VERTICAL, NO_LABEL} prints
        // "layout<NO_LABEL,VERTICAL>" because EnumSet iterates in declaration order.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setLength(sb.length() - 1);
        }
        sb.append(">");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Built from the flags alone, so it stays consistent with equals.
        return fProperties.hashCode();
    }

    @Override
    public boolean equals(final Object object) {
        // Two modes are equal when they hold the same flags, whichever constant or factory
        // produced them. Anything that is not a LayoutMode, null included, is not equal.
        return object instanceof LayoutMode && fProperties.equals(((LayoutMode)object).fProperties);
    }

    /**
     * Construct a layout from {@link Property} elements.
     *
     * @param properties Array of properties to construct the mode from.
     * @return A new {@link LayoutMode} instance with the desired properties.
     */
    public static LayoutMode of(final Property... properties) {
        return new LayoutMode(properties);
    }

    /**
     * Construct a layout from a collection of {@link Property} elements.
     *
     * @param properties Collection of properties to construct the mode from.
     * @return A new {@link LayoutMode} instance with the desired properties.
     */
    public static LayoutMode of(final Collection<Property> properties) {
        return new LayoutMode(properties);
    }

    /**
     * Mask a layout with another, creating a new layout with only the common flags.
     *
     * @param filter {@link LayoutMode} mask.
     * @return A new LayoutMode instance which only holds the common terms of the operands.
     */
    public LayoutMode mask(final LayoutMode filter) {
        // The set is cloned so this instance stays unchanged. For example, {VERTICAL, HORIZONTAL,
        // NO_LABEL} masked by COMPACT_LAYOUT gives {HORIZONTAL, NO_LABEL}.
        final Set<Property> remaining = ((EnumSet<Property>)fProperties).clone();
        for (Property property : fProperties) {
            if (!filter.fProperties.contains(property)) {
                remaining.remove(property);
            }
        }
        return new LayoutMode(remaining);
    }

    /**
     * Create a new layout mode from this instance properties, with a set of {@link Property}.
     *
     * @param toInclude Layout properties to set.
     * @return A new layout property with set properties.
     */
    public LayoutMode include(final Property... toInclude) {
        // The flags are added to a new set, so this instance stays unchanged. With no arguments
        // the result is a copy of this instance.
        final LayoutMode result = new LayoutMode(toInclude);
        result.fProperties.addAll(fProperties);
        return result;
    }

    /**
     * Create a new layout from this domain, but with a select few capabilities turned off.
     *
     * @param properties Properties to turn off.
     * @return A new layout reflecting the removal of the selection properties from this instance.
     */
    public LayoutMode exclude(final Property... properties) {
        // Flags that are not present are ignored. For example,
        // VERTICAL_NO_LABELS_LAYOUT.exclude(NO_LABEL) gives {VERTICAL}.
        final Set<Property> result = ((EnumSet<Property>)fProperties).clone();
        for (Property property : properties) {
            result.remove(property);
        }
        return new LayoutMode(result);
    }

    /**
     * A LayoutMode supporting all flags.
     */
    public static final LayoutMode ALL_CAPABILITIES = LayoutMode.of(Property.values());

    /**
     * A LayoutMode supporting the HORIZONTAL, VERTICAL, and NO_LABEL flags.
     */
    public static final LayoutMode VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES =
            LayoutMode.of(Property.VERTICAL, Property.HORIZONTAL, Property.NO_LABEL);

    /**
     * A LayoutMode supporting the HORIZONTAL and NO_LABEL flags.
     */
    public static final LayoutMode HORIZONTAL_NO_LABELS_CAPABILITIES =
            LayoutMode.of(Property.HORIZONTAL, Property.NO_LABEL);

    /**
     * A LayoutMode supporting the VERTICAL flag.
     */
    public static final LayoutMode VERTICAL_ONLY_CAPABILITIES = LayoutMode.of(Property.VERTICAL);

    /**
     * A LayoutMode supporting the HORIZONTAL flag.
     */
    public static final LayoutMode HORIZONTAL_ONLY_CAPABILITIES =
            LayoutMode.of(Property.HORIZONTAL);

    /**
     * A LayoutMode supporting the HORIZONTAL and NO_LABEL flags.
     */
    public static final LayoutMode COMPACT_LAYOUT =
            LayoutMode.of(Property.HORIZONTAL, Property.NO_LABEL);

    /**
     * A LayoutMode supporting the HORIZONTAL flag.
     */
    public static final LayoutMode HORIZONTAL_LAYOUT = LayoutMode.of(Property.HORIZONTAL);

    /**
     * A LayoutMode supporting the VERTICAL flag.
     */
    public static final LayoutMode VERTICAL_LAYOUT = LayoutMode.of(Property.VERTICAL);

    /**
     * A LayoutMode supporting the VERTICAL and NO_LABEL flags.
     */
    public static final LayoutMode VERTICAL_NO_LABELS_LAYOUT =
            LayoutMode.of(Property.VERTICAL, Property.NO_LABEL);
}
