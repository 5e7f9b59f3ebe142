/*
 * Keeps the standard text area behavior and adds registration. Each text area is registered with
 * TextComponentFocusManager and TextComponentUndoHandler when the UI is installed, and
 * unregistered on uninstall, so both registrations last only while this UI is attached.
 */
package net.lorrerel.GUI.platf.basic;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.platf.TextComponentFocusManager;
import net.lorrerel.GUI.platf.TextComponentUndoHandler;

/**
* TextAreaUI implementation.
*/
public class BasicTextAreaUI extends javax.swing.plaf.basic.BasicTextAreaUI {
    
    public static ComponentUI createUI(JComponent c) {
	return new BasicTextAreaUI();
    }	
    
    /**
     * The cast requires the component to be a JTextComponent.
     */
    public void installUI(JComponent c) {
	super.installUI(c);
	TextComponentFocusManager.add((JTextComponent)c);
	TextComponentUndoHandler.add((JTextComponent)c);
    }
    
    public void uninstallUI(JComponent c) {
	super.uninstallUI(c);
	TextComponentFocusManager.remove((JTextComponent)c);
	TextComponentUndoHandler.remove((JTextComponent)c);
    }
}
