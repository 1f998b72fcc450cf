/* Stand-in for com.mathworks.desktop.mnemonics.MnemonicsManagerImpl, which can't be had: written from this project's callers. */
package com.mathworks.desktop.mnemonics;

import com.mathworks.util.async.Status;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The key-tip manager. Providers register per window. Pressing and releasing Alt alone in a window
 * shows the key tips of its providers as small labels over their components (Alt held with a key
 * that starts a tip does the same and takes that key). Typing a tip's keys selects it through the
 * provider that offered it; a Success without a value goes one level down, Escape goes one level
 * back (calling cancel), and Alt alone, a mouse press, leaving the window or clear() ends the
 * session. Focus then returns to where it was, unless a component was chosen to focus, a popup
 * opened, or suppressFocusReturn was called.
 */
public class MnemonicsManagerImpl {
    private static final int ALT_ONLY_MASK = InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
            | InputEvent.META_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;

    /** Registered providers by window, in registration order. */
    private final Map<Window, List<MnemonicsProvider>> fProviders = new HashMap<Window, List<MnemonicsProvider>>();

    /** The window of the current session; null when no session is active. */
    private Window fWindow;
    private final List<Level> fLevels = new ArrayList<Level>();
    private String fTyped = "";
    private Component fFocusBefore;
    private boolean fSuppressFocusReturn;
    private final List<JLabel> fBadges = new ArrayList<JLabel>();

    /** Alt was pressed with no other key since. */
    private boolean fAltAlone;
    /** The rest of a keystroke taken by the manager (its typed and released events) is swallowed. */
    private int fSwallowCode = KeyEvent.VK_UNDEFINED;
    private boolean fSwallowTyped;

    MnemonicsManagerImpl() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                return dispatch(e);
            }
        });
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                    fAltAlone = false;
                    end(false);
                } else if (event.getID() == WindowEvent.WINDOW_LOST_FOCUS) {
                    fAltAlone = false;
                    Window opposite = ((WindowEvent) event).getOppositeWindow();
                    if (fWindow != null && (opposite == null || !belongsTo(opposite, fWindow))) {
                        end(false);
                    }
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);
    }

    /** Makes provider a top-level provider for window. */
    public void register(MnemonicsProvider provider, Window window) {
        List<MnemonicsProvider> list = fProviders.get(window);
        if (list == null) {
            list = new ArrayList<MnemonicsProvider>();
            fProviders.put(window, list);
        }
        if (!list.contains(provider)) {
            list.add(provider);
        }
    }

    public void unRegister(MnemonicsProvider provider, Window window) {
        List<MnemonicsProvider> list = fProviders.get(window);
        if (list != null && list.remove(provider)) {
            if (list.isEmpty()) {
                fProviders.remove(window);
            }
            end(false);
        }
    }

    /** Ends any key-tip session; does nothing when none is active. */
    public void clear() {
        end(true);
    }

    /** The current session, when it ends, does not give focus back. */
    public void suppressFocusReturn() {
        if (fWindow != null) {
            fSuppressFocusReturn = true;
        }
    }

    private boolean dispatch(KeyEvent e) {
        int code = e.getKeyCode();
        switch (e.getID()) {
            case KeyEvent.KEY_TYPED:
                if (fSwallowTyped) {
                    fSwallowTyped = false;
                    return true;
                }
                return fWindow != null;
            case KeyEvent.KEY_RELEASED:
                if (code == KeyEvent.VK_ALT && fAltAlone) {
                    fAltAlone = false;
                    if (fWindow != null) {
                        end(true);
                        return true;
                    }
                    return start(e.getComponent());
                }
                if (code == fSwallowCode) {
                    fSwallowCode = KeyEvent.VK_UNDEFINED;
                    return true;
                }
                return fWindow != null;
            case KeyEvent.KEY_PRESSED:
                fSwallowTyped = false;
                if (code == KeyEvent.VK_ALT) {
                    fAltAlone = (e.getModifiersEx() & ALT_ONLY_MASK) == InputEvent.ALT_DOWN_MASK;
                    return fWindow != null;
                }
                fAltAlone = false;
                if (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_META
                        || code == KeyEvent.VK_ALT_GRAPH) {
                    return fWindow != null;
                }
                if (fWindow == null) {
                    // Alt held with the first key of a top-level tip.
                    char c = keyChar(e);
                    if ((e.getModifiersEx() & ALT_ONLY_MASK) != InputEvent.ALT_DOWN_MASK || c == 0 || !start(e.getComponent())) {
                        return false;
                    }
                    if (!type(c)) {
                        end(false);
                        return false;
                    }
                } else if (code == KeyEvent.VK_ESCAPE) {
                    back();
                } else {
                    char c = keyChar(e);
                    if (c != 0) {
                        type(c);
                    }
                }
                fSwallowCode = code;
                fSwallowTyped = true;
                return true;
            default:
                return false;
        }
    }

    private static char keyChar(KeyEvent e) {
        int code = e.getKeyCode();
        if ((code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z) || (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9)) {
            return (char) code;
        }
        char c = e.getKeyChar();
        return (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || Character.isWhitespace(c)) ? 0 : Character.toUpperCase(c);
    }

    /**
     * Starts a session for the nearest window, from source's window up its owners, that has
     * providers, and shows the top-level tips. False when there is nothing to show.
     */
    private boolean start(Component source) {
        Window w = (source instanceof Window) ? (Window) source : SwingUtilities.getWindowAncestor(source);
        while (w != null && !fProviders.containsKey(w)) {
            w = w.getOwner();
        }
        if (w == null) {
            return false;
        }
        fWindow = w;
        fFocusBefore = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        fSuppressFocusReturn = false;
        fTyped = "";
        Level top = new Level(null, Collections.<Mnemonic>emptyList());
        fLevels.add(top);
        collect(top);
        if (top.fEntries.isEmpty()) {
            end(false);
            return false;
        }
        showBadges(top);
        return true;
    }

    /** Takes one typed key; false when no tip of the current level starts with it. */
    private boolean type(char c) {
        Level level = fLevels.get(fLevels.size() - 1);
        String typed = fTyped + c;
        Entry exact = null;
        boolean any = false;
        for (Entry entry : level.fEntries) {
            String text = entry.fMnemonic.getMnemonic().toUpperCase();
            if (text.startsWith(typed)) {
                any = true;
                if (exact == null && text.equals(typed)) {
                    exact = entry;
                }
            }
        }
        if (!any) {
            if (fTyped.length() == 0) {
                return false;
            }
            // A wrong second key starts over with that key.
            fTyped = "";
            updateBadges();
            return type(c);
        }
        if (exact != null) {
            choose(level, exact);
        } else {
            fTyped = typed;
            updateBadges();
        }
        return true;
    }

    private void choose(Level level, Entry entry) {
        List<Mnemonic> path = new ArrayList<Mnemonic>(level.fPath);
        path.add(entry.fMnemonic);
        fTyped = "";
        hideBadges();
        Status<Component> status = entry.fProvider.select(new MnemonicPath(path));
        if (fWindow == null) {
            // The action ended the session (clear()).
            return;
        }
        if (status == null || !status.isSuccess()) {
            end(true);
            return;
        }
        Component target = status.getValue();
        if (target != null) {
            end(false);
            target.requestFocusInWindow();
            return;
        }
        Level next = new Level(entry.fProvider, path);
        fLevels.add(next);
        showLater(next, false);
    }

    /** Escape: forgets typed keys, else cancels the last step, else ends the session. */
    private void back() {
        if (fTyped.length() > 0) {
            fTyped = "";
            updateBadges();
            return;
        }
        if (fLevels.size() <= 1) {
            end(true);
            return;
        }
        Level last = fLevels.remove(fLevels.size() - 1);
        hideBadges();
        last.fProvider.cancel(new MnemonicPath(last.fPath));
        if (fWindow != null) {
            showLater(fLevels.get(fLevels.size() - 1), true);
        }
    }

    /**
     * Shows a level's tips once pending layout has run (a step may have changed what is shown). A
     * level with no tips ends the session: after a step that opened a popup, the popup keeps focus.
     */
    private void showLater(final Level level, final boolean returnFocusIfEmpty) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (fWindow == null || fLevels.get(fLevels.size() - 1) != level) {
                    return;
                }
                collect(level);
                if (level.fEntries.isEmpty()) {
                    end(returnFocusIfEmpty);
                } else {
                    showBadges(level);
                }
            }
        });
    }

    private void end(boolean returnFocus) {
        if (fWindow == null) {
            return;
        }
        hideBadges();
        fLevels.clear();
        fTyped = "";
        fWindow = null;
        Component before = fFocusBefore;
        fFocusBefore = null;
        boolean suppress = fSuppressFocusReturn;
        fSuppressFocusReturn = false;
        if (returnFocus && !suppress && before != null && before.isShowing()
                && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != before) {
            before.requestFocusInWindow();
        }
    }

    /** Fills a level with the showing tips of its provider, or of every provider at the top. */
    private void collect(Level level) {
        level.fEntries.clear();
        if (level.fProvider != null) {
            addEntries(level, level.fProvider);
            return;
        }
        // Where tips clash, the provider owning focus wins.
        List<MnemonicsProvider> all = fProviders.get(fWindow);
        List<MnemonicsProvider> ordered = new ArrayList<MnemonicsProvider>();
        for (MnemonicsProvider p : all) {
            if (p.isFocusOwner()) {
                ordered.add(p);
            }
        }
        for (MnemonicsProvider p : all) {
            if (!ordered.contains(p)) {
                ordered.add(p);
            }
        }
        for (MnemonicsProvider p : ordered) {
            addEntries(level, p);
        }
    }

    private void addEntries(Level level, MnemonicsProvider provider) {
        for (Mnemonic m : provider.getMnemonics(new MnemonicPath(level.fPath)).asList()) {
            Component c = m.getComponent();
            if (c.isShowing() && belongsTo(c, fWindow) && m.getMnemonic().length() > 0) {
                level.fEntries.add(new Entry(m, provider));
            }
        }
    }

    /** Whether c is in window or in a window owned, directly or not, by it. */
    private static boolean belongsTo(Component c, Window window) {
        Window w = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
        while (w != null && w != window) {
            w = w.getOwner();
        }
        return w != null;
    }

    /** One label per tip, centred on its location, in the drag layer of the component's root pane. */
    private void showBadges(Level level) {
        hideBadges();
        for (Entry entry : level.fEntries) {
            JRootPane rootPane = SwingUtilities.getRootPane(entry.fMnemonic.getComponent());
            if (rootPane == null) {
                continue;
            }
            JLayeredPane layeredPane = rootPane.getLayeredPane();
            JLabel badge = new JLabel(entry.fMnemonic.getMnemonic().toUpperCase());
            badge.setFont(badge.getFont().deriveFont(Font.BOLD, 11f));
            badge.setForeground(Color.BLACK);
            badge.setBackground(new Color(0xFFFFE1));
            badge.setOpaque(true);
            badge.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                               BorderFactory.createEmptyBorder(0, 3, 0, 3)));
            Dimension size = badge.getPreferredSize();
            Point p = SwingUtilities.convertPoint(entry.fMnemonic.getComponent(), entry.fMnemonic.getLocationOnComponent(), layeredPane);
            int x = Math.max(0, Math.min(p.x - size.width / 2, layeredPane.getWidth() - size.width));
            int y = Math.max(0, Math.min(p.y - size.height / 2, layeredPane.getHeight() - size.height));
            badge.setBounds(x, y, size.width, size.height);
            badge.putClientProperty(Entry.class, entry);
            layeredPane.add(badge, JLayeredPane.DRAG_LAYER, 0);
            badge.repaint();
            fBadges.add(badge);
        }
        updateBadges();
    }

    /** Only the tips that start with the keys typed so far stay visible. */
    private void updateBadges() {
        for (JLabel badge : fBadges) {
            Entry entry = (Entry) badge.getClientProperty(Entry.class);
            badge.setVisible(entry.fMnemonic.getMnemonic().toUpperCase().startsWith(fTyped));
        }
    }

    /**
     * Hides the labels at once and takes them out later: this may run while their layered pane is
     * going through its children (a provider unregistering as its window is disposed).
     */
    private void hideBadges() {
        for (final JLabel badge : fBadges) {
            badge.setVisible(false);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    java.awt.Container parent = badge.getParent();
                    if (parent != null) {
                        parent.remove(badge);
                    }
                }
            });
        }
        fBadges.clear();
    }

    /** One step of a session: the provider that offers its tips (null at the top) and the path. */
    private static final class Level {
        private final MnemonicsProvider fProvider;
        private final List<Mnemonic> fPath;
        private final List<Entry> fEntries = new ArrayList<Entry>();

        private Level(MnemonicsProvider provider, List<Mnemonic> path) {
            fProvider = provider;
            fPath = path;
        }
    }

    private static final class Entry {
        private final Mnemonic fMnemonic;
        /** The registered provider the tip came from; it is asked to select it. */
        private final MnemonicsProvider fProvider;

        private Entry(Mnemonic mnemonic, MnemonicsProvider provider) {
            fMnemonic = mnemonic;
            fProvider = provider;
        }
    }
}
