/*
 * Resolves a project's Synced Project trash folder. It follows the same visitor steps as the
 * root-folder command, but looks up the trash name. On a project node, it checks this command's
 * capability, then returns null when the feature is disabled. Otherwise it returns the node found
 * under the trash name the utilities give for that project.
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
 * Command that gets the trash folder of Synced Project.
 * <p>
 *
 */
public class GetTrashFolderOfSyncedProjectsCommand extends AbstractCommand<FolderNode>
{

  /**
   * Create the command
   * 
   * @return a new command
   */
  public static GetTrashFolderOfSyncedProjectsCommand create()
  {
    return CommandFactory.getInstance().createParam(GetTrashFolderOfSyncedProjectsCommand.class);
  }

  @Override
  protected AbstractVisitorCommand<FolderNode> internalCommand()
  {
    return new AbstractVisitorCommand<FolderNode>()
    {

      @Override
      public void visitProject(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException
      {
        // The capability check comes first, so it runs even when the feature turns out to be
        // disabled.
        SyncedProjectUtilities.checkCapability(projectNode, GetTrashFolderOfSyncedProjectsCommand.class);

        // No trash folder when the "Synced Project" feature is not enabled
        if (!SyncedProjectUtilities.syncedProjectFeatureEnabled(projectNode))
        {
          setResult(null);
        }
        else
        {
          // The found node is cast to FolderNode, so a non-folder node at that name would throw
          // ClassCastException. A null lookup result would pass through the cast unchanged.
          FolderNode root = (FolderNode)JXDKUtilities.findNode(projectNode,
              SyncedProjectUtilities.getNameOfSyncedProjectTrash(projectNode));
          setResult(root);
        }
      }
    };
  }
}
