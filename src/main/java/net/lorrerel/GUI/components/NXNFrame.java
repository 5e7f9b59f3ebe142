/*
 * A Swing frame that registers itself as an OS drop target, restores its saved bounds, and holds a
 * small box of extra tool components shown at the right of the menu bar. Drag events pass through
 * an inner listener that forwards them to at most one delegate, rejects them when there is none,
 * and raises the window after a short hover. A component listener keeps normalBounds current only
 * while the frame is in normal state, so the stored state is always the un-maximized bounds.
 * dispose runs once: it unregisters drag handling, detaches the menu bar, stores settings, tears
 * down the content tree, and always marks the frame disposed and removes it from Application.
 */
package net.lorrerel.GUI.components;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintStream;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.WindowManager;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.DisposableComponent;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;
import net.lorrerel.platform.PlatformManager;

/**
 * Extension of swing {@link javax.swing.JFrame}.
 * It registers itself as dnd target with the OS and stores/restores its window
 * state. NXNFrame also asserts that any call to #dispose is done in the GUI
 * thread.<br>
 * <br>
 * An extended toolbar will be installed on MAC and added to the menubar.
 */
public class NXNFrame extends JFrame implements DisposableComponent {

    private final static Logger LOG = Logger.getLogger(NXNFrame.class.getName());

    /**
     * Delay in milliseconds between a drag entering the frame and the frame being brought to
     * front.
     */
    private final static int WINDOW_TO_FRONT_DELAY_TIME = 500;

    /**
     * When still null at restore time, this is replaced by the screen size minus 100 pixels in
     * each direction.
     */
    private Dimension defaultSize = null;

    /**
     * Last bounds seen while the frame was in Frame.NORMAL state; when null, getNormalBounds falls
     * back to the current bounds.
     */
    private Rectangle normalBounds = null;

    /**
     * Set in the finally block of dispose, so even a failed dispose counts and is not run again.
     */
    private boolean isDisposed = false;

    /**
     * One shared box that setJMenuBar moves from the old menu bar to the new one.
     */
    private Box xtrToolBar;

    private InternalPlatformDragListener internalDragListener;

    /**
     * Creates a new frame. By default the frame is managed by Application.
     */
    public NXNFrame() {
        this(true, null);
    }

    /**
     *
     * @param keepAlive
     *            passed to Application when this frame is opened.
     */
    public NXNFrame(boolean keepAlive) {
        this(keepAlive, null);
    }

    public NXNFrame(Dimension defaultSize) {
        this(true, defaultSize);
    }

    public NXNFrame(boolean keepAlive, Dimension defaultSize) {
        // Must be set before restoreSettings runs at the end of this constructor, which reads it.
        this.defaultSize = defaultSize;

        // Runs first and calls the overridable factory, so a subclass override runs before that
        // subclass's own field initializers.
        installDnDHandlers();

        setIconImage((Image) UIManager.get("Frame.defaultIcon"));
        installWindowListener(keepAlive);
        installComponentListener();
        installXtraBar();
        AlloyMacWindowHack.keepBelowMacMenuBar(this);
        // Runs last, after the listeners are installed and defaultSize is set.
        restoreSettings();
    }

    private void installDnDHandlers() {
        internalDragListener = createInternalPlatformDragListener();
        try {
            // If the platform refuses the listener, the exception is swallowed and the frame
            // simply has no drop registration.
            PlatformManager.addDropTargetListener(this, internalDragListener);
        } catch (TooManyListenersException ex) {
            // ignored.
        }
    }

    private void installXtraBar() {
        xtrToolBar = Box.createHorizontalBox();
        xtrToolBar.setMaximumSize(new Dimension(10, 10));

        // On Mac OS X the box is put in a GridBag panel at the top of the content pane. A later
        // setJMenuBar with a GridBag bar moves it there, because a component has only one parent.
        if (PlatformManager.isMacOSX()) {
            JPanel toolPanel = new JPanel(new GridBagLayout());
            addXtraToolBarTo(toolPanel);
            getContentPane().add(toolPanel, BorderLayout.NORTH);
        }
    }

    private void installComponentListener() {
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                // Moves and resizes both go through updateNormalBounds, which ignores them unless
                // the frame is in normal state.
                updateNormalBounds();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                updateNormalBounds();
            }
        });
    }

    /**
     * @param keepAlive
     *            passed to Application when this frame is opened.
     */
    private void installWindowListener(final boolean keepAlive) {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Registration with Application happens when the window is first opened, not at
                // construction.
                Application.getInstance().addWindow(NXNFrame.this, keepAlive);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Any close operation other than DO_NOTHING_ON_CLOSE goes through close(), so
                // settings are stored. If JFrame then disposes again for DISPOSE_ON_CLOSE, the
                // isDisposed guard makes that call return at once.
                if (getDefaultCloseOperation() != WindowConstants.DO_NOTHING_ON_CLOSE) {
                    close();
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void list(PrintStream out, int indent) {
        // intentionally prints nothing.
    }

    // --------------- window settings method ---------------------------

    /**
     * @return the normal bounds. Returns always the normal bounds, ignoring
     *         maximized state etc.
     */
    public Rectangle getNormalBounds() {
        // Returns a clone, so callers cannot change the stored rectangle.
        return normalBounds != null ? (Rectangle) normalBounds.clone() : getBounds();
    }

    private void updateNormalBounds() {
        // Maximizing fires a resize that is skipped here, so the pre-maximize bounds are kept for
        // storing.
        if (getExtendedState() == Frame.NORMAL) {
            this.normalBounds = getBounds();
        }
    }

    protected void storeSettings() {
        // The state is keyed by the runtime class name, so each subclass has its own stored state
        // and all instances of one class share it.
        DialogUtilities.storeWindowState(getClass().getName(), this, getNormalBounds());
    }

    protected void restoreSettings() {
        if (defaultSize == null) {

            // make default size.
            Rectangle bounds = DialogUtilities.getScreenBounds(getToolkit(), getGraphicsConfiguration());
            // Example: screen bounds of 1920x1080 give a default size of 1820x980.
            defaultSize = bounds.getSize();
            defaultSize.width -= 100;
            defaultSize.height -= 100;

        }

        // The stored normal bounds are read before restoreWindowState applies the window state.
        normalBounds = DialogUtilities.getNormalBounds(getClass().getName());
        DialogUtilities.restoreWindowState(getClass().getName(), this, defaultSize);
    }

    @Override
    public void setMenuBar(MenuBar menuBar) {
        // A null bar is ignored, so an installed AWT menu bar cannot be cleared through this
        // method.
        if (menuBar == null) {
            return;
        }

        Font menuFont = UIManager.getFont("MenuBar.font");
        // Rebuilds the UI font as a plain Font from its name, style and size.
        menuFont = new Font(menuFont.getName(), menuFont.getStyle(), menuFont.getSize());

        super.setMenuBar(menuBar);

        menuBar.setFont(menuFont);
    }

    /**
     * Components added to this bar are shown right-aligned in the menu bar.
     * This is intended for shortcut buttons for common actions.<br>
     * IMPORTANT: the toolbar is horizontally scalable, use glue components to
     * separate the toolbar.
     *
     * @return the xtrToolBar.
     */
    public Box getXtraToolBar() {
        return xtrToolBar;
    }

    @Override
    public void setJMenuBar(JMenuBar bar) {
        // Passing the bar that is already installed does nothing, so the box is not added twice.
        if (bar != getJMenuBar()) {
            JMenuBar oldBar = getJMenuBar();
            if (oldBar != null) {
                oldBar.remove(xtrToolBar);
            }
            super.setJMenuBar(bar);
            // addXtraToolBarTo ignores null, so setJMenuBar(null), as called from dispose, only
            // detaches the box.
            addXtraToolBarTo(bar);
        }
    }

    private void addXtraToolBarTo(JComponent bar) {
        if (bar != null) {
            if (bar.getLayout() instanceof GridBagLayout) {
                GridBagConstraints gc = new GridBagConstraints();
                // The EAST anchor and a weightx of 1 let the box take the remaining width and keep
                // its content at the right edge.
                gc.anchor = GridBagConstraints.EAST;
                gc.weightx = 1;
                bar.add(xtrToolBar, gc);
            } else {
                // With any other layout the box is not installed. The assertion fails when
                // assertions are enabled; otherwise a warning is logged.
                assert false : "Cannot install XtrToolBar.";
                LOG.log(Level.WARNING, "jmenubar not available with gridbaglayout.");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addDropTargetListener(PlatformDragListener dragListener) throws TooManyListenersException {
        // Only one delegate is allowed; a second add throws until the first is removed.
        internalDragListener.addDropTargetListener(dragListener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeDropTargetListener(PlatformDragListener dragListener) {
        internalDragListener.removeDropTargetListener(dragListener);
    }

    /**
     * {@inheritDoc}
     */
    public void addDragGestureListener(PlatformDragGestureListener l) throws TooManyListenersException {
        // Gesture listeners go straight to PlatformManager, unlike drop listeners, which go
        // through internalDragListener.
        PlatformManager.addDragGestureListener(this, l);
    }

    /**
     * {@inheritDoc}
     */
    public void removeDragGestureListener(PlatformDragGestureListener l) {
        PlatformManager.removeDragGestureListener(this, l);
    }

    /**
     * Hides the frame and calls dispose.
     */
    public void close() {
        setVisible(false);
        dispose();
    }

    /**
     * The frame will unregister from the GUI Application and save its state.<br>
     * Asserts running in gui thread.
     */
    @Override
    public void dispose() {
        if (isDisposed) {
            return;
        }

        try {
            // The check is inside the try, so a failure is logged and rethrown and the finally
            // block still runs.
            DebugUtilities.assertIsGuiThread();

            // The timer is stopped first, so a pending to-front cannot fire on a disposed frame.
            internalDragListener.dispose();
            PlatformManager.removeDropTargetListener(this, internalDragListener);

            setJMenuBar(null);
            // Stored before super.dispose, while the frame still reports its bounds and extended
            // state.
            storeSettings();
            disposeHierarchy();
            super.dispose();

            // release the root pane.
            setRootPane(null);

        } catch (RuntimeException ex) {
            // Only unchecked throwables are caught; they are logged and rethrown unchanged.
            LOG.log(Level.SEVERE, "", ex);
            throw ex;
        } catch (Error ex) {
            LOG.log(Level.SEVERE, "", ex);
            throw ex;
        } finally {
            isDisposed = true;
            // Runs even when a step above throws, so Application never keeps a reference to a
            // frame that failed to dispose.
            Application.getInstance().removeWindow(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDisposed() {
        return isDisposed;
    }

    private void disposeHierarchy() {
        Container container = getContentPane();
        DialogUtilities.disposeComponentTree(container);
        DialogUtilities.dispose(container);
    }

    /**
     * @return a new instance of {@link InternalPlatformDragListener}.
     */
    protected InternalPlatformDragListener createInternalPlatformDragListener() {
        // Called from the constructor and never replaced later, so an override decides the
        // listener for the whole life of the frame.
        return new InternalPlatformDragListener();
    }

    /**
     * The internal drag listener that will bring the window to front after a
     * certain delay. If no listener is registered the drag will be rejected.
     */
    protected class InternalPlatformDragListener implements PlatformDragListener, ActionListener {

        /**
         * The single delegate; while it is null, every event except dragExit is rejected.
         */
        private PlatformDragListener dragListener;

        /**
         * Fires actionPerformed on this listener on the Swing event thread, which brings the frame
         * to front.
         */
        private Timer toFrontTimer = new Timer(WINDOW_TO_FRONT_DELAY_TIME, this);

        public InternalPlatformDragListener() {
            toFrontTimer.setRepeats(false);
        }

        public void dragEnter(PlatformDragEvent e) {
            // restart resets the delay each time a drag enters. The frame is raised after 500 ms
            // unless dragExit or drop stops the timer first; dragOver does not restart it.
            toFrontTimer.restart();
            if (dragListener != null) {
                dragListener.dragEnter(e);
            } else {
                e.reject();
            }
        }

        public void dragExit(PlatformDragEvent e) {
            // Exit is never rejected and only stops the pending to-front.
            toFrontTimer.stop();
            if (dragListener != null) {
                dragListener.dragExit(e);
            }
        }

        public void dragOver(PlatformDragEvent e) {
            if (dragListener != null) {
                dragListener.dragOver(e);
            } else {
                e.reject();
            }
        }

        public void drop(PlatformDragEvent e) {
            toFrontTimer.stop();
            if (dragListener != null) {
                dragListener.drop(e);
            } else {
                e.reject();
            }
        }

        public void dropActionChanged(PlatformDragEvent e) {
            if (dragListener != null) {
                dragListener.dropActionChanged(e);
            } else {
                e.reject();
            }
        }

        /**
         * Does not check whether the {@link PlatformDragListener} are the same
         * instances.
         */
        public void addDropTargetListener(PlatformDragListener dragListener) throws TooManyListenersException {
            // Throws even when the same instance is added again.
            if (this.dragListener != null) {
                throw new TooManyListenersException();
            }

            this.dragListener = dragListener;
        }

        public void removeDropTargetListener(PlatformDragListener dragListener) {
            // Removes only the instance that is installed; any other argument is ignored.
            if (this.dragListener == dragListener) {
                this.dragListener = null;
            }
        }

        public void dispose() {
            toFrontTimer.stop();
        }

        public void actionPerformed(ActionEvent e) {
            toFront();
        }

    }

    protected JLabel createActionLabel(final AbstractGUIAction action) {
        return new ActionLabel(action);
    }

    /**
     * Can execute an AbstractGUIAction on doubleclick and shows its icon and
     * tooltiptext.
     */
    static class ActionLabel extends JLabel implements PropertyChangeListener {

        private final AbstractGUIAction action;

        public ActionLabel(final AbstractGUIAction action) {
            if (action == null) {
                throw new NullPointerException("action");
            }

            this.action = action;
            setVerticalAlignment(SwingConstants.CENTER);

            addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a double click on an enabled label runs the action, and the event keeps
                    // the mouse event's source and id.
                    if (e.getClickCount() == 2 && isEnabled()) {
                        action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "execute_action"));
                    }
                }
            });

            action.addPropertyChangeListener(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeNotify() {
            super.removeNotify();
            // Detaches from the action when the label leaves the component hierarchy.
            action.removePropertyChangeListener(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addNotify() {
            super.addNotify();
            action.addPropertyChangeListener(this);
            // Refreshes after attaching, because the action may have changed while the label was
            // not displayed.
            updateLabel();
        }

        private void updateLabel() {
            setIcon(action.getIcon());
            setEnabled(action.isEnabled());
            // Enabled labels show the action name as tooltip; disabled ones show the short
            // description.
            setToolTipText(action.isEnabled() ? action.getName() : action.getShortDescription());
        }

        public void propertyChange(PropertyChangeEvent evt) {
            updateLabel();

        }

    }

    @Override
    protected JRootPane createRootPane() {
        // JFrame calls this during its own construction, before any field of this class is
        // initialized.
        return WindowManager.getInstance().createRootPane();
    }

}
