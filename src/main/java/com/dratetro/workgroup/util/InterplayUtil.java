package com.dratetro.workgroup.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetSettingsCommand;
import net.lorrerel.JXDK.commands.RegisterSettingCommand;
import net.lorrerel.JXDK.commands.SetSettingsCommand;
import net.lorrerel.JXDK.connection.requests.MobMediaResponse;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Interplay Utilities.
 */
public class InterplayUtil {

  /** List for all available Avid types. */
  private static List<String> allAvidTypesList;

  /**
   * Creates a filter that accepts workspaces, disassociated media, projects, playback devices, local bins and
   * catalogs.
   * @return A node filter instance.
   */
  public static NodeFilter createTopLevelFolderFilter() {
    return Filters.acceptMimeTypes(InterplayMimeType.WORKSPACE, 
        InterplayMimeType.AVID_DISASSOCIATEDMEDIA, 
        InterplayMimeType.PROJECT,
        InterplayMimeType.PBDEVICE,
        InterplayMimeType.LOCAL_BIN,
        InterplayMimeType.CATALOG);
  }

  /** Returns a full List of all Avid types. */
  public static synchronized List<String> getAllAvidTypes() {
    // Built once and cached under the class lock; callers get the same mutable list, so anything
    // they add or remove stays for later calls.
    if (allAvidTypesList == null) {
      allAvidTypesList = new ArrayList<String>();
      allAvidTypesList.add(InterplayMimeType.AVID_DISASSOCIATEDMEDIA.toString());
      allAvidTypesList.add(InterplayMimeType.FOLDER.toString());
      allAvidTypesList.add(InterplayMimeType.WORKSPACE.toString());
      allAvidTypesList.add(InterplayMimeType.PBDEVICE.toString());
      allAvidTypesList.add(InterplayMimeType.LOCAL_BIN.toString());
      // The mob types are appended after the five container types, giving 15 entries in all.
      allAvidTypesList.addAll(getAvidMimeTypes());
    }
    return allAvidTypesList;
  }

  /**
   * Returns only the Avid MobTypes: a list of (masterclip, sequence, subclip, group, motioneffect, effect,
   * renderedeffect, stereoscopic masterclip, stereoscopic subclip, filemob).
   * @return A List containing the String representation of the avid mime types.
   */
  public static List<String> getAvidMimeTypes() {
    // A new list is built on each call, so callers can change it without affecting other callers.
    final List<String> list = new ArrayList<String>();
    list.add(InterplayMimeType.MASTERCLIP.toString());
    list.add(InterplayMimeType.SEQUENCE.toString());
    list.add(InterplayMimeType.SUBCLIP.toString());
    list.add(InterplayMimeType.GROUP.toString());
    list.add(InterplayMimeType.MOTIONEFFECT.toString());
    list.add(InterplayMimeType.EFFECT.toString());
    list.add(InterplayMimeType.RENDEREDEFFECT.toString());
    list.add(InterplayMimeType.STEREOSCOPIC_MASTERCLIP.toString());
    list.add(InterplayMimeType.STEREOSCOPIC_SUBCLIP.toString());
    list.add(InterplayMimeType.FILEMOB.toString());
    return list;
  }

  /**
   * Returns only the Avid WG MobTypes List of (wg4archivedmasterclip, wg4archivedsequence, wg4archivedsubclip ).
   * @return A List containing the wg specifc mime types.
   */
  public static List<String> getAvidWG4ArchiveMimeTypes() {
    final List<String> list = new ArrayList<String>();
    list.add(InterplayMimeType.WG4ARCHIVEDMASTERCLIP.toString());
    list.add(InterplayMimeType.WG4ARCHIVEDSEQUENCE.toString());
    list.add(InterplayMimeType.WG4ARCHIVEDSUBCLIP.toString());
    return list;
  }

  /**
   * Set project setting for avid.
   * <p>
   * If the setting is not registered yet, it is registered and the value is set again. An empty value clears the
   * setting.
   * @throws CommandFailedException If a problem with the communication channel occurred.
   * @param dbItem Database item to assign property.
   * @param settingName Name of the desired interplay setting @NonNls.
   * @param value The key value.
   */
  public static void setAvidConfigurationPropertyValue(final DbNode dbItem, final @NonNls String settingName,
      final String value) throws CommandFailedException {
    // Settings calls go to the server and block, so they must not run on the GUI thread.
    DebugUtilities.assertIsNotGuiThread();
    // A node that is not a project is mapped to its owning project, because settings are stored
    // per project.
    final ProjectNode project = (dbItem instanceof ProjectNode) ? (ProjectNode) dbItem : JXDKUtilities
        .getProjectNode(dbItem);

    final PropertyKey propertyKey = PropertyKey.get(settingName);
    try {
      try {
        // An empty string is sent as null so the setting is cleared; a null value is also sent as
        // null.
        SetSettingsCommand.create(
            Collections.<PropertyKey,Object>singletonMap(propertyKey, (value != null) && (value.length() == 0) ? null : value))
            .execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
      } catch (SettingsNotRegisteredException snre) {
        // An unregistered key is registered as a String setting, after which the write is
        // repeated.
        RegisterSettingCommand.create(propertyKey, String.class).execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);

        // The recursion repeats the write once after registration; if registration still leaves
        // the key unregistered, this recursion does not stop.
        setAvidConfigurationPropertyValue(project, settingName, value);
      }
    } catch (OperationVetoException e) {
      // No veto is expected from settings commands, so a veto is reported as a programming error,
      // not a checked failure.
      throw new AssertionError("may not happen");
    }
  }

  /**
   * Get project setting for avid.
   * <p>
   * @throws CommandFailedException If a problem with the communication channel occurred.
   * @param dbItem Database item to assign property.
   * @param settingName Name of the desired interplay setting @NonNls.
   * @return The key value, or null if the setting was not registered yet.
   */
  public static String getAvidConfigurationPropertyValue(final DbNode dbItem, final @NonNls String settingName)
      throws CommandFailedException {
    DebugUtilities.assertIsNotGuiThread();
    final ProjectNode project = (dbItem instanceof ProjectNode) ? (ProjectNode) dbItem : JXDKUtilities
        .getProjectNode(dbItem);
    final PropertyKey propertyKey = PropertyKey.get(settingName);
    // Unlike the setter, this checks for a project with no parent project and fails with an
    // assertion error naming the node.
    if(project == null) {
      throw new AssertionError("Database item has no project as parent: " + dbItem);
    }

    try {
      try {
        // A registered setting with no stored value is returned as "" here, which callers must
        // tell apart from null.
        final String defaultValue = "";
        return GetSettingsCommand.create(Collections.singleton(propertyKey))
            .execute(ResponseHandler.NULL_RESPONSE_HANDLER, project).getString(propertyKey, defaultValue);
      } catch (SettingsNotRegisteredException snre) {
        // Reading an unregistered key registers it and then returns null below, so the first read
        // gives null and later reads give "".
        RegisterSettingCommand.create(propertyKey, String.class).execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
      }
    } catch (OperationVetoException e) {
      throw new AssertionError("May not happen.");
    }

    return null;
  }

  /**
   * Walks a set of target complex mobs by calling the visitor on each found mob.
   * @param source The database element to walk.
   * @param cmd The command to call for each found db element in the complex mob tree walk.
   * @throws CommandFailedException when errors on server side happen.
   */
  public static void walkMobChain(final DbNode source, final Command cmd) throws CommandFailedException {
    // Node.class accepts every node, so this overload walks the whole chain forward with no extra
    // properties resolved.
    walkMobChain(source, new ClassNodeFilter(Node.class), cmd, false);
  }

  /**
   * Walk a mob chain.
   * @param source The mob to walk.
   * @param nf The node filter to accept or reject mobs.
   * @param cmd Command to execute on every found mob (even if the filter does not accept them).
   * @param backwards Whether the Mob chain should be walked backwards (up) or not.
   * @throws CommandFailedException when a server command returns with an error.
   */
  public static void walkMobChain(final DbNode source, final NodeFilter nf, final Command cmd,
      final boolean backwards) throws CommandFailedException {
    walkMobChain(source, nf, cmd, backwards, Collections.<PropertyKey> emptyList());
  }

  /**
   * Walk a mob chain.
   * @param source The mob to walk.
   * @param nf The node filter to accept or reject mobs.
   * @param cmd Command to execute on every found mob (even if the filter does not accept them).
   * @param backwards Whether the Mob chain should be walked backwards (up) or not.
   * @param props The properties to resolve on the found mobs.
   * @throws CommandFailedException when a server command returns with an error.
   */
  public static void walkMobChain(final DbNode source, final NodeFilter nf, final Command cmd,
      final boolean backwards, final Collection<PropertyKey> props) throws CommandFailedException {

    // Only direct mob relations of source are fetched, so each level is found by the recursion
    // below.
    final NodeCollection nc = UtilNodeAccessor.instance.requests(source).mobRelations().backwards(backwards).execute()
        .getRelations();

    try {
      nc.resolve(props).foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<Void>() {
        @Override
        public void visitDbItem(DbNode thisClip) throws CommandFailedException, OperationVetoException {
          // Link nodes are replaced by their targets, and a target that is not an asset file
          // becomes null and is skipped.
          if (thisClip instanceof LinkNode) {
            thisClip = resolveNode(thisClip);
          }

          if (thisClip != null) {
            // The command runs on every resolved mob, whether or not the filter accepts it, and
            // the filter only decides whether the walk goes deeper.
            cmd.execute(new ResponseHandler(), thisClip);
            if (nf.accept(thisClip)) {
              // No visited set is kept, so a cycle in the mob relations would recurse without end,
              // and a mob reached along two paths is visited twice.
              walkMobChain(thisClip, nf, cmd, backwards, props);
            }
          }
        }
      });
    } catch (OperationVetoException e) {
      // A veto is wrapped so that callers only have to handle CommandFailedException.
      throw new CommandFailedException(e);
    }
  }

  /**
   * Finds the media nodes of the given mob node.
   * @throws CommandFailedException Thown if communication with JXDK fails.
   */
  public static Collection<? extends MediaNode> findMediaNodes(final DbNode node) throws CommandFailedException {
    // This assumes the mobMedia request answers with a MobMediaResponse; any other response type
    // throws ClassCastException.
    return UtilNodeAccessor.instance.requests(node).mobMedia().execute().media();
  }

  /**
   * Returns all for the given mob node related media mob nodes.
   * @throws CommandFailedException Thown if communication with JXDK fails.
   */
  public static NodeCollection findMobNodes(DbNode node, MediaNode media) throws CommandFailedException {
    return UtilNodeAccessor.instance.requests(node).mediaMobRelations().setMediaNode(media).execute().mobs();
  }

  /**
   * Resolves a given node.
   * @param n the node to resolve.
   * @return the resolved node or null of the given node is of wrong type.
   * @throws CommandFailedException thrown if communication with JXDK fails.
   */
  public static AbstractAssetFileNode resolveNode(final Node n) throws CommandFailedException {
    AbstractAssetFileNode asset = null;
    Node node = n;
    if (node instanceof LinkNode) {
      // Only one link level is followed, so a link whose target is another link gives null.
      node = LinkNode.class.cast(node).getTarget();
    }

    if (node instanceof AbstractAssetFileNode) {
      asset = AbstractAssetFileNode.class.cast(node);
    }
    return asset;
  }

  /**
   * Determines if the given target mimetype leads to a complex mob.
   * @param targetMimeType The target mime type of the respective mob object
   * @return true if the mob is a complex mob.
   */
  public static boolean isComplexMob(final String targetMimeType) {
    // MASTERCLIP, RENDEREDEFFECT and FILEMOB are not complex mobs, even though getAvidMimeTypes
    // lists them; a null argument gives false.
    return InterplayMimeType.SEQUENCE.toString().equals(targetMimeType)
    || InterplayMimeType.SUBCLIP.toString().equals(targetMimeType)
    || InterplayMimeType.MOTIONEFFECT.toString().equals(targetMimeType)
    || InterplayMimeType.EFFECT.toString().equals(targetMimeType)
    || InterplayMimeType.GROUP.toString().equals(targetMimeType)
    || InterplayMimeType.STEREOSCOPIC_MASTERCLIP.toString().equals(targetMimeType)
    || InterplayMimeType.STEREOSCOPIC_SUBCLIP.toString().equals(targetMimeType);
  }

  /**
   * Determines if the given target mimetype leads to a complex mob.
   * @param targetMimeType The target mime type of the respective mob object.
   * @return true if the mob is a complex mob.
   */
  public static boolean isComplexMob(final InterplayMimeType targetMimeType) {
    // A null argument throws NullPointerException here, unlike the String overload.
    return isComplexMob(targetMimeType.toString());
  }

  /**
   * Derived utility node accessor.
   */
  private static class UtilNodeAccessor extends NodeAccessor {
    /**
     * One shared accessor is used for all requests, because the requests entry point is reached
     * through a NodeAccessor instance.
     */
    public static UtilNodeAccessor instance = new UtilNodeAccessor();
  }

}
