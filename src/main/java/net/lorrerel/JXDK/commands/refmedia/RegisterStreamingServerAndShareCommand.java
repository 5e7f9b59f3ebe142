/*
 * A command that registers a streaming server and share with the project containing the node it
 * runs on. The server name and share path are copied from the StreamingServerInfo at creation. The
 * visitor redirects a visited db item to its project node, and there sends one
 * registerStreamingServerAndShare request carrying both values.
 */
package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class RegisterStreamingServerAndShareCommand extends AbstractCommand<Void> {
	
	/**
	 * Null is rejected here because the constructor dereferences info without checking.
	 */
	public static RegisterStreamingServerAndShareCommand create(StreamingServerInfo info) {
		if(info == null) {
			throw new NullPointerException("info");
		}
		
		return new RegisterStreamingServerAndShareCommand(info);
	}
	
	private final String streamingServer;
	private final String share;
	
	private RegisterStreamingServerAndShareCommand(StreamingServerInfo info) {
		this.streamingServer = info.getStreamingServer();
		this.share = info.getSharePath();
	}

	@Override
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				// Re-dispatches to the project, so the request targets the project node rather
				// than the item the command was given.
				JXDKUtilities.getProjectNode(node).accept(this);
			}
			
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
				getNodeAccessor().requests(node).registerStreamingServerAndShare()
					.streamingServer(RegisterStreamingServerAndShareCommand.this.streamingServer)
					.sharePath(RegisterStreamingServerAndShareCommand.this.share)
					.execute();
			}
		};
	}

}
