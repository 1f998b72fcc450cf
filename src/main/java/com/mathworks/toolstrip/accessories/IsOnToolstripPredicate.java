package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Returns true if the mouse is over the toolstrip or the QAT
 * <p/>
 * If the component is not on a toolstrip, it returns false.
 */
public class IsOnToolstripPredicate implements Predicate<MouseEvent> {

    public boolean accept(MouseEvent e) {

        Toolstrip currentToolstrip = TSRobot.getToolstripFor(e.getComponent());
        if (currentToolstrip == null) return false;

        Component toolstripComp = currentToolstrip.getComponent();
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), toolstripComp);
        // The bounds test uses the toolstrip's own coordinates. The last column and row are
        // excluded because the upper bounds are exclusive.
        if (p.x >= 0 && p.x < toolstripComp.getWidth() && p.y >= 0 && p.y < toolstripComp.getHeight())
            return true;

        QuickAccessToolBar quickAccessToolBar = TSRobot.getQuickAccessToolBar(currentToolstrip);
        // With no quick access toolbar, only the toolstrip area counts.
        if (quickAccessToolBar == null) return false;

        Component qatComp = quickAccessToolBar.getComponent();
        // The point is converted from the event source again, not from toolstrip coordinates.
        p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), qatComp);
        return // check bounds
                (p.x >= 0 && p.x < qatComp.getWidth() && p.y >= 0 && p.y < qatComp.getHeight());
    }
}
