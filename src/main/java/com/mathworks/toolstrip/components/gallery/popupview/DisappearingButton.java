/*
 * An MJButton for an action that is flat, never takes focus, and paints nothing while disabled.
 * The button keeps its place in the layout and looks empty until the action is enabled.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJButton;

import java.awt.Graphics;

import javax.swing.Action;

/**
 * Button that is only painted while it is enabled.
 */
class DisappearingButton extends MJButton {

    DisappearingButton(Action action) {
        super(action);
        setOpaque(false);
        setFocusable(false);
        setFocusPainted(false);
        setFlyOverAppearance(true);
        setFocusTraversable(false);
    }

    @Override
    public void paint(Graphics g) {
        // Skipping super.paint also skips the border and any children.
        if (isEnabled()) {
            super.paint(g);
        }
    }
}
