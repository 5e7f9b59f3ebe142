/*
 * A command that asks the project containing the visited node to replace one registered streaming
 * server and share pair with another. Both pairs are copied from their StreamingServerInfo objects
 * when the command is created. A visited db item is forwarded to its project, where a single
 * renameStreamingServerAndShare request carries the old and new server names and share paths
 * together.
 */
package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class RenameStreamingServerAndShareCommand extends AbstractCommand<Void> {

	/**
	 * Both arguments are required, because the constructor reads from each without a null check.
	 */
	public static RenameStreamingServerAndShareCommand create(StreamingServerInfo oldInfo, StreamingServerInfo newInfo) {
		if(oldInfo == null) {
			throw new NullPointerException("oldInfo");
		}
		if(newInfo == null) {
			throw new NullPointerException("newInfo");
		}
		
		return new RenameStreamingServerAndShareCommand(oldInfo, newInfo);
	}
	
	private final String oldStreamingServer;
	private final String oldShare;
	private final String newStreamingServer;
	private final String newShare;
	
	private RenameStreamingServerAndShareCommand(StreamingServerInfo oldInfo, StreamingServerInfo newInfo) {
		this.oldStreamingServer = oldInfo.getStreamingServer();
		this.oldShare = oldInfo.getSharePath();

		this.newStreamingServer = newInfo.getStreamingServer();
		this.newShare = newInfo.getSharePath();
	}
	
	@Override
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				// Forwards to the project node so the rename request is made against the project,
				// not the item itself.
				JXDKUtilities.getProjectNode(node).accept(this);
			}
			
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
				getNodeAccessor().requests(node).renameStreamingServerAndShare()
					.oldStreamingServer(RenameStreamingServerAndShareCommand.this.oldStreamingServer)
					.oldSharePath(RenameStreamingServerAndShareCommand.this.oldShare)
					.newStreamingServer(RenameStreamingServerAndShareCommand.this.newStreamingServer)
					.newSharePath(RenameStreamingServerAndShareCommand.this.newShare)
					.execute();
			}
		};
	}

}
