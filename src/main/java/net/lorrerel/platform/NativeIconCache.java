package net.lorrerel.platform;

import java.awt.image.RenderedImage;
import java.util.Map;

import net.lorrerel.common.ImageUtilities;

import org.apache.commons.collections15.map.ReferenceMap;

/**
 * A cache of icons built from pathnames. Keys are held strongly and icons
 * softly, so cached icons may be reclaimed when memory runs low.
 *
 */

public class NativeIconCache
{

   /**
    * Keys are held strongly and icons softly, so get can return null for a key that was put
    * earlier once memory ran low; callers must be ready to rebuild the icon.
    */
   private final Map<String, RenderedImage> iconCache =
         new ReferenceMap<String, RenderedImage>(ReferenceMap.HARD,ReferenceMap.SOFT,false);

   private static NativeIconCache instance;
   /**
    * Lazy creation is synchronized so that concurrent first callers share one instance.
    */
   public static synchronized NativeIconCache getInstance() {
      if ( instance == null ) {
         instance = new NativeIconCache();
      }
      return instance;
   }
   
   
   /**
    * Scales the icon down to maxSize x maxSize if it is wider than maxSize. Icons are not scaled up
    *
    * @param icon the icon to scale
    * @param maxSize the size both dimensions are scaled to
    */
   public static RenderedImage getScaledImage(RenderedImage icon,int maxSize)
   {
      // Only the width is tested, and the result is always square. For example, 64x32 with maxSize
      // 32 becomes 32x32, while 16x64 is returned unchanged.
      if(icon.getWidth() > maxSize) {
         return ImageUtilities.getScaledRenderedImage(icon,maxSize,maxSize);
      }
      else {
         return icon;
      }

   }


   private NativeIconCache()
   {
   }

   public synchronized void put(String key, RenderedImage icon)
   {
      iconCache.put(key,icon);
   }

   public synchronized RenderedImage get(String key)
   {
      return iconCache.get(key);
   }

}
