package net.lorrerel.GUI.platf.avid;

import com.incors.plaf.alloy.AlloyToolBarUI;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.platf.ToolBarNavigationHandler;

/**
 * Avid look and feel tool bar UI with keyboard navigation support.
 * <p/>
 */
public class AvidToolBarUI extends AlloyToolBarUI {
   private ToolBarNavigationHandler navigationHandler;


   public static ComponentUI createUI(JComponent c) {
      return new AvidToolBarUI();
   }


   /**
    * Installs the UI for the specified component.
    */
   public void installUI(JComponent c) {
      super.installUI(c);

      // One handler per installed toolbar; the cast assumes this UI is only installed on a
      // JToolBar.
      navigationHandler = new ToolBarNavigationHandler((JToolBar) c);
   }

   /**
    * Uninstalls the UI for the specified component.
    */
   public void uninstallUI(JComponent c) {
      super.uninstallUI(c);

      // Must follow a matching installUI; a second uninstall would find the handler null and
      // throw.
      navigationHandler.destroy();
      navigationHandler = null;
   }
}
