/*
 * Menu action that delegates to the view action registered under JAnnotationPane's
 * edit-annotation-color key, shown under a localized name.
 */
package com.dratetro.application.action;

import com.dratetro.editor.ui.JAnnotationPane;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.action.ViewDelegateAction;

/**
 * <p>This class is a delegate adapter which reuses the annotation color action of
 * {@link JAnnotationPane}.</p>
 */
public class EditSelectedLocatorColorAction extends ViewDelegateAction {

    public EditSelectedLocatorColorAction() {
        super(JAnnotationPane.EDIT_ANNOTATION_COLOR_ACTION_KEY,false);
        setName(GuiLocalization.getInstance().getString("com.dratetro.application.action.EditSelectedLocatorColorAction.Name"));
        // UIManager.getInt returns 0 when this key is unset, and then the shortcut is Shift+C
        // alone; otherwise it is the stored menu modifier plus Shift+C.
        int menuShortcutKeyMask = UIManager.getInt("AbstractGUIAction.menuShortcutKeyMask");
        setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_C, menuShortcutKeyMask | InputEvent.SHIFT_DOWN_MASK));
    }
}
