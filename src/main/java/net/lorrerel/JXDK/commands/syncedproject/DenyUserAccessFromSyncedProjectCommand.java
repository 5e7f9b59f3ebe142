package net.lorrerel.JXDK.commands.syncedproject;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;

/**
 * Disable user's access (RWD) to Synced Project
 *
 */
public class DenyUserAccessFromSyncedProjectCommand extends AbstractCommand<Void>
{

  /**
   * The GUID and path are only used to look up the Synced Project when no target node has been
   * set.
   */
  private String guid = null;
  private String path = null;
  /**
   * When set, this folder is used directly and the GUID and path lookup is skipped.
   */
  private FolderNode targetNode = null;
  private UserBaseNode user;
  private Long modDate;
  /**
   * When left null, the project's "ReadWriteDelete" role is removed instead.
   */
  private RoleNode role = null;

  /**
   * Disable user's access (RWD) to Synced Project
   * 
   * @param guid
   *          the GUID
   * @param path
   *          the custom path of Synced Project
   * @param user
   *          the user
   * @param modDate
   *          the modified date
   * @return a new command
   */
  public static DenyUserAccessFromSyncedProjectCommand create(String guid, String path, UserBaseNode user, Long modDate)
  {
    // Every parameter is stored as given; none is checked for null here, so a missing user or GUID
    // shows up only when the command runs.
    DenyUserAccessFromSyncedProjectCommand cmd = CommandFactory.getInstance().createParam(DenyUserAccessFromSyncedProjectCommand.class);
    cmd.setGuid(guid);
    cmd.setPath(path);
    cmd.setUser(user);
    cmd.setModDate(modDate);
    return cmd;
  }

  /**
   * Disable user's access (RWD) to Synced Project
   * 
   * @return a new command
   */
  public static DenyUserAccessFromSyncedProjectCommand create()
  {
    // All fields start unset, so setGuid/setPath or setTargetNode must be called before execution
    // or the lookup fails.
    return CommandFactory.getInstance().createParam(DenyUserAccessFromSyncedProjectCommand.class);
  }

  /**
   * Get GUID of Project Node
   *
   * @return the GUID
   */
  public String getGuid()
  {
    return guid;
  }

  /**
   * Set GUID of Project Node
   * 
   * @param guid
   *          the guid
   */
  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * Get custom path of Synced Project
   *
   * @return the custom path
   */
  public String getPath()
  {
    return path;
  }

  /**
   * Set custom path of Synced Project
   * 
   * @param path
   *          the custom path
   */
  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * Set target node
   *
   * @param targetNode
   *          the node
   */
  public void setTargetNode(FolderNode targetNode)
  {
    this.targetNode = targetNode;
  }

  /**
   * Get User Base Node.
   *
   * @return the User Base node
   */
  public UserBaseNode getUser()
  {
    return user;
  }

  /**
   * Set User Base node
   *
   * @param user
   *          the User Base node
   */
  public void setUser(UserBaseNode user)
  {
    this.user = user;
  }

  /**
   * Get modified date
   *
   * @return the mod date
   */
  public Long getModDate()
  {
    return modDate;
  }

  /**
   * Set modified date
   *
   * @param modDate
   *          the mod date
   */
  public void setModDate(Long modDate)
  {
    this.modDate = modDate;
  }

  /**
   * Role node
   */
  public void setRole(RoleNode role)
  {
    this.role = role;
  }

  @Override
  protected AbstractVisitorCommand<Void> internalCommand()
  {
    return new AbstractVisitorCommand<Void>()
    {
      @Override
      public void visitProject(ProjectNode projectNode) throws CommandFailedException, OperationVetoException
      {
        // The capability check runs first, so an unsupported project fails before any lookup or
        // access change.
        SyncedProjectUtilities.checkCapability(projectNode, DenyUserAccessFromSyncedProjectCommand.class);
        FolderNode syncedProject = null;
        if (null == targetNode)
        {
          syncedProject = SyncedProjectUtilities.getProjectByGuidAndPath(projectNode, guid, path);
        }
        else
        {
          syncedProject = targetNode;
        }
        if (null != syncedProject)
        {
          // A role set through setRole takes precedence over the default read-write-delete role.
          RoleNode roleNode = role;
          if (null == roleNode)
          {
            roleNode = RoleNode.getRoleNode(projectNode, "ReadWriteDelete");
          }
          // Remove the role from the user on the Synced Project
          getNodeAccessor().requests(projectNode)
              .modifyAccessToSyncedProject()
              .setTargetNode(syncedProject)
              .setUser(user)
              .setRole(roleNode)
              .setModification(ModifyRoleOnDbItemCommand.REMOVE)
              .execute();
        }
        else
        {
          // The message joins the GUID and "not found" with no space between them.
          throw new CommandFailedException("Synced Project with guid: " + guid + "not found");
        }
      }
    };
  }
}
