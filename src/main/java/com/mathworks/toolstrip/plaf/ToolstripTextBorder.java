/*
 * Draws a one-pixel frame whose colors follow whether a given text component is active according
 * to LAFUtil. That component can differ from the bordered one: the spinner carries this border for
 * its editor field. The left, top and right edges share one color and the bottom edge uses
 * another. The insets are the line plus optional padding.
 */
package com.mathworks.toolstrip.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.text.JTextComponent;

class ToolstripTextBorder extends AbstractBorder {
	private final JTextComponent fTextComponent;
	private Insets fPadding;

	ToolstripTextBorder(JTextComponent c){
		// Zero padding gives insets of 1 on every side.
		this(c, new Insets(0, 0, 0, 0));
	}
	
	ToolstripTextBorder(JTextComponent component, Insets padding){
		fTextComponent = component;
		fPadding = padding;
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, final int x, final int y, final int width, final int height) {
		// Translating makes the drawing relative to the border's origin, and the final translate
		// undoes it.
		g.translate(x, y);
		final boolean isActive = LAFUtil.isActive(fTextComponent);
		ToolstripTheme theme = ToolstripTheme.getInstance();
		
		// Paint the left, top and right borders for the component
		g.setColor(isActive ? theme.getTextActiveBorderTop() : theme.getTextInactiveBorderTop());
		g.drawLine(0, 0, 0, height - 1);
		g.drawLine(1, 0, width - 1, 0);
		g.drawLine(width - 1, 1, width - 1, height -1);
		
		
		// Paint the bottom border
		g.setColor(isActive ? theme.getTextActiveBorderBottom() : theme.getTextInactiveBorderBottom());
		// The bottom line runs from 1 to width - 2 so the corner pixels keep the side color. For a
		// width of 20, it covers columns 1 to 18, while columns 0 and 19 belong to the side lines.
		g.drawLine(1, height - 1, width - 2, height - 1);
		g.translate(-x, -y);
	}

	@Override
	public Insets getBorderInsets(final Component c){
		return getBorderInsets(c, new Insets(0,0,0,0));
	}

	@Override
	public Insets getBorderInsets(final Component c, Insets insets) {
		// Each side is its padding plus 1 for the line; for example, a left padding of 3 gives 4.
		// The caller's Insets object is filled and returned.
		insets.top = fPadding.top + 1;
		insets.left = fPadding.left + 1;
		insets.right = fPadding.right + 1;
		insets.bottom = fPadding.bottom + 1;
		return insets;
	}
	@Override
	public boolean isBorderOpaque() {
		// Only one-pixel lines are drawn, so padding and corner areas are not painted and the
		// border is reported as not opaque.
		return false;
	}

}
