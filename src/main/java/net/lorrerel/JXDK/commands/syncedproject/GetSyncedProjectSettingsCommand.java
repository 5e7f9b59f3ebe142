package net.lorrerel.JXDK.commands.syncedproject;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Command that get Synced Project settings
 *
 */
public class GetSyncedProjectSettingsCommand extends AbstractCommand<PropertyMap>
{
  /**
   * When this matches the visited node's GUID, that node is used directly without a project
   * search.
   */
  private String guid;
  private String path = null;
  /**
   * When null, every setting is returned; when set, only that key is returned.
   */
  private PropertyKey propertyKey = null;

  /**
   * Get Synced Project settings
   * 
   * @return a new command
   */
  public static GetSyncedProjectSettingsCommand create()
  {
    return CommandFactory.getInstance().createParam(GetSyncedProjectSettingsCommand.class);
  }

  /**
   * Get Synced Project settings
   * 
   * @param guid
   *          the GUID
   * @param path
   *          the custom path of Synced Project
   * @param propertyKey
   *          the property key
   * @return a new command
   */
  public static GetSyncedProjectSettingsCommand create(String guid, String path, PropertyKey propertyKey)
  {
    GetSyncedProjectSettingsCommand cmd = CommandFactory.getInstance().createParam(GetSyncedProjectSettingsCommand.class);
    cmd.setGuid(guid);
    cmd.setPath(path);
    cmd.setPropertyKey(propertyKey);
    return cmd;
  }

  /**
   * Get Synced Project GUID
   *
   * @return the guid
   */
  public String getGuid()
  {
    return guid;
  }

  /**
   * Sets Synced Project GUID
   *
   * @param guid
   *          the guid
   */
  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * Gets custom path of Synced Project.
   *
   * @return the custom path
   */
  public String getPath()
  {
    return path;
  }

  /**
   * Sets custom path of Synced Project.
   *
   * @param path
   *          the path to set
   */
  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * Get property key
   *
   * @return the property key
   */
  public PropertyKey getPropertyKey()
  {
    return propertyKey;
  }

  /**
   * Sets property key
   *
   * @param propertyKey
   *          the key
   */
  public void setPropertyKey(PropertyKey propertyKey)
  {
    this.propertyKey = propertyKey;
  }

  @Override
  protected AbstractVisitorCommand<PropertyMap> internalCommand()
  {
    return new AbstractVisitorCommand<PropertyMap>()
    {
      @Override
      public void visitProject(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException
      {
        GetSyncedProjectsCommand cmd = GetSyncedProjectsCommand.create(guid, path);
        // uniqueNode expects at most one match; an empty result leads to the "unknown Synced
        // Project" failure in getSettings.
        FolderNode syncedproject = (FolderNode)Algorithms.uniqueNode(cmd.execute(getHandler(), projectNode));
        PropertyMap result = getSettings(syncedproject, propertyKey);
        setResult(result);
      }

      @Override
      public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException
      {
        // The GUID is compared case-insensitively, and a node without the property is compared as
        // an empty string.
        if (node.properties().getString(PropertyKey.SYNCED_PROJECT_GUID, "").equalsIgnoreCase(getGuid()))
        {
          // The cast assumes a node with a matching GUID is a folder.
          PropertyMap result = getSettings((FolderNode)node, propertyKey);
          setResult(result);
        }
        else
        {
          // GUID does not match this node - search the whole project
          ProjectNode project = JXDKUtilities.getProjectNode(node);
          visitProject(project);
        }
      }
    };
  }

  /**
   * Get settings
   * 
   * @param node
   *          a folder node
   * @param propertyKey
   *          the property key, if specified returns the property value
   * @return the property map of settings
   * @throws CommandFailedException
   * @throws OperationVetoException
   */
  private static PropertyMap getSettings(FolderNode node, PropertyKey propertyKey) throws CommandFailedException, OperationVetoException
  {
    // A null node means the lookup found nothing, so this fails instead of returning an empty map.
    if (node == null)
    {
      throw new CommandFailedException("Cannot get settings for Synced Project: unknown Synced Project");
    }
    SyncedProjectUtilities.checkCapability(JXDKUtilities.getProjectNode(node), GetSyncedProjectSettingsCommand.class);
    PropertyMap result = null;
    PropertyMap settings = SyncedProjectUtilities.getProjectSettings(node);
    // When the project has no settings, null is returned instead of an empty map.
    if (settings != null)
    {
      result = new PropertyList();
      if (propertyKey != null)
      {
        if (settings.containsKey(propertyKey))
        {
          result.put(propertyKey, settings.get(propertyKey));
        }
        else
        {
          // A requested key that is absent is still returned, mapped to null, so callers can tell
          // it was looked up.
          result.put(propertyKey, null);
        }
      }
      else
      {
        result.putAll(settings);
      }
    }
    return result;
  }
}
