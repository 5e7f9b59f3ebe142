package net.lorrerel.JXDK.commands.syncedproject;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.collections.EmptyNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Command that gets Synced Project. You can specify optional Synced Project GUID and It will return
 * either that Synced Project if a GUID is provided or all Synced Projects
 *
 */
public class GetSyncedProjectsCommand extends AbstractCommand<NodeCollection>
{

  /**
   * A null GUID selects every Synced Project and path is then ignored; an empty string counts as a
   * GUID.
   */
  private String guid = null;
  private String path = null;

  /**
   * Get Synced Project
   * 
   * @param guid
   *          If you want to get a Synced Project, specify the GUID. If not All Synced Projects will be
   *          returned
   * @param path
   *          the custom path
   * @return a new command
   */
  public static GetSyncedProjectsCommand create(String guid, String path)
  {
    GetSyncedProjectsCommand cmd = CommandFactory.getInstance().createParam(GetSyncedProjectsCommand.class);
    cmd.setGuid(guid);
    cmd.setPath(path);
    return cmd;
  }

  /**
   * Get All Synced Projects
   * 
   * @return a new command
   */
  public static GetSyncedProjectsCommand create()
  {
    return CommandFactory.getInstance().createParam(GetSyncedProjectsCommand.class);
  }

  /**
   * Gets Synced Project GUID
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

  @Override
  protected AbstractVisitorCommand<NodeCollection> internalCommand()
  {
    return new AbstractVisitorCommand<NodeCollection>()
    {
      @Override
      public void visitProject(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException
      {
        NodeCollection projects = getProjects(projectNode);
        setResult(projects);
      }
    };
  }

  private NodeCollection getProjects(ProjectNode projectNode) throws CommandFailedException, OperationVetoException
  {
    SyncedProjectUtilities.checkCapability(projectNode, GetSyncedProjectsCommand.class);

    // Only null counts as "no GUID"; an unmatched GUID gives an empty collection, not an error.
    if (null != guid)
    {
      FolderNode syncedProject = SyncedProjectUtilities.getProjectByGuidAndPath(projectNode, guid, path);
      if (null != syncedProject)
      {
        return new NodeListNodeCollection(Collections.singleton(syncedProject));
      }
      else
      {
        return new EmptyNodeCollection();
      }
    }
    else
    {
      return SyncedProjectUtilities.getAllProjects(projectNode);
    }
  }
}
