/*
 * Tracks the window that last held keyboard focus, for code that needs a parent for new dialogs. A
 * single shared instance listens to the keyboard focus manager's focusOwner changes. It stores the
 * window of the new focus owner, or a hidden JFrame when the owner has no window ancestor. The
 * query methods classify that stored window as a JDialog or a JFrame.
 */
package net.lorrerel.GUI.print;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ParentWindowHelper {

    private static ParentWindowHelper self;

    static {
        // Creating the instance when the class loads registers the focus listener early, so focus
        // changes are tracked before anyone calls getInstance.
        getInstance();
    }
    
    private Window lastFocusedWindow;
    /**
     * Fallback parent, used when the focused component is not inside any Window; getActiveFrame
     * then returns this frame.
     */
    private JFrame dummyFrame = new JFrame();
    
    private ParentWindowHelper() {
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();
                // Focus loss (a null new value) is ignored, so the last focused window is kept
                // after focus leaves the application.
                if ("focusOwner".equals(prop) && e.getNewValue() != null) {
                    if (e.getNewValue() instanceof Window) {
                        lastFocusedWindow = (Window)e.getNewValue();
                    } else if (e.getNewValue() instanceof Component) {
                        lastFocusedWindow = (Window)SwingUtilities.getAncestorOfClass(Window.class,(Component)e.getNewValue());
                    }
                    // Once any focus event is handled, lastFocusedWindow stays non-null; it is
                    // null only before the first event.
                    if (lastFocusedWindow == null) {
                        lastFocusedWindow = dummyFrame;
                    }
                }
            }
        });
    }
    
    public static ParentWindowHelper getInstance() {
        if (self == null) {
            self = new ParentWindowHelper();
        }
        return self;
    }
    
    /**
     * Returns null both before any focus event and when the focused window is not a JDialog, such
     * as the fallback frame.
     */
    public JDialog getActiveDialog() {
        if (lastFocusedWindow == null) {
            return null;
        }
        if (lastFocusedWindow instanceof JDialog) {
            return (JDialog)lastFocusedWindow;
        }
        return null;
    }

    
    /**
     * Returns null both before any focus event and when the focused window is a dialog rather than
     * a JFrame.
     */
    public JFrame getActiveFrame() {
        if (lastFocusedWindow == null) {
            return null;
        }
        if (lastFocusedWindow instanceof JFrame) {
            return (JFrame)lastFocusedWindow;
        }
        return null;
    }

    public Window getActiveWindow() {
        return lastFocusedWindow;
    }
    
    /**
     * Like isFrameActive, false before any focus has been recorded; with the fallback frame
     * stored, isFrameActive returns true.
     */
    public boolean isDialogActive() {
        if (lastFocusedWindow == null) {
            return false;
        }
        return lastFocusedWindow instanceof JDialog;
    }
    
    public boolean isFrameActive() {
        if (lastFocusedWindow == null) {
            return false;
        }
        return lastFocusedWindow instanceof JFrame;
    }
}
