/* Stand-in for com.mathworks.widgets.BusyAffordance, which can't be had: written from this project's callers
   (components/gallery/view/BusyAffordanceProxy loads it by name). */
package com.mathworks.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A spinning busy indicator: twelve spokes, the brightest one moving round while started.
 */
public class BusyAffordance {
    private static final int SPOKES = 12;

    private final Timer fTimer;
    private final JComponent fComponent;
    private int fStep;

    public BusyAffordance() {
        fComponent = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int size = Math.min(getWidth(), getHeight());
                g2.translate(getWidth() / 2.0, getHeight() / 2.0);
                g2.setStroke(new BasicStroke(Math.max(1.5f, size / 12f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                for (int i = 0; i < SPOKES; i++) {
                    int age = (fStep - i + SPOKES) % SPOKES;
                    g2.setColor(new Color(80, 80, 80, 255 - age * 200 / SPOKES));
                    g2.drawLine(0, -size / 4, 0, -size / 2 + 2);
                    g2.rotate(2 * Math.PI / SPOKES);
                }
                g2.dispose();
            }
        };
        fComponent.setPreferredSize(new Dimension(32, 32));
        fTimer = new Timer(80, e -> {
            fStep = (fStep + 1) % SPOKES;
            fComponent.repaint();
        });
    }

    /** The same component on every call. */
    public JComponent getComponent() {
        return fComponent;
    }

    public void start() {
        fTimer.start();
    }

    public void stop() {
        fTimer.stop();
    }
}
