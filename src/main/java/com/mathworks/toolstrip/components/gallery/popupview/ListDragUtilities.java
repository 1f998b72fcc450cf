/*
 * Lets a user reorder the items of a JList by dragging them with the mouse. install attaches one
 * Dragger to the list as its mouse and motion listener, and wraps the list's renderer and
 * selection model in decorators that read that Dragger's fields. Dragger records a press on a
 * draggable cell. Once the pointer has moved far enough, it floats an image of the cell on the
 * drag layer of the nearest JLayeredPane. It then moves a target index one cell at a time as the
 * image crosses cell midpoints. During the drag the renderer shows the order that would result,
 * and the selection decorator ignores selection changes. On release the model moves the element
 * and the list selects its new position.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Provides drag and drop in JList components.
 */
class ListDragUtilities {
    /**
     * Minimum vertical distance in pixels between the press point and the pointer before a press
     * becomes a drag, so small jitters during a click leave the list alone.
     */
    private static final int MOVE_THRESHOLD = 3;

    /** The mutable list model. */
    interface MutableListModel {
        /** Moves the element at {@code fromIndex} to position {@code toIndex}. */
        void moveElement(int fromIndex, int toIndex);
        
        /** True if the first item in the list is excluded from the range of draggable items. */
        boolean isFirstFixed();
    }
    
    /**
       Add drag and drop to the given list.
       
       The list should have a model implementing the {@code MutableListModel} interface.
    */
    static void install(JList list) {
        // One Dragger is shared by both listeners and both decorators, so all of them see the same
        // drag state.
        Dragger dragger = new Dragger(list);
        list.addMouseListener(dragger);
        list.addMouseMotionListener(dragger);
        // The decorators wrap the renderer and selection model the list has at install time;
        // setting either on the list later replaces the decorator.
        list.setCellRenderer(new RendererDecorator(list.getCellRenderer(), dragger));
        list.setSelectionModel(new SelectionDecorator(list.getSelectionModel(), dragger));
    }
    
    /**
     * fInitialIndex is -1 when the last press was not on a draggable cell. fCurrentIndex is the
     * slot the dragged item would drop into if the mouse were released now.
     */
    private static class Dragger extends MouseInputAdapter {
        private final JList fList;
        private int fInitialIndex = -1;
        private int fCurrentIndex;
        private int fInitialY;
        private int fLastY;
        private boolean fIsDragging;
        private JLayeredPane fLayeredPane;
        private JComponent fDragComponent;
        private Rectangle fInitialBounds;
        /**
         * Lowest index that can be dragged or dropped onto: 1 when the model keeps its first item
         * fixed, otherwise 0.
         */
        private int fMinIndex;
        
        private Dragger(JList list) {
            fList = list;
        }
        
        public void mousePressed(MouseEvent e) {
            Point pt = e.getPoint();
            int index = fList.locationToIndex(pt);
            MutableListModel model = (MutableListModel) fList.getModel();
            // Read again on each press, so the model may change whether its first item is fixed
            // between drags.
            fMinIndex = model.isFirstFixed() ? 1 : 0;
            // locationToIndex returns the nearest cell even for a point in empty space below the
            // items, and -1 for an empty list. The bounds check stops such presses from arming a
            // drag.
            if (index >= fMinIndex && fList.getCellBounds(index, index).contains(pt)) {
                fInitialY = pt.y;
                fLastY = pt.y;
                fInitialIndex = index;
                fCurrentIndex = index;
            } else {
                fInitialIndex = -1;
            }
        }
        
        
        public void mouseDragged(MouseEvent e) {
            int y = e.getY();
            int deltaY = y - fInitialY;
            // Starts only after an armed press and a vertical move of at least MOVE_THRESHOLD. For
            // a press at y=40, a drag to y=42 does nothing and one to y=43 begins the drag.
            if (!fIsDragging && fInitialIndex >= 0 && Math.abs(deltaY) >= MOVE_THRESHOLD) {
                // The floating image goes on the drag layer of the nearest JLayeredPane ancestor,
                // so it paints above the list and its neighbours.
                fLayeredPane = (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, fList);
                Border border = BorderFactory.createMatteBorder(1, 0, 1, 0, ToolstripTheme.getInstance().getGalleryPopupBorderColor());
                // Built before fIsDragging is set, so the decorated renderer still draws the real
                // item into the image instead of a blank slot.
                fDragComponent = addDragComponent(fList, fInitialIndex, fLayeredPane, border, true);
                fInitialBounds = fDragComponent.getBounds();
                fIsDragging = true;
            }
            if (fIsDragging) {
                // Offsets the starting bounds by the total pointer movement, so the image tracks
                // the pointer without adding up per-event steps.
                int newY = fInitialBounds.y + deltaY;
                fDragComponent.setBounds(fInitialBounds.x, newY, fInitialBounds.width, fInitialBounds.height);
                // The sign of the movement since the previous event picks which neighbour to test;
                // an event with no vertical movement tests neither.
                int lastDirection = y - fLastY;
                fLastY = y;
                // Move up if we've crossed over the halfway point between
                // ourselves and the previous element, and down if we've crossed
                // over the half point between ourselves and the next element.
                if (lastDirection < 0 && fCurrentIndex > fMinIndex) {
                    // At most one step per event, so a fast drag over several cells catches up
                    // over the following events.
                    int previousIndex = fCurrentIndex - 1;
                    Rectangle previous = fList.getCellBounds(previousIndex, previousIndex);
                    // Example: with 20-pixel cells and the previous cell at y=40, the target moves
                    // up once the image top is above 50.
                    if (newY < previous.y + previous.height / 2) {
                        // Repaints both cells so the blank slot and the shifted item trade places
                        // on screen.
                        Rectangle paintBounds = fList.getCellBounds(previousIndex, fCurrentIndex);
                        fList.repaint(paintBounds);
                        fCurrentIndex = previousIndex;
                    }
                } else if (lastDirection > 0 && fCurrentIndex < fList.getModel().getSize() - 1) {
                    int nextIndex = fCurrentIndex + 1;
                    Rectangle next = fList.getCellBounds(nextIndex, nextIndex);
                    // Tests the image's bottom edge. With a 20-pixel-high image and the next cell
                    // at y=60, the target moves down once newY + 20 exceeds 70.
                    if (newY + fInitialBounds.height > next.y + next.height / 2) {
                        Rectangle paintBounds = fList.getCellBounds(fCurrentIndex, nextIndex);
                        fList.repaint(paintBounds);
                        fCurrentIndex = nextIndex;
                    }
                }
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            if (fIsDragging) {
                // Cleared before the model change, so the selection decorator lets
                // setSelectedIndex through and the renderer draws items normally again.
                fIsDragging = false;
                fLayeredPane.remove(fDragComponent);
                // Repaints the area the floating image covered so that it disappears from the
                // screen.
                fLayeredPane.repaint(fDragComponent.getBounds());
                fDragComponent = null;
                // Releasing in the starting slot leaves the model and the selection unchanged.
                if (fCurrentIndex != fInitialIndex) {
                    MutableListModel model = (MutableListModel) fList.getModel();
                    model.moveElement(fInitialIndex, fCurrentIndex);
                    fList.setSelectedIndex(fCurrentIndex);
                }
                // Full repaint drops the shifted rendering now that the model holds the new order.
                fList.repaint();
            }
        }
    }

    /** Add a component showing the dragged cell to the layered pane {@code layeredPane}. */
    static JComponent addDragComponent(JList list, int index, JLayeredPane layeredPane, Border border, boolean isSelected) {
        Rectangle cellBounds = list.getCellBounds(index, index);
        // Widened to the parent's width, so the image spans the visible area around the list
        // rather than only the cell.
        cellBounds.width = list.getParent().getWidth();
        Image dragImage = createElementImage(list, index, cellBounds.getSize(), isSelected);
        JComponent dragComponent = new MJLabel(new ImageIcon(dragImage));
        dragComponent.setBorder(border);
        layeredPane.add(dragComponent, JLayeredPane.DRAG_LAYER);
        Insets borderInsets = border.getBorderInsets(dragComponent);
        // grow adds the amount to both sides, so the border sits around the cell image. With the
        // 1,0,1,0 matte border a 20-pixel cell becomes 22 high and starts one pixel higher.
        cellBounds.grow(borderInsets.left, borderInsets.top);
        // Converts from list to layered-pane coordinates so the image lies exactly over the cell
        // it shows.
        Rectangle bounds = SwingUtilities.convertRectangle(list, cellBounds, layeredPane);
        dragComponent.setBounds(bounds);
        return dragComponent;
    }

    /**
       Creates an image of the element at {@code index} in the given JList.
    */
    static Image createElementImage(JList list, int index, Dimension size, boolean isSelected) {
        // ARGB keeps any pixels the renderer leaves unpainted transparent.
        BufferedImage image =
            new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);    
        Object item = list.getModel().getElementAt(index);
        // Uses the list's current renderer and passes false for focus, so no focus border appears
        // in the image.
        Component c = list.getCellRenderer().getListCellRendererComponent(list, item, index, isSelected, false);
        Graphics2D g = image.createGraphics();
        // The renderer component is not laid out inside a container here, so it is sized to the
        // image before painting.
        c.setBounds(0, 0, size.width, size.height);
        c.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Forwards every call to the wrapped model, but drops all selection-changing calls while a
     * drag is active, so the list's own mouse handling cannot move the selection mid-drag.
     */
    private static class SelectionDecorator implements ListSelectionModel {
        private final ListSelectionModel fOriginalModel;
        private final Dragger fDragger;
        
        private SelectionDecorator(ListSelectionModel originalModel, Dragger dragger) {
            fOriginalModel = originalModel;
            fDragger = dragger;
        }
        
        public void setSelectionInterval(int index0,
                                         int index1) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.setSelectionInterval(index0, index1);
            }
        }
        
        public void addSelectionInterval(int index0,
                                         int index1) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.addSelectionInterval(index0, index1);
            }
        }
        
        public void removeSelectionInterval(int index0,
                                            int index1) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.removeSelectionInterval(index0, index1);
            }
        }
        
        public int getMinSelectionIndex() {
            return fOriginalModel.getMinSelectionIndex();
        }
        
        public int getMaxSelectionIndex() {
            return fOriginalModel.getMaxSelectionIndex();
        }
        
        public boolean isSelectedIndex(int index) {
            return fOriginalModel.isSelectedIndex(index);
        }
        
        public int getAnchorSelectionIndex() {
            return fOriginalModel.getAnchorSelectionIndex();
        }
        
        public void setAnchorSelectionIndex(int index) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.setAnchorSelectionIndex(index);
            }
        }
        
        public int getLeadSelectionIndex() {
            return fOriginalModel.getLeadSelectionIndex();
        }
        
        public void setLeadSelectionIndex(int index) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.setLeadSelectionIndex(index);
            }
        }
        
        public void clearSelection() {
            if (!fDragger.fIsDragging) {
                fOriginalModel.clearSelection();
            }
        }
        
        public boolean isSelectionEmpty() {
            return fOriginalModel.isSelectionEmpty();
        }
        
        public void insertIndexInterval(int index,
                                        int length,
                                        boolean before) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.insertIndexInterval(index, length, before);
            }
        }
        
        public void removeIndexInterval(int index0,
                                        int index1) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.removeIndexInterval(index0, index1);
            }
        }
        
        /**
         * Also held during a drag, so the wrapped model's adjusting flag is not changed until the
         * drag ends.
         */
        public void setValueIsAdjusting(boolean valueIsAdjusting) {
            if (!fDragger.fIsDragging) {
                fOriginalModel.setValueIsAdjusting(valueIsAdjusting);
            }
        }
        
        public boolean getValueIsAdjusting() {
            return fOriginalModel.getValueIsAdjusting();
        }
        
        /**
         * Selection mode and listener registration pass through even during a drag, unlike the
         * calls above.
         */
        public void setSelectionMode(int selectionMode) {
            fOriginalModel.setSelectionMode(selectionMode);
        }
        
        public int getSelectionMode() {
            return fOriginalModel.getSelectionMode();
        }
        
        public void addListSelectionListener(ListSelectionListener listSelectionListener) {
            fOriginalModel.addListSelectionListener(listSelectionListener);
        }
        
        public void removeListSelectionListener(ListSelectionListener listSelectionListener) {
            fOriginalModel.removeListSelectionListener(listSelectionListener);
        }

    }

    /**
     * While dragging, renders the list as it would look if the item were dropped at fCurrentIndex,
     * without changing the model.
     */
    private static class RendererDecorator implements ListCellRenderer {
        private final ListCellRenderer fOriginalRenderer;
        private final Dragger fDragger;
        private final JPanel fBlankPanel;
        
        RendererDecorator(ListCellRenderer originalRenderer, Dragger dragger) {
            fOriginalRenderer = originalRenderer;
            fDragger = dragger;
            fBlankPanel = new MJPanel();
            // The empty slot uses the gallery's non-selected background colour.
            fBlankPanel.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        }
        
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            if (fDragger.fIsDragging) {
                if (index == fDragger.fCurrentIndex) {
                    // The target slot is drawn empty; the floating image stands in for the dragged
                    // item there.
                    return fBlankPanel;
                } else if (fDragger.fCurrentIndex > fDragger.fInitialIndex && index >= fDragger.fInitialIndex && index < fDragger.fCurrentIndex) {
                    ++index;
                    value = fDragger.fList.getModel().getElementAt(index);
                } else if (fDragger.fCurrentIndex < fDragger.fInitialIndex && index <= fDragger.fInitialIndex && index > fDragger.fCurrentIndex) {
                    --index;
                    value = fDragger.fList.getModel().getElementAt(index);
                }
                // Every cell draws as unselected during a drag.
                isSelected = false;
            }
            return fOriginalRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
