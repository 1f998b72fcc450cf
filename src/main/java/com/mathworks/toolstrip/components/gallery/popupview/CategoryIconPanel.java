/*
 * Shows one category's gallery items as a grid of GalleryButtons and lets the user reorder them by
 * dragging. The constructor builds one button per item in init, which ties mouse hover and a
 * selection listener to the shared selection model. doLayout places the buttons row by row and
 * stores the grid size in fGridSize. The hit-testing helpers and the drop-line painting read that
 * stored size, so their results follow the last layout. The inner Dragger turns a press followed
 * by enough movement into a drag, overlays a DragLayer while dragging, and on release asks the
 * model to move the item.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

class CategoryIconPanel extends CategoryContentPanel
{
    /**
     * Kept in the same order as fModel.getItems(fCategory), so a list index is also the item's
     * grid position, its navigation order and a drop index.
     */
    private final List<GalleryButton> fButtons = new ArrayList<GalleryButton>();

    /**
     * Holds columns in width and rows in height. It stays 1x1 until the first doLayout, so
     * hit-testing before layout treats the grid as one column.
     */
    private Dimension fGridSize = new Dimension(1,1);
    /**
     * Null whenever dragging is disabled. A single instance is shared as mouse and motion listener
     * by every button.
     */
    private Dragger fDragger;
    // Cached so it can be removed from the selection model on dispose
    private ChangeListener fChangeListener;

    /**
     * Used as each button's top inset and also added to each button's height and to the row pitch.
     */
    private static final int BUTTON_TOP_MARGIN = 8;
    /**
     * Pixels of movement along either axis before a press becomes a drag.
     */
    private static final int DRAG_THRESHOLD = 6;

    // Cached layout values
    private final int fPreferredWidth;
    /**
     * Item cell size without the top margin. Columns are spaced width + 5 apart and rows height +
     * 1 + BUTTON_TOP_MARGIN apart.
     */
    private final Dimension fItemSize;

    CategoryIconPanel(final CategorizedView aView,
                      final Category aCategory,
                      final GalleryModel aModel,
                      final GallerySelectionModel aSelectionModel,
                      final GalleryOptions aOptions,
                      final ItemDragListener aDragListener,
                      final Runnable aFavoritesAnimation,
                      final int aPreferredWidth,
                      final Dimension aItemSize)
    {
        super(aView, aCategory, aModel, aSelectionModel, aOptions, aDragListener, aFavoritesAnimation);

        fPreferredWidth = aPreferredWidth;
        fItemSize = aItemSize;

        // Must follow super, because init reads fModel, fCategory, fOptions and fSelectionModel
        // from the base class.
        init(aOptions.getLabelLineCount(), aModel);
        // Items are dragged within the category by this panel's own Dragger
        setDragEnabled(aDragListener != null);
    }

    /**
     * Creates the buttons in model order and registers the selection listener at most once,
     * because of the null check on fChangeListener.
     */
    void init(final int aTextLines, GalleryModel aModel)
    {
        setLayout(null);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ToolstripTheme.getInstance().getGalleryViewOutlineColor()));

        for(final Item item : fModel.getItems(fCategory)) {
            // Null when favorites are not supported, so no star button is attached.
            final FavoriteButton favoriteButton = fOptions.supportFavorites() ? new FavoriteButton(item, aModel, fFavoritesAnimation, true) : null;
            final GalleryButton button = new GalleryButton(item.getAction());
            button.setLabelLineCount(aTextLines);
            // The margin is fetched, edited and set back so that only its top changes.
            final Insets margin = button.getMargin();
            margin.top = BUTTON_TOP_MARGIN;
            button.setMargin(margin);
            // The "item" client property is how every other method here maps a button back to its
            // Item.
            button.putClientProperty("item", item);
            // The name must match item.getName(), because getComponentForItem finds buttons by
            // name.
            button.setName(item.getName());
            fButtons.add(button);
            button.setFavoriteButton(favoriteButton, !aModel.isFavorite(item) || fCategory.equals(Category.FAVORITES));
            button.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e)
                {
                }

                public void mousePressed(MouseEvent e)
                {
                }

                public void mouseReleased(MouseEvent e)
                {
                }

                // Hovering first clears any selection, then selects the hovered item only if it is
                // enabled. A disabled item therefore leaves nothing selected.
                public void mouseEntered(MouseEvent e)
                {
                    fSelectionModel.deselect();
                    Item item = (Item) button.getClientProperty("item");
                    if (null != item && item.isEnabled()) {
                        fSelectionModel.setSelectedItem(fCategory, item, true);
                    }
                }

                public void mouseExited(MouseEvent e) {
                }
            });
            add(button);
        }

        if(fChangeListener == null){
            fChangeListener = new ChangeListener()
            {
                public void stateChanged(final ChangeEvent event)
                {
                    // Changes for another category are ignored. A null selected category still
                    // passes through, so clearing the selection reaches every panel.
                    if(event.getSource() instanceof GallerySelectionModel)
                    {
                        GallerySelectionModel source = (GallerySelectionModel) event.getSource();
                        if(source.getSelectedCategory() != null &&
                                !source.getSelectedCategory().equals(fCategory)){
                            return;
                        }

                        // With no selected item, the flag is reset on every button. Otherwise only
                        // the selected item's button is set to TRUE.
                        if(source.getSelectedItem() == null){
                            for(final GalleryButton button : fButtons){
                                button.putClientProperty("BUTTON_SELECTED_BY_KEY", Boolean.FALSE);
                            }
                        } else {
                            final Component component = getComponentForItem(source.getSelectedItem());
                            if (component != null) {
                                ((JComponent)component).putClientProperty("BUTTON_SELECTED_BY_KEY", Boolean.TRUE);
                            }
                        }
                    }
                }
            };
            fSelectionModel.addChangeListener(fChangeListener);
        }
    }

    /**
     * With a null argument, returns the first enabled item. Otherwise it finds aItem's index and
     * scans forward to the first enabled item after it, returning null if there is none or aItem
     * is last. Example: buttons A, B (disabled), C; next of A finds B disabled, then ii = 2
     * reaches C.
     */
    @Override
    public Item getNextItem(final Item aItem)
    {
        if(aItem == null){
            for(final GalleryButton button : fButtons){
                Item item = (Item) button.getClientProperty("item");
                if (null != item && item.isEnabled()) {
                    return item;
                }
            }
        }

        Item nextItem = null;
        for(int i = 0; i < fButtons.size(); i++){
            if(fButtons.get(i).getClientProperty("item").equals(aItem) && i + 1 < fButtons.size()){
                nextItem = (Item) fButtons.get(i + 1).getClientProperty("item");
                if(nextItem.isEnabled()) {
                    break;
                }

                boolean done = false;
                int ii = 2;
                while(!done && (i + ii <= fButtons.size() - 1)){
                    Item item = (Item) fButtons.get(i + ii).getClientProperty("item");
                    if(item.isEnabled()){
                        done = true;
                        nextItem = item;
                    } else {
                        nextItem = null;
                        ii++;
                    }
                }
            }
        }
        // Catches the case where the immediate neighbour was disabled and the scan found nothing
        // further, or left a disabled item behind.
        if(null != nextItem && !nextItem.isEnabled()){
            nextItem = null;
        }
        return nextItem;
    }

    /**
     * Mirrors getNextItem going backwards. A null argument gives the last enabled item. Example:
     * A, B (disabled), C; previous of C skips B and returns A.
     */
    @Override
    public Item getPreviousItem(final Item aItem)
    {
        if(aItem == null){
            for(int i = fButtons.size() - 1; i >= 0; i --){
                Item item = (Item) fButtons.get(i).getClientProperty("item");
                if (null != item && item.isEnabled()) {
                    return item;
                }
            }
        }

        Item previousItem = null;
        for(int i = 0; i < fButtons.size(); i++){
            if(fButtons.get(i).getClientProperty("item").equals(aItem) && i - 1 >= 0){
                previousItem = (Item) fButtons.get(i - 1).getClientProperty("item");
                if(previousItem.isEnabled()) {
                    break;
                }

                boolean done = false;
                int ii = 2;
                while(!done && (i - ii >= 0)){
                    Item item = (Item) fButtons.get(i - ii).getClientProperty("item");
                    if(item.isEnabled()){
                        done = true;
                        previousItem = item;
                    } else {
                        previousItem = null;
                        ii++;
                    }
                }
            }
        }

        if(null != previousItem && !previousItem.isEnabled()){
            previousItem = null;
        }

        return previousItem;
    }

    /**
     * Calling it again with the same value does nothing. It only affects buttons that already
     * exist, which is why the constructor calls it after init.
     */
    void setDragEnabled(boolean newValue)
    {
        if (newValue) {
            if (fDragger == null ) {
                fDragger = new Dragger();
                for(GalleryButton button : fButtons) {
                    button.addMouseListener(fDragger);
                    button.addMouseMotionListener(fDragger);
                }
            }
        } else {
            if(fDragger != null){
                for(GalleryButton button : fButtons) {
                    button.removeMouseListener(fDragger);
                    button.removeMouseMotionListener(fDragger);
                }
                fDragger = null;
            }
        }
    }

    /**
     * A null listener is ignored. Each call adds another registration rather than replacing the
     * last one.
     */
    void setActionListener(final ActionListener aListener)
    {
        if(aListener == null){
            return;
        }
        
        for(final GalleryButton button : fButtons){
            button.addActionListener(aListener);
        }
    }

    /**
     * A double click on any button calls closeListener with a null event.
     */
    @Override
    void setCloseListener(final ActionListener closeListener)
    {
        final MouseAdapter listener = new MouseAdapter() {
            public void mouseClicked(final MouseEvent e)
            {
                if(e.getClickCount() == 2){
                    closeListener.actionPerformed(null);
                }
            }
        };

        for(final GalleryButton button : fButtons){
            button.addMouseListener(listener);
        }
    }

    /**
     * Maps the point to a clamped grid cell. A point past the last item yields fButtons.size(),
     * meaning an append.
     */
    @Override
    int getDropIndex(final Point aPoint)
    {
        return indexFromRowColumn(getColumnAt(aPoint.x), getRowAt(aPoint.y));
    }

    @Override
    void drawDropIndicator(final Graphics2D g, final int aX, final int aY, final int aDropIndex)
    {
        // The same insertion line as the DragLayer draws, offset to this panel's origin
        final Point rc = rowColumnFromIndex(aDropIndex);
        // Example: item width 60, 4 columns, drop index 5 gives column 1, row 1. Then x = aX + 8 +
        // 65 and y = aY + 2 + (height + 9).
        final int x = aX + 8 + rc.x * (fItemSize.width + 5);
        final int y = aY + 2 + rc.y * (fItemSize.height + 1 + BUTTON_TOP_MARGIN);
        g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(2));
        g.drawLine(x, y, x, y + fItemSize.height + 1 + 1);
    }

    /**
     * Returns an item only when the deepest component at the point is itself a GalleryButton. A
     * point over a child of a button yields null.
     */
    @Override
    Item getItemAtPoint(final Point aPoint)
    {
        final Component c = SwingUtilities.getDeepestComponentAt(this, aPoint.x, aPoint.y);
        if (c instanceof GalleryButton) {
            return (Item) ((JComponent) c).getClientProperty("item");
        }
        return null;
    }

    /**
     * Matches by name and returns the first button with that name. aItem must not be null.
     */
    @Override
    public Component getComponentForItem(final Item aItem)
    {
        for(final GalleryButton button : fButtons){
            if(button.getName().equals(aItem.getName())){
                return button;
            }
        }
        return null;
    }

    /**
     * After this the panel has no buttons and no longer follows selection changes.
     */
    @Override
    public void dispose()
    {
        for (final GalleryButton button : fButtons) {
            MJUtilities.dispose(button);
        }
        fButtons.clear();
        fSelectionModel.removeChangeListener(fChangeListener);
    }

    @Override
    public Dimension getPreferredSize()
    {
        // The column count depends on the fixed preferred width, not on the current width.
        final Dimension grid = computeGridSize(fPreferredWidth);
        final int width = fPreferredWidth;
        // Example: item height 50, 7 items in 3 columns gives 3 rows, so the height is 2 + 3 * 59
        // - 1 + 8 = 186.
        final int height = 2 /* top margin */ +
                                                grid.height * (fItemSize.height + BUTTON_TOP_MARGIN + 1) - 1 +
                                                BUTTON_TOP_MARGIN;
        return new Dimension(width, height);
    }

    @Override public void doLayout()
    {
        // Recomputed from the actual width. The hit-testing and drop-line code read this stored
        // value, so they match the last layout.
        fGridSize = computeGridSize(getWidth());

        int x = 8 /* horizontal margin */;
        int y = 0;
        int column = 0;
        for (final GalleryButton item : fButtons) {
            // Each button is item height + BUTTON_TOP_MARGIN tall. The next row starts one pixel
            // lower still.
            item.setBounds(x, y, fItemSize.width, fItemSize.height + BUTTON_TOP_MARGIN);
            column++;
            if (column < fGridSize.width) {
                x += fItemSize.width + 5;
            } else {
                x = 8;
                y += fItemSize.height + 1 + BUTTON_TOP_MARGIN;
                column = 0;
            }
        }

        // The layout is null, so the drag overlay only gets a size here; startDrag's revalidate
        // leads to this call.
        if (fDragger != null && fDragger.iDragLayer != null) {
            fDragger.iDragLayer.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Columns are the number of width + 5 pitches that fit once 8-pixel margins on both sides are
     * removed. The last item's gap is added back. Example: width 210, item width 60 gives (210 -
     * 16 + 5) / 65 = 3 columns, so 7 items need (7 + 2) / 3 = 3 rows.
     */
    private Dimension computeGridSize(final int aOuterWidth)
    {
        // The grid is sized to accommodate an integer number of columns
        int cols = (aOuterWidth - 8 /* margins */ * 2 + 5 /* trailing space of last item */) / (fItemSize.width + 5) /* gap between columns */;
        // At least one column, so the row count and rowColumnFromIndex never divide by zero.
        if (cols == 0) {
            cols = 1;
        }
        int rows = (fButtons.size() + cols - 1) / cols;
        return new Dimension(cols, rows);
    }

    /** Convert a row/column pair to an index - clamped */
    private int indexFromRowColumn(final int aColumn, final int aRow)
    {
        // Clamping to the button count turns any cell past the last item into an append position.
        return Math.min(aRow * fGridSize.width + aColumn, fButtons.size());
    }

    private Point rowColumnFromIndex(final int aIndex)
    {
        // The Point holds the column in x and the row in y.
        return new Point(aIndex % fGridSize.width, aIndex / fGridSize.width);
    }

    private int getColumnAt(final int aX)
    {
        // The +2 moves each column boundary 2 pixels left. With item width 60, x = 70 gives column
        // 0 and x = 71 gives column 1.
        int col = (aX - 8 /* margin */ + 2 /* approx. half distance between icons */) / (fItemSize.width + 5);
        if (col < 0) {
            col = 0;
        } else if (col >= fGridSize.width) {
            col = fGridSize.width - 1;
        }
        return col;
    }

    private int getRowAt(final int aY)
    {
        // Rows are measured from the same 2-pixel top offset that the drop line uses.
        int row = (aY - 2 /* margin */ + 0 /* approx. half distance between icons */) / (fItemSize.height + 1 + BUTTON_TOP_MARGIN);
        if (row < 0) {
            row = 0;
        } else if (row >= fGridSize.height) {
            row = fGridSize.height - 1;
        }
        return row;
    }

    /**
     * Provide drag and drop support
     */
    private class Dragger extends MouseInputAdapter
    {
        /**
         * The press location in panel coordinates. It is non-null only while the left button is
         * held over a button.
         */
        private Point iPressedPoint;
        private GalleryButton iPressedButton;
        private boolean iIsDragging;
        private Point iInitialCenter;
        /**
         * The button's list index when the drag started. iDropIndex is the insertion slot counted
         * before that button is removed.
         */
        private int iInitialIndex;
        private int iDropIndex;
        private JComponent iDragLayer;
        private Rectangle iDragImageRect;
        private BufferedImage iDragImage;

        @Override public void mousePressed(final MouseEvent aEvent)
        {
            if (SwingUtilities.isLeftMouseButton(aEvent)) {
                // Only presses on a button are recorded. Presses elsewhere leave iPressedPoint
                // null, so mouseDragged ignores them.
                if (aEvent.getComponent() instanceof GalleryButton) {
                    iPressedButton = (GalleryButton) aEvent.getComponent();
                    iPressedPoint = SwingUtilities.convertPoint(iPressedButton, aEvent.getPoint(), CategoryIconPanel.this);
                }
            }
        }

        @Override public void mouseDragged(final MouseEvent aEvent)
        {
            if (iPressedPoint != null) {
                // Measured in panel coordinates, so the offset is the same whichever component
                // sent the event.
                final Point point = SwingUtilities.convertPoint(aEvent.getComponent(), aEvent.getPoint(), CategoryIconPanel.this);
                final int dx = point.x - iPressedPoint.x;
                final int dy = point.y - iPressedPoint.y;
                if (!iIsDragging) {
                    if (Math.abs(dx) >= DRAG_THRESHOLD ||
                        Math.abs(dy) >= DRAG_THRESHOLD) {
                        startDrag(dx, dy);
                    }
                } else {
                    iDragImageRect = computeDragRect(dx, dy);
                    final int index = computeDropIndex(dx, dy);
                    if (index != iDropIndex) {
                        iDropIndex = index;
                    }
                    CategoryIconPanel.this.repaint();
                    // The event is consumed so other listeners on the button do not also handle
                    // drag movement.
                    aEvent.consume();
                }
            }
        }

        @Override public void mouseReleased(final MouseEvent aEvent)
        {
            // The pressed state is cleared on every left release, whether or not the drag
            // threshold was reached.
            if (SwingUtilities.isLeftMouseButton(aEvent)) {
                if (iIsDragging) {
                    endDrag();
                }
                iPressedPoint = null;
                iPressedButton = null;
            }
        }

        /**
         * A drag is starting.
         */
        private void startDrag(final int aDx, final int aDy)
        {
            iIsDragging = true;
            iInitialIndex = fButtons.indexOf(iPressedButton);
            iDropIndex = iInitialIndex;
            iInitialCenter = new Point(iPressedButton.getX() + iPressedButton.getWidth() / 2,
                                      iPressedButton.getY() + iPressedButton.getHeight() / 2);
            // Disarming and unpressing the button's model keeps the release at the end of the drag
            // from acting as a click.
            iPressedButton.getModel().setArmed(false);
            iPressedButton.getModel().setPressed(false);
            // The button is painted into an ARGB image once. DragLayer then draws that image at
            // iDragImageRect instead of moving the real button.
            iDragImage = new BufferedImage(iPressedButton.getWidth(), iPressedButton.getHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2 = iDragImage.createGraphics();
            iPressedButton.paint(g2);
            g2.dispose();
            iDragImageRect = computeDragRect(aDx, aDy);

            iDragLayer = new DragLayer();
            // Registered so that releases delivered to the overlay also end the drag.
            iDragLayer.addMouseListener(this);
            // Index 0 puts the overlay first in z-order, so it paints above the buttons.
            // revalidate leads to doLayout, which sizes it.
            CategoryIconPanel.this.add(iDragLayer, 0);
            CategoryIconPanel.this.revalidate();
            CategoryIconPanel.this.repaint();
        }

        /**
         * The drag has ended. The button has been released.
         */
        private void endDrag()
        {
            CategoryIconPanel.this.remove(iDragLayer);
            iDragLayer.removeMouseListener(this);
            iDragLayer = null;
            // The drop index counts slots with the dragged item still in place, so moving it later
            // shifts the target down by one. Example: from index 1 to slot 4 becomes 3. Slots 1
            // and 2 both become 1, which means no move.
            if (iDropIndex > iInitialIndex) {
                iDropIndex--;
            }
            if (iDropIndex != iInitialIndex) {
                final Item oldItem = (Item) iPressedButton.getClientProperty("item");
                // Only a real move changes the model. Otherwise a repaint removes the overlay's
                // shading.
                fModel.moveItem(fCategory, oldItem, iDropIndex);
            } else {
                CategoryIconPanel.this.repaint();
            }
            iInitialCenter = null;
            iIsDragging = false;
            iDragImageRect = null;
            iDragImage = null;
        }

        /**
         * Compute the drag rectangle with new mouse drag coordinates.
         */
        private Rectangle computeDragRect(final int aDx, final int aDy)
        {
            // getBounds returns a new Rectangle, so shifting it leaves the real button where it
            // is.
            final Rectangle bounds = iPressedButton.getBounds();
            bounds.x += aDx;
            bounds.y += aDy;
            // keep the drag image inside the panel
            if (bounds.x < 0) {
                bounds.x = 0;
            } else if (bounds.x + bounds.width > CategoryIconPanel.this.getWidth()) {
                bounds.x = CategoryIconPanel.this.getWidth() - bounds.width;
            }
            if (bounds.y < 0) {
                bounds.y = 0;
            } else if (bounds.y + bounds.height > CategoryIconPanel.this.getHeight()) {
                bounds.y = CategoryIconPanel.this.getHeight() - bounds.height;
            }
            return bounds;
        }

        /**
         * Compute a new drop index with new mouse drag coordinates.
         */
        private int computeDropIndex(final int aDx, final int aDy)
        {
            // Uses the button's original centre plus the mouse offset, so the dragged image's
            // centre picks the cell, not the pointer's position within the button.
            return indexFromRowColumn(getColumnAt(iInitialCenter.x + aDx), getRowAt(iInitialCenter.y + aDy));
        }
    }

    /**
     * Drawn over the whole panel while a drag is in progress. It reads the drop index and image
     * from fDragger.
     */
    private class DragLayer extends JComponent
    {
        @Override public void paintComponent(final Graphics graphics)
        {
            final Graphics2D g = (Graphics2D) graphics;
            final Composite composite = g.getComposite();
            // shade the background
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f));
            g.setColor(Color.lightGray);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setComposite(composite);
            // draw the drop insertion line
            final Point rc = rowColumnFromIndex(fDragger.iDropIndex);
            // The line sits at the left edge of the target cell, using the same geometry as
            // drawDropIndicator, and is item height + 2 pixels long.
            final int x = 8 /* horizontal margin */ + rc.x * (fItemSize.width + 5 /* space between columns */);
            final int y = 2 /* margin */ + rc.y * (fItemSize.height + 1 + BUTTON_TOP_MARGIN /* vertical space between rows */) + 0;
            g.setColor(Color.darkGray);
            g.setStroke(new BasicStroke(2));
            g.drawLine(x, y, x, y + fItemSize.height + 1 + 1);
            // draw the drag image
            g.drawImage(fDragger.iDragImage, fDragger.iDragImageRect.x , fDragger.iDragImageRect.y, null);
        }
    }
}
