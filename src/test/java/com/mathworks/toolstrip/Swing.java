package com.mathworks.toolstrip;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

/**
 * Shared support for the tests: runs code on the event thread, waits for it to settle, shows a
 * toolstrip in a frame and clicks with a real robot (the tests run under Xvfb).
 */
public final class Swing {
    private Swing() {
    }

    public static <T> T call(final Callable<T> callable) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        };
        if (EventQueue.isDispatchThread())
            runnable.run();
        else
            EventQueue.invokeAndWait(runnable);
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    public static void run(final Runnable runnable) throws Exception {
        call(new Callable<Object>() {
            public Object call() {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * Lets pending input, events, invokeLater calls and short timers run. Robot.waitForIdle is
     * not used: a blinking caret keeps the queue from ever being idle.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            Toolkit.getDefaultToolkit().sync();
            Thread.sleep(50);
            run(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /** Shows the toolstrip in a new frame of the given width and returns the frame. */
    public static JFrame show(final Toolstrip toolstrip, final int width) throws Exception {
        JFrame frame = call(new Callable<JFrame>() {
            public JFrame call() {
                JFrame f = new JFrame("test");
                f.add(toolstrip.getComponent());
                f.setSize(width, 300);
                f.setLocation(20, 20);
                f.setVisible(true);
                return f;
            }
        });
        settle();
        return frame;
    }

    public static void click(final Component c) throws Exception {
        Point p = call(new Callable<Point>() {
            public Point call() {
                Point at = c.getLocationOnScreen();
                return new Point(at.x + c.getWidth() / 2, at.y + c.getHeight() / 2);
            }
        });
        click(p);
    }

    public static void click(Point screen) throws Exception {
        Robot robot = new Robot();
        robot.mouseMove(screen.x, screen.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        settle();
    }

    public static void dispose(final JFrame frame) throws Exception {
        if (frame != null) {
            run(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }
}
