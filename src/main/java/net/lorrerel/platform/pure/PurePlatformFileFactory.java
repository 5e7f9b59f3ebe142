package net.lorrerel.platform.pure;

import java.awt.image.BufferedImage;
import java.io.File;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileFactory;
import net.lorrerel.platform.PlatformManager;

/**
 * A Factory that returns pure Java implementations of the PlatformFile interfaces
 */
public class PurePlatformFileFactory implements PlatformFileFactory
{

  /**
   * Files from this factory are always the pure Java implementation, whatever the platform.
   */
  public PlatformFile createPlatformFile(String dir, String file)
  {
    return new PurePlatformFile(dir, file);
  }

  @Override
  public PlatformFile createPlatformFile(File file)
  {
    return new PurePlatformFile(file);
  }

  @Override
  public int getSpecificationVersion()
  {
    // Fixed specification version number that the factory reports.
    return 140;
  }

  /**
   * @return Normally files do not support attributes
   */
  @Override
  public boolean supportsAttributes()
  {
    // Each supports method returns false, matching the stub behavior of PurePlatformFile.
    return false;
  }

  /** 
   * @return Read-only support is not implemented by default
   */
  @Override
  public boolean supportsReadOnly()
  {
    return false;
  }

  /** Edit is not supported in general in pure java */
  @Override
  public boolean supportsEdit()
  {
    return false;
  }

  /** symlinks are not supported in pure java */
  @Override
  public boolean supportsSymLinks()
  {
    return false;
  }

  @Override
  public PlatformFile getSpecialFolder(PlatformManager.FolderType folderType)
  {
    // No special folders or icons are known, so callers must handle null.
    return null;
  }

  @Override
  public BufferedImage getSpecialIcon(PlatformManager.IconType type, final int size)
  {
    return null;
  }
}
