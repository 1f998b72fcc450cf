package com.mathworks.toolstrip.plaf;

import com.google.common.collect.Lists;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Provides utility functions for mapping the visuals from the UI to navigation events.
 * <p>
 * Specifically when focus changes between components in the UI, the controls that correspond to
 * directional (left, right, up, down) navigation events needs to be determined from the layout of
 * the component on screen.
 */
public class ControlMap {
    /**
     * Controls are listed in depth-first child order with bounds in root coordinates; next and
     * prev follow that order.
     */
    private List<Control> fControls;
    /**
     * Largest right and bottom edges seen; update never resets them, so they only grow across
     * calls.
     */
    private int fWidth, fHeight;
    private JComponent fRoot;

    /**
     * Creates a new control map for the {@code root} component
     */
    public ControlMap(JComponent root) {
        fRoot = root;
        // Built once here; later layout changes are seen only after another update().
        update();
    }

    /**
     * Retrieves the current controls managed by the map
     */
    public List<Control> getControls() {
        return fControls;
    }

    /**
     * Updates the control list with any new data from {@link #fRoot}
     */
    public void update() {
        fControls = createControlList(fRoot);

        for (Control control : fControls) {
            Rectangle bounds = control.fBounds;
            // e.g. a control at x=100 with width 40 raises fWidth to at least 140.
            fWidth = Math.max(fWidth, bounds.x + bounds.width);
            fHeight = Math.max(fHeight, bounds.y + bounds.height);
        }
    }

    /**
     * Returns the model corresponding to the first control in the map
     */
    public Control first() {
        // Null when the root holds no eligible control.
        return fControls.isEmpty() ? null : fControls.get(0);
    }

    /**
     * Find the control below the current focus owner, null if it doesn't exist.
     */
    public JComponent down() {
        Control control = down(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        return control != null ? control.fComponent : null;
    }

    /**
     * Find the control above the current focus owner, null if it doesn't exist.
     */
    public JComponent up() {
        Control control = up(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        return control != null ? control.fComponent : null;
    }

    /**
     * Find the control to the right of the current focus owner, null if it doesn't exist.
     */
    public JComponent right() {
        Control control = right(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        return control != null ? control.fComponent : null;
    }

    /**
     * Find the control to the left of the current focus owner, null if it doesn't exist.
     */
    public JComponent left() {
        Control control = left(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        return control != null ? control.fComponent : null;
    }

    /**
     * Find the control in traversal order after the current focus owner.
     */
    public JComponent next() {
        Control control = next(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        return control != null ? control.fComponent : null;
    }

    /**
     * Find the control in traversal order before the current focus owner.
     */
    public JComponent prev() {
        Control control = prev(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        return control != null ? control.fComponent : null;
    }

    /**
     * Find the next control in the tab traversal order given the control that owns focus.
     */
    public Control next(Component focusOwner) {
        Control control = findControl(focusOwner);
        if (control == null) {
            return null;
        }

        int index = fControls.indexOf(control);
        // Wraps from the last control to the first, e.g. index 4 of 5 gives 0.
        return fControls.get((index + 1) % fControls.size());
    }

    /**
     * Find the previous control in the tab traversal order given the control that owns focus.
     */
    public Control prev(Component focusOwner) {
        Control control = findControl(focusOwner);
        if (control == null) {
            return null;
        }
        int index = fControls.indexOf(control);
        // Adding the size keeps the dividend non-negative, e.g. index 0 of 5 gives (0-1+5)%5 = 4.
        return fControls.get((index - 1 + fControls.size()) % fControls.size());
    }

    /**
     * Find the control directly up from the control that owns focus.
     */
    public Control up(Component focusOwner) {
        Control control = findControl(focusOwner);
        if (control == null) {
            return null;
        }

        Rectangle bounds = control.fBounds;
        // Candidates must end at or above this control's top edge.
        List<Control> matches = matchUp(bounds.y);
        if (matches.isEmpty()) {
            return null;
        }

        // Within the nearest row, the control whose horizontal center is closest wins.
        return findVTarget(bounds, matches);
    }

    /**
     * Find the control directly down from the control that owns focus.
     */
    public Control down(Component focusOwner) {
        Control control = findControl(focusOwner);
        if (control == null) {
            return null;
        }

        Rectangle bounds = control.fBounds;
        List<Control> matches = matchDown(bounds.y + bounds.height);
        if (matches.isEmpty()) {
            return null;
        }

        return findVTarget(bounds, matches);
    }

    /**
     * Find the control directly to the right of the control that owns focus.
     */
    public Control right(Component focusOwner) {
        Control control = findControl(focusOwner);
        if (control == null) {
            return null;
        }

        Rectangle bounds = control.fBounds;
        List<Control> matches = matchRight(bounds.x + bounds.width);
        if (matches.isEmpty()) {
            // Nothing further right, so it wraps around by scanning from x=0, the leftmost column.
            matches = matchRight(0);
        }
        return findHTarget(bounds, matches);
    }

    /**
     * Find the control directly to the left of the control that owns focus.
     */
    public Control left(Component focusOwner) {
        Control control = findControl(focusOwner);
        if (control == null) {
            return null;
        }

        Rectangle bounds = control.fBounds;
        List<Control> matches = matchLeft(bounds.x);
        if (matches.isEmpty()) {
            // Nothing further left, so it wraps around by scanning back from the rightmost edge.
            matches = matchLeft(fWidth);
        }
        return findHTarget(bounds, matches);
    }

    private static Control findHTarget(Rectangle bounds, List<Control> matches) {
        Control target = null;
        // Targets are compared with a point 3 px above the source center, e.g. y=10 and height 20
        // give 22; ties keep the earlier control.
        int y = bounds.y + (bounds.height / 2) - 3; // bias a few pixels above center
        int minDiff = Integer.MAX_VALUE;
        for (Control match : matches) {
            Rectangle b = match.fBounds;
            int ty = b.y + b.height / 2;
            if (Math.abs(ty - y) < minDiff) {
                minDiff = Math.abs(ty - y);
                target = match;
            }
        }
        return target;
    }

    private static Control findVTarget(Rectangle bounds, List<Control> matches) {
        Control target = null;
        // Compares horizontal centers; a tie keeps the control that comes first in the list.
        int x = bounds.x + bounds.width / 2;
        int minDiff = Integer.MAX_VALUE;
        for (Control match : matches) {
            Rectangle b = match.fBounds;
            int tx = b.x + b.width / 2;
            if (Math.abs(tx - x) < minDiff) {
                minDiff = Math.abs(tx - x);
                target = match;
            }
        }
        return target;
    }

    private List<Control> matchUp(int y) {
        List<Control> matches = Lists.newArrayList();
        // A scan line moves up 10 px at a time from the source top and stops at the first band
        // that crosses a candidate, so only the nearest row is returned. For example, with top 50
        // the lines are 50, 40, 30, and a control spanning 20..35 matches at 30. The result is
        // empty once the line passes 0.
        for (int y2 = y; y2 >= 0 && matches.isEmpty(); y2 -= 10) {
            matches = Lists.newArrayList();
            for (Control control : fControls) {
                Rectangle b = control.fBounds;
                if (b.y + b.height <= y && b.y <= y2 && y2 <= b.y + b.height) {
                    matches.add(control);
                }
            }
        }
        return matches;
    }

    private List<Control> matchDown(int y) {
        List<Control> matches = Lists.newArrayList();
        // Same scan downward from the source bottom in 10 px steps up to fHeight; candidates must
        // start at or below that bottom.
        for (int y2 = y; y2 <= fHeight && matches.isEmpty(); y2 += 10) {
            matches = Lists.newArrayList();
            for (Control control : fControls) {
                Rectangle b = control.fBounds;
                if (b.y >= y && b.y <= y2 && y2 <= b.y + b.height) {
                    matches.add(control);
                }
            }
        }
        return matches;
    }

    private List<Control> matchRight(int x) {
        List<Control> matches = Lists.newArrayList();
        // Horizontal scans step 20 px; candidates must start at or right of x, and the line must
        // fall within their width.
        for (int x2 = x; x2 <= fWidth && matches.isEmpty(); x2 += 20) {
            matches = Lists.newArrayList();
            for (Control control : fControls) {
                Rectangle b = control.fBounds;
                if (x <= b.x && b.x <= x2 && x2 <= b.x + b.width) {
                    matches.add(control);
                }
            }
        }
        return matches;
    }

    private List<Control> matchLeft(int x) {
        List<Control> matches = Lists.newArrayList();
        // Mirror of matchRight: candidates end at or left of x, and the line moves left until it
        // passes 0.
        for (int x2 = x; 0 <= x2 && matches.isEmpty(); x2 -= 20) {
            matches = Lists.newArrayList();
            for (Control control : fControls) {
                Rectangle b = control.fBounds;
                if (b.x + b.width <= x && b.x <= x2 && x2 <= b.x + b.width) {
                    matches.add(control);
                }
            }
        }
        return matches;
    }

    private Control findControl(Component focusOwner) {
        for (Control control : fControls) {
            // A direct child of a control also resolves to that control, so focus one level inside
            // a composite control still counts.
            if (control.fComponent == focusOwner || control.fComponent == focusOwner.getParent()) {
                return control;
            }
        }
        return null;
    }

    private static List<Control> createControlList(JComponent component) {
        List<Control> controls = Lists.newArrayList();
        createControlList(component, component, controls);
        return controls;
    }

    private static void createControlList(JComponent component, Container parent, List<Control> controls) {
        for (Component child : parent.getComponents()) {
            // Eligible controls are leaves whose own children are never searched; other containers
            // are searched whatever their state.
            if (isTSComponent(child) && child.isVisible() && child.isFocusable() && child.isEnabled()) {
                Rectangle bounds = new Rectangle(0, 0, child.getWidth(), child.getHeight());
                // Converted to root coordinates so controls in different containers can be
                // compared.
                bounds = SwingUtilities.convertRectangle(child, bounds, component);
                controls.add(new Control((JComponent) child, bounds));
            } else if (child instanceof Container) {
                createControlList(component, (Container) child, controls);
            }
        }
    }

    private static boolean isTSComponent(Component component) {
        return (component instanceof AbstractButton ||
                component instanceof JTextField ||
                component instanceof JTextArea ||
                component instanceof JComboBox ||
                component instanceof JList ||
                component instanceof JSlider ||
                component instanceof JSpinner ||
                component instanceof JTable ||
                component instanceof JTree);
    }

    /**
     * Model type for tracking a component and its absolute bounds
     */
    public static class Control {
        private Rectangle fBounds;
        private JComponent fComponent;

        Control(JComponent component, Rectangle bounds) {
            fComponent = component;
            fBounds = bounds;
        }

        public Rectangle getBounds() {
            return fBounds;
        }

        public JComponent getComponent() {
            return fComponent;
        }
    }
}
