/*
 * Reads media settings from the shared Configuration. The reference media cache is chosen once
 * during class initialization. The three feature toggles are read afresh on each call and log a
 * warning whenever they come back false.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.cache.Caches;
import com.dratetro.editor.model.cache.RefMediaCache;

import java.util.logging.Logger;

import net.lorrerel.common.Configuration;

/**
 * Provides basic configuration for the {@link Media} system.
 * <p/>
 * This is basically a configuration class. Media methods will use this settings.
 */
public class MediaSystem {

  /**
   * Defaults to true when the key yields no value.
   */
  private static final boolean REF_MEDIA_CACHING_ENABLED = Configuration.getInstance().getBoolean("MediaSystem.DefaultRefMediaCache.cachingEnabled", true);

  /**
   * Keep time in milliseconds, default 10000 (ten seconds); used only when caching is enabled.
   */
  private static final long DEFAULT_KEEP_TIME = Configuration.getInstance().getLong("MediaSystem.DefaultRefMediaCache.defaultKeepTimeInMillis", 10000);

  /**
   * Evaluated once in static initialization, so later configuration changes do not swap the cache.
   * It must stay below the two fields it reads, or Java would see them still at false and 0.
   */
  private static final RefMediaCache REF_MEDIA_CACHE = REF_MEDIA_CACHING_ENABLED
      ? Caches.newRefMediaCache(DEFAULT_KEEP_TIME)
      : Caches.newDirectRefMediaCache();

  private static final Logger LOG = Logger.getLogger(MediaSystem.class.getName());

  /**
   * Provides the default media cache.
   */
  public static RefMediaCache getDefaultRefMediaCache() {
    return REF_MEDIA_CACHE;
  }

  static boolean loadThumbnailsFromServer() {
    // Read on each call rather than stored in a constant, unlike the cache settings above.
    boolean result = Configuration.getInstance().getBoolean("MediaSystem.LoadThumbnailsFromServer.boolean", true);
    if (!result) {
      LOG.warning("Load annotation thumbs form server is disabled. Must be enabled in release version");
    }
    return result;
  }

  static boolean isDiskCacheEnabled() {
    boolean result = Configuration.getInstance().getBoolean("MediaSystem.DiskCacheEnabled.boolean", true);
    if (!result) {
      LOG.warning("Frame server disk cache is disabled. Must be enabled in release version");
    }
    return result;
  }

  /**
   * NOTE: This setting must always be enabled.
   */
  static boolean isFrameServiceEnabled() {
    boolean result = Configuration.getInstance().getBoolean("MediaSystem.FrameServiceEnabled.boolean", true);
    if (!result) {
      LOG.warning("Enable/Disable Clip frame service . Must be enabled in release version");
    }
    return result;
  }

}
