/*
 * Opens a Swing inspector window for the frame of the triggering event.
 */
package net.lorrerel.GUI.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import net.lorrerel.GUI.dialogs.SwingInspectorDialog;
import net.lorrerel.GUI.menu.DefaultMenuFactory;

/**
 * Show ShowSwingInspector Dialog
 * 
 * 
 */
public class SwingInspectorAction extends AbstractGUIAction {

  public SwingInspectorAction() {
    super();
    setShowsDialog(true);
    // Enabled only while the debug menu is enabled, so it is otherwise greyed out.
    setEnabled(DefaultMenuFactory.isDebugMenuEnabled());
  }

  public void actionPerformed(ActionEvent event) {
    Window inspectorWindow = SwingInspectorDialog
        .createSwingInspectorWindow(getParentFrame(event));
    inspectorWindow.setVisible(true);
  }
}
