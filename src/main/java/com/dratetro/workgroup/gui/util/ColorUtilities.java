package com.dratetro.workgroup.gui.util;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.GUI.util.RendererUtilities;

/**
 * Color utility class.
 */
public class ColorUtilities
{

   /** mapping the color names to static colors */
   private static Map<String, Color> colorAssociation;


   /**
    * Get the color for the color name.
    * @param colorName the colorname, not case sensitive. if null -> returns null
    * @return the color (note: not a copy so immutability depends on JDK) or null
    * if the color is unknown
    */
   public static Color getColorForName(String colorName)
   {
      if (colorName == null)
      {
         return null;
      }

      // Keys are looked up in lower case, so names must be stored in lower case to be found.
      colorName = colorName.toLowerCase();

      return getColorMap().get(colorName);
   }


   /**
    * @return unmodifiable view of the static colorAssociation
    */
   private static synchronized Map<String, Color> getColorMap()
   {
      // Built lazily once under the class lock; later calls reuse the same map.
      if (colorAssociation == null)
      {
         colorAssociation = new HashMap<String, Color>();

         for (String name : RendererUtilities.getColorNameList())
         {
            colorAssociation.put(name, RendererUtilities.getColorForString(name));
         }

         // These entries are put after the list loop, so they replace any same-named entries from
         // it.
         colorAssociation.put("magenta", RendererUtilities.getColorForString("pink"));
         colorAssociation.put("red", RendererUtilities.getColorForString("lightred"));
      }
      return Collections.unmodifiableMap(colorAssociation);
   }


   public static Iterable<String> getColorNames()
   {
      return Collections.unmodifiableSet(getColorMap().keySet());
   }


   /**
    * Get the translucent color.
    * @param color the color
    * @param alpha the value of the alpha channel in range [0..255]
    * @return the generated translucent color
    */
   public static Color getTranslucent(Color color, int alpha)
   {
      // Alpha outside 0 to 255 makes the Color constructor throw IllegalArgumentException.
      return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
   }
}
