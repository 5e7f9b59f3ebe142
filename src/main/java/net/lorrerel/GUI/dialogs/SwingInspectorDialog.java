/*
 * Turns an always-on-top frame into an inspector for the Swing components of another window,
 * showing them in a scroll pane and feeding the shortcut tab. A listener on the global keyboard
 * focus manager follows active-window and focus-owner changes. A mouse listener on the target root
 * pane's glass pane finds the component under the pointer and forwards every mouse event to the
 * component underneath. Both paths end in display, which asks the current ComponentInspector for a
 * view, falling back to a TableHierarchyInspector. Closing removes the listeners, disposes the
 * inspectors and stores the window bounds in Settings.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.swingInspector.ComponentInspector;
import net.lorrerel.GUI.dialogs.swingInspector.ShortCutInspector;
import net.lorrerel.GUI.dialogs.swingInspector.TableHierarchyInspector;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.common.Settings;

/**
 * Also implements ComponentInspector itself: inspecting a component updates this frame and returns
 * its whole content pane as the view.
 */
public class SwingInspectorDialog extends JFrame implements ComponentInspector {

    /**
     * Root pane of the window being inspected; its glass pane carries the mouse listener, and it
     * is replaced whenever another Swing window becomes active.
     */
    private JRootPane rootPane = null;
    private final PropertyChangeListener focusChangeListener;
    private final SwingInspectorMouseInputListener mouseInputListener;
    private final JCheckBox activateBox = new JCheckBox(GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.dialogs.SwingInspectorDialog.activeBox.inspect"), false);
    private final JLabel infoLabel = new JLabel();
    private final JScrollPane inspectorPane = new JScrollPane();
    /**
     * Optional custom inspector; while it is null, getComponentInspector returns defaultInspector.
     */
    private ComponentInspector inspector;
    private final ComponentInspector defaultInspector;
    private final JLabel windowInfo = new JLabel();
    private final JCheckBox activateTrackingBox = new JCheckBox(GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.dialogs.SwingInspectorDialog.activateTrackingBox.autoTracking"), true);
    private final JRadioButton mouseTrackingButton = new JRadioButton(GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.dialogs.SwingInspectorDialog.mouseTrackingButton.trackMouseMoves"), true);
    private final JRadioButton focusedComponentTrackingButton = new JRadioButton(GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.dialogs.SwingInspectorDialog.focusedComponentTrackingButton.trackFocused"),
            false);
    private final ButtonGroup trackingGroup = new ButtonGroup();
    public JTabbedPane tabbedPane;
    private final ShortCutInspector shortCutInspector = new ShortCutInspector();
    private Frame owner;

    /**
     * Factory that returns the new inspector frame as a plain Window.
     */
    public static Window createSwingInspectorWindow(Frame owner) {
        return new SwingInspectorDialog(owner);
    }

    /**
     * Creates a new SwingInspectorDialog object.
     */
    public SwingInspectorDialog() {
        // A null owner is not a RootPaneContainer, so this frame ends up inspecting its own root
        // pane.
        this(null);
    }

    /**
     * Creates a new SwingInspectorDialog object.
     */
    public SwingInspectorDialog(Frame owner) {
        super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.SwingInspectorAction.Name"));
        this.owner = owner;
        // Kept on top so it stays visible while the user works in the inspected window.
        this.setAlwaysOnTop(true);
        defaultInspector = new TableHierarchyInspector();
        mouseInputListener = new SwingInspectorMouseInputListener();
        focusChangeListener = new WindowFocusChangeListener();
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // This registration is global and holds a reference to this frame, so windowClosing
        // removes it again.
        manager.addPropertyChangeListener(focusChangeListener);
        // Closing is handled by the listener below, which cleans up and then calls dispose itself.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Deactivating first hides the inspected window's glass pane and removes the mouse
                // listener, leaving that window usable after this frame is gone.
                setInspectorActive(false);
                KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .removePropertyChangeListener(focusChangeListener);
                shortCutInspector.setComponent(null);
                if (inspector != null) {
                    inspector.dispose();
                }
                if (defaultInspector != null) {
                    defaultInspector.dispose();
                }
                // Bounds are read before dispose, while the frame still has its final size and
                // position.
                saveSettings();
                dispose();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                setInspectorActive(true);
            }
        });
        // A Swing owner is inspected directly; any other owner falls back to this frame's own root
        // pane.
        if (owner instanceof RootPaneContainer) {
            rootPane = ((RootPaneContainer) owner).getRootPane();
        } else {
            rootPane = getRootPane();
        }
        initLayout();
        // Must follow initLayout, because the bounds after pack serve as defaults for any setting
        // not yet stored.
        loadSettings();
    }

    /**
     * Reads four integers keyed by the class name plus ".x", ".y", ".width" and ".height"; a
     * missing key keeps the matching value of the packed bounds.
     */
    private void loadSettings() {
        Settings s = Settings.getInstance();
        String prefix = getClass().getName();
        Rectangle defaultBounds = getBounds();
        setBounds(s.getInt(prefix + ".x", defaultBounds.x), s.getInt(prefix + ".y", defaultBounds.y),
                s.getInt(prefix + ".width", defaultBounds.width), s.getInt(prefix + ".height",
                        defaultBounds.height));
    }

    /**
     * Writes the same four keys that loadSettings reads, so the next instance opens at this
     * position and size.
     */
    private void saveSettings() {
        Settings s = Settings.getInstance();
        String prefix = getClass().getName();
        s.set(prefix + ".x", this.getX());
        s.set(prefix + ".y", this.getY());
        s.set(prefix + ".width", this.getWidth());
        s.set(prefix + ".height", this.getHeight());
    }

    /**
     * Passing null reverts to the default inspector, because the viewport is refilled through
     * getComponentInspector.
     */
    public void setComponentInspector(ComponentInspector inspector) {
        this.inspector = inspector;
        inspectorPane.setViewportView(getComponentInspector().getDisplay());
    }

    public ComponentInspector getComponentInspector() {
        return inspector == null ? defaultInspector : inspector;
    }

    public ComponentInspector getDefaultComponentInspector() {
        return defaultInspector;
    }

    private void initLayout() {
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        activateBox.setToolTipText(GuiLocalization.getInstance()
                .getString("net.lorrerel.GUI.dialogs.SwingInspectorDialog.initLayout.toolTip.hintKeyboardNavigate"));
        // Toggling the checkbox activates or deactivates inspection; setInspectorActive also sets
        // this box, which fires the listener once more.
        activateBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setInspectorActive(activateBox.isSelected());
            }
        });
        activateTrackingBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setTracking(activateTrackingBox.isSelected());
            }
        });
        windowInfo.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        inspectorPane.setViewportView(getComponentInspector().getDisplay());

        JPanel controls = new JPanel(new GridLayout(0, 1));
        controls.add(activateBox);
        controls.add(activateTrackingBox);
        controls.add(mouseTrackingButton);
        controls.add(focusedComponentTrackingButton);
        trackingGroup.add(mouseTrackingButton);
        trackingGroup.add(focusedComponentTrackingButton);
        // Only this radio button has a listener; clicking it installs the glass-pane listeners
        // through setMouseTracking.
        mouseTrackingButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setMouseTracking(mouseTrackingButton.isSelected());
            }
        });
        // Replaces the selection given in the mouse button's constructor, because the button group
        // allows one selected member, so focus tracking is the starting mode.
        focusedComponentTrackingButton.setSelected(true);
        cp.add(controls, BorderLayout.NORTH);

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Component Inspector", inspectorPane);
        tabbedPane.addTab("Actions/Shortcuts", shortCutInspector);
        cp.add(tabbedPane, BorderLayout.CENTER);

        cp.add(windowInfo, BorderLayout.SOUTH);
        // The packed size becomes the default bounds used by loadSettings.
        this.pack();
    }

    /**
     * The radio buttons are enabled only when tracking is checked and the tracking box is enabled;
     * the box is enabled only while the inspector is active, so an inactive inspector greys both
     * out.
     */
    private void setTracking(boolean activate) {
        activateTrackingBox.setSelected(activate);
        mouseTrackingButton.setEnabled(activate && activateTrackingBox.isEnabled());
        focusedComponentTrackingButton.setEnabled(activate && activateTrackingBox.isEnabled());
    }

    public boolean isTracking() {
        return activateTrackingBox.isSelected();
    }

    public boolean isMouseTracking() {
        return isTracking() && mouseTrackingButton.isSelected();
    }

    /**
     * Switches the glass pane on or off as the event interceptor; the contains check prevents a
     * second registration, which would handle and forward every event twice.
     */
    private void setMouseTracking(boolean activate) {
        Component gp = rootPane.getGlassPane();
        if (activate) {
            activateBox.setText(GuiLocalization.getInstance()
                    .getString("net.lorrerel.GUI.dialogs.SwingInspectorDialog.setMouseTracking.inspectShortcut"));
            if (!Arrays.asList(gp.getMouseListeners()).contains(mouseInputListener)) {
                gp.addMouseListener(mouseInputListener);
                gp.addMouseMotionListener(mouseInputListener);
            }
        } else {
            activateBox.setText(GuiLocalization.getInstance()
                    .getString("net.lorrerel.GUI.dialogs.SwingInspectorDialog.activeBox.inspect"));
            gp.removeMouseListener(mouseInputListener);
            gp.removeMouseMotionListener(mouseInputListener);
        }
        // A visible glass pane catches all mouse events over the inspected window, which is why
        // the listener must redispatch them.
        gp.setVisible(activate);
        // Mouse tracking is tied to the tracking box, so turning it off also unchecks automatic
        // tracking.
        setTracking(activate);
    }

    public boolean isFocusedComponentTracking() {
        return isTracking() && focusedComponentTrackingButton.isSelected();
    }

    private void setFocusedComponentTracking(boolean activate) {
        this.setTracking(activate);
        focusedComponentTrackingButton.setSelected(activate);
    }

    public boolean isInspectorActive() {
        return activateBox.isSelected();
    }

    /**
     * Synchronized with the window-switch block of the focus listener, which swaps rootPane under
     * the same monitor. If activateBox changes state, its item listener re-enters this method with
     * the same value; Java monitors are reentrant, and on the second pass the box is already set,
     * so no further event fires.
     */
    private synchronized void setInspectorActive(boolean activate) {
        if (rootPane == null) {
            return;
        }
        windowInfo.setText(GuiLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.dialogs.SwingInspectorDialog.setInspectorActive.text",
                new Object[] {
                    getWindowInfoString(rootPane)
                }));
        activateBox.setSelected(activate);
        // Tracking choices make sense only while inspecting, so the tracking box follows the
        // active state.
        activateTrackingBox.setEnabled(activate);
        setTracking(activateTrackingBox.isSelected());
        // Installs or removes the glass-pane listener according to activation, whichever radio
        // button is selected.
        setMouseTracking(activate);
    }

    /**
     * Builds the quoted title of the root pane's parent; for a modal dialog titled Options this
     * gives "Options" followed by the localized modal text. A parent that is not a Frame, Dialog
     * or JInternalFrame yields the localized unknown text without quotes.
     */
    private static String getWindowInfoString(JRootPane r) {
        StringBuilder sb = new StringBuilder("\"");
        if (r.getParent() instanceof Frame) {
            sb.append(((Frame) r.getParent()).getTitle());
            sb.append("\"");
        } else if (r.getParent() instanceof Dialog) {
            Dialog d = (Dialog) r.getParent();
            sb.append(d.getTitle());
            sb.append("\"");
            if (d.isModal()) {
                sb.append(GuiLocalization.getInstance().getString(
                        "net.lorrerel.GUI.dialogs.SwingInspectorDialog.getWindowInfoString.modal"));
            }
        } else if (r.getParent() instanceof JInternalFrame) {
            sb.append(((JInternalFrame) r.getParent()).getTitle());
            sb.append("\"");
        } else {
            return GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.dialogs.SwingInspectorDialog.getWindowInfoString.unknown");
        }
        return sb.toString();
    }

    /**
     * Strings go to infoLabel and components go to the current inspector; other types are ignored.
     * The viewport is swapped only when the view differs, so repeated calls with the same view do
     * not replace it.
     */
    protected void display(Object o) {
        if (o instanceof String) {
            infoLabel.setText(o.toString());
            if (!inspectorPane.getViewport().getView().equals(infoLabel)) {
                inspectorPane.setViewportView(infoLabel);
            }
        } else if (o instanceof Component) {
            // For a component, the inspector is called twice when the view changes: once for the
            // comparison and once to set the view.
            if (!inspectorPane.getViewport().getView().equals(getComponentInspector().inspectComponent((Component) o))) {
                inspectorPane.setViewportView(getComponentInspector().inspectComponent((Component) o));
            }
            // The shortcut tab is updated whenever a component is displayed, whether or not the
            // view was swapped.
            shortCutInspector.setComponent(VCFUtilities.instanceOf((Component) o, JComponent.class));
        }
    }

    @Override
    public Component getDisplay() {
        return getContentPane();
    }

    @Override
    public Component inspectComponent(Component c) {
        display(c);
        return getDisplay();
    }

    /**
     * Receives every property change from the keyboard focus manager and ignores all of them while
     * the inspector is inactive.
     */
    private class WindowFocusChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (!isInspectorActive()) {
                return;
            }
            // A newly active Swing window becomes the inspection target, except this frame and
            // windows it directly owns, so the inspector never inspects itself.
            if (e.getPropertyName().equals("activeWindow")) {
                if (e.getNewValue() instanceof RootPaneContainer) {
                    if (e.getNewValue() == SwingInspectorDialog.this) {
                        return;
                    }
                    if (isOwnedWindow((Window) e.getNewValue())) {
                        return;
                    }
                    synchronized (SwingInspectorDialog.this) {
                        // The mode is captured first, because setMouseTracking(false) calls
                        // setTracking(false) and unchecks the tracking box.
                        boolean usedMouseTracking = isMouseTracking();
                        boolean wasTracking = isTracking();
                        if (rootPane != null) {
                            setMouseTracking(false);
                        }
                        // Deactivating on the old root pane removes its glass-pane listener before
                        // rootPane is replaced and reactivated on the new window.
                        setInspectorActive(false);
                        rootPane = ((RootPaneContainer) e.getNewValue()).getRootPane();
                        setInspectorActive(true);
                        // Reactivation turned mouse tracking on, so the earlier mode is restored
                        // here; a focus-tracking user gets the focus radio button selected again.
                        if (rootPane != null && wasTracking) {
                            if (usedMouseTracking) {
                                setMouseTracking(true);
                            } else {
                                setFocusedComponentTracking(true);
                            }
                        }
                    }
                }
            } else if (isFocusedComponentTracking() && e.getPropertyName().equals("focusOwner")) {
                // Only focus owners inside the inspected window are displayed; a component with no
                // window still gets through.
                Component c = (Component) e.getNewValue();
                if (c == null) {
                    return;
                }
                Component comp = SwingUtilities.windowForComponent(c);
                if (comp != null && comp != rootPane.getParent()) {
                    return;
                }
                display(c);
            }
            // Reached for every event that passes the early returns, including ones ignored above.
            inspectorPane.repaint();
        }

        /**
         * Compares against directly owned windows only, by identity.
         */
        private boolean isOwnedWindow(Window w) {
            Window[] windows = SwingInspectorDialog.this.getOwnedWindows();
            for (Window window : windows) {
                if (w == window) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Each Java Component that is installed as a GlassPane must provide custom mouse event redispatching in order to
     * send mouse events to the components that are hidden behind the GlassPane. This MouseInputAdapter redispatches
     * those events and tracks the component under the mouse.
     */
    private class SwingInspectorMouseInputListener extends MouseInputAdapter {

        /**
         * Last component shown, so moving within the same component does not redisplay it.
         */
        private Component currentComponent = null;

        @Override
        public void mouseMoved(MouseEvent e) {
            // With mouse tracking off, the glass pane still catches events, so they are forwarded
            // unchanged.
            if (!isMouseTracking()) {
                redispatchMouseEvent(e);
                return;
            }
            Component component = getVisibleComponent(e.getX(), e.getY());
            // The root pane itself is skipped; the glass pane is shown as text and does not
            // replace currentComponent.
            if (component != null && component != rootPane && component != currentComponent) {
                if (component == rootPane.getGlassPane()) {
                    display("GlassPane");
                } else {
                    currentComponent = component;
                    display(currentComponent);
                }
            }
            redispatchMouseEvent(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // The masked value is zero unless Ctrl is held, so ordinary clicks are forwarded. A
            // Ctrl-click is consumed: button 1 deactivates the inspector and any other button
            // toggles tracking.
            if ((e.getModifiers() & InputEvent.CTRL_MASK) < 1) {
                redispatchMouseEvent(e);
                return;
            }
            switch (e.getButton()) {
            case MouseEvent.BUTTON1:
                SwingInspectorDialog.this.setInspectorActive(false);
                break;

            default:
                SwingInspectorDialog.this.setTracking(!isTracking());
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (isMouseTracking()) {
            }
            redispatchMouseEvent(e);
        }

        /**
         * The glass pane is hidden during the lookup so that the deepest visible component under
         * the point is returned instead of the glass pane; the point is shifted by the root pane's
         * insets, and the glass pane is made visible again afterwards.
         */
        private Component getVisibleComponent(int x, int y) {
            Insets insets = rootPane.getInsets();
            rootPane.getGlassPane().setVisible(false);
            Component component = SwingUtilities.getDeepestComponentAt(rootPane, x + insets.left, y + insets.top);
            rootPane.getGlassPane().setVisible(true);
            return component;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            redispatchMouseEvent(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            redispatchMouseEvent(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            redispatchMouseEvent(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            redispatchMouseEvent(e);
        }

        /**
         * Finds the component under the event, converts the point from glass-pane coordinates into
         * that component's coordinates and dispatches a copy with the same id, time, modifiers,
         * click count, popup flag and button. For example, a target at (100,30) in glass-pane
         * coordinates turns the point (120,40) into (20,10).
         */
        private void redispatchMouseEvent(MouseEvent e) {
            Point containerPoint = SwingUtilities.convertPoint(rootPane.getGlassPane(), e.getPoint(),
                    rootPane.getContentPane());
            Component component = getVisibleComponent(e.getX(), e.getY());
            if (containerPoint.getY() < 0) {
                SwingUtilities.convertPoint(rootPane.getGlassPane(), e.getPoint(), component);
            }
            // No component under the pointer means the event is dropped.
            if (component == null) {
                return;
            }
            Point componentPoint = SwingUtilities.convertPoint(rootPane.getGlassPane(), e.getPoint(), component);
            component.dispatchEvent(new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(),
                    componentPoint.x, componentPoint.y, e.getClickCount(), e.isPopupTrigger(), e.getButton()));
        }
    }
}
