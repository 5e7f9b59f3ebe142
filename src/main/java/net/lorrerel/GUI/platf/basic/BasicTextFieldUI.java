/*
 * Keeps the standard text field behavior and adds registration. Each field is registered with
 * TextComponentFocusManager and TextComponentUndoHandler on install and removed from both on
 * uninstall, tying the registrations to the UI's lifetime.
 */
package net.lorrerel.GUI.platf.basic;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.platf.TextComponentFocusManager;
import net.lorrerel.GUI.platf.TextComponentUndoHandler;

/**
 * TextFieldUI implementation.
 */
public class BasicTextFieldUI extends javax.swing.plaf.basic.BasicTextFieldUI {
	
    public static ComponentUI createUI(JComponent c) {
	return new BasicTextFieldUI();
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
