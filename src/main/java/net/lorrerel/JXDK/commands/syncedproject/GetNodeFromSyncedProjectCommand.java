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
 * Command that gets a node from a Synced Project
 */
public class GetNodeFromSyncedProjectCommand extends AbstractCommand<FolderNode>
{
  private String guid;
  private String dbPath = null;
  /**
   * Stored by setModifiedDate but not read by this command.
   */
  private String modifiedDate;

  /**
   * Private constructor: instances are obtained through the create methods via CommandFactory.
   */
  private GetNodeFromSyncedProjectCommand()
  {
  }
  /**
   * Creates a new command for getting a Synced Project folder by GUID.
   * 
   * @param guid
   *          the Synced Project GUID
   * 
   * @return the command
   */
  public static GetNodeFromSyncedProjectCommand create(String guid)
  {
    GetNodeFromSyncedProjectCommand addCmd = CommandFactory.getInstance().createParam(GetNodeFromSyncedProjectCommand.class);
    addCmd.guid = guid;
    return addCmd;
  }

  /**
   * Creates a new command for getting a Synced Project folder.
   * 
   * @return the command
   */
  public static GetNodeFromSyncedProjectCommand create()
  {
    return CommandFactory.getInstance().createParam(GetNodeFromSyncedProjectCommand.class);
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
   * Sets path
   */
  public void setDbPath(String dbPath)
  {
    this.dbPath = dbPath;
  }

  /**
   * Sets modified date
   */
  public void setModifiedDate(String modifiedDate)
  {
    this.modifiedDate = modifiedDate;
  }

  @Override
  protected AbstractVisitorCommand<FolderNode> internalCommand()
  {
    return new AbstractVisitorCommand<FolderNode>()
    {
      @Override
      public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
      {
        // The command is run on a folder, so the owning project is resolved from it before the
        // capability check.
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        SyncedProjectUtilities.checkCapability(project, GetNodeFromSyncedProjectCommand.class);
        // The database path narrows the GUID search; the final true argument is passed the same
        // way as in GetSyncedProjectNodesCommand.
        FolderNode newFolder = SyncedProjectUtilities.getFolder(project, guid, dbPath, getHandler(), true);
        setResult(newFolder);
      }
    };
  }
}
