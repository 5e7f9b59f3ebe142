/*
 * A command that removes a streaming server and share registration from the project containing the
 * visited node. The server name and share path are copied from the StreamingServerInfo when the
 * command is created. A visited db item is forwarded to its project, which sends one
 * unregisterStreamingServerAndShare request with both values.
 */
package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class UnregisterStreamingServerAndShareCommand extends AbstractCommand<Void> {
	
	/**
	 * Null is rejected here because the constructor reads from info directly.
	 */
	public static UnregisterStreamingServerAndShareCommand create(StreamingServerInfo info) {
		if(info == null) {
			throw new NullPointerException("info");
		}
		
		return new UnregisterStreamingServerAndShareCommand(info);
	}
	
	private final String streamingServer;
	private final String share;
	
	private UnregisterStreamingServerAndShareCommand(StreamingServerInfo info) {
		this.streamingServer = info.getStreamingServer();
		this.share = info.getSharePath();
	}

	@Override
	protected AbstractVisitorCommand<Void> internalCommand() {
		return new AbstractVisitorCommand<Void>() {
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
				// Sends visiting on to the project node, so the unregister request always targets
				// the project.
				JXDKUtilities.getProjectNode(node).accept(this);
			}
			
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
				getNodeAccessor().requests(node).unregisterStreamingServerAndShare()
					.streamingServer(UnregisterStreamingServerAndShareCommand.this.streamingServer)
					.share(UnregisterStreamingServerAndShareCommand.this.share)
					.execute();
			}
		};
	}

}
