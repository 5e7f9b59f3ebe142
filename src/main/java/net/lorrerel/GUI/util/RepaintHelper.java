package net.lorrerel.GUI.util;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * Helper  that helps to solve some repaint problems.
 */
public class RepaintHelper {
    
    private static RepaintManager nopManager;
    private static RepaintManager originalManager;
    
    /**
     * Helper method to force a frame visible. The visible flag of the window
     * will be set to true but the window will not be drawn (repaint + revalidate will do a nop).
     * After that the window will drawn again. This prevents that dialogs 
     * will be redrawn more than one time
     * @param window the window to set visible and draw again
     * @param runnable the runnable to run additionally when the window is drawn again or null
     * @param drawEstimate estimate how long the first draw will take. This value is needed because
     * of the way the RepaintManager works and dialogs are drawn into memory and then drawn again
     * to the screen.
     */
    public static void setWindowVisible(final Window window, final Runnable runnable, final int drawEstimate) {
        if (window == null) {
            throw new NullPointerException("window");
        }
        // The manager is captured before it is replaced so that it can be restored later.
        final RepaintManager current = RepaintManager.currentManager(window);
        if (current != nopManager) {
            originalManager = current;
        }
        final RepaintManager rm = originalManager;
        // The replacement is global, not per window. While it is installed, all repaint requests
        // in the application are dropped.
        nopManager = new RepaintManager() {
            public synchronized void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                // nop
            }
            public String toString() {
                return "NOP RepaintManager";
            }
        };
        RepaintManager.setCurrentManager(nopManager);
        // This shows the window while the no-op manager swallows painting, so the window is not
        // drawn multiple times.
        window.setVisible(true);
        new Job() {
            public void run() {
                try {
                    // The delay is in milliseconds. An interrupt only cuts the wait short.
                    Thread.sleep(drawEstimate);
                } catch (InterruptedException e) {
                    Log.write(e);
                } finally {
                    // The finally block restores the original manager even after an interrupt, so
                    // repainting is never left disabled. The restore runs on the GUI thread.
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            RepaintManager.setCurrentManager(rm);
                            // A single full repaint after the restore draws the window once.
                            window.repaint();
                            if (runnable != null) {
                                runnable.run();
                            }
                        };
                    });
                }
            };
        }.start();
    }
}
