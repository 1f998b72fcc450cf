/*
 * Shows one category's items as a vertical stack of full-width rows, and supports dragging rows
 * out and animated reordering. init builds one ItemPanel per model item in model order, so indexes
 * into fItemPanels match indexes into fModel.getItems(fCategory); the move actions rely on that.
 * doLayout and getPreferredSize share one stacking rule, and the hit tests (getItemPanelAt,
 * getIndexAt, getDropIndex) read the bounds it produces. DragDetector turns a vertical drag over a
 * row into an itemDragStarted call. The ItemMoveAction subclasses slide a snapshot of a row before
 * moving the item in the model.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.util.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/**
 * Lists items along the y axis
 */
class CategoryListPanel extends CategoryContentPanel {

    /**
     * Rows in the same order as the model's items. The list is filled once in init and emptied by
     * dispose.
     */
    private List<ItemPanel> fItemPanels = new ArrayList<ItemPanel>();
    private final Dimension fIconSize;
    /**
     * Created only when a drag listener was supplied. Otherwise it stays null and rows get no drag
     * handling.
     */
    private DragDetector fDragDetector;
    private final boolean fMenuBehavior;

    //amount of movement on y axis required to enter drag mode
    private final static int DRAG_THRESHOLD = 6;

    CategoryListPanel(final CategorizedView view,
                      final Category category,
                      final GalleryModel model,
                      final GallerySelectionModel selectionModel,
                      final GalleryOptions options,
                      final ItemDragListener dragListener,
                      final Runnable favoritesAnimation,
                      final Dimension iconDimension,
                      final boolean menuBehavior) {
        super(view, category, model, selectionModel, options, dragListener, favoritesAnimation);
        fIconSize = iconDimension;
        fMenuBehavior = menuBehavior;
        init();
    }
    
    private void init() {
        // With no layout manager, doLayout places every row itself.
        setLayout(null);

        if (fItemDragListener != null) {
            fDragDetector = new DragDetector();
        }
        
        for (Item item : fModel.getItems(fCategory)) {
            ItemPanel itemPanel = new ItemPanel(fModel, fSelectionModel, fCategory, item, null, fFavoritesAnimation, fOptions.showSelection(),
                    fOptions.supportFavorites(),
                    fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.COMPACT_LIST),
                    fIconSize, fMenuBehavior);
            fItemPanels.add(itemPanel);
            // One detector instance listens to every row. It keeps per-press state, so only one
            // drag is tracked at a time.
            if (fDragDetector != null) {
                itemPanel.getComponent().addMouseListener(fDragDetector);
                itemPanel.getComponent().addMouseMotionListener(fDragDetector);
            }
            add(itemPanel.getComponent());
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Must agree with doLayout. Example: rows of 120x20, 90x24 and 100x20 give 120x64, and
        // with no rows the result is 0x0.
        Dimension prefSize = new Dimension();
        for (ItemPanel panel : fItemPanels) {
            Dimension itemSize = panel.getComponent().getPreferredSize();
            //width the size of the widest item
            if (itemSize.width > prefSize.width) {
                prefSize.width = itemSize.width;
            }
            //height is the sum of the item heights
            prefSize.height += itemSize.height;
        }
        return prefSize;
    }

    /**
     * x is fixed at 0 because doLayout starts every row at x=0 and stretches it to full width, so
     * only y picks the row.
     */
    @Override
    int getDropIndex(Point point) {
        //only care about y axis, not x
        //so check the item at the left edge
        return getIndexAt(new Point(0, point.y));
    }

    @Override
    void drawDropIndicator(Graphics2D g, int x, int y, int dropIndex) {
        // -1 comes from getIndexAt when the point is inside the panel but over no row.
        if (dropIndex == -1) {
            //drop is not allowed
            return;
        }
        // An index equal to the row count means after the last row, so the last row is used and
        // the line goes to its bottom. Example: with three 20-px rows, dropIndex 3 uses row 2 at
        // y=40 and draws at y+40+20-INDICATOR_THICKNESS-1.
        boolean dropAtBottom = dropIndex == fItemPanels.size();
        final int panelIndex = dropAtBottom ? dropIndex - 1 : dropIndex;
        final ItemPanel panel = fItemPanels.get(panelIndex);

        // Math.max keeps the line at least 2 px down, so a drop before the first row (row y=0) is
        // not clipped by the top edge.
        int dropY = y + Math.max(2, panel.getComponent().getY()); //allow small adjust so al drop indicators show
        if (dropAtBottom) {
            //adjust y to make sure the drop indicator isn't outside the panel
            dropY += dropAtBottom ? panel.getComponent().getHeight() - GalleryConstants.INDICATOR_THICKNESS - 1 : 0;
        }
        g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
        g.drawLine(0, dropY, getWidth(), dropY);
    }
    
    @Override
    public void doLayout() {
        // Each row gets its preferred height and the panel's full width, placed directly below the
        // previous row.
        int y = 0;
        for (ItemPanel panel : fItemPanels) {
            int height = panel.getComponent().getPreferredSize().height;
            panel.getComponent().setBounds(0, y, getWidth(), height);
            y += height;
        }
    }

    @Override
    void setCloseListener(ActionListener listener) {
        // The same listener goes to each row. Rows exist only after init, so this must be called
        // after construction to reach them.
        for (ItemPanel panel : fItemPanels) {
            panel.setCloseListener(listener);
        }
    }

    @Override
    Item getItemAtPoint(Point p) {
        ItemPanel panel = getItemPanelAt(p);
        return panel == null ? null : panel.getItem();
    }

    ItemPanel getItemPanelAt(Point p) {
        // A point outside this panel gives null at once. Otherwise each row is tested in its own
        // coordinates, and the first row that contains the point wins.
        if (contains(p)) {
            for (ItemPanel panel : fItemPanels) {
                Point panelPoint = SwingUtilities.convertPoint(this, p, panel.getComponent());
                if (panel.getComponent().contains(panelPoint)) {
                    return panel;
                }
            }
        }
        return null;
    }

    @Override
    public Component getComponentForItem(Item item) {
        for (ItemPanel panel : fItemPanels) {
            // Matches by equals and returns the first matching row's component. Returns null when
            // the item has no row, for example after dispose.
            if (panel.getItem().equals(item)) {
                return panel.getComponent();
            }
        }
        return null;
    }
    
    /**
     * Maps a point to an insertion index: 0 above the panel, the row count below it, the row's own
     * index inside a row, and -1 inside the panel but over no row. Example with three 20-px rows
     * (height 60): y=-5 gives 0, y=25 gives 1, y=55 gives 3 because it is past 60-10=50, and y=70
     * gives 3.
     */
    private int getIndexAt(Point p) {
        if (p.y < 0) {
            return 0;
        }
        if (p.y > getHeight()) {
            return fItemPanels.size();
        }
        ItemPanel itemAtPoint = getItemPanelAt(p);
        int index;
        if (itemAtPoint == null) {
            index = -1;
        } else {
            index = fItemPanels.indexOf(itemAtPoint);
            //if on last item bump the index if y point is below bottom half of item
            if (index == fItemPanels.size()-1 && p.y > getHeight() - (itemAtPoint.getComponent().getHeight() / 2)) {
                index++;
            }
        }
        return index;
    }
    
    @Override
    public void dispose() {
        // After this the preferred size is 0x0 and the hit tests find no row.
        for (ItemPanel panel : fItemPanels) {
            panel.dispose();
        }
        fItemPanels.clear();
    }

    /**
     * Drag and release events come from the row where the press happened, so e.getPoint() values
     * are in that row's coordinates.
     */
    private class DragDetector extends MouseInputAdapter {

        private Point iPressedPoint;
        private ItemPanel iItemPanel;
        private boolean iIsDragging;

        @Override
        public void mousePressed(MouseEvent e) {
            // Only events that MJUtilities.isBasicMouseEvent accepts start tracking. Other presses
            // leave the earlier state as it was.
            if (MJUtilities.isBasicMouseEvent(e)) {
                iPressedPoint = e.getPoint();
                // The point is converted to panel coordinates only to find the row. iPressedPoint
                // stays in row coordinates for the threshold test and the listener call.
                Point convertedPoint = SwingUtilities.convertPoint(e.getComponent(), iPressedPoint, CategoryListPanel.this);
                iItemPanel = getItemPanelAt(convertedPoint);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (iPressedPoint != null) {
                // Only vertical travel counts. With DRAG_THRESHOLD 6, moving from y=10 to y=16 or
                // y=4 starts a drag, and sideways motion never does.
                int dy = e.getY() - iPressedPoint.y;
                // iIsDragging prevents repeated starts during one press. Only mouseReleased resets
                // it.
                if (!iIsDragging && Math.abs(dy) >= DRAG_THRESHOLD) {
                    startDrag(e);
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (MJUtilities.isBasicMouseEvent(e)) {
                // Clears all press state so the next press starts a fresh detection.
                iPressedPoint = null;
                iItemPanel = null;
                iIsDragging = false;
            }
        }

        private void startDrag(MouseEvent e) {
            iIsDragging = true;
            if (fItemDragListener != null) {
                // Passes the category, the item, the source row, the press point in row
                // coordinates, a new Point at the origin, the row's index and a snapshot of the
                // row.
                fItemDragListener.itemDragStarted(
                        fCategory,
                        iItemPanel.getItem(),
                        e.getComponent(),
                        iPressedPoint,
                        new Point(),
                        fItemPanels.indexOf(iItemPanel),
                        createImageFromItemPanel(iItemPanel));
            }
        }
    }

    /**
     * Paints the row into a same-size ARGB image with opacity turned off, so no background is
     * filled and unpainted pixels stay transparent; the row is then set opaque again. The row
     * needs a non-zero size, because BufferedImage rejects a zero width or height.
     */
    BufferedImage createImageFromItemPanel(final ItemPanel itemPanel) {
        final JComponent component = itemPanel.getComponent();
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        component.setOpaque(false);
        component.paint(g);
        component.setOpaque(true);
        g.dispose();
        return image;
    }

    /**
     * Base for the reorder actions. It overlays a snapshot of the row, hands it to Animator
     * through the AnimationTarget callbacks, and moves the model item only in animationComplete.
     * In testing mode it skips the overlay and moves the item at once.
     */
    private abstract class ItemMoveAction extends MJAbstractAction implements AnimationTarget {

        protected final Item iItem;
        protected ItemPanel iItemPanel;
        protected int iToIndex = -1; //destination index in fModel
        /**
         * Overlay that shows the snapshot during an animation. It is null when no animation is
         * running.
         */
        private JComponent iMoveComponent;

        ItemMoveAction(Item item) {
            iItem = item;
        }

        /**
         * Extracts the image from the ItemPanel adds it to an animation layer and adds a Timer to 
         * visual perform the move.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            //skip animation when testing
            if (!GalleryPopup.sIsTesting) {
                // The model index is also used as the row index, which works because both lists
                // share one order.
                int index = fModel.getItems(fCategory).indexOf(iItem);
                if (index < 0) {
                    //this should not be possible...
                    return;
                }
                iItemPanel = fItemPanels.get(index);
                final BufferedImage itemImage = createImageFromItemPanel(iItemPanel);
                iMoveComponent = new JComponent() {
                    @Override
                    public void paint(Graphics g) {
                        g.drawImage(itemImage, 0, 0, null);
                    }
                };
                //add to the top layer
                CategoryListPanel.this.add(iMoveComponent, 0);
                // The overlay starts at the row's current location and has the snapshot's size,
                // which equals the row's size.
                Point from = iItemPanel.getComponent().getLocation();
                iMoveComponent.setBounds(from.x, from.y, itemImage.getWidth(), itemImage.getHeight());
                Pair<Point,Integer> toPair = getDestination();
                iToIndex = toPair.getSecond();
                // A 16 ms Timer, about 60 ticks a second, drives Animator, which is given this
                // action as the target plus the start and end points.
                new Timer(16, new Animator(this, from, toPair.getFirst())).start();
            } else {
                iItemPanel = fItemPanels.get(fModel.getItems(fCategory).indexOf(iItem));
                iToIndex = getDestination().getSecond();
                // A destination of -1, meaning there is no neighbour to swap with, leaves the
                // model unchanged.
                if (iToIndex >= 0) {
                    fModel.moveItem(fCategory, iItem, iToIndex);
                }
            }
        }

        /**
         * Provide the destination a point and it's index
         */
        protected abstract Pair<Point,Integer> getDestination();
        
        @Override
        public void setAnimationLocation(Point p) {
            // The whole panel is repainted so the area the overlay just left is redrawn too.
            iMoveComponent.setLocation(p.x, p.y);
            CategoryListPanel.this.repaint();
        }

        @Override
        public void animationStart() {
            
        }

        @Override
        public void animationComplete() {
            if (iMoveComponent != null) {
                CategoryListPanel.this.remove(iMoveComponent);
                iMoveComponent = null;
            }
            // Resetting to -1 after the move means a second completion call cannot move the item
            // again.
            if (iToIndex >=0) {
                fModel.moveItem(fCategory, iItem, iToIndex);
                iToIndex = -1;
            }
        }
    }

    private class MoveItemUpAction extends ItemMoveAction {

        MoveItemUpAction(Item item) {
            super(item);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_UP.getIcon());
            setComponentName("MoveUp_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemUp"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_UP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_UP_DARK.getIcon());
            // The enabled state is computed once, here, from the model's order at construction.
            setEnabled(canMoveItemUp(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // The target is the previous row's top: current y minus that row's height. Example: a
            // row at y=40 below a 20-px row goes to y=20 and index 1. With no previous item the
            // index stays -1 and nothing moves.
            Point to = new Point(0, iItemPanel.getComponent().getY());
            int newIndex = -1;
            Item prev = getPreviousItem(iItem);
            if (prev != null) {
                newIndex = fModel.getItems(fCategory).indexOf(prev);
                ItemPanel panel = fItemPanels.get(newIndex);
                to.y -= panel.getComponent().getHeight();
            }
            return new Pair(to, newIndex);
        }
    }

    private class MoveItemDownAction extends ItemMoveAction {

        MoveItemDownAction(Item item) {
            super(item);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_DOWN.getIcon());
            setComponentName("MoveDown_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemDown"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_DOWN_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_DOWN_DARK.getIcon());
            setEnabled(canMoveItemDown(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Mirror of the up case: current y plus the next row's height, with the next item's
            // index. Example: a row at y=20 above a 24-px row goes to y=44.
            Point to = new Point(0, iItemPanel.getComponent().getY());
            int newIndex = -1;
            Item next = getNextItem(iItem);
            if (next != null) {
                newIndex = fModel.getItems(fCategory).indexOf(next);
                ItemPanel panel = fItemPanels.get(newIndex);
                to.y += panel.getComponent().getHeight();
            }
            return new Pair(to, newIndex);
        }
    }

    private class MoveItemToTopAction extends ItemMoveAction {

        MoveItemToTopAction(Item item) {
            super(item);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_TO_TOP.getIcon());
            setComponentName("MoveToTop_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemToTop"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_TOP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_TOP_DARK.getIcon());
            setEnabled(canMoveItemUp(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Top of the panel and model index 0.
            return new Pair(new Point(), 0);
        }
    }

    private class MoveItemToBottomAction extends ItemMoveAction {

        MoveItemToBottomAction(Item item) {
            super(item);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_TO_BOTTOM.getIcon());
            setComponentName("MoveToBottom_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemToBottom"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_DARK.getIcon());
            setEnabled(canMoveItemDown(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Bottom slot: panel height minus this row's height, at the last model index. Example:
            // a 60-px panel with 20-px rows gives y=40 and index 2.
            return new Pair(new Point(0, getHeight() - iItemPanel.getComponent().getHeight()),
                    fModel.getItems(fCategory).size() - 1);
        }
    }
    
    private boolean canMoveItemUp(Item item) {
        List<Item> items = fModel.getItems(fCategory);
        // Needs at least two items and the item not already first. The size test runs first, so an
        // empty list returns false without calling get(0).
        return items.size() > 1 && !item.equals(items.get(0));
    }

    private boolean canMoveItemDown(Item item) {
        List<Item> items = fModel.getItems(fCategory);
        // Same rule for the last position: a single item, or the item already at the end, gives
        // false.
        return items.size() > 1 && !item.equals(items.get(items.size() - 1));
    }
}
