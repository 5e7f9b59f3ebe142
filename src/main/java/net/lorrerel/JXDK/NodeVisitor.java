/*
 * Declares one callback per node type, so code that walks nodes can handle each kind in its own
 * method. visitNode is the general entry for a Node without a dedicated method. Every method may
 * throw CommandFailedException to report a failed command, or OperationVetoException to stop the
 * current operation, so an implementation can end a walk from any visit.
 */
package net.lorrerel.JXDK;

/**
 * Implementations must supply every method, since none has a default body; a visitor that cares
 * about only a few node types still has to stub the rest.
 */
public interface NodeVisitor {

	//
	// General visitors
	//

	void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException;

	void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException;

	void visitWorkspace(WorkspaceNode node) throws CommandFailedException, OperationVetoException;

	void visitAppData(AppDataNode node) throws CommandFailedException, OperationVetoException;

	void visitSystemFile(SystemFileNode node) throws CommandFailedException, OperationVetoException;

	void visitSystemFolder(SystemFolderNode node) throws CommandFailedException, OperationVetoException;

	void visitVersion(VersionNode node) throws CommandFailedException, OperationVetoException;

	void visitLabel(LabelNode node) throws CommandFailedException, OperationVetoException;

	void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException, OperationVetoException;

	void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException;

	void visitHistoryContainer(HistoryContainerNode node) throws CommandFailedException, OperationVetoException;

	void visitVirtual(VirtualNode node) throws CommandFailedException, OperationVetoException;

	void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException;

	void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException;

	void visitMessenger(MessengerNode node) throws CommandFailedException, OperationVetoException;

	void visitMessage(MessageNode node) throws CommandFailedException, OperationVetoException;

	void visitUserGroup(UserGroupNode node) throws CommandFailedException, OperationVetoException;

	void visitUser(UserNode node) throws CommandFailedException, OperationVetoException;

	void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException;

	void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException;

	void visitDeletedFolder(DeletedFolderNode node) throws CommandFailedException, OperationVetoException;

	void visitDeletedFile(DeletedFileNode node) throws CommandFailedException, OperationVetoException;

	/**
	 * Takes the base type DeletedItemsFolderBaseNode rather than a concrete class, so one method
	 * covers any node of that type, while deleted files and deleted folders have their own
	 * methods.
	 */
	void visitDeletedItemsFolder(DeletedItemsFolderBaseNode node) throws CommandFailedException, OperationVetoException;

	void visitRole(RoleNode node) throws CommandFailedException, OperationVetoException;

	//
	// Extendable Visitor & Fallback Node
	//

	void visitNode(Node node) throws CommandFailedException, OperationVetoException;

}
