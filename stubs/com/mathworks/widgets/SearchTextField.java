/* Stand-in for com.mathworks.widgets.SearchTextField, which can't be had: written from this project's callers
   (components/gallery/popupview/SearchFieldProxy loads it by name). */
package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A text field for search queries that shows a hint while empty. Every edit reports the new text
 * (searchTextChanged), or searchCleared once it becomes empty; Enter reports search.
 */
public class SearchTextField {
    /** Receives the field's search events. */
    public interface Listener {
        void search(String text);
        void searchTextChanged(String text);
        void searchCleared();
    }

    private final JTextField fField;
    // Compared by identity: listeners may be proxies whose equals cannot be called.
    private final List<Listener> fListeners = new ArrayList<Listener>();
    private boolean fRelinquishFocus;

    public SearchTextField(final String hint) {
        fField = new JTextField() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (hint != null && getDocument().getLength() == 0) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    Color hintColor = UIManager.getColor("TextField.inactiveForeground");
                    g2.setColor(hintColor != null ? hintColor : Color.GRAY);
                    Insets insets = getInsets();
                    int textHeight = getHeight() - insets.top - insets.bottom;
                    int baseline = insets.top + (textHeight + g2.getFontMetrics().getAscent()
                                                 - g2.getFontMetrics().getDescent()) / 2;
                    g2.drawString(hint, insets.left + 2, baseline);
                    g2.dispose();
                }
            }
        };
        fField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        fField.addActionListener(e -> {
            String text = getSearchText();
            for (Listener listener : snapshot()) {
                listener.search(text);
            }
        });
        fField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ESCAPE"), "relinquishFocus");
        fField.getActionMap().put("relinquishFocus", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                fField.transferFocus();
            }

            @Override
            public boolean isEnabled() {
                return fRelinquishFocus;
            }
        });
    }

    public JComponent getComponent() {
        return fField;
    }

    public JTextComponent getTextComponent() {
        return fField;
    }

    public String getSearchText() {
        return fField.getText();
    }

    /** Replaces the text; listeners hear of it as of an edit. */
    public void setSearchText(String text) {
        fField.setText(text);
    }

    public void requestFocus() {
        fField.requestFocus();
    }

    /** From now on Escape moves the keyboard focus out of the field to the next component. */
    public void enableFocusRelinquishing() {
        fRelinquishFocus = true;
    }

    public void addSearchTextFieldListener(Listener listener) {
        if (indexOf(listener) < 0) {
            fListeners.add(listener);
        }
    }

    public void removeSearchTextFieldListener(Listener listener) {
        int index = indexOf(listener);
        if (index >= 0) {
            fListeners.remove(index);
        }
    }

    private void textChanged() {
        String text = getSearchText();
        for (Listener listener : snapshot()) {
            if (text.isEmpty()) {
                listener.searchCleared();
            } else {
                listener.searchTextChanged(text);
            }
        }
    }

    private List<Listener> snapshot() {
        return new ArrayList<Listener>(fListeners);
    }

    private int indexOf(Listener listener) {
        for (int i = 0; i < fListeners.size(); i++) {
            if (fListeners.get(i) == listener) {
                return i;
            }
        }
        return -1;
    }
}
