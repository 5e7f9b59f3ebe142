package net.lorrerel.GUI.platf.avid;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

/**
 * Implementation of an Icon which renders an Icon with regard to five button states: icon, selected icon,
 * pressed icon, selected and pressed icon and a disabled icon.
 * <p/>
 */
public class AvidButtonIcon implements Icon {
   private Icon icon;
   private Icon pressedIcon;
   private Icon selectedIcon;
   private Icon selectedPressedIcon;
   private Icon disabledIcon;
   private int height = 0;
   private int width = 0;

   /**
    * Constructor with simplified properties.
    *
    * @param icon         The unselected icon.
    * @param selectedIcon The Icon which will be used if the button is in SELECTED state.
    */
   public AvidButtonIcon(Icon icon, Icon selectedIcon) {
      this(icon, selectedIcon, null, null);
   }


   /**
    * Constructor with simplified properties.
    *
    * @param icon               The unselected icon.
    * @param selectedIcon       The Icon which will be used if the button is in SELECTED state.
    * @param pressedIcon        The pressed icon.
    * @param selectedPressedIcon The icon used for the SELECTED and PRESSED state.
    */
   public AvidButtonIcon(Icon icon, Icon selectedIcon, Icon pressedIcon, Icon selectedPressedIcon) {
      this(icon, selectedIcon, pressedIcon, selectedPressedIcon, null);
   }


   /**
    * Constructor. All icons must be instances of Icon.
    *
    * @param icon               The unselected icon.
    * @param selectedIcon       The Icon which will be used if the button is in SELECTED state.
    * @param pressedIcon        The pressed icon.
    * @param selectedPressedIcon The icon used for the SELECTED and PRESSED state.
    * @param disabledIcon       The icon for the DISABLED state.
    */
   public AvidButtonIcon(Icon icon, Icon selectedIcon, Icon pressedIcon, Icon selectedPressedIcon, Icon disabledIcon) {
      // icon and selectedIcon are mandatory; the pressed variants fall back to them, so no state
      // ever paints a null icon.
      if (icon == null) {
         throw new NullPointerException("icon");
      }

      if (selectedIcon == null) {
         throw new NullPointerException("selectedIcon");
      }

      this.icon = icon;
      this.selectedIcon = selectedIcon;
      // A missing pressed icon reuses the plain icon, so pressing an unselected button shows no
      // visual change.
      this.pressedIcon = (pressedIcon != null) ? pressedIcon : icon;
      this.selectedPressedIcon = (selectedPressedIcon != null) ? selectedPressedIcon : selectedIcon;
      // The disabled icon may stay null; paintIcon then keeps the state icon chosen before it.
      this.disabledIcon = disabledIcon;

      // The reported size is the maximum over the four state icons, so switching state never
      // changes layout. Example: 16x16 normal and 18x14 selected give 18 wide and 16 high.
      height = Math.max(icon.getIconHeight(), this.pressedIcon.getIconHeight());
      height = Math.max(height, selectedIcon.getIconHeight());
      height = Math.max(height, this.selectedPressedIcon.getIconHeight());
      width = Math.max(icon.getIconWidth(), this.pressedIcon.getIconWidth());
      width = Math.max(width, selectedIcon.getIconWidth());
      width = Math.max(width, this.selectedPressedIcon.getIconWidth());
   }

   /**
    * Returns the height of this <code>Icon</code>.
    *
    * @return An int specifying the fixed height of the icon.
    */
   public int getIconHeight() {
      return height;
   }


   /**
    * Returns the width of this <code>Icon</code>.
    *
    * @return An int specifying the fixed width of the icon.
    */
   public int getIconWidth() {
      return width;
   }


   /**
    * Draw the icon at the specified location. Icon implementations
    * may use the Component argument to get properties useful for
    * painting, e.g. the foreground or background color.
    */
   public void paintIcon(Component comp, Graphics g, int x, int y) {
      // Components that are not AbstractButtons have no model to query and always get the plain
      // icon.
      Icon icon = this.icon;

      if (comp instanceof AbstractButton) {
         ButtonModel bm = ((AbstractButton) comp).getModel();

         // Selection is checked first; pressed only refines it, so selected and pressed yields
         // selectedPressedIcon.
         if (bm.isSelected()) {
            icon = selectedIcon;

            if (bm.isPressed()) {
               icon = selectedPressedIcon;
            }
         }
         else if (bm.isPressed()) {
            icon = pressedIcon;
         }

         // Disabled is checked last and overrides every other state, but only when a disabled icon
         // exists.
         if (!bm.isEnabled()) {
            if (disabledIcon != null) {
               icon = disabledIcon;
            }
         }
      }

      // Every state icon is painted at the same origin, so a smaller one sits at the top left of
      // the larger reported bounds.
      icon.paintIcon(comp, g, x, y);
   }
}
