package net.lorrerel.GUI.components;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Timer;

import net.lorrerel.common.Configuration;
import net.lorrerel.platform.PlatformManager;

/**
 * Moves windows on Mac OS X back below the menu bar of the primary display.
 */
class AlloyMacWindowHack extends ComponentAdapter {
    /**
     * Delay in milliseconds after the last move before the position is corrected; it can be set
     * through configuration and defaults to 200.
     */
    private static final int MOVE_DELAY =
        Configuration.getInstance().getInt("net.lorrerel.GUI.components.AlloyMacWindowHack.moveDelay", 200);

    private final Window window;
    private final Timer moveTimer;

    private AlloyMacWindowHack(Window windowToFix) {
        if (windowToFix == null) {
            throw new NullPointerException("windowToFix");
        }

        this.window = windowToFix;
        moveTimer = new Timer(MOVE_DELAY,
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    checkBounds(true);
                }
            });

        // Fires once only. Restarting it on every move means the correction runs after the user
        // has stopped dragging.
        moveTimer.setRepeats(false);
    }

    public void componentMoved(ComponentEvent e) {
        assert window == e.getComponent() : "Received an event for an unexpected component. Expected: " + window + ", Received: " + e.getComponent(); //$NON-NLS-1$ //$NON-NLS-2$
        // Only checks here; the actual move is deferred to the timer so it does not fight an
        // ongoing drag.
        if (checkBounds(false)) {
            moveTimer.restart();
        }
    }

    /**
     * <p>Mac OS X is very aggressive about putting titlebars underneath the menubar.
     * If any of a window's bounds fall on the first virtual screen and the top of the window
     * falls under to the menu bar then the window is moved below the menu bar.
     *
     * <p>When a window is first placed it may fit below the menubar on the primary display.
     * But if the window is then moved up under to the menubar on the primary display it is
     * moved down. We only fix this case. We do not resize windows that are too tall and
     * overlap to the primary display menu bar.
     * @param setBounds     If true then we attempt to fix the position of the window.
     * @return  True if the window is sufficiently high enough to overlap the primary display menubar.
     */
    private boolean checkBounds(boolean setBounds) {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        Rectangle graphicsBounds = gc.getBounds();
        // Only the screen at origin (0,0) is treated as the primary display with the menu bar;
        // windows on other screens are left alone.
        if (graphicsBounds.x == 0 && graphicsBounds.y == 0) {
            Rectangle frameBounds = window.getBounds();
            Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            if (frameBounds.y < screenInsets.top) {
                if (setBounds) {
                    // Keeps x and size and only pushes the top edge down to the inset, for example
                    // from y 5 to y 22 when the top inset is 22.
                    window.setBounds(frameBounds.x, screenInsets.top, frameBounds.width, frameBounds.height);
                }

                return true;
            }
        }

        return false;
    }


    /**
     * Does nothing on other platforms, so calling it on every window is harmless.
     */
    public static void keepBelowMacMenuBar(Window windowToFix) {
        if (PlatformManager.isMacOSX()) {
            windowToFix.addComponentListener(new AlloyMacWindowHack(windowToFix));
        }
    }
}
