/*
 * Compares a version-controlled file's local modification time with the server time from the
 * property map, and records whether the client copy is newer, older or equal within a tolerance.
 * getMutatorFlags must run first to fill the shared flags map. getIcon then reads that flag under
 * the same string key and overlays a local-changed or remote-changed badge. Equal, missing or
 * non-version-controlled states leave the icon untouched.
 */
package net.lorrerel.GUI.util.icons;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ResourceUtilities;

public class FileStatusIconMutator implements IconMutator {
  /**
   * Only the server modification time is read here; the local time comes from the node itself.
   */
  private static final Collection<PropertyKey> KEYS = Arrays.asList(PropertyKey.SMOT_DIRECT, PropertyKey.PARENTHANDLE_DIRECT);

  private static final Icon MODIFIED_LOCAL_ICON = ResourceUtilities
      .loadIconResource("images/basic/overlays/changed-local.png");

  private static final Icon MODIFIED_REMOTE_ICON = ResourceUtilities
      .loadIconResource("images/basic/overlays/changed-remote.png");

  private static final String FILESTATUS = "FileStatusIconMutator.fileStatus";

  /**
   * Sign convention read by getIcon: negative means the local copy changed, positive means the
   * server copy changed, and zero adds no overlay.
   */
  private static final Integer STATE_CLIENT_NEWER = new Integer(-1);
  private static final Integer STATE_CLIENT_OLDER = new Integer(1);
  private static final Integer STATE_EQUAL = new Integer(0);
  /**
   * Tolerance in milliseconds, compared against the difference of two getMillis values, so times
   * within 15 seconds count as equal.
   */
  public static final long MAX_DELTA = 15000;

  private static final ClassNodeFilter CLASS_NODE_FILTER;

  static {
    CLASS_NODE_FILTER = new ClassNodeFilter();
    CLASS_NODE_FILTER.accept(FileCommands.class);
    CLASS_NODE_FILTER.reject(VersionControlFolderNode.class);
    CLASS_NODE_FILTER.reject(AbstractAssetFileNode.class);
    CLASS_NODE_FILTER.reject(LinkNode.class);
    CLASS_NODE_FILTER.reject(ProjectNode.class);
  }
  
  public Collection<PropertyKey> getKeys() {
    return KEYS;
  }

  public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags)
      throws CommandFailedException {
    if ((node instanceof VersionControlFileNode)) {
      // Link nodes get a null local time, so no status flag is written for them.
      final Instant localTime = node instanceof LinkNode ? null : ((VersionControlFileNode) node).getLocalModificationTime();
      final Instant serverTime = propertyMap.getInstant(PropertyKey.SMOT_DIRECT, null);
      // If either time is missing, no flag is put, and getIcon returns the icon unchanged.
      if (localTime != null && serverTime != null) {
        long timeDiff = serverTime.getMillis() - localTime.getMillis();
        // Example: server 100000 and local 120000 give -20000, below -15000, so the client is
        // newer; a local time of 110000 gives -10000, which falls through to equal.
        if (timeDiff < 0 && timeDiff < -MAX_DELTA) {
          // local time > server time => local file changed
          mutatorFlags.put(FILESTATUS, STATE_CLIENT_NEWER);
        } else if (timeDiff > 0 && timeDiff > MAX_DELTA) {
          // local time < server time => remote file changed
          mutatorFlags.put(FILESTATUS, STATE_CLIENT_OLDER);
        } else {
          mutatorFlags.put(FILESTATUS, STATE_EQUAL);
        }
      }
    }
    return mutatorFlags;
  }

  public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
    // Compares against zero rather than the constants, so any negative or positive Integer picks
    // the matching badge.
    Integer fileStatus = (Integer) mutatorFlags.get(FILESTATUS);
    if (fileStatus != null) {
      if (fileStatus.intValue() < 0) {
        icon = new OverlayIcon(icon, new SpaceIcon(12, MODIFIED_LOCAL_ICON));
      } else if (fileStatus.intValue() > 0) {
        icon = new OverlayIcon(icon, new SpaceIcon(12, MODIFIED_REMOTE_ICON));
      }
    }
    return icon;
  }
}
