/*
 * Root pane UI that adds the application's default keyboard actions after the superclass installs
 * its own, and removes them after the superclass uninstalls its own. It also stops a
 * NullPointerException raised inside the superclass's property change handling and logs it at
 * FINE.
 */
package net.lorrerel.GUI.platf.avid;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.platf.UIUtilities;

/**
 * Avid look and feel root pane UI which installs the default keyboard actions.
 * <p/>
 */
public class AvidRootPaneUI extends com.dratetro.plaf.AvidRootPaneUI {
    private static final Logger LOG = Logger.getLogger(AvidRootPaneUI.class.getName());


    /**
     * A fresh instance is returned for each root pane, so no UI object is shared between panes.
     */
    public static ComponentUI createUI(JComponent c) {
      return new AvidRootPaneUI();
   }

   protected void installKeyboardActions(JRootPane root) {
      super.installKeyboardActions(root);

      UIUtilities.installDefaultKeyboardActions(root);
   }

   protected void uninstallKeyboardActions(JRootPane root) {
      super.uninstallKeyboardActions(root);

      UIUtilities.uninstallDefaultKeyboardActions(root);
   }
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            super.propertyChange(evt);
        }
        // workaround for a NullPointerException thrown by the superclass
        catch (NullPointerException ex) {
            // Logged only at FINE, so it stays hidden at default log levels; the rest of the
            // superclass handling for that event is skipped once the exception is thrown.
            LOG.log(Level.FINE, "Workaround for UDevC00081214 triggered", ex);
        }
    }
}
