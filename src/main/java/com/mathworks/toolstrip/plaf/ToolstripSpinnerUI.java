/*
 * Restyles a JSpinner for the toolstrip. installDefaults styles the text field of a
 * JSpinner.DefaultEditor, puts a ToolstripTextBorder on the spinner that reads that field's state,
 * and registers one CustomEventListener on the field for mouse, focus, action, key and property
 * events. The field is stored in fField so that uninstallDefaults removes the listener from the
 * same field it was added to. replaceEditor runs uninstall and then install, so a new editor's
 * field gets the same treatment. The arrow buttons are painted triangles, and the field's
 * background is copied onto the spinner whenever it is recomputed.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.TSUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class ToolstripSpinnerUI extends BasicSpinnerUI {
	
	/**
	 * One instance is registered for all six listener kinds on the field. Each installDefaults
	 * creates a new one, which is why replaceEditor removes the old registrations before
	 * installing again.
	 */
	private CustomEventListener fEventListener;
	/** The editor's text field that installDefaults styled and gave the listeners to. */
	private JTextField fField;

	public ToolstripSpinnerUI() {}
	public static ToolstripSpinnerUI createUI(final JComponent c) {
		return new ToolstripSpinnerUI();
	}
	
	@Override
	protected void installDefaults(){
		super.installDefaults();
		
		Component editor = spinner.getEditor();
		// The cast requires a JSpinner.DefaultEditor; any other editor type throws
		// ClassCastException here.
		JTextField field = fField = ((JSpinner.DefaultEditor) editor).getTextField();
		
		spinner.setBorder(new ToolstripTextBorder(field));
		spinner.setOpaque(true);
		field.setFont(ToolstripTheme.getInstance().getTSTextFieldFont());
		field.setSelectedTextColor(Color.BLACK);
		field.setOpaque(true);

		
		fEventListener = new CustomEventListener();
		// The spinner, not the field, is named as the component to repaint, because the border
		// that reflects the field's state is painted on the spinner.
		fEventListener.setComponentToRepaint(spinner);
		
		field.addMouseListener(fEventListener);
		field.addMouseMotionListener(fEventListener);
		field.addFocusListener(fEventListener);
		field.addActionListener(fEventListener);
		field.addKeyListener(fEventListener);
		field.addPropertyChangeListener(fEventListener);
		TextEventListener.updateBackground(field);
		// This runs after updateBackground so the spinner area around the field takes the field's
		// newly computed color.
		spinner.setBackground(field.getBackground());
	}
	
	@Override
	protected void uninstallDefaults() {
		// The stored field is used instead of spinner.getEditor(), because replaceEditor calls
		// this after the spinner already holds the new editor. Only fField still carries the
		// listeners.
		JTextField field = fField;
		
		field.removeFocusListener(fEventListener);
		field.removeMouseListener(fEventListener);
		field.removeMouseMotionListener(fEventListener);
		field.removeActionListener(fEventListener);
		field.removeKeyListener(fEventListener);
		field.removePropertyChangeListener(fEventListener);
		super.uninstallDefaults();
	}
	
	/**
	 * A new model type or a set editor brings a new text field: it takes over the styling, border
	 * and listeners from the old one.
	 */
	@Override
	protected void replaceEditor(JComponent oldEditor, JComponent newEditor) {
		super.replaceEditor(oldEditor, newEditor);
		// Only a DefaultEditor has a text field that installDefaults can cast to; other editors
		// are not restyled.
		if (newEditor instanceof JSpinner.DefaultEditor) {
			uninstallDefaults();
			installDefaults();
		}
	}
	
	@Override
	protected Component createPreviousButton() {
		// SOUTH gives a downward triangle for decrement. BasicSpinnerUI's
		// installPreviousButtonListeners wires the button to step the value.
		Component c = createArrowButton(SwingConstants.SOUTH);
		c.setName("Spinner.previousButton");
		installPreviousButtonListeners(c);
		return c;
	}
	/**
	 * Create a component that will replace the increment button in the spinner.
	 */
	@Override
	protected Component createNextButton() {
		Component c = createArrowButton(SwingConstants.NORTH);
		c.setName("Spinner.nextButton");
		installNextButtonListeners(c);
		return c;
	}
	/**
	 * Creates a triangle arrow button, pointing up for NORTH and down otherwise,
	 * that's used by the <code>createNextButton</code> and
	 * <code>createPreviousButton</code>
	 */
	private JButton createArrowButton(final int direction) {
		// paint is overridden completely, so only the triangle is drawn, with no button face or
		// border.
		JButton button = new JButton() {
			@Override
			public void paint(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				int width = getWidth();
				int height = getHeight();
				
				Composite origComposite = null;
				// When the spinner is disabled, the triangle is drawn at half opacity.
				if(!spinner.isEnabled()){
					origComposite = g2d.getComposite();
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				}
				
				AffineTransform origTransform = null;
				// scale(1, -1) followed by translate(0, -height) maps y to height - y. With a
				// height of 10, row 0 lands on row 10, so the down triangle is drawn pointing up.
				if(direction == SwingConstants.NORTH){
					origTransform = g2d.getTransform();
					// Flip image
					g2d.scale(1, -1);
					g2d.translate(0, -height);
				}
				
				LAFUtil.paintDarkTriangle(g2d, (width-ToolstripButtonUI.TRIANGLE_WIDTH)/2, (height-ToolstripButtonUI.TRIANGLE_HEIGHT)/2);
				
				// The composite and transform are restored because the caller keeps painting with
				// the same Graphics.
				if (origComposite != null){
					g2d.setComposite(origComposite);
				}
			
				if (origTransform != null){
					g2d.setTransform(origTransform);
				}
			}

			@Override
			public Dimension getPreferredSize() {
				// Preferred, minimum and maximum sizes are all 14x10, so no layout can stretch the
				// arrows.
				return new Dimension(14,10);
			}

			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}

			@Override
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		};
		button.setOpaque(false); // Non-opaque so the parent component's background is rendered
		return button;
	}
	
	/**
	 * This is an inner class rather than static so that propertyChange can reach the enclosing
	 * UI's spinner.
	 */
	private class CustomEventListener extends TextEventListener implements KeyListener, ActionListener, PropertyChangeListener {
		
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {			
				TSUtil.relinquishFocus(e.getComponent());
			}
		}
		@Override
		public void keyReleased(KeyEvent e) {
			// Do nothing
		}
		@Override
		public void keyTyped(KeyEvent e) {
			// Do nothing
		}
		
		@Override
		public void focusLost(FocusEvent e) {
			// A temporary loss is turned into a gained/lost pair marked permanent (third argument
			// false), dispatched to the field itself. The lost event keeps the original opposite
			// component. The synthetic gain also runs focusGained here, which selects all the text
			// again.
			if(e.isTemporary()){
				final Component me = e.getComponent();
				me.dispatchEvent(new FocusEvent(me, FocusEvent.FOCUS_GAINED, false));
				me.dispatchEvent(new FocusEvent(me, FocusEvent.FOCUS_LOST, false, e.getOppositeComponent()));
			}
		}
		
		@Override
		public void focusGained(FocusEvent e) {
			// The cast holds because this listener is only added to the editor's text field.
			JTextField field = (JTextField) e.getComponent();
			field.selectAll();
			TextEventListener.updateBackground(field);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			TSUtil.toolstripActionProcessed((Component) e.getSource());
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals("editable") || evt.getPropertyName().equals("enabled") || evt.getPropertyName().equals(TSComponentUI.MOUSE_OVER_PROPERTY_KEY)){
				// The field is read from the spinner's current editor, and the two-argument
				// updateBackground also receives the spinner.
				JTextField field = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
				TextEventListener.updateBackground(field, spinner);
				spinner.setBackground(field.getBackground());
			}
		}
	}
}
