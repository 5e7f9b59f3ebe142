package net.lorrerel.GUI.platf.avid;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Avid look and feel scroll bar UI with non-focusable scroll bars.
 * <p/>
 */
public class AvidScrollBarUI extends com.dratetro.plaf.AvidScrollBarUI {
   public static ComponentUI createUI(JComponent c) {
      return new AvidScrollBarUI();
   }


   public void installUI(JComponent c) {
      super.installUI(c);

      /**
       * The scrollbars must not be focusable, because this conflicts with the needed focus on a component.
       */
      c.setFocusable(false);
   }
}
