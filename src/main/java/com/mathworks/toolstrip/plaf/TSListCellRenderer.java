/*
 * Paints the rows of a toolstrip popup list of ListItem values and handles that list's mouse and
 * keyboard input. One instance renders one JList. getListCellRendererComponent records the row to
 * draw in shared fields and, on its first call, adds this object as the list's mouse listener and
 * binds the Up, Down, Enter and Right keys. paint and getPreferredSize then read those fields, so
 * they only work after that call. Clicks and Enter fire listItemSelected to the registered
 * ListActionListeners. Hovering over a sublist item, or pressing Right on one, asks the item's
 * PopupListener for a component and shows it in an overlay beside the row, and the hover item and
 * open overlay are shared by the mouse handlers, key actions and painting.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.event.EventListenerList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Extends JComponent so the same object can be returned as the cell component for every row; what
 * it paints depends entirely on the fields set by the most recent getListCellRendererComponent
 * call.
 */
public class TSListCellRenderer extends JComponent implements ListCellRenderer, MouseListener, MouseMotionListener {

    /**
     * The list this renderer is attached to. It is null until the first
     * getListCellRendererComponent call, which also wires listeners into it, so an instance binds
     * only to the first list it renders.
     */
    private JList fList;

    /**
     * Receivers of listItemSelected, fired from mouseReleased and from the Enter action.
     */
    private final EventListenerList<ListActionListener> fListeners = EventListenerList.newEventListenerList(ListActionListener.class);

    /**
     * Item under the mouse, compared by identity with the rendered item to draw the hover
     * highlight and the checkbox rollover. The keyboard Up and Down actions clear it so that only
     * the selection stays highlighted.
     */
    private ListItem fHoverItem;

    /**
     * Overlay holding the sublist opened from this list, or null; mouseMoved removes it when the
     * pointer moves to another row.
     */
    private Overlay fOverlay;

    /**
     * State of the row being rendered, overwritten by each getListCellRendererComponent call whose
     * value is a ListItem.
     */
    private ListItem fItem;
    private boolean fSelected;
    private boolean fHasFocus;
    /**
     * True when rendered with a negative index, which JComboBox uses for its displayed value; it
     * selects the combobox gaps and the small icon size, and hides shortcuts.
     */
    private boolean fIsCollapsed;

    /**
     * The left and right header gaps read the same size constant, so header text gets equal
     * padding on both sides.
     */
    private static final int LEFT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
    private static final int RIGHT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
    private static final int VERTICAL_HEADER_GAP = ToolstripSize.LIST_HEADER_VERTICAL_GAP.get();

    public static final int LEFT_TEXT_GAP = ToolstripSize.LIST_TEXT_HORIZONTAL_GAP.get();
    public static final int RIGHT_TEXT_GAP = ToolstripSize.LIST_TEXT_HORIZONTAL_GAP.get();
    public static final int VERTICAL_TEXT_GAP = ToolstripSize.LIST_TEXT_VERTICAL_GAP.get();
    /**
     * Vertical padding above and below the title for rows in the ICON_TEXT, LARGE_ICON_TEXT and
     * TEXT_ONLY styles.
     */
    private static final int VERTICAL_TEXT_GAP_SIMPLE_MENU = ToolstripSize.LIST_SIMPLE_MENU_VERTICAL_GAP.get();

    private static final int LEFT_ICON_GAP = ToolstripSize.LIST_ICON_LEFT_GAP.get();
    private static final int LEFT_ICON_GAP_COMBOBOX = ResolutionUtils.scaleSize(2); // Gap used in the collapsed (combobox) view
    private static final int RIGHT_ICON_GAP_COMBOBOX = ResolutionUtils.scaleSize(2); // Gap used in the collapsed (combobox) view
    private static final int RIGHT_ICON_GAP = ToolstripSize.LIST_ICON_RIGHT_GAP.get();
    private static final int VERTICAL_ICON_GAP = ToolstripSize.LIST_ICON_VERTICAL_GAP.get();

    private static final int SHORTCUT_RIGHT_GAP = ToolstripSize.LIST_SHORTCUT_RIGHT_GAP.get();
    private static final int SHORTCUT_LEFT_GAP = ToolstripSize.LIST_SHORTCUT_LEFT_GAP.get();

    private static final int SUB_LIST_LEFT_GAP = ToolstripSize.SUB_LIST_LEFT_GAP.get();
    private static final int SUB_LIST_RIGHT_GAP = ToolstripSize.SUB_LIST_RIGHT_GAP.get();

    public static final int SMALL_ICON_SIZE = ToolstripSize.HORIZONTAL_BUTTON_ICON_SIZE.get();
    public static final int LARGE_ICON_SIZE = ToolstripSize.VERTICAL_BUTTON_ICON_SIZE.get();

    /**
     * Greyed copy of the sublist arrow, built once when the class loads and used for disabled rows
     * in the simple layouts.
     */
    private static final Icon DISABLED_SUB_LIST_ICON = LAFUtil.getDisabledIcon(new JPanel(), ToolstripIcons.SHOW_SUB_LIST.getIcon());

    /**
     * Called once, from the first render. It registers this object for the list's mouse events and
     * maps Up, Down, Enter and Right to actions that move the selection, select the item, or open
     * its sublist.
     */
    private void initializeList(final JList list) {
        list.addMouseListener(this);
        list.addMouseMotionListener(this);
        final ActionMap actionMap = list.getActionMap();
        actionMap.put("up", new AbstractAction("up") {
            @Override public void actionPerformed(ActionEvent evt) {
                int index = list.getSelectedIndex();
                int size = list.getModel().getSize();
                if (size == 0) {
                    return;
                }

                // With nothing selected, the walk starts past the end so that the first step lands
                // on the last row: for size 5 the step gives (5 - 1 + 5) % 5 = 4.
                int visRow;
                if (index == -1) {
                    visRow = size;
                } else {
                    visRow = index;
                }

                // Skip headers; eventually break out if no items match.
                int count = size;
                do {
                    // Adding size before the modulo keeps the index non-negative and wraps row 0
                    // back to the last row. The counter limits the walk: if every row is a header,
                    // the loop stops after size + 1 steps and the selection lands on a header.
                    visRow = (visRow - 1 + size) % size;
                } while (((ListItem)fList.getModel().getElementAt(visRow)).isHeader() && --count >= 0);
                
                // Clearing the hover item stops a row under the mouse from staying highlighted
                // next to the keyboard selection.
                fHoverItem = null;

                list.setSelectedIndex(visRow);
                list.ensureIndexIsVisible(visRow);
                list.repaint();
            }
        });
        actionMap.put("down", new AbstractAction("down") {
            @Override public void actionPerformed(ActionEvent evt) {
                int index = list.getSelectedIndex();
                int size = list.getModel().getSize();
                if (size == 0) {
                    return;
                }

                // With no selection the index is -1, so the first step gives (-1 + 1) % size = 0,
                // the top row; from the last row, 4 in a list of 5, it wraps to 0.
                int visRow = index;

                // Skip headers; eventually break out if no items match.
                int count = size;
                do {
                    // Header skipping and the loop limit work as in the up action.
                    visRow = (visRow + 1) % size;
                } while (((ListItem)list.getModel().getElementAt(visRow)).isHeader() && --count >= 0);

                fHoverItem = null;

                list.setSelectedIndex(visRow);
                list.ensureIndexIsVisible(visRow);
                list.repaint();
            }
        });
        actionMap.put("enter", new AbstractAction("enter") {
            @Override public void actionPerformed(ActionEvent evt) {
                int index = list.getSelectedIndex();
                if (index >= 0) {
                    ListItem item = (ListItem)list.getModel().getElementAt(index);

                    // The check value is read before listeners run, so the value logged is the
                    // toggled one, or null for rows without a checkbox.
                    final boolean hasCheckbox = item.getAttributes().getAttribute(ListItem.HAS_CHECKBOX);
                    final boolean checkboxState = item.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE);

                    UIEventLogger.logKeyPress(item.getName(), (Component)evt.getSource(),
                            "LIST_ITEM",
                            hasCheckbox ? !checkboxState : null,
                            new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)});

                    // Disabled items are logged but not delivered to listeners, while
                    // toolstripActionProcessed still runs for any selected row.
                    if (item.getAttributes().getAttribute(ListItem.ENABLED_STATE)) {
                        fListeners.fire().listItemSelected(new ListActionEvent(fList, evt.getID(), evt.getActionCommand(), item));
                    }
                    TSUtil.toolstripActionProcessed(fList);
                }
            }
        });
        actionMap.put("right", new AbstractAction("right") {
            @Override public void actionPerformed(ActionEvent evt) {
                // Right only opens a sublist. It passes requestFocus as true, so the opened
                // sublist gets its first valid row selected.
                int index = list.getSelectedIndex();
                if (index >= 0) {
                    ListItem item = (ListItem)list.getModel().getElementAt(index);
                    if (item != null && item.isSubList()) {
                        handleSubListSelection(item, index, true);
                    }
                }
            }
        });

        // These bindings apply only while the list itself has focus.
        InputMap inputMap = list.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke("UP"), "up");
        inputMap.put(KeyStroke.getKeyStroke("DOWN"), "down");
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "enter");
        inputMap.put(KeyStroke.getKeyStroke("RIGHT"), "right");
    }

    /**
     * Lets outside code set the hovered row, which changes the highlight and the checkbox rollover
     * on the next paint.
     */
    public void setHoverItem(ListItem item) {
        fHoverItem = item;
    }

    public void addListActionListener(ListActionListener listener) {
        fListeners.addListener(listener);
    }

    public void removeListActionListener(ListActionListener listener) {
        fListeners.removeListener(listener);
    }

    /**
     * Returns this same component for every row after storing the row's item and flags. A value
     * that is not a ListItem leaves the previous row's state in place, and the first call binds
     * the renderer to the list.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        if (fList == null) {
            initializeList(list);
            fList = list;
        }

        if (value instanceof ListItem) {
            fItem = (ListItem)value;
            fSelected = isSelected;
            fHasFocus = cellHasFocus;
            fIsCollapsed = index < 0;
        }

        return this;
    }

    /**
     * Resolves the row's style in three steps: the item's own STYLE, else the STYLE of the nearest
     * header above it, else the PopupList's list style, and null if none applies. Only the nearest
     * header is consulted. For rows [header A with a style, item 1, header B without one, item 2],
     * item 2 takes header B's missing style and falls straight through to the list style.
     */
    private ListStyle getStyle() {
        ListStyle style = fItem.getAttributes().getAttribute(ListItem.STYLE);
        if (style == null) {
            ListItem headerItem = null;
            ListModel model = fList.getModel();
            // Walks the model from the top and keeps the last header seen before reaching the
            // rendered item, which is matched by identity.
            for (int i = 0 ; i < model.getSize() ; i++) {
                Object obj = model.getElementAt(i);
                if (obj != null && obj instanceof ListItem) {
                    ListItem item = (ListItem)obj;
                    if (item == fItem) {
                        break;
                    } else if (item.isHeader()) {
                        headerItem = item;
                    }
                }
            }
            if (headerItem != null) {
                style = headerItem.getAttributes().getAttribute(ListItem.STYLE);
            }
            if (style == null) {
                if (fList instanceof PopupList) {
                    style = ((PopupList)fList).getListStyle();
                }
            }
            return style;
        } else {
            return style;
        }
    }

    /**
     * Draws one of three row kinds from the stored state. A header gets a gradient background and
     * an uppercase title, and a separator gets a single line. An item gets either the simple
     * layout with a centered title or a title with a description below it, with an optional icon
     * or checkbox on the left and a sublist arrow and shortcut on the right.
     */
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;

        final int iWidth = getWidth();
        final int iHeight = getHeight();

        final String title = fItem.getAttributes().getAttribute(ListItem.TITLE);
        final boolean enabled = fItem.getAttributes().getAttribute(ListItem.ENABLED_STATE);

        ListStyle style;

        if (fItem.isHeader()){
            // Draw background
            GradientPaint gp = new GradientPaint(
                0, 0, ToolstripTheme.getInstance().getPopupHeaderFromColor(),
                0, iHeight, ToolstripTheme.getInstance().getPopupHeaderToColor());
            g2d.setPaint(gp);
            g2d.fillRect(0, 0, iWidth, iHeight);

            // Draw bottom line
            g2d.setColor(ToolstripTheme.getInstance().getPopupHeaderBorderColor());
            g2d.drawLine(0, iHeight-1, iWidth, iHeight-1);

            // PaintTitle
            g2d.setFont(ToolstripTheme.getInstance().getPopupHeaderFont());
            g2d.setColor(ToolstripTheme.getInstance().getPopupHeaderColor());
            FontMetrics fm = g2d.getFontMetrics();

            // Centers the text vertically: for a row 24 high and a font 16 high with ascent 12, a
            // is 4 and the baseline falls at 16.
            final int a = (iHeight - fm.getHeight()) / 2;

            LAFUtil.drawString(g2d, title.toUpperCase(Locale.getDefault()), LEFT_HEADER_GAP, a + fm.getAscent());
        } else if (fItem.isSeparator()){
            g2d.setColor(ToolstripTheme.getInstance().getPopupSeparatorColor());
            // A separator row is a single line along its top pixel row; getPreferredSize gives it
            // a height of 1.
            g2d.drawLine(0, 0, iWidth, 0);
        } else {
            style = getStyle();

            // Draw background
            if (fIsCollapsed){
                // The combobox view uses the disabled-text background and other rows use the popup
                // background.
                g2d.setColor(ToolstripTheme.getInstance().getTextDisabledBackground());
            } else {
                g2d.setColor(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
            }
            g2d.fillRect(0, 0, iWidth, iHeight);


            // Draw the item highlighted.
            if ((fItem == fHoverItem || fHasFocus || fSelected) && enabled){
                g2d.setColor(ToolstripTheme.getInstance().getPopupItemHoverFocusColor());
                g2d.fillRect(0, 1, iWidth, iHeight);
            }

            // Draw separator, if necessary.
            if (fItem.getAttributes().getAttribute(ListItem.HAS_SEPARATOR)){
                g2d.setColor(ToolstripTheme.getInstance().getPopupSeparatorColor());
                g2d.drawLine(0, iHeight-1, iWidth, iHeight-1);
            }

            final int ascent;
            final String description = fItem.getAttributes().getAttribute(ListItem.DESCRIPTION);
            Icon image = fItem.getAttributes().getAttribute(ListItem.ICON);


            // Choose the title font
            if (!showDescription(style)){
                // ICON_TEXT, LARGE_ICON_TEXT and TEXT_ONLY styles
                g2d.setFont(ToolstripTheme.getInstance().getPopupSimpleMenuItemFont());
            } else {
                g2d.setFont(ToolstripTheme.getInstance().getPopupTitleFont());
            }

            // Disabled items get the disabled color and a disabled icon
            if (enabled){
                g2d.setColor(ToolstripTheme.getInstance().getPopupTitleColor());
            } else {
                g2d.setColor(ToolstripTheme.getInstance().getPopupDisabledColor());
                // A resizable icon is sized before the disabled copy is made, so the greyed
                // version is built at the size it will be drawn; image then refers to that copy.
                if (image != null) {
                    if (image instanceof ResizableIcon) {
                        Dimension iconSize = fIsCollapsed ? new Dimension(SMALL_ICON_SIZE, SMALL_ICON_SIZE) : getIconSize(image, style);
                        ((ResizableIcon)image).setDimension(iconSize.width, iconSize.height);
                    }
                    image = LAFUtil.getDisabledIcon(new JPanel(), image);
                }
            }



            // The metrics are taken while the title font is set, so fm.getHeight() below still
            // gives the title line height after the font changes for the shortcut and description.
            FontMetrics fm = g2d.getFontMetrics();

            // Collapsed rows always use the small square size; otherwise the size depends on the
            // style and the icon type, as worked out in getIconSize.
            final Dimension iconSize = fIsCollapsed ? new Dimension(SMALL_ICON_SIZE, SMALL_ICON_SIZE) : getIconSize(image, style);

            final String shortcutKey = fItem.getAttributes().getAttribute(ListItem.SHORTCUT_KEY);

            int leftGap = LEFT_TEXT_GAP;

            // drawIcon also reports true for a checkbox row that has no mark painted, so the text
            // keeps the same indent whether or not the box is checked.
            final boolean drawnIcon = drawIcon(g2d, image, iHeight, iconSize, style);

            if (drawnIcon) {
                // Text starts after the icon block and its gaps. For example, with a 16 pixel
                // icon, icon gaps of 4 and 6 and a text gap of 8, the title starts at 4 + 16 + 6 +
                // 8 = 34. The collapsed view uses the combobox gaps plus a fixed 2 pixels.
                leftGap = fIsCollapsed?LEFT_ICON_GAP_COMBOBOX + iconSize.width+ RIGHT_ICON_GAP_COMBOBOX : LEFT_ICON_GAP + iconSize.width+ RIGHT_ICON_GAP;
                leftGap += fIsCollapsed?2:LEFT_TEXT_GAP;
            }

            int topGap = VERTICAL_TEXT_GAP;
            
            if (!showDescription(style)){
                // ICON_TEXT, LARGE_ICON_TEXT and TEXT_ONLY styles
                if (enabled){
                    g2d.setColor(ToolstripTheme.getInstance().getPopupSimpleMenuItemColor());
                } else {
                    g2d.setColor(ToolstripTheme.getInstance().getPopupDisabledColor());
                }

                // Centers the title vertically in the row, as the header title is centered.
                ascent = (iHeight - fm.getHeight()) / 2 + fm.getAscent();
                LAFUtil.drawString(g2d, title, leftGap, ascent);

                // rightGap tracks the right edge that is still free. The arrow sits against the
                // row's right side with SUB_LIST_RIGHT_GAP left over, and the shortcut is
                // right-aligned against whatever remains. For a row 200 wide and an arrow 10 wide
                // with a right gap of 4, arrowX is 200 - 14 = 186.
                int rightGap = iWidth;
                if (fItem.isSubList()){
                    // Draw arrow pointing right
                    Icon icon = enabled ? ToolstripIcons.SHOW_SUB_LIST.getIcon() : DISABLED_SUB_LIST_ICON;
                    int arrowX = rightGap - (icon.getIconWidth() + SUB_LIST_RIGHT_GAP);
                    icon.paintIcon(fList, g2d, arrowX, (iHeight - icon.getIconHeight()) / 2);
                    rightGap = arrowX - SUB_LIST_LEFT_GAP;
                }

                // Shortcuts are left out of the collapsed view, and in that case getPreferredSize
                // reserves no width for them either.
                if (shortcutKey != null && !fIsCollapsed){
                    g2d.setFont(ToolstripTheme.getInstance().getShortcutKeyFont());
                    FontMetrics fmShortcut = g2d.getFontMetrics();
                    g2d.setColor(enabled ? ToolstripTheme.getInstance().getPopupShortcutColor()
                                         : ToolstripTheme.getInstance().getPopupDisabledColor());
                    LAFUtil.drawString(g2d,
                                       shortcutKey,
                                       rightGap - fmShortcut.stringWidth(shortcutKey) - SHORTCUT_RIGHT_GAP,
                                       (iHeight - fmShortcut.getHeight()) / 2 + fmShortcut.getAscent());
                }
            } else {
                // Draw the text
                ascent = fm.getAscent();
                // In the description layout the text is top-aligned from VERTICAL_TEXT_GAP rather
                // than centered, and the arrow and shortcut line up with the title line.
                LAFUtil.drawString(g2d, title, leftGap, topGap+ascent);

                int rightGap = iWidth;
                if (fItem.isSubList()){
                    // Draw arrow pointing right
                    Icon icon = ToolstripIcons.SHOW_SUB_LIST.getIcon();
                    int arrowX = rightGap - (icon.getIconWidth() + SUB_LIST_RIGHT_GAP);
                    icon.paintIcon(fList, g2d, arrowX, topGap);
                    rightGap = arrowX - SUB_LIST_LEFT_GAP;
                }

                // Draw the shortcut, if necessary
                if (shortcutKey != null && !fIsCollapsed){
                    g2d.setFont(ToolstripTheme.getInstance().getShortcutKeyFont());
                    FontMetrics fmShortcut = g2d.getFontMetrics();
                    g2d.setColor(enabled ? ToolstripTheme.getInstance().getPopupShortcutColor()
                                         : ToolstripTheme.getInstance().getPopupDisabledColor());

                    LAFUtil.drawString(g2d,
                                       shortcutKey,
                                       rightGap - fmShortcut.stringWidth(shortcutKey) - SHORTCUT_RIGHT_GAP,
                                       topGap + fmShortcut.getAscent());
                }

                if (description != null) {
                    g2d.setFont(ToolstripTheme.getInstance().getPopupDescriptionFont());
                    if (enabled){
                        g2d.setColor(ToolstripTheme.getInstance().getPopupDescriptionColor());
                    } else {
                        g2d.setColor(ToolstripTheme.getInstance().getPopupDisabledColor());
                    }
                    FontMetrics fmDescription = g2d.getFontMetrics();
                    // The description starts one title line height below the title. The
                    // single-line style draws it whole, while the other description style draws
                    // the first two pieces from LAFUtil.breakText on consecutive lines.
                    if ( style == ListStyle.SINGLE_LINE_DESCRIPTION){
                        LAFUtil.drawString(g2d, description, leftGap, topGap + fm.getHeight() + fmDescription.getAscent());
                    } else {
                        String[] str = LAFUtil.breakText(description);
                        LAFUtil.drawString(g2d, str[0], leftGap, topGap + fm.getHeight() + fmDescription.getAscent());
                        LAFUtil.drawString(g2d, str[1], leftGap, topGap + fm.getHeight() + fmDescription.getHeight() + fmDescription.getAscent());
                    }
                }
            }
        }
    }

    /**
     * Only the two description styles use the title-plus-description layout; any other style, null
     * included, uses the simple centered layout.
     */
    private boolean showDescription(ListStyle style) {
        return style == ListStyle.SINGLE_LINE_DESCRIPTION || style == ListStyle.ICON_TEXT_DESCRIPTION;
    }

    /**
     * Paints the checkbox mark or the item icon in the left icon area and returns whether that
     * area is taken, which paint uses to indent the text. A checkbox takes precedence over the
     * icon, and TEXT_ONLY rows show no icon.
     */
    private boolean drawIcon(Graphics2D g2d, Icon image, int iHeight, Dimension iconSize, ListStyle style) {

        boolean drawnIcon = false;

        final boolean hasCheck = fItem.getAttributes().getAttribute(ListItem.HAS_CHECKBOX);
        final boolean checked  = fItem.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE);


        if (hasCheck){
            Icon checkIcon = null;
            // A checked box shows the check mark. An unchecked box shows a rollover mark only
            // while the mouse is over this enabled row and otherwise shows nothing, but the area
            // is still reserved.
            if (checked){
                checkIcon = ToolstripIcons.CHECKBOX_CHECKED_POPUPLIST.getIcon();
            } else {
                // Check the rollover of the checkbox
                if (fItem == fHoverItem &&
                    fItem.getAttributes().getAttribute(ListItem.ENABLED_STATE)) {
                    checkIcon = ToolstripIcons.CHECKBOX_CHECK_ROLLOVER.getIcon();
                }
            }

            if (checkIcon != null){
                // The mark is centered horizontally within the icon area that begins at
                // LEFT_ICON_GAP and spans iconSize.width, and it is centered vertically in the
                // row.
                checkIcon.paintIcon(fList, g2d,
                                    LEFT_ICON_GAP + ((iconSize.width - checkIcon.getIconWidth()) / 2),
                                    (iHeight - checkIcon.getIconHeight()) / 2);
            }
            drawnIcon = true;
        } else if (style != ListStyle.TEXT_ONLY && image != null) {
            // Render the icon to the target dimension so it scales correctly.
            if (image instanceof ResizableIcon) {
                ((ResizableIcon)image).setDimension(iconSize.width, iconSize.height);
            }
            // The icon is centered in the reserved area, so an icon narrower than iconSize is
            // offset by half the difference: an icon 12 wide in a 16 wide area shifts 2 pixels
            // right.
            int leftGap = fIsCollapsed?LEFT_ICON_GAP_COMBOBOX:LEFT_ICON_GAP;
            image.paintIcon(fList, g2d,
                    leftGap + (iconSize.width - image.getIconWidth()) / 2,
                    (iHeight - image.getIconHeight()) / 2);
            drawnIcon = true;
        }
        return drawnIcon;
    }

    // Returns the icon size for the given icon and list style
    private static Dimension getIconSize(Icon image, ListStyle style) {
        // Small vs Large icon size
        int iconSize =  (style == ListStyle.ICON_TEXT || style == ListStyle.TEXT_ONLY) ? SMALL_ICON_SIZE : LARGE_ICON_SIZE;
        // ICON_TEXT and TEXT_ONLY use the small size, while LARGE_ICON_TEXT, the description
        // styles and a null style use the large one. With no icon the style size is still
        // returned, so the area is reserved anyway.
        int width = iconSize;
        int height = iconSize;

        if (image != null) {
            if(image instanceof ResizableIcon) {
                // Resizable icons take the style's size
                width = height = iconSize;
            } else {
                // Other icons keep their own size
                width = image.getIconWidth();
                height = image.getIconHeight();
            }
        }
        return new Dimension(width, height);
    }

    /**
     * Computes the row size from the same stored state and gaps that paint uses, measuring text
     * with the theme fonts through FontUtils because no Graphics is at hand. Headers and
     * separators are handled first, and item rows follow the resolved style.
     */
    @Override
    public Dimension getPreferredSize() {

        final String title = fItem.getAttributes().getAttribute(ListItem.TITLE);

        int preferredWidth = 0;
        int preferredHeight = 0;

        if (fItem.isHeader()){
            // Header width is the uppercase title placed between the two header gaps, and the
            // height adds VERTICAL_HEADER_GAP once to the font height.
            FontMetrics fm = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getPopupHeaderFont());
            preferredWidth = LEFT_HEADER_GAP +
                             fm.stringWidth(title.toUpperCase(Locale.getDefault())) +
                             RIGHT_HEADER_GAP;
            preferredHeight = fm.getHeight() + VERTICAL_HEADER_GAP;
        } else if (fItem.isSeparator()){
            preferredHeight = 1;
        } else {
            final String shortcutKey = fItem.getAttributes().getAttribute(ListItem.SHORTCUT_KEY);

            final ListStyle style = getStyle();
            final String description = fItem.getAttributes().getAttribute(ListItem.DESCRIPTION);
            final Icon img = fItem.getAttributes().getAttribute(ListItem.ICON);

            // Every item style measures the title with the popup title font.
            final FontMetrics fm = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getPopupTitleFont());
            final FontMetrics fmShortcut = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getShortcutKeyFont());

            // Width reserved on the right for the shortcut text and for the sublist arrow, each
            // zero when absent; the collapsed view never reserves shortcut width.
            final int shortcutSize = shortcutKey != null && !fIsCollapsed ?
                                     SHORTCUT_LEFT_GAP + fmShortcut.stringWidth(shortcutKey) + SHORTCUT_RIGHT_GAP : 0;
            final int subListSize = fItem.isSubList() ? SUB_LIST_LEFT_GAP + ToolstripIcons.SHOW_SUB_LIST.getIcon().getIconWidth() + SUB_LIST_RIGHT_GAP : 0;

            // SEPARATOR
            final boolean hasSeparator = fItem.getAttributes().getAttribute(ListItem.HAS_SEPARATOR);

            // Each handled branch sets both the width and the height for its style.
            switch (style) {
                case ICON_TEXT:
                case LARGE_ICON_TEXT:
                    // Icon size for this item
                    final Dimension iconSize = fIsCollapsed ? new Dimension(SMALL_ICON_SIZE, SMALL_ICON_SIZE) : getIconSize(img, style);

                    // In the collapsed view the text gap and the shortcut are dropped, which
                    // leaves the icon block, the title, the right gap and any arrow.
                    int xOffset = fIsCollapsed ? 0 : LEFT_TEXT_GAP + shortcutSize;

                    // For example, an expanded ICON_TEXT row with a 16 pixel icon, icon gaps 4 and
                    // 6, a title 80 wide, text gaps 8 and 8, and no shortcut or arrow measures 4 +
                    // 16 + 6 + 80 + 8 + 8 = 122.
                    preferredWidth = (fIsCollapsed ? LEFT_ICON_GAP_COMBOBOX + iconSize.width+ RIGHT_ICON_GAP_COMBOBOX : LEFT_ICON_GAP + iconSize.width+ RIGHT_ICON_GAP) +
                                     fm.stringWidth(title) +
                                     RIGHT_TEXT_GAP +
                                     xOffset +
                                     subListSize;


                    if (fIsCollapsed){
                        // Collapsed height comes from the icon alone; expanded rows take whichever
                        // is taller, the padded title or the padded icon.
                        preferredHeight = iconSize.height + VERTICAL_ICON_GAP*2;
                    } else {
                        preferredHeight = Math.max(fm.getHeight() + VERTICAL_TEXT_GAP_SIMPLE_MENU*2, iconSize.height + VERTICAL_ICON_GAP*2);
                    }

                    break;
                case ICON_TEXT_DESCRIPTION:
                case SINGLE_LINE_DESCRIPTION:
                    // Description rows always use the style's icon size, even when collapsed, and
                    // reserve the icon block whether or not the item has an icon.
                    final Dimension iconSize2 = getIconSize(img, style);
                    xOffset = LEFT_ICON_GAP + iconSize2.width + RIGHT_ICON_GAP;
                    int width = 0;
                    if (description != null) {
                        FontMetrics fmDescription = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getPopupDescriptionFont());
                        if ( style == ListStyle.SINGLE_LINE_DESCRIPTION){
                            width = fmDescription.stringWidth(description);
                            // Height stacks the title, two text gaps and one description line, or
                            // two lines for the wrapped style, and is raised to the icon height
                            // plus one VERTICAL_ICON_GAP if that is taller. For example, a title
                            // 16 high, a gap of 4 and a description 14 high give 16 + 8 + 14 = 38.
                            preferredHeight = Math.max(fm.getHeight() + VERTICAL_TEXT_GAP*2 + fmDescription.getHeight(), iconSize2.height+VERTICAL_ICON_GAP);
                        } else {
                            String[] str = LAFUtil.breakText(description);
                            width = Math.max(fmDescription.stringWidth(str[0]), fmDescription.stringWidth(str[1]));
                            preferredHeight = Math.max(fm.getHeight() + VERTICAL_TEXT_GAP*2 + fmDescription.getHeight()*2, iconSize2.height+VERTICAL_ICON_GAP);
                        }
                    } else {
                        preferredHeight = Math.max(fm.getHeight() + VERTICAL_TEXT_GAP*2, iconSize2.height+VERTICAL_ICON_GAP);
                    }
                    // Width is the icon block plus the wider of the title line (title, shortcut
                    // and arrow) and the description, plus both text gaps.
                    preferredWidth = xOffset + Math.max(fm.stringWidth(title) + shortcutSize + subListSize, width) + RIGHT_TEXT_GAP + LEFT_TEXT_GAP;
                    break;
                case TEXT_ONLY:
                    preferredWidth = LEFT_TEXT_GAP + fm.stringWidth(title) + RIGHT_TEXT_GAP + shortcutSize + subListSize;
                    // Add to the preferred width for a checkbox.
                    if (fItem.getAttributes().getAttribute(ListItem.HAS_CHECKBOX)){
                        // A TEXT_ONLY checkbox row reserves a small icon block on the left,
                        // matching the indent that paint applies when drawIcon reports the
                        // checkbox.
                        preferredWidth += LEFT_ICON_GAP + SMALL_ICON_SIZE + RIGHT_ICON_GAP;
                    }
                    preferredHeight = fm.getHeight() + VERTICAL_TEXT_GAP_SIMPLE_MENU*2;
                    break;
            }


            // If it has a separator, add to the height.
            if (hasSeparator){
                // Makes room for the separator line that paint draws on the bottom pixel row.
                preferredHeight += 3;
            }
        }

        return new Dimension(preferredWidth, preferredHeight);
    }

    private ListItem getItemAt(MouseEvent evt){
        return getItemAt(evt.getPoint());
    }

    /**
     * JList.locationToIndex returns the nearest cell, so a point below the last row maps to the
     * last item. It returns -1 for an empty list, in which case the result is null.
     */
    private ListItem getItemAt(Point pt) {
        int index = fList.locationToIndex(pt);
        ListItem item = null;

        if (index >= 0){
            item = (ListItem)fList.getModel().getElementAt(index);
        }

        return item;
    }

    // MouseListener

    @Override public void mouseClicked(MouseEvent event) {
    }

    @Override public void mousePressed(MouseEvent event){
        // Not currently processed
    }

    /**
     * Selects the item under a released basic click, ignoring headers, sublist items and disabled
     * items. Listeners see the item before its check value flips, and the log records the new
     * value.
     */
    @Override public void mouseReleased(MouseEvent event){
        if (! MJUtilities.isBasicMouseEvent(event) || MJUtilities.isShowingContextMenu()) {
            // Ignore non-basic mouse events and events while a context
            // menu is up
            return;
        }
        ListItem clickedItem = getItemAt(event);

        if (clickedItem != null) {
            if (!clickedItem.isHeader() && !clickedItem.isSubList() && clickedItem.getAttributes().getAttribute(ListItem.ENABLED_STATE)){
                final boolean isChecked = clickedItem.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE);
                final boolean hasCheck = clickedItem.getAttributes().getAttribute(ListItem.HAS_CHECKBOX);

                UIEventLogger.logClick(clickedItem.getName(), event.getComponent(),
                        "LIST_ITEM",
                        hasCheck ? !isChecked : null);

                // The finally block runs toolstripActionProcessed even if a listener throws, and
                // in that case the check value below is not toggled.
                try {
                    fListeners.fire().listItemSelected(new ListActionEvent(fList, event.getID(), null, clickedItem));
                } finally {
                    TSUtil.toolstripActionProcessed(fList);
                }

                if (hasCheck){
                    if (isChecked){
                        clickedItem.getAttributes().setAttribute(ListItem.CHECKVALUE_STATE, false);
                    } else {
                        clickedItem.getAttributes().setAttribute(ListItem.CHECKVALUE_STATE, true);
                    }
                }
            }
        }
    }

    @Override public void mouseEntered(MouseEvent event) {
        // Not currently processed
    }

    @Override public void mouseExited(MouseEvent event) {
        // Not currently processed
    }

    // MouseMotionListener
    @Override public void mouseDragged(MouseEvent evt) {
        // Dragging updates the hover and the selection exactly as moving does.
        mouseMoved(evt);
    }

    /**
     * Tracks the row under the pointer. When that row changes, any open sublist overlay is
     * removed, the list repaints for the new highlight, and a sublist row opens its sublist
     * without taking focus. The row is also selected, so keyboard navigation carries on from where
     * the mouse is.
     */
    @Override public void mouseMoved(MouseEvent event) {

        // Check for a context menu visible at this point, in which case we
        // exit
        if (MJUtilities.isShowingContextMenu()){
            return;
        }

        int index = fList.locationToIndex(event.getPoint());
        // Retrieve the item under the mouse pointer.
        ListItem currentItem = index >= 0 ? (ListItem)fList.getModel().getElementAt(index) : null;

        // If the item is new.
        if (currentItem != fHoverItem){
            fHoverItem = currentItem;

            // Hide opened submenu.
            if (fOverlay != null){
                OverlayManager om = OverlayManagers.get(fList);
                om.removeOverlay(fOverlay);
                fOverlay = null;
            }

            // Let the list paint, to make sure the hover item change is captured.
            fList.repaint();

            // This item has a sublist, show it.
            if (currentItem != null && currentItem.isSubList()){
                handleSubListSelection(currentItem, index, false);
            }
        }

        // The selection is set on every move over a row, headers included, while the identity
        // check above means a move within the same row does nothing more.
        if ( currentItem != null ){
            fList.setSelectedIndex(index);
        }
    }

    /**
     * Asks the item's PopupListener for the sublist component. The callback shows the component
     * beside the row at index and stores the overlay in fOverlay so that mouseMoved can close it.
     * requestFocus is true only when the Right key opens the sublist.
     */
    private void handleSubListSelection(ListItem currentItem, final int index, final boolean requestFocus) {
        // Fire on a popup event
        PopupListener popupListener = currentItem.getAttributes().getAttribute(ListItem.POPUP_LISTENER);
        
        popupListener.onPopupEvent(fList, new PopupListener.PopupCallback() {
            @Override public void show(JComponent component) {
                // index here is the row in this list; the index declared further down is a row in
                // the sublist and shadows it only inside that block.
                fOverlay = showSubList(index, component);

                if (fOverlay != null) {
                    // Register a placeholder disposable under the overlay
                    Disposer.register(new Disposable() {
                        @Override public void dispose() {
                        }
                    }, fOverlay);
                }

                // Modify the selection if this was invoked via keyboard
                if (requestFocus && component instanceof PopupList){
                    PopupList list = (PopupList)component;
                    int index = list.getFirstValidSelectionIndex();
                    if (index >= 0){
                        list.setSelectedIndex(index);
                    }
                }
            }

        });
    }

    /**
     * Places subList in an overlay next to the row at index and returns the overlay, or null when
     * the list has no overlay manager. The bounds are worked out in screen coordinates from the
     * preferred size, the screen edge, a height cap and a bottom margin, then converted into the
     * overlay window's coordinates.
     */
    private Overlay showSubList(int index, JComponent subList) {
        OverlayManager om = OverlayManagers.get(fList);
        if (om == null) {
            return null;
        }

        final Dimension prefsize = subList.getPreferredSize();
        final Rectangle cellBounds = LAFUtil.convertRectangleToScreen(fList.getCellBounds(index, index), fList);

        Window overlayWindow = om.getWindow();
        Rectangle visibleBounds = WindowUtils.getInsetScreenBounds(overlayWindow.getGraphicsConfiguration());

        // The default position is just right of the cell, with the top edges aligned.
        int xPos = cellBounds.x+cellBounds.width;
        Rectangle targetBounds = new Rectangle(xPos,cellBounds.y,
                                               prefsize.width,prefsize.height);

        // If it is off to the right, display it to the left
        if (xPos + prefsize.width > visibleBounds.x+visibleBounds.width) {
            // Flips the sublist to the left side. A cell at x 400 that is 200 wide gives xPos 600;
            // with a sublist 250 wide and a visible right edge at 800, 850 exceeds the edge, so
            // the sublist moves to x 400 - 250 = 150.
            targetBounds.x = cellBounds.x - prefsize.width;
        }
        // If there are too many items in the sub-menu, scroll.
        // Also need to leave enough room to avoid the dock/taskbar.
        final int maxHeight = 4*visibleBounds.height/5;
        // Caps the height at four fifths of the visible screen height, which is 800 for an area
        // 1000 high.
        if(prefsize.height > maxHeight) {
            targetBounds.height = maxHeight;
        } 

        // Adjust the location of the popup for the height of the dock or taskbar.
        // Save twenty pixels for good measure
        final int top = visibleBounds.y+visibleBounds.height-20;
        // If the bottom passes the limit, the sublist moves up so its bottom sits on the limit.
        // With the visible area at y 0 and 1000 high the limit is 980, so a sublist at y 900 that
        // is 200 high moves to y 780.
        final int bottom = targetBounds.y+targetBounds.height;
        if (bottom > top) {
            targetBounds.y = top - targetBounds.height;
        }

        Rectangle overlayBounds = LAFUtil.convertRectangleFromScreen(targetBounds, overlayWindow);

        // ScrollPane if sublist is too big
        // overlayBounds needs room to account for the scrollbar
        final JComponent scrollPane;
        // A capped height means content is cut off, so the sublist goes into a vertical scroll
        // pane and the bounds widen by the scrollbar's width to keep the list itself from being
        // narrowed.
        if(targetBounds.height< prefsize.height) {
            scrollPane = new MJScrollPane(subList, MJScrollPane.VERTICAL_SCROLLBAR_ALWAYS, MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            overlayBounds.width += ((MJScrollPane)scrollPane).getVerticalScrollBar().getPreferredSize().width;
        } else {
            // Otherwise wrap it in a bordered panel
            scrollPane = new JPanel(new BorderLayout());
            scrollPane.setBorder(ToolstripTheme.getInstance().getPopupLineBorder());
            scrollPane.add(subList);
        }

        // OverlayConstraints.popup ties the overlay to fList, and the bounds come from the
        // converted rectangle.
        OverlayConstraints constraints = OverlayConstraints.popup(fList,scrollPane);
        constraints.setBounds(overlayBounds);

        Overlay result = null;
        if (om != null){
            final Overlay overlay = om.addOverlay(scrollPane, constraints);
            result = overlay;
            // Focus is recorded before the sublist takes it, so Escape returns focus to the parent
            // list only if the list had focus when the sublist opened.
            final boolean hadFocus = fList.isFocusOwner();

            scrollPane.getActionMap().put("escape", new AbstractAction("escape") {
                @Override public void actionPerformed(ActionEvent evt) {
                    om.removeOverlay(overlay);
                    if (hadFocus){
                        fList.requestFocusInWindow();
                    }
                }
            });

            // Binding at the ancestor level lets Escape close the overlay while focus is anywhere
            // inside the scroll pane or panel.
            scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
            // Needed to give it the focus
            subList.putClientProperty("temporary-focus-owner", true);
            subList.requestFocusInWindow();
            // Left also closes the sublist, through SubListKeyListener.
            subList.addKeyListener(new SubListKeyListener(overlay, om, fList));
        }

        return result;
    }

    /**
     * This KeyListener is added to the sublist so that pressing LEFT closes
     * the sublist and gives the focus back to the parent list.
     */
    private class SubListKeyListener implements KeyListener {

        /**
         * Copies of the overlay, its manager and the parent list taken when the sublist opened.
         * They shadow the outer fields of the same names, so the listener always acts on its own
         * overlay even after the outer fOverlay changes.
         */
        private Overlay fOverlay;
        private OverlayManager fOverlayManager;
        private JList fList;

        private SubListKeyListener(Overlay overlay, OverlayManager om, JList list){
            fOverlay = overlay;
            fOverlayManager = om;
            fList = list;
        }

        @Override
        public void keyPressed(KeyEvent evt) {
            // Left removes the overlay and always returns focus to the parent list, whereas Escape
            // depends on the earlier focus; other keys pass through untouched.
            int keyCode = evt.getKeyCode();
            if (keyCode == KeyEvent.VK_LEFT) {
                fOverlayManager.removeOverlay(fOverlay);

                // Give the focus back to the parent list
                fList.requestFocusInWindow();
            }
        }

        @Override public void keyReleased(KeyEvent e)  {}
        @Override public void keyTyped(KeyEvent e)  {}
    }
}
