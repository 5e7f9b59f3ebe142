package net.lorrerel.GUI;

import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RepaintManager;
import javax.swing.Timer;

import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.util.ApplicationLifecycle;
import net.lorrerel.GUI.util.ApplicationServicesManager;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Lists;
import net.lorrerel.common.Pair;

/**
 * Abstracts window and frame access.
 */
public class WindowManager implements ApplicationLifecycle {
    /**
     * The manager in place when this object is built; restored after each resize pause.
     */
    private final RepaintManager originalRepaintManager = RepaintManager.currentManager(null);
    private final RepaintManager hollowRepaintManager;
    /**
     * True while a resize is in progress and the 200 ms quiet period has not yet passed; root
     * panes then paint only their border.
     */
    private boolean durringResize = false;
    private javax.swing.Timer timer;

    private static WindowManager instance;
    /**
     * Once set it is never cleared; window and exit hook changes are refused from then on.
     */
    private boolean duringExit;
    private List<ApplicationLifecycle.ExitHook> exitHooks = new ArrayList<>();
    
    /**
     * Each window paired with whether it keeps the application alive.
     */
    private List<Pair<Window, Boolean>> windows = new ArrayList<>();

    private WindowManager() {
        hollowRepaintManager = new HollowRepaintManager(originalRepaintManager);

        // Registers this instance as the application lifecycle, so the singleton must be created
        // before lifecycle services are used.
        ApplicationServicesManager.getInstance().setApplicationLifecycle(this);
    }

    public static synchronized WindowManager getInstance() {
        if (instance == null) {
            instance = new WindowManager();
        }

        return instance;
    }

    /**
     * @return The number of windows that are manged with this interface.
     */
    public int getWindowCount() {
        DebugUtilities.assertIsGuiThread();
        return windows.size();
    }

    /**
     * Returns the window at the specified position in this list.
     * @param i index of element to return.
     * @return the element at the specified position in this list.
     */
    public Window getWindowAt(int i) {
        DebugUtilities.assertIsGuiThread();
        Pair p = windows.get(i);
        return (Window) p.getFirst();
    }

    /**
     * Appends the specified window to the end of this list.
     * @param win A valid value, can not be null.
     */
    public void addWindow(Window win, boolean keepApplicationAlive) {
        DebugUtilities.assertIsGuiThread();

        // Silently ignored during exit so windows opened by shutdown code do not join the list
        // being disposed.
        if (duringExit) {
            // no window is added once the exit has started
            return;
        }

        if (win == null) {
            throw new NullPointerException("win");
        }

        windows.add(Pair.valueOf(win, keepApplicationAlive));
    }

    /**
     * Removes the specified window from the list of windows managed by this object.
     *
     * <p>If no remaining window keeps the application alive, a shutdown is initiated.</p>
     *
     * @param win The window to remove.
     * @return true if the window was found and removed.
     */
    public boolean removeWindow(Window win) {
        DebugUtilities.assertIsGuiThread();

        if (duringExit) {
            // the window list is not altered once the exit has started
            return false;
        }

        // Windows are matched by identity, not equals; only the first match is removed.
        for (Iterator i = windows.iterator(); i.hasNext();) {
            Pair p = (Pair) i.next();
            if (p.getFirst() == win) {
                disposeWindow((Window) p.getFirst());
                i.remove();
                // Removing the last keep-alive window starts the application exit.
                checkExit();
                return true;
            }
        }

        return false;
    }

    /**
     * Brings the window to the front by temporarily making it always on top.
     */
    public void activateWindow(Window window) {
        DebugUtilities.assertIsGuiThread();

        // The old always-on-top state is restored so the window is only raised, not pinned on top.
        boolean isAlwaysOnTop = window.isAlwaysOnTop();

        window.setAlwaysOnTop(true);
        window.toFront();
        window.setAlwaysOnTop(isAlwaysOnTop);
    }

    /**
     * Looks for the first window having the Class type specified for the argument of this method.
     *
     * @param aClass A valid value, can not be null.
     * @return null if the window is not found.
     */
    public Window findWindow(Class aClass) {
        DebugUtilities.assertIsGuiThread();

        int size = windows.size();
        for (int idx = 0; idx < size; idx++) {
            Window win = getWindowAt(idx);
            // Exact class match; subclasses of aClass are not found.
            if (win.getClass().equals(aClass)) {
                return win;
            }
        }

        return null;
    }

    /**
     * Looks for the specified window in the internal list. If the window is not found then null is returned.
     *
     * @return Returns null if aWindow is not found, or the reference to it if found. 
     */
    public Window findWindow(Window aWindow) {
        DebugUtilities.assertIsGuiThread();

        if (aWindow == null) {
            return null;
        }

        int size = windows.size();
        for (int idx = 0; idx < size; idx++) {
            Window win = getWindowAt(idx);
            if (win == aWindow) {
                return win;
            }
        }

        return null;
    }

    private void disposeWindow(Window win) {
        DialogUtilities.disposeComponentTree(win);
    }

    /**
     * Exits the application if no remaining window keeps it alive.
     */
    void checkExit() {
        boolean noKeepAliveWindow = true;
        for (Pair<Window, Boolean> p : windows) {
            if (p.getSecond()) {
                noKeepAliveWindow = false;
                break;
            }
        }

        if (noKeepAliveWindow) {
            exit();
        }
    }

    public JRootPane createRootPane() {
        return new ResizableRootPane();
    }

    /**
     * Each call restarts a single-shot 200 ms timer, so painting stays suspended until resize
     * events stop for 200 ms; then the original manager is restored, all windows repaint and
     * pending dirty regions are painted.
     */
    void notifyWindowResize() {
        if (timer == null) {
            timer = new javax.swing.Timer(200, new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    RepaintManager.setCurrentManager(originalRepaintManager);
                    durringResize = false;
                    repaintAllWindows();
                    originalRepaintManager.paintDirtyRegions();
                }
            });
            timer.setRepeats(false);
        }

        durringResize = true;
        // Swaps in a manager that still records dirty regions but does not paint them.
        RepaintManager.setCurrentManager(hollowRepaintManager);
        timer.restart();
    }

    private boolean duringResize() {
        return durringResize;
    }

    private void repaintAllWindows() {
        int size = windows.size();
        for (int idx = 0; idx < size; idx++) {
            Window win = getWindowAt(idx);
            win.repaint();
        }
    }

    /**
     * Performs the shut down operation for the associated application. It is suggested but not required
     * to call this method if the application wants to exit without forcing the user to close every window.
     */
    public void exit() {
        DebugUtilities.assertIsGuiThread();

        // close all window instances before shutting the application down
        duringExit = true;

        if (windows.size() > 0) {
            for (Pair<Window, Boolean> p : windows) {
                p.getFirst().setVisible(false);
            }

            for (Pair<Window, Boolean> p : windows) {
                disposeWindow(p.getFirst());
            }

            // Posted rather than called directly so the events produced by disposal are processed
            // first.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    // this piece of code is executed AFTER all window closing task was executed
                    finalExit();
                }
            });
        } else {
            finalExit();
        }
    }


    /**
     * Refused once exit has started, as the hook list is already being processed.
     */
    public synchronized void addExitHook(ExitHook exitHook) {
        if (duringExit) {
            throw new IllegalStateException("Setting exit hook during exit.");
        } else if (exitHook == null) {
            throw new NullPointerException("exitHook");
        } else {
            exitHooks.add(exitHook);
        }
    }

    public synchronized void removeExitHook(ExitHook exitHook) {
        if (duringExit) {
            throw new IllegalStateException("Removing exit hook during exit.");
        } else {
            exitHooks.remove(exitHook);
        }
    }

    public synchronized ExitHook[] getExitHooks() {
        return ArrayUtilities.createArray(exitHooks, ExitHook.class);
    }

    /**
     * Hooks run in reverse order of registration, so the last added runs first, as a copy that
     * later changes cannot affect.
     */
    synchronized Collection<ExitHook> getExitHooksReverseOrder() {
        List<ExitHook> hooks = Lists.copyList(exitHooks);
        Collections.reverse(hooks);
        return hooks;
    }

    /**
     * prepareExit runs on the GUI thread for every hook before any exit() call; the blocking
     * exit() calls then run on a separate thread so the GUI can still show progress. Any failure
     * here ends the JVM with status 1.
     */
    private void finalExit() {
        DebugUtilities.assertIsGuiThread();

        try {
            ResponseHandler handler = createResponseHandler();

            Collection<ExitHook> hooks = getExitHooksReverseOrder();
            for (ExitHook hook : hooks) {
                hook.prepareExit();
            }
            Executors.newSingleThreadExecutor().submit(new ShutdownHandler(hooks, handler));
        } catch (Throwable e) {
            Logger.getLogger(WindowManager.class.getName()).log(Level.SEVERE, "", e);
            System.exit(1);
        }
    }

    /**
     * The response handler reports shutdown progress in a progress monitor with the localized
     * shutdown message.
     */
    private ResponseHandler createResponseHandler() {
        String msg = GuiLocalization.getInstance().getString("net.lorrerel.GUI.WindowManager.Shutdown.message");
        ProgressMonitorOperationListener listener = new ProgressMonitorOperationListener(null, msg, null, true);
        ResponseHandler handler = new ResponseHandler();
        handler.addOperationListener(listener);
        return handler;
    }

    /**
     * Uses the focused window, else the first managed window; null when neither exists.
     */
    public Window getPreferredWindow() {
        Window window = DefaultFocusManager.getCurrentManager().getActiveWindow();
        if (window == null && getWindowCount() > 0) {
            window = getWindowAt(0);
        }

        return window;
    }

    /**
     * Forwards dirty regions to the original manager so nothing is lost, while it does nothing on
     * paint, so the repaint after the resize covers everything.
     */
    private static class HollowRepaintManager extends RepaintManager {
        private final RepaintManager originalRepaintManager;

        public HollowRepaintManager(RepaintManager originalRepaintManager) {
            this.originalRepaintManager = originalRepaintManager;
        }

        public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
            originalRepaintManager.addDirtyRegion(c, x, y, w, h);
        }

        public void paintDirtyRegions() {
            // painting is suspended while a window is being resized
        }

    }

    private static final class ResizableRootPane extends JRootPane {
        private final ResizeHandler resizeHandler = new ResizeHandler();
        private Window frame;

        public ResizableRootPane() {

        }

        /**
         * Resize listeners are only added with look-and-feel decorated frames, where the root pane
         * itself draws the frame during a resize.
         */
        public void addNotify() {
            super.addNotify();

            if (JFrame.isDefaultLookAndFeelDecorated()) {
                addComponentListener(resizeHandler);
                frame = DialogUtilities.getWindow(this);

                if (frame != null) {
                    frame.addWindowStateListener(resizeHandler);
                }
            }
        }

        public void removeNotify() {
            if (frame != null) {
                frame.removeWindowStateListener(resizeHandler);
            }

            removeComponentListener(resizeHandler);
            super.removeNotify();
        }

        /**
         * During a resize only the border is painted, which keeps drag resizing responsive.
         */
        public void paint(Graphics g) {
            if (WindowManager.getInstance().duringResize()) {
                super.paintBorder(g);
            } else {
                super.paint(g);
            }
        }

    }

    private static final class ResizeHandler extends ComponentAdapter implements WindowStateListener {
        public ResizeHandler() {

        }

        public void componentResized(ComponentEvent e) {
            WindowManager.getInstance().notifyWindowResize();
        }

        /**
         * A maximize or restore counts as a resize.
         */
        public void windowStateChanged(WindowEvent e) {
            componentResized(e);
        }
    }
}
