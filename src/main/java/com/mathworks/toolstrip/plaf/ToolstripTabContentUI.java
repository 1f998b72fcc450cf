/*
 * Paints a tab's content panel and installs its layout and border. update fills the whole
 * component with a vertical gradient between two colors that LAFUtil gives for the tab. installUI
 * sets a ToolstripTabLayout bound to the panel and a border that draws a one-pixel line along the
 * bottom in a darkened tab color. The tab is read from the panel on every paint, and createUI
 * makes a separate UI for each panel.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.PanelUI;

public class ToolstripTabContentUI extends PanelUI {
	private final ToolstripTabContentPanel fContent;

	public ToolstripTabContentUI(ToolstripTabContentPanel content) {
		fContent = content;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// This replaces ComponentUI.update's opaque background fill and does not call paint
		// afterwards.
		fillContentBackground(getTab(), c, (Graphics2D) g);
	}

	public static void fillContentBackground(ToolstripTab tab, JComponent c, Graphics2D g) {
		Color[] tabContentBackgroundColors = LAFUtil.getTabContentBackgroundColors(tab);
		// The first color sits at y = 0 and the second at the component's bottom edge. The array
		// must have at least two entries.
		g.setPaint(new GradientPaint(0, 0, tabContentBackgroundColors[0], 0, c.getHeight(), tabContentBackgroundColors[1]));
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
	}
	private ToolstripTab getTab(){
		return fContent.getTab();
	}

	public static ToolstripTabContentUI createUI(final JComponent c) {
		return new ToolstripTabContentUI((ToolstripTabContentPanel) c);
	}

	public void installUI(final JComponent c) {
		// super.installUI is not called; the layout holds this specific panel.
		c.setLayout(new ToolstripTabLayout((ToolstripTabContentPanel) c));
		c.setBorder(new MyBorder());
	}

	public void uninstallUI(final JComponent c) {
		c.setLayout(null);
		c.setBorder(null);
	}

	private class MyBorder implements Border {
		public void paintBorder(final Component c, final Graphics g, final int x, final int y,
				final int width, final int height) {
			g.setColor(ColorUtils.darker(LAFUtil.getTabColor(getTab()), 0.6));
			// The line is drawn on the last row, which is the single pixel that getBorderInsets
			// reserves at the bottom.
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}

		public Insets getBorderInsets(final Component c) {
			return new Insets(0, 0, 1, 0);
		}

		public boolean isBorderOpaque() {
			return true;
		}

	}

}
