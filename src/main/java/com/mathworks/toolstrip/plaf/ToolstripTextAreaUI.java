/*
 * Styles a JTextArea for the toolstrip: word wrapping, opaque, theme font and selection colors,
 * and one listener for mouse, focus and key events. Property changes to editable, enabled or the
 * mouse-over key recompute the background. When the area's ancestor changes and it sits inside a
 * TSScrollPane, the listener is told to repaint that scroll pane. Ctrl+Enter gives up focus and
 * reports the action. The preferred width ignores the layout mode.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.components.TSUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

public class ToolstripTextAreaUI extends BasicTextAreaUI implements TSComponentUI {
	
	private CustomEventListener fEventListener;
	
	public ToolstripTextAreaUI() { }
	public static ToolstripTextAreaUI createUI(final JComponent c){
		return new ToolstripTextAreaUI();
	}
	
	@Override
	protected void installDefaults(){
		super.installDefaults();
		final JTextArea area = (JTextArea)getComponent();
		area.setFont(ToolstripTheme.getInstance().getTextAreaFont());
		area.setSelectedTextColor(Color.BLACK);
		area.setSelectionColor(ToolstripTheme.getInstance().getTextSelectionBackground());
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(true);
		area.putClientProperty("canManageOpacity", true);
		
		// A new listener is created on each install; uninstallDefaults removes this instance from
		// the area.
		fEventListener = new CustomEventListener();
		
		area.addMouseListener(fEventListener);
		area.addMouseMotionListener(fEventListener);
		area.addFocusListener(fEventListener);
		area.addKeyListener(fEventListener);
		TextEventListener.updateBackground(area);
	}
	
	@Override
	protected void uninstallDefaults() {
		final JTextArea area = (JTextArea) getComponent();
		area.removeFocusListener(fEventListener);
		area.removeMouseListener(fEventListener);
		area.removeMouseMotionListener(fEventListener);
		area.removeKeyListener(fEventListener);
		super.uninstallDefaults();
	}
	
	@Override
	protected void propertyChange(PropertyChangeEvent evt) {
		// BasicTextUI's handling runs first, and the background is then recomputed from the area's
		// new state.
		super.propertyChange(evt);
		if(evt.getPropertyName().equals("editable") || evt.getPropertyName().equals("enabled") || evt.getPropertyName().equals(TSComponentUI.MOUSE_OVER_PROPERTY_KEY)){
			TextEventListener.updateBackground((JTextComponent) evt.getSource());
		}
		
		else if(evt.getPropertyName().equals("ancestor") && fEventListener != null){
			Container scrollpane = SwingUtilities.getAncestorOfClass(TSScrollPane.class, getComponent());
			if(scrollpane != null){
				fEventListener.setComponentToRepaint(scrollpane);
			}
		}
	}
	
	@Override
	public int getPreferredWidth(TSComponent c, LayoutMode layoutMode) {
		// The layout mode is not consulted; the width is the area's ordinary preferred width.
		return getPreferredSize((JComponent) c).width;
	}
	
	/**
	 * This class is static, unlike the spinner's listener, because it needs no state from the UI.
	 */
	private static class CustomEventListener extends TextEventListener implements KeyListener {
		
		@Override
		public void keyPressed(final KeyEvent e) {
			// Plain Enter keeps the area's normal line break. Ctrl+Enter releases focus first and
			// then reports the action for the component.
			if(e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER){
				TSUtil.relinquishFocus(e.getComponent());
				TSUtil.toolstripActionProcessed(e.getComponent());
			}
		}
		@Override
		public void keyReleased(final KeyEvent e) {
			// Do nothing
		}
		@Override
		public void keyTyped(final KeyEvent e) {
			// Do nothing
		}
	}
}
