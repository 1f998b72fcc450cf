/*
 * Paints a drop-down section button that stands in a toolstrip tab in place of a full section,
 * with one instance shared by all such buttons. When unarmed it paints a section-header background
 * and the section's right border. When armed it paints an outline, and when pressed it paints a
 * pressed rectangle. The content is newline-separated title lines, centred as a block, and an icon
 * fixed near the bottom. Its listener runs the normal drop-down handling and then tells the
 * previous section's component whether to show its border, repainting it so the change appears.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWrapper;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.util.StringUtils;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

public class IconifiedSectionButtonUI extends DropDownButtonUI{
        
    /**
     * createUI hands out this single instance, so painting must rely only on the button passed in.
     */
    public static final IconifiedSectionButtonUI DROP_DOWN_BUTTON_UI = new IconifiedSectionButtonUI();
    
    public static IconifiedSectionButtonUI createUI(JComponent c) {
        return DROP_DOWN_BUTTON_UI;
    }
    
    @Override
    protected void paintUnArmed(Graphics2D g, AbstractButton b, Rectangle buttonBounds) {                
        // The border is drawn down the last pixel column of the bounds, from the top edge to the
        // bottom edge.
        final int x = buttonBounds.x + buttonBounds.width - 1;
        final int y0 = buttonBounds.y;
        final int y1 = buttonBounds.y + buttonBounds.height;
        
        LAFUtil.drawSectionHeaderBackground(g, buttonBounds); 
        LAFUtil.drawSectionBorder(g, b, x, y0, y1);
    }
    
    @Override
    protected void paintPressed(Graphics2D g, AbstractButton b, Rectangle buttonBounds) {  
        // The pressed state paints only the pressed rectangle, with no header background beneath
        // it.
        LAFUtil.drawButtonPressedRect(g, getButtonRect(buttonBounds, buttonBounds.width, buttonBounds.height), fTheme);
    }  
    
    @Override
    protected void paintArmed(Graphics2D g, AbstractButton b, Rectangle buttonBounds) {
        LAFUtil.drawSectionHeaderBackground(g, buttonBounds);
        
        final RectangularShape buttonRect = getButtonRect(buttonBounds, buttonBounds.width, buttonBounds.height);
        g.setColor(fTheme.getArmedBorder());
        g.draw(buttonRect);
    }
    
    private static RectangularShape getButtonRect(final Rectangle bounds, final int width, final int height) {
        // Width and height are reduced by one so that a stroked outline's right and bottom edges
        // stay inside the bounds.
        return new Rectangle2D.Float(bounds.x, bounds.y, width - 1, height - 1);
    }
    
    @Override
    protected void paintContent(Graphics2D g, AbstractButton b, Rectangle buttonBounds, boolean valid) {
        String text = b.getText();

        g.setFont(fTheme.getSectionTitleFont());
        g.setColor(fTheme.getSectionTitleColor());
		FontMetrics fm = g.getFontMetrics();
        List lines = StringUtils.split(text, "\n");
        int height = lines.size() * fm.getHeight();

        // Centres the block of lines vertically; for example, two 15-pixel lines in a 70-pixel
        // button start at y = 20. The position is measured from 0, not from buttonBounds.y.
        int y = (buttonBounds.height - height) / 2;

        for (Object line : lines) {
            String theLine = (String) line;
            int textWidth = fm.stringWidth(theLine);
            int x = (buttonBounds.width- textWidth) / 2;
            // The ascent converts the line's top to the baseline that drawString expects.
            LAFUtil.drawString(g, theLine, x, y + fm.getAscent());
            y += fm.getHeight();
        }

        ImageIcon icon = ToolstripIcons.COLLAPSE_SECTION_DOWN.getIcon();
        int iconWidth = icon.getIconWidth();
        int x = (buttonBounds.width - iconWidth) / 2;
        // The icon's top sits a fixed 25 pixels above the bottom edge, independent of how many
        // title lines were drawn.
        y = buttonBounds.height - 25;
        icon.paintIcon(b, g, x, y);        
    }
    
    @Override
    protected ToolstripButtonListener newToolstripButtonListener(AbstractButton button){
        // Overridden so that the button gets the listener that updates the previous section's
        // border.
        return new IconifiedSectionButtonListener(button);
    }
    
    class IconifiedSectionButtonListener extends DropDownButtonUI.DropDownToolstripButtonListener {
        
        IconifiedSectionButtonListener(AbstractButton button) {
            super(button);
        }
        
        @Override
        public void stateChanged(ChangeEvent e) {
            // The superclass handling runs first, and the border update follows it.
            super.stateChanged(e);
            // Get the bottom border of the component of the previous section.
            // Hide it when any button in the current header is armed, pressed, or the dropdown is opened.
            IconifiedSectionButton b = (IconifiedSectionButton) fButton;
            ToolstripSectionComponentWrapper parent = (ToolstripSectionComponentWrapper) b.getParent();
            // A button not yet placed in a section wrapper has no tab to look up, so nothing is
            // updated.
            if(parent == null){
                return;
            }
            
            ToolstripTab tab = parent.getTab();
            int sectionIndex = tab.getModel().indexOf(b.getSection());
            // Index 0 has no preceding section, and -1 (section not in the model) is skipped as
            // well.
            if(sectionIndex > 0){
                ToolstripTabContentPanel contentPanel = (ToolstripTabContentPanel)tab.getComponent();
                ToolstripSectionComponentWrapper prevSection = contentPanel.getSectionComponent(sectionIndex - 1);
                JComponent prevSectionComp = prevSection.getSectionComponent();
                ButtonModel model = fButton.getModel();
                // The border shows only when the model is neither armed, pressed nor selected; any
                // one of those hides it.
                boolean showBorder = !model.isArmed() && !model.isPressed() && !model.isSelected();
                prevSectionComp.putClientProperty(LAFUtil.SHOW_SECTION_BORDER_PROP, showBorder);
                // repaint the section component so that the border is updated.
                prevSectionComp.repaint();
            }
        }
        
    }
}
