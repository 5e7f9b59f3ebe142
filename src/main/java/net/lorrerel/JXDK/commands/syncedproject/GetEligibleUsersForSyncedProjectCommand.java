package net.lorrerel.JXDK.commands.syncedproject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.collections.EmptyNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetUsersCommand;

/**
 * Get the list of users who are eligible for giving access to Synced Project
 *
 */
public class GetEligibleUsersForSyncedProjectCommand extends AbstractCommand<NodeCollection>
{

  /**
   * Both fields are passed to the Synced Project lookup; a null path is forwarded unchanged.
   */
  private String guid = null;
  private String path = null;

  /**
   * Create the command with Synced Project GUID and path
   * 
   * @param guid
   *          the GUID
   * @param path
   *          the custom path of Synced Project
   * @return a new command
   */
  public static GetEligibleUsersForSyncedProjectCommand create(String guid, String path)
  {
    GetEligibleUsersForSyncedProjectCommand cmd = CommandFactory.getInstance().createParam(GetEligibleUsersForSyncedProjectCommand.class);
    cmd.setGuid(guid);
    cmd.setPath(path);
    return cmd;
  }

  /**
   * Create the command
   * 
   * @return a new command
   */
  public static GetEligibleUsersForSyncedProjectCommand create()
  {
    return CommandFactory.getInstance().createParam(GetEligibleUsersForSyncedProjectCommand.class);
  }

  /**
   * Get GUID of Synced Project
   *
   * @return the GUID
   */
  public String getGuid()
  {
    return guid;
  }

  /**
   * Set GUID of Synced Project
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

  @Override
  protected AbstractVisitorCommand<NodeCollection> internalCommand()
  {
    return new AbstractVisitorCommand<NodeCollection>()
    {

      @Override
      public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException
      {
        // Get Synced Project with GUID
        FolderNode syncedProject = SyncedProjectUtilities.getProjectByGuidAndPath(node, guid, path);
        if (null != syncedProject)
        {
          // Keyed by user name, so a user in several of the owner's groups appears only once, and
          // the last node visited for that name is the one kept.
          Map<String, UserBaseNode> result = new HashMap<String, UserBaseNode>();
          // Get the owner of Synced Project
          String ownerName = syncedProject.getOwnerName();
          // An owner name that is null or empty is treated as an unknown owner and fails the
          // command rather than returning an empty list.
          if (null != ownerName && ownerName.length() > 0)
          {
            // Get the list of groups that the owner of Synced Project belongs to
            final Set<UserBaseNode> groups = new HashSet<UserBaseNode>();
            GetUsersCommand getGroupsCmd = GetUsersCommand.create();
            getGroupsCmd.setUserName(ownerName);
            getGroupsCmd.setReturnGroupsEnabled(true);
            // Asking for groups as well means each returned node's parent can be the group it sits
            // in, which the visitor below relies on.
            NodeCollection userNodes = getGroupsCmd.executeGetUsers(getHandler(), node.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS));
            userNodes.foreach(getHandler(), new AbstractVisitorCommand<Void>()
            {
              @Override
              public void visitUserBase(UserBaseNode userNode) throws CommandFailedException, OperationVetoException
              {
                // Only nodes whose parent is a user group contribute; nodes whose parent is
                // anything else are skipped.
                if (userNode.getParent() instanceof UserGroupNode)
                {
                  UserGroupNode usersGroup = (UserGroupNode)userNode.getParent();
                  // The general Users and Everyone folders are excluded, otherwise every user in
                  // the project would become eligible.
                  if (!node.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS).equals(usersGroup)
                      && !node.getSpecialFolder(ProjectNode.FolderType.FOLDER_EVERYONE).equals(usersGroup))
                  {
                    groups.add(usersGroup);
                  }
                }
              }
            });

            // With no qualifying groups the result is an empty collection, not an error.
            if (groups.size() > 0)
            {
              // Get all users from these groups, only users who belong to these groups
              // can be eligible for Synced Project
              for (UserBaseNode group : groups)
              {
                group.children().foreach(getHandler(), new AbstractVisitorCommand<Void>()
                {
                  @Override
                  public void visitUserBase(UserBaseNode userNode) throws CommandFailedException, OperationVetoException
                  {
                    // Only direct children of each group are visited, so members of nested groups
                    // are not collected unless they are direct children.
                    result.put(userNode.getName(), userNode);
                  }
                });
              }
              // The order of the result follows the HashMap, so it is not stable between runs.
              setResult(new NodeListNodeCollection(result.values()));
            }
            else
            {
              setResult(new EmptyNodeCollection());
            }
          }
          else
          {
            throw new CommandFailedException("Unable to identify Synced Project Owner");
          }
        }
        else
        {
          throw new CommandFailedException("Synced Project not found");
        }
      }
    };
  }
}
