/*
 * Closes a window by dispatching a WINDOW_CLOSING event to it, so the window's own closing
 * handling runs just as if the user had clicked its close button. The target is the window
 * containing the event's source component. When the source is not a component, the target is the
 * focused application window.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.util.DialogUtilities;

/**
 * An action that closes the window of the event source component, or the
 * focused application window if the source is not a component.
 * 
 */
public class CloseWindowAction extends AbstractGUIAction {
    
    protected static final String ICON_RESOURCE = "images/icon_window_close.png";

    public CloseWindowAction() {
        // No large icon and -1 for the accelerator. An accelerator is set only when the UIManager
        // defines CloseWindowAction.acceleratorKey.
        super(ICON_RESOURCE, null, -1);
        setEnabled(true);
        setShowsDialog(false);
        KeyStroke acceleratorKey =
            (KeyStroke)UIManager.get("CloseWindowAction.acceleratorKey");
        
        if (acceleratorKey != null) {
            setAcceleratorKey(acceleratorKey);
        }
    }
    
    /** @see javax.swing.AbstractAction#actionPerformed(ActionEvent) */
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        
        // For a non-component source, the application windows are scanned in order and the first
        // focused one is closed. If none is focused, nothing is closed.
        if (!(source instanceof Component)) {
            Application app = Application.getInstance();
            for (int i = 0; i < app.getWindowCount(); i++) {
                Window window = app.getWindowAt(i);
                if (window.isFocused()) {
                    closeWindow(window);
                    return;
                }
                
                // Fails, when assertions are enabled, only on the last window and only if it is
                // not focused, meaning no focused window was found.
                assert i < app.getWindowCount() -1 :
                       "Window with focus could not be detected for application";
            }
            return;
        }
        
        Window window = DialogUtilities.getWindow((Component)source);
        assert window != null : 
               "Window could not be detected with events source component";
        closeWindow(window);
    }
    
    private void closeWindow(Window window) {
        WindowEvent windowEvent = new WindowEvent(window, WindowEvent.WINDOW_CLOSING);
        window.dispatchEvent(windowEvent);
    }
}
