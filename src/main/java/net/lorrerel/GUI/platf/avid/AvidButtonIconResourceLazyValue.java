package net.lorrerel.GUI.platf.avid;

import javax.swing.Icon;
import javax.swing.UIDefaults;

import net.lorrerel.GUI.util.icons.GrayedImageIcon;
import net.lorrerel.common.ResourceUtilities;

/**
 * Implementation of a LazyValue which creates an AvidButtonIcon.
 * The resource (icon, selectedIcon, ...) the icon images will be loaded lazy.
 * <p/>
 */
public class AvidButtonIconResourceLazyValue implements UIDefaults.LazyValue {
   private String icon;
   private String pressedIcon;
   private String selectedIcon;
   private String selectedPressedIcon;
   private String disabledIcon;

   /**
    * Constructor with simplified properties.
    *
    * @param icon               The resource string for the unselected icon.
    * @param selectedIcon       The resource string for the Icon which will be used if the button is in SELECTED state.
    */
   public AvidButtonIconResourceLazyValue(String icon, String selectedIcon) {
      this(icon, selectedIcon, null, null);
   }


   /**
    * Constructor with simplified properties.
    *
    * @param icon               The resource string for the unselected icon.
    * @param selectedIcon       The resource string for the Icon which will be used if the button is in SELECTED state.
    * @param pressedIcon        The resource string for the pressed icon.
    * @param selectedPressedIcon The resource string for the icon used for the SELECTED and PRESSED state.
    */
   public AvidButtonIconResourceLazyValue(String icon, String selectedIcon, String pressedIcon, String selectedPressedIcon) {
      this(icon, selectedIcon, pressedIcon, selectedPressedIcon, null);
   }


   /**
    * Constructor. All icons must be instances of Icon.
    *
    * @param icon               The resource string for the unselected icon.
    * @param selectedIcon       The resource string for the Icon which will be used if the button is in SELECTED state.
    * @param pressedIcon        The resource string for the pressed icon.
    * @param selectedPressedIcon The resource string for the icon used for the SELECTED and PRESSED state.
    * @param disabledIcon       The resource string for the icon for the DISABLED state.
    */
   public AvidButtonIconResourceLazyValue(String icon, String selectedIcon, String pressedIcon,
                                       String selectedPressedIcon, String disabledIcon) {
      // These two resources are mandatory, matching the two non-null icons AvidButtonIcon
      // requires.
      if (icon == null) {
         throw new NullPointerException("icon");
      }

      if (selectedIcon == null) {
         throw new NullPointerException("selectedIcon");
      }

      this.icon = icon;
      this.selectedIcon = selectedIcon;
      // Optional resources are kept as null here; the fallback to the plain or selected icon
      // happens in createValue.
      this.pressedIcon = pressedIcon;
      this.selectedPressedIcon = selectedPressedIcon;
      this.disabledIcon = disabledIcon;
   }


   /**
    * If the <code>LazyValue</code> was successfully loaded the first
    * time this is called each time thereafter a cached referenced is returned.
    *
    * @param table A reference to the <code>UIDefaults</code> table.
    * @return Always return a button icon.
    */
   public Object createValue(UIDefaults table) {
      // Resources are loaded only when UIDefaults first asks for the value, not when the table is
      // built.
      Icon icon = loadIcon(this.icon);
      Icon selectedIcon = loadIcon(this.selectedIcon);
      // Reusing the already loaded Icon object avoids a second load of the same resource.
      Icon pressedIcon = (this.pressedIcon != null) ? loadIcon(this.pressedIcon) : icon;
      Icon selectedPressedIcon = (this.selectedPressedIcon != null) ? loadIcon(this.selectedPressedIcon)
                                                                     : selectedIcon;

      // create a grayed icon for the disabled state if none is set
      Icon disabledIcon = null;
      // Unlike AvidButtonIcon, this always supplies a disabled icon, derived from the plain icon
      // when no resource is given.
      if (this.disabledIcon == null) {
         disabledIcon = new GrayedImageIcon(icon);
      }
      else {
         disabledIcon = loadIcon(this.disabledIcon);
      }

      // If loadIcon returns null for icon or selectedIcon, this constructor throws
      // NullPointerException.
      return new AvidButtonIcon(icon, selectedIcon, pressedIcon, selectedPressedIcon, disabledIcon);
   }

   /**
    * Load a icon resource.
    *
    * @param resource The icon resource to load.
    * @return The loaded icon.
    */
   private Icon loadIcon(String resource) {
      return ResourceUtilities.loadIconResource(resource);
   }
}
