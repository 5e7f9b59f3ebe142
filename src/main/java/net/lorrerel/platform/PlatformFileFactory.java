/*
 * Creates PlatformFile instances from a File or from parent and child strings, reports which
 * optional file features the platform supports, and supplies special folders and icons by
 * PlatformManager type.
 */
package net.lorrerel.platform;

import java.awt.image.RenderedImage;
import java.io.File;

public interface PlatformFileFactory {
   public PlatformFile createPlatformFile(String parent, String child);
   public PlatformFile createPlatformFile(File file);

   public int getSpecificationVersion();

   public boolean supportsAttributes();
   public boolean supportsReadOnly();
   public boolean supportsEdit();

   public boolean supportsSymLinks();


   public PlatformFile getSpecialFolder(PlatformManager.FolderType folderType);

   public RenderedImage getSpecialIcon(PlatformManager.IconType iconType, int size);
}
