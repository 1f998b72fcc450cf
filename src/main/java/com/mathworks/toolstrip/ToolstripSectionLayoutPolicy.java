package com.mathworks.toolstrip;

/**
 * A ToolstripSectionLayoutPolicy iterates over the layouts available to a section.
 */
public interface ToolstripSectionLayoutPolicy extends Iterable<ToolstripSectionLayout> {
}
