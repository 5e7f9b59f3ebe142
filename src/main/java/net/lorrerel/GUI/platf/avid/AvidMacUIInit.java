/*
 * Adds Mac-specific UIDefaults on top of the base initialization: initUI first runs the superclass
 * setup, then builds one flat key/value array and hands it to initUIDefaults. The screen-menu-bar
 * flag is read from Configuration once, when the class is loaded, with true passed as the fallback
 * value.
 */
package net.lorrerel.GUI.platf.avid;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import net.lorrerel.common.Configuration;

/**
 * Mac specific UI initialization.
 * <p/>
 */
public class AvidMacUIInit extends AvidUIInit {
   /**
    * Static, so the configuration value is read once per class load; later changes to the setting
    * are not seen by initUI.
    */
   private static final Boolean USE_SCREEN_MENU_BAR = Configuration.getInstance()
      .getBoolean("net.lorrerel.GUI.macosx.MacOSXUIInit.useScreenMenuBar", true);

   public void initUI() throws IOException {
      // Runs first, so the base defaults are in place before the Mac entries below are registered.
      super.initUI();

      // Application main window specific
      Object[] defaults = new Object[] {
                     // AbstractGUIAction's default accelerator mask
                     "AbstractGUIAction.menuShortcutKeyMask",
                     (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK),

                     "MouseEvent.singleIntervalSelection", //$NON-NLS-1$
                     new Integer(ListSelectionModel.SINGLE_INTERVAL_SELECTION),
                     "MouseEvent.multipleIntervalSelection", //$NON-NLS-1$
                     new Integer(4),

                     "UseHeavyWeightMenuBar", USE_SCREEN_MENU_BAR,

                     // ToggleView specific
                     "ToggleView.toggleKey.extendedMode", KeyStroke.getKeyStroke(KeyEvent.VK_F7,
                                                      InputEvent.SHIFT_MASK | InputEvent.META_MASK,
                                                      /* onKeyRelease = */ true),

                     // DeleteAction specific
                     "DeleteAction.acceleratorKey",
                     KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
                                          };
      // The array alternates key and value, so each new entry needs both a key and its value, in
      // that order.
      initUIDefaults(defaults);
   }
}
