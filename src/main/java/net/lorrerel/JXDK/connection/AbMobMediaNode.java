/*
 * Builds a media node whose values are all captured once, from a file mob's properties, when it is
 * constructed. The constructor calls flushAll on the union of both key arrays and then reads from
 * the same property source. It reads the fixed fields and keeps the remaining keys as a map, and
 * the getters only return those stored values. A null file mob gives an empty property map, so the
 * string fields become null, the size 0, and the node reports itself online.
 */
package net.lorrerel.JXDK.connection;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.FileMobOnlineStatus;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.MapNodeProperties;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.common.Instant;

public class AbMobMediaNode extends MediaNode
{
   private final String fmobid;
   private final String displayName;
   private final String affinityId;
   private final String mediaType;
   private final String creatorName;
   private final String filePath;
   private final long fileSize;
   private final String track;
   private final String format;
   private final boolean isOnline;
   private PropertyMap otherProperties;
   
   /**
    * Keys read into the dedicated fields below; FILEMOB_IS_OFFLINE is part of the flush set, but
    * online status is taken from FileMobOnlineStatus rather than from this key.
    */
   private static final PropertyKey[] FILEMOB_KEYS = 
   {   
      FILEMOB_AFFINITY_ID,
      FILEMOB_CREATOR_NAME,
      FILEMOB_DISPLAY_NAME,
      FILEMOB_FILE_PATH,
      FILEMOB_FILE_SIZE,
      FILEMOB_FORMAT,
      FILEMOB_IS_OFFLINE,
      FILEMOB_TRACK,
      FILEMOB_TYPE
   };
   
   
   /**
    * Keys not given their own fields; their values are kept together in otherProperties and
    * returned by getProperties, and the duration entry is a key derived from DURATION, not the
    * plain DURATION key.
    */
   private static final PropertyKey[] OTHER_KEYS = 
   { 
      AvPropertyKeys.FILE_MOB_ORIGINAL_FILENAME,
      AvPropertyKeys.TRACKTYPEDIRCT,
      AvPropertyKeys.SAMPLE_RATE_DIRECT,
      AvPropertyKeys.SAMPLE_SIZE_DIRECT,
      AvPropertyKeys.DURATION.deriveKey(0, 17),
      AvPropertyKeys.REMOTEDIRECT,
      AvPropertyKeys.FILEMOBARCHIVEFILEASSETRESOLUTIONDIRECT,
      PropertyKey.MIMETYPE_DIRECT,
      PropertyKey.RESOLUTION_UID,
      PropertyKey.ACTION_DIRECT,
      PropertyKey.CHANGEDBY_DIRECT,
      PropertyKey.REFERENCED_MEDIA
   };

   public AbMobMediaNode(ProjectNode project, AbstractAssetFileNode fileMob) throws CommandFailedException
   {
      super(project);
      // With no file mob, an empty map stands in as the property source, so every read below falls
      // back to its default argument.
      NodeProperties nodeProps = (fileMob == null)?
            new MapNodeProperties(new HashMap<PropertyKey, Object>()) : fileMob.properties();
      
      // A set merges the two arrays, so a key listed in both is passed to flushAll only once.
      Collection<PropertyKey> allKeys = new HashSet<PropertyKey>();
      allKeys.addAll(Arrays.asList(FILEMOB_KEYS));
      allKeys.addAll(Arrays.asList(OTHER_KEYS));
      
      // Runs before any of the reads below and covers both key arrays in one call.
      nodeProps.flushAll(allKeys);
      
      // NAME_DIRECT is in neither key array, so the node name is read without being part of the
      // flushAll set.
      this.fmobid = nodeProps.getString(PropertyKey.NAME_DIRECT, null);
      this.displayName = nodeProps.getString(FILEMOB_DISPLAY_NAME, null);
      this.affinityId = nodeProps.getString(FILEMOB_AFFINITY_ID, null);
      this.mediaType = nodeProps.getString(FILEMOB_TYPE, null);
      this.creatorName = nodeProps.getString(FILEMOB_CREATOR_NAME, null);
      this.filePath = nodeProps.getString(FILEMOB_FILE_PATH, null);
      this.fileSize = nodeProps.getLong(FILEMOB_FILE_SIZE, 0L);
      this.track = nodeProps.getString(FILEMOB_TRACK, null);
      this.format = nodeProps.getString(FILEMOB_FORMAT, null);
      // Without a file mob the node is treated as online; otherwise the status is computed from
      // the file mob object itself.
      this.isOnline = (fileMob == null)? true : FileMobOnlineStatus.isOnline(fileMob);
      
      // Values for OTHER_KEYS are captured once here, so later changes on the file mob are not
      // seen by getProperties.
      this.otherProperties = nodeProps.getAll(Arrays.asList(OTHER_KEYS));
   }
   
   public Children children()
   {
      return Children.EMPTY_CHILDREN;
   }

   @Override
   public String getName()
   {
      return this.fmobid;
   }

   public String getDisplayName()
   {
      // Falls back to the node name when no display name was set; for example, with displayName
      // null and fmobid "m1", this returns "m1".
      return this.displayName == null? this.fmobid : this.displayName;
   }

   public String getAffinityId()
   {
      return this.affinityId;
   }

   public String getMediaType()
   {
      return this.mediaType;
   }

   public Instant getCreationTime()
   {
      return null;
   }

   public String getCreatorName()
   {
      return this.creatorName;
   }

   public String getFilePath()
   {
      return this.filePath;
   }

   public long getFileSize()
   {
      return this.fileSize;
   }

   public String getFormat()
   {
      return this.format;
   }

   public String getServerName()
   {
      return null;
   }

   public String getShareName()
   {
      return null;
   }

   public String getTrack()
   {
      return this.track;
   }

   public boolean isOnline()
   {
      return this.isOnline;
   }

   public boolean isDeletable()
   {
      return false;
   }

   /**
    * Returns the stored map itself, so a caller that changes it changes what this node reports.
    */
   public Map<PropertyKey, Object> getProperties()
   {
      return this.otherProperties;
   }
}
