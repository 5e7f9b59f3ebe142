/*
 * Persists a JFrame's screen position: save writes its x and y to the current strategy and restore
 * moves the frame back; the strategy stays NullStrategy until setStrategy is called.
 */
package net.lorrerel.GUI.persist;

import java.awt.Point;

import javax.swing.JFrame;

public class JFrameHandler extends AbstractPersistHandler {

    private JFrame frame;

    public JFrameHandler(JFrame frame) {
        setFrame(frame);
    }

    public JFrame getFrame() {
        return frame;
    }

    public void setFrame(JFrame frame) {
        if (frame == null)
            throw new NullPointerException("frame");
        this.frame = frame;
    }

    public void save() {
        final PersistStrategy strategy = getStrategy();
        final Point loc = getFrame().getLocation();

        strategy.put("x", loc.x);
        strategy.put("y", loc.y);
    }

    public void restore() {
        final PersistStrategy strategy = getStrategy();

        // Missing values fall back to 10, so a frame with nothing saved is placed at (10, 10).
        final int x = strategy.getInt("x", 10);
        final int y = strategy.getInt("y", 10);

        getFrame().setLocation(x, y);
    }
}
