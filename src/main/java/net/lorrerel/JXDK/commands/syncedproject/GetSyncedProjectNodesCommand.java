package net.lorrerel.JXDK.commands.syncedproject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKConstants;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Command that gets nodes from Synced Project
 * .
 */
public class GetSyncedProjectNodesCommand extends AbstractCommand<NodeCollection>
{
  /**
   * When null, the folder lookup is done without a GUID.
   */
  private String nodeGUID;
  private String possibleParentPath;
  private String nodeType = null;

  /**
   * Private constructor: instances are obtained through the create methods via CommandFactory.
   */
  private GetSyncedProjectNodesCommand()
  {

  }

  /**
   * Create command to get Synced Project node by GUID
   * 
   * @param nodeGUID
   *          the GUID of Synced Project
   * @return a new command
   */
  public static GetSyncedProjectNodesCommand create(String nodeGUID)
  {
    GetSyncedProjectNodesCommand command = CommandFactory.getInstance().createParam(GetSyncedProjectNodesCommand.class);
    command.nodeGUID = nodeGUID;
    return command;
  }

  /**
   * Create command to get Synced Project nodes
   * 
   * @return a new command
   */
  public static GetSyncedProjectNodesCommand create()
  {
    return CommandFactory.getInstance().createParam(GetSyncedProjectNodesCommand.class);
  }

  /**
   * Set possible parent path of Synced Project
   *
   * @param possibleParentPath
   *          the parent path
   */
  public void setPossibleParentPath(String possibleParentPath)
  {
    this.possibleParentPath = possibleParentPath;
  }

  /**
   * @param nodeGUID
   *          the nodeGUID to set
   */
  public void setNodeGUID(String nodeGUID)
  {
    this.nodeGUID = nodeGUID;
  }

  /**
   * Set node type to refine the search
   * 
   * @param nodeType
   *          the node type
   */
  public void setNodeType(String nodeType)
  {
    this.nodeType = nodeType;
  }

  @Override
  protected AbstractVisitorCommand<NodeCollection> internalCommand()
  {
    return new AbstractVisitorCommand<NodeCollection>()
    {
      @Override
      public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException
      {
        NodeCollection nodes = getNodes(node, nodeGUID, possibleParentPath, nodeType, getHandler());
        setResult(nodes);
      }
    };
  }

  /**
   * Synced Project folders within a specific folder node
   * .
   * 
   * @param node
   *          the folder node
   * @param nodeGUID
   *          the node GUID
   * @param possibleParentPath
   *          the parent path
   * @param nodeType
   *          the node type
   * @param handler
   *          the handler
   * @return node collection
   * @throws CommandFailedException
   *           if command failed
   * @throws OperationVetoException
   *           if operation vetoed
   */
  private static NodeCollection getNodes(FolderNode node, String nodeGUID, String possibleParentPath, String nodeType, ResponseHandler handler)
      throws CommandFailedException, OperationVetoException
  {
    ProjectNode project = JXDKUtilities.getProjectNode(node);
    SyncedProjectUtilities.checkCapability(project, GetSyncedProjectNodesCommand.class);
    // Get Synced Project folder that has matching GUID
    FolderNode folder = SyncedProjectUtilities.getFolder(project, nodeGUID, possibleParentPath, handler, true);
    // The folder's children are filtered to the allowed Synced Project types.
    return SyncedProjectUtilities.getChildrenFolders(folder, getAllowedTypes(nodeType));
  }

  /**
   * A null or unrecognised type string turns into null here, which widens the filter to every type
   * instead of failing.
   */
  static Collection<JXDKConstants.SyncedProjectType> getAllowedTypes(String filterNodeType)
  {
    JXDKConstants.SyncedProjectType type = JXDKConstants.SyncedProjectType.fromString(filterNodeType, null);
    if (null == type)
    {
      return allAllowedTypes();
    }
    // Collections.singleton returns an immutable set, so callers must not modify the result.
    return Collections.singleton(type);
  }

  /**
   * A fresh mutable list each call, so callers may change it without affecting other calls.
   */
  static Collection<JXDKConstants.SyncedProjectType> allAllowedTypes()
  {
    List<JXDKConstants.SyncedProjectType> list = new ArrayList<JXDKConstants.SyncedProjectType>();
    list.add(JXDKConstants.SyncedProjectType.FOLDER);
    list.add(JXDKConstants.SyncedProjectType.BIN);
    list.add(JXDKConstants.SyncedProjectType.TRASH);
    return list;
  }
}
