/*
 * Gives scroll panes a flat toolstrip look: a transparent pane and scroll bars, no outer border,
 * scroll bars painted by ToolstripScrollBarUI, and a viewport border chosen to fit the current
 * view. installDefaults sets the borders first and lets BasicScrollPaneUI fill in the rest. It
 * then adds a viewport listener that rechooses the border when the view changes, and
 * uninstallDefaults removes that same listener.
 */
package com.mathworks.toolstrip.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;
import javax.swing.text.JTextComponent;

public class ToolstripScrollPaneUI extends BasicScrollPaneUI {

    /**
     * Kept so uninstallDefaults can remove exactly the listener instance that installDefaults
     * added.
     */
    private ContainerListener fViewportListener;

    public static ComponentUI createUI(final JComponent component) {
        return new ToolstripScrollPaneUI();
    }

    protected void installDefaults(JScrollPane scrollpane) {
        // Both borders are set before super.installDefaults because the basic UI only installs its
        // own when the current border is null or a UIResource, so these borders survive. The
        // scrollpane field is already assigned by BasicScrollPaneUI.installUI here.
        updateViewportBorder();
        scrollpane.setBorder(new EmptyBorder(0,0,0,0));
        super.installDefaults(scrollpane);
        scrollpane.setOpaque(false);
        
        JScrollBar sb;
        sb = scrollpane.getVerticalScrollBar();
        sb.setOpaque(false);
        sb.setUI(new ToolstripScrollBarUI());
        sb = scrollpane.getHorizontalScrollBar();
        sb.setOpaque(false);
        sb.setUI(new ToolstripScrollBarUI());
        
        // Setting a new view on the viewport fires these add and remove events, so the viewport
        // border is rechosen to match the new view.
        scrollpane.getViewport().addContainerListener(fViewportListener = new ContainerListener(){
            public void componentAdded(ContainerEvent e) {
                updateViewportBorder();
            }
            public void componentRemoved(ContainerEvent e) {
                updateViewportBorder();
            }
        });
    }

    protected void uninstallDefaults(JScrollPane c) {
        c.getViewport().removeContainerListener(fViewportListener);
        super.uninstallDefaults(c);
    }

    /**
     * A text view gets a ToolstripTextBorder bound to it; any other view, including none (null
     * fails instanceof), gets MyBorder.
     */
    private void updateViewportBorder() {
        Component c = scrollpane.getViewport().getView();
        if (c instanceof JTextComponent) {
            scrollpane.setViewportBorder(new ToolstripTextBorder((JTextComponent) c));
        } else {
            scrollpane.setViewportBorder(new MyBorder());
        }
    }
    
    
    private static class MyBorder implements Border {
        public void paintBorder(Component c, Graphics g, int borderX, int borderY, int borderWidth, int borderHeight) {
            // Render the border in a slightly smaller area.
            int x = borderX + 1;
            int y = borderY + 1;
            // For borderWidth = 100 the lines run from offset 1 to offset 98, which leaves one
            // pixel clear on each side.
            int w = borderWidth - 2 - 1;
            int h = borderHeight - 2 - 1;
            
            // The bottom edge uses the light color and the top, right and left edges use the dark
            // color, all inside the 2-pixel insets.
            g.setColor(ToolstripTheme.getInstance().getScrollPaneBorderLightColor());
            g.drawLine(x,y+h,x+w,y+h);
            
            g.setColor(ToolstripTheme.getInstance().getScrollPaneBorderDarkColor());
            g.drawLine(x,y,x+w,y);
            g.drawLine(x+w,y,x+w,y+h);
            g.drawLine(x,y,x,y+h);
        }
        
        public Insets getBorderInsets(Component c) {
            return new Insets(2,2,2,2);
        }

        public boolean isBorderOpaque() {
            return false;
        }
    }
}
