package com.mathworks.toolstrip.sections;

import com.google.common.collect.ImmutableList;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;

import java.util.Iterator;

/**
 * Collection of factory methods to create standard {@link com.mathworks.toolstrip.ToolstripSectionLayoutPolicy} instances.
 */
public class LayoutPolicies {
    /**
     * Holds only static factories, so it cannot be instantiated.
     */
    private LayoutPolicies(){};

    /**
     * Policy with no layouts; its iterator is empty from the start.
     */
    public static ToolstripSectionLayoutPolicy EMPTY = new ToolstripSectionLayoutPolicy() {
        @Override
        public Iterator<ToolstripSectionLayout> iterator() {
            return ImmutableList.<ToolstripSectionLayout>of().iterator();
        }
    };

    /**
     * Creates a default policy: the preferred layout of the section, followed by the iconified layout.
     *
     * @param section for which the policy is created. non-null
     */
    public static ToolstripSectionLayoutPolicy createDefaultPolicy(final ToolstripSection section) {
        return new ToolstripSectionLayoutPolicy() {
            // Both layouts are made once per policy and shared by every iterator, so the iconified
            // button is also reused.
            private final ImmutableList<ToolstripSectionLayout> fSteps = ImmutableList.<ToolstripSectionLayout>of(new PreferredSectionLayout(section), new IconifiedSectionLayout(section));
            public Iterator<ToolstripSectionLayout> iterator() {
                return fSteps.iterator();
            }
        };
    }
}
