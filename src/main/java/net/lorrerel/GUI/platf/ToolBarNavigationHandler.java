package net.lorrerel.GUI.platf;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.util.ButtonRolloverHandler;

/**
 * A helper class to make keyboard navigation within toolbars easier.
 * The toolbar itself and its children do not request focus when clicked,
 * the focus traversal keys move the focus out of the toolbar and focused
 * buttons are shown as rolled over.
 */
public class ToolBarNavigationHandler {

    /**
     * Maps classes to Boolean; the value for a child is found by walking up its class hierarchy,
     * so the most specific entry wins (a JPanel subclass is refused even though JComponent maps to
     * TRUE).
     */
    private Map childHandlingMap;

    private JToolBar toolBar;


    public ToolBarNavigationHandler(JToolBar toolBar) {
        this(toolBar, null);
    }

    /**
     * A null childHandlingMap falls back to the UIManager entry, then to the default map; a null
     * toolbar is rejected at once.
     */
    public ToolBarNavigationHandler(JToolBar toolBar, Map childHandlingMap) {
        if(toolBar == null) {
            throw new NullPointerException("Can't handle null!");
        }
        this.childHandlingMap = childHandlingMap;
        this.toolBar = toolBar;
        init();
    }

    private void init() {
        // Resolves the map once up front so later lookups never see null, unless destroy() ran.
        this.childHandlingMap = getChildHandlingMap();
        toolBar.setRequestFocusEnabled(false);
        // The toolbar itself never takes focus, so focus traversal lands on its children or leaves
        // it.
        toolBar.setFocusable(false);
        toolBar.addContainerListener(toolBarContainerListener);
    }

    /**
     * Only the container listener is removed; listeners already put on children stay until those
     * children are removed from the toolbar.
     */
    public void destroy() {
        childHandlingMap = null;
        toolBar.removeContainerListener(toolBarContainerListener);
    }

    /**
     * Returns the map from classes to Boolean values that decides which
     * children are handled. It is taken from the UIManager if set there,
     * otherwise a default map is created.
     * The lookup of a child's value goes up its inheritance hierarchy.
     */
    protected Map getChildHandlingMap() {
        if(childHandlingMap == null) {
            childHandlingMap = (Map)UIManager.get("ToolBarNavigationHandler.childHandlingMap");
        }
        if(childHandlingMap == null) {
            childHandlingMap = createDefaultChildHandlingMap();
        }
        return childHandlingMap;
    }

    /**
     * Creates a map that accepts all JComponents except toolbars, panels,
     * labels and separators.
     */
    protected Map createDefaultChildHandlingMap() {
        Map m = new HashMap();
        m.put(JComponent.class, Boolean.TRUE);
        // Components that are not handled
        m.put(JToolBar.class, Boolean.FALSE);
        m.put(JPanel.class, Boolean.FALSE);
        m.put(JLabel.class, Boolean.FALSE);
        m.put(JSeparator.class, Boolean.FALSE);
        return m;
    }

    /**
     * Returns true if the listeners should be registered for the given child.
     * Classes other than JComponents are never accepted.
     */
    protected boolean acceptChild(Component c) {
        // Non-JComponents are refused before the lookup, so the cast in componentAdded is always
        // valid for accepted children.
        if(c instanceof JComponent) {
            return ((Boolean)ChildMapUtilities.getClosestValue(getChildHandlingMap(),
                    c.getClass(), Boolean.FALSE));
        }
        else {
            return false;
        }
    }

    /**
     * Children added before this handler was created never get these listeners; only
     * componentAdded events are seen.
     */
    private final ContainerListener toolBarContainerListener = new ContainerListener() {

        public void componentAdded(ContainerEvent e) {
            if(!acceptChild(e.getChild())) {
                // Refused children are made unfocusable so keyboard focus skips labels, separators
                // and the like.
                e.getChild().setFocusable(false);
                return;
            }
            JComponent c = (JComponent)e.getChild();
            c.setRequestFocusEnabled(false);
            // Traversal keys are turned off so Tab and Shift+Tab reach keyListener, which moves
            // focus out of the whole toolbar instead of to the next button.
            c.setFocusTraversalKeysEnabled(false);
            c.addFocusListener(focusListener);
            c.addKeyListener(keyListener);
            c.addPropertyChangeListener("enabled", enablingListener);
            if(c instanceof JButton) {
                JButton b = (JButton)c;
                Border mouseOverBorder = UIManager.getBorder("ToolbarButton.mouseOverBorder");
                Border mousePressedBorder = UIManager.getBorder("ToolbarButton.mousePressedBorder");
                // Both borders must be present; with only one set the button keeps its own border
                // and gets no rollover handler.
                if(mouseOverBorder != null && mousePressedBorder != null) {
                    b.setBorder(UIManager.getBorder("ToolbarButton.border"));
                    // create rollover handler that will paint the borders correctly
                    new ButtonRolloverHandler(b, mousePressedBorder, mouseOverBorder);
                }
            }
            // Trigger initial setting
            enablingListener.propertyChange(new PropertyChangeEvent(c,
                                    "enabled", c.isEnabled(), c.isEnabled()));
        }

        // Undoes componentAdded without calling acceptChild; removing a listener that was never
        // added has no effect, and focusability is not restored.
        public void componentRemoved(ContainerEvent e) {
            Component c = e.getChild();
            c.removeFocusListener(focusListener);
            c.setFocusTraversalKeysEnabled(true);
            c.removeKeyListener(keyListener);
            c.removePropertyChangeListener("enabled", enablingListener);
        }
    };

    private final KeyListener keyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
            // Forward traversal jumps past the toolbar: focus is moved on from the last child, so
            // the other buttons are skipped.
            if(toolBar.getFocusTraversalKeys(
                                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS).contains(ks)) {
                // Set focus to the last position if possible
                int lastIdx = toolBar.getComponentCount()-1;
                if(lastIdx >= 0) {
                    toolBar.getComponent(lastIdx).transferFocus();
                }
                else {
                    // There is no component, simply transfer
                    toolBar.transferFocus();
                }
            }
            else if(toolBar.getFocusTraversalKeys(
                                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS).contains(ks)) {
                // Transfer backward from the first focusable component if possible
                if(toolBar.getComponentCount() > 0) {
                    // Backward traversal starts from the first focusable, enabled, visible child
                    // before the current one, so focus leaves the toolbar rather than going to the
                    // previous button.
                    Component c = findFirstFocusableComponentBefore(e.getComponent());
                    // Focus is requested first so the backward transfer starts from c and not from
                    // the component that got the key.
                    c.requestFocus();
                    c.transferFocusBackward();
                }
                else {
                    // There is no component, simply transfer backward
                    toolBar.transferFocusBackward();
                }
            }
        }

        // Only children before "before" are searched; if none qualifies, "before" itself is
        // returned, so the result is never null.
        private Component findFirstFocusableComponentBefore(Component before) {
            Component[] cc = toolBar.getComponents();
            for(int i=0; i<cc.length; i++) {
                if(cc[i] == before) {
                    // we are through!
                    break;
                }
                Component c = cc[i];
                if(c.isFocusable() && c.isEnabled() && c.isVisible()) {
                    return c;
                }
            }
            // If we end up here, use "before"
            return before;
        }
    };


    private final PropertyChangeListener enablingListener = new PropertyChangeListener() {

        /**
         * If a component becomes disabled while it has the focus, we have
         * to fix this situation.
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Only registered on accepted children, so the source is always a JComponent;
            // componentAdded also calls this directly with the same cast.
            JComponent c = (JComponent)e.getSource();
            boolean enabled = (Boolean)e.getNewValue();
            // A disabled child becomes unfocusable and an enabled one focusable again, so disabled
            // buttons are skipped by traversal.
            c.setFocusable(enabled);
            // Update the rollover state of a focused component and
            // move the focus away from a disabled one
            if(enabled) {
                if(c.hasFocus()) {
                    focusListener.focusGained(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
                }
            }
            else if(c.hasFocus()) {
                // Focus is moved away before the rollover is cleared, since a disabled child can
                // no longer keep the focus.
                c.transferFocus();
                focusListener.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
            }
        }

    };

    /**
     * Shared by all children; at most one button model is tracked at a time.
     */
    private final FocusListener focusListener = new FocusListener() {

        /** We need a change listener to listen to the model
         * when we gain focus because a pressed buttons 
         * loses its rollover
         */
        private ButtonModel trackedModel = null;

        private final ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if(e.getSource() instanceof ButtonModel) {
                    ButtonModel m = (ButtonModel)e.getSource();
                    // Pressing a button clears its rollover; while it keeps focus the rollover is
                    // put back, so the focused button stays highlighted.
                    if((m == trackedModel) && (!m.isRollover())) {
                        m.setRollover(true);
                    }
                }
            }
        };

        private void setRollover(AbstractButton b, boolean rollover) {
            // Detaches from the previous model first so no earlier button keeps being forced into
            // rollover.
            if(trackedModel != null) {
                trackedModel.removeChangeListener(cl);
            }
            trackedModel = null;
            if(b != null) {
                b.getModel().setRollover(rollover);
                if(rollover) {
                    trackedModel = b.getModel();
                    trackedModel.addChangeListener(cl);
                }
            }
        }

        public void focusGained(FocusEvent e) {
            if(!(e.getComponent() instanceof JComponent)) {
                return;
            }
            // Focus rollover is only shown when the toolbar itself uses rollover.
            if(!toolBar.isRollover()) {
                return;
            }
            JComponent c = (JComponent)e.getComponent();
            if(c instanceof AbstractButton) {
                setRollover((AbstractButton)c, true);
            }
        }

        public void focusLost(FocusEvent e) {
            if(!toolBar.isRollover()) {
                return;
            }
            if(!(e.getComponent() instanceof JComponent)) {
                return;
            }
            JComponent c = (JComponent)e.getComponent();
            if(c instanceof AbstractButton) {
                setRollover((AbstractButton)c, false);
            }
        }
    };

}
