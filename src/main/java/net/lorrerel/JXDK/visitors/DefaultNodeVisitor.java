/*
 * Gives each visit method a default that forwards the node to the visit method of a more general
 * node type, so every call climbs a fixed chain that ends in visitNode, which does nothing. For
 * example, visitReferencedAsset goes to visitLink, visitVersionControlFile, visitFile, visitDbItem
 * and finally visitNode. Subclasses override only the levels they need and still receive the more
 * specific node types routed through them. The class also holds one static NodeAccessor that every
 * subclass reaches through getNodeAccessor.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.WorkspaceNode;

/**
 * An empty callback class for cms nodes. Each visit method delegates to the
 * visit method of the more general node type.
 */
public class DefaultNodeVisitor implements NodeVisitor
{

  /**
   * Creates a new DefaultNodeVisitor
   */
  protected DefaultNodeVisitor()
  {
  }

  public void visitAbstractAssetFile(AbstractAssetFileNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Asset files skip visitVersionControlFile and go straight to visitFile.
    visitFile(node);
  }

  public void visitAbstractAssetFolder(AbstractAssetFolderNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Asset folders are routed as version-controlled folders, so a subclass overriding
    // visitVersionControlFolder also handles them.
    visitVersionControlFolder(node);
  }

  public void visitDeletedFile(DeletedFileNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitFile(node);
  }

  public void visitDeletedFolder(DeletedFolderNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitFolder(node);
  }

  public void visitDeletedItemsFolder(DeletedItemsFolderBaseNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitFolder(node);

  }

  public void visitHistoryContainer(HistoryContainerNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitVirtual(node);
  }

  public void visitLabel(LabelNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Labels and versions both climb through visitHistory and then visitDbItem.
    visitHistory(node);
  }

  public void visitLink(LinkNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitVersionControlFile(node);
  }

  public void visitReferencedAsset(ReferencedAssetNode node)
          throws CommandFailedException, OperationVetoException
  {
    // A referenced asset is treated as a link and so continues through visitVersionControlFile and
    // visitFile.
    visitLink(node);
  }

  public void visitMessage(MessageNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Messages are routed as files, not through visitMessenger.
    visitFile(node);
  }

  public void visitMessenger(MessengerNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitVirtual(node);
  }

  /**
   * Does nothing, by default.
   * @param node the node to visit
   */
  public void visitNode(Node node)
          throws CommandFailedException, OperationVetoException
  {
  }

  public void visitProject(ProjectNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Projects are treated as version-controlled folders, so a visitor overriding
    // visitVersionControlFolder also processes projects.
    visitVersionControlFolder(node);
  }

  public void visitServer(ServerNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Servers skip every DbNode level and go directly to visitNode.
    visitNode(node);

  }

  public void visitAppData(AppDataNode node)
          throws CommandFailedException, OperationVetoException
  {
    // The assert is checked only when assertions are enabled; without them, a node that is not a
    // DbNode fails at the cast with ClassCastException.
    assert node instanceof DbNode;

    visitDbItem((DbNode)node);

  }

  public void visitSystemFile(SystemFileNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitFile(node);

  }

  public void visitSystemFolder(SystemFolderNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitFolder(node);

  }

  public void visitUserBase(UserBaseNode node)
          throws CommandFailedException, OperationVetoException
  {
    // User bases are system folders, so users, user groups and roles all reach visitSystemFolder
    // and then visitFolder.
    visitSystemFolder(node);
  }

  public void visitUser(UserNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Users reach visitUserBase, and from there visitSystemFolder and visitFolder.
    visitUserBase(node);
  }

  public void visitUserGroup(UserGroupNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitUserBase(node);

  }

  public void visitVersion(VersionNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitHistory(node);
  }

  public void visitVersionControlFile(VersionControlFileNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitFile(node);
  }

  public void visitVersionControlFolder(VersionControlFolderNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitFolder(node);
  }
  
  public void visitWorkspace(WorkspaceNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitVirtual(node);
  }

  public void visitHistory(HistoryNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitDbItem(node);
  }
  
  public void visitVirtual(VirtualNode node)
          throws CommandFailedException, OperationVetoException
  {
    // Virtual nodes, which include workspaces, messengers and history containers, bypass
    // visitDbItem.
    visitNode(node);
  }

  public void visitFile(FileNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitDbItem(node);
  }

  public void visitFolder(FolderNode node)
          throws CommandFailedException, OperationVetoException
  {
    visitDbItem(node);
  }

  public void visitDbItem(DbNode node)
          throws CommandFailedException, OperationVetoException
  {
    // The common last stop for files, folders, history items and app data before visitNode.
    visitNode(node);
  }
  
  public void visitRole(RoleNode node)
    throws CommandFailedException, OperationVetoException
  {
    // Roles share the user-base route through visitSystemFolder.
    visitSystemFolder(node);
  }

  protected static NodeAccessor getNodeAccessor()
  {
    return nodeAccessor;
  }

/**
 * Created once when the class loads and handed to every visitor subclass by getNodeAccessor.
 */
private static NodeAccessor nodeAccessor = new DefaultNodeVisitor.VisitorNodeAccessor();
  /**
   * The NodeAccessor subclass shared by the visitors.
   */
  private static class VisitorNodeAccessor extends NodeAccessor { }

}
