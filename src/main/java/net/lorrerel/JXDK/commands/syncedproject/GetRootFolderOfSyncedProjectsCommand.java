/*
 * Resolves the folder that holds a project's Synced Projects. The visitor acts only on a project
 * node: it checks this command's capability, then returns null when the feature is off. Otherwise
 * it returns the node that the utilities find under that project's root name.
 */
package net.lorrerel.JXDK.commands.syncedproject;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Command that gets the root folder of Synced Project.
 *
 */
public class GetRootFolderOfSyncedProjectsCommand extends AbstractCommand<FolderNode>
{

  /**
   * Create the command
   * 
   * @return a new command
   */
  public static GetRootFolderOfSyncedProjectsCommand create()
  {
    return CommandFactory.getInstance().createParam(GetRootFolderOfSyncedProjectsCommand.class);
  }

  @Override
  protected AbstractVisitorCommand<FolderNode> internalCommand()
  {
    return new AbstractVisitorCommand<FolderNode>()
    {

      @Override
      public void visitProject(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException
      {
        // The capability check runs before the feature test, so it applies whether or not the
        // feature is enabled.
        SyncedProjectUtilities.checkCapability(projectNode, GetRootFolderOfSyncedProjectsCommand.class);

        // No root folder when the "Synced Project" feature is not enabled
        if (!SyncedProjectUtilities.syncedProjectFeatureEnabled(projectNode))
        {
          setResult(null);
        }
        else
        {
          // The lookup result is cast to FolderNode, so a non-folder node under that name would
          // throw ClassCastException. A null lookup result would pass through the cast unchanged.
          FolderNode root = (FolderNode)JXDKUtilities.findNode(projectNode, SyncedProjectUtilities.getNameOfSyncedProjectRoot(projectNode));
          setResult(root);
        }
      }
    };
  }
}
