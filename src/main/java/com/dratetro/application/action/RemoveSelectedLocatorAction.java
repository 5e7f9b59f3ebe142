package com.dratetro.application.action;

import com.dratetro.editor.ui.JAnnotationPane;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.action.ViewDelegateAction;

/**
 * The action that removes the selected locator from the current selected asset.
 * 
 */
public class RemoveSelectedLocatorAction extends ViewDelegateAction {

    /**
     * Constructor. Delegates to the annotation pane's delete action and sets the name and the
     * accelerator key.
     */
    public RemoveSelectedLocatorAction() {
        // Runs the annotation pane's delete action registered under this key, rather than deleting
        // anything itself.
        super(JAnnotationPane.DELETE_ANNOTATION_ACTION_KEY, false);
        setName(GuiLocalization.getInstance().getString("com.dratetro.application.action.RemoveSelectedLocatorAction.Name"));

        // The modifier comes from the UI defaults rather than from Toolkit, so it follows whatever
        // value the look and feel put there.
        int menuShortcutKeyMask = UIManager.getInt("AbstractGUIAction.menuShortcutKeyMask");
        // Example: with the menu shortcut mask set, the stroke is that modifier plus Shift plus
        // Delete.
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, menuShortcutKeyMask | InputEvent.SHIFT_DOWN_MASK));
    }

}
