/*
 * Gives each visit method of NodeVisitor an empty body. A subclass therefore overrides only the
 * node types it handles, and every other type is visited with no effect and no exception. The
 * class holds no fields, so all behaviour comes from overrides.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.WorkspaceNode;

/**
 * Stub for NodeVisitor.
 */
public class NodeVisitorAdapter implements NodeVisitor {
    /**
     * Protected, so the adapter is created only as the base of a subclass or by code in this
     * package.
     */
    protected NodeVisitorAdapter() {
    }

    /**
     * Each method declares CommandFailedException and OperationVetoException, so overrides may
     * throw either. An override cannot add other checked exceptions.
     */
    public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitHistoryContainer(HistoryContainerNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitVirtual(VirtualNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitLabel(LabelNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitMessage(MessageNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitMessenger(MessengerNode node) throws CommandFailedException, OperationVetoException {
    }

    /**
     * Like the rest, visitNode does nothing here, so calling super from an override adds no work.
     */
    public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
    }

    /**
     * Visiting a project does nothing unless a subclass overrides this method.
     */
    public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitAppData(AppDataNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitSystemFile(SystemFileNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitSystemFolder(SystemFolderNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitUser(UserNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitUserGroup(UserGroupNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitVersion(VersionNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
    }

    /**
     * Empty for version control folders as well as files, so any walk over folder children must
     * come from a subclass.
     */
    public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitWorkspace(WorkspaceNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitDeletedFile(DeletedFileNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitDeletedFolder(DeletedFolderNode node) throws CommandFailedException, OperationVetoException {
    }

    /**
     * The deleted-item visits are empty too, so a visitor built on this class ignores trash
     * content unless it overrides them.
     */
    public void visitDeletedItemsFolder(DeletedItemsFolderBaseNode node) throws CommandFailedException, OperationVetoException {
    }

    public void visitRole(RoleNode node) throws CommandFailedException, OperationVetoException {
    }
}
