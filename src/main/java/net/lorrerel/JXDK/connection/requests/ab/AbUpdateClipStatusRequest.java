/*
 * Updates the status of clips under the factory's cached node and reports which mob ids changed.
 * It first picks a status lookup, either a media-indexer quality lookup or a database lookup. It
 * then builds an update command from that lookup, the update metrics and the ids to ignore. A
 * visitor wraps the command and walks the node. The same set of mob ids that was handed to the
 * command is returned in the response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.commands.CommandAccessor;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DatabaseStatusLookup;
import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.QualityManagerLookup;
import com.dratetro.workgroup.abplugins.util.StatusLookup;

import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusRequest;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusResponse;

public final class AbUpdateClipStatusRequest extends UpdateClipStatusRequest {
	private AbRequestFactory requests;

	public AbUpdateClipStatusRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	@Override
	public UpdateClipStatusResponse execute() throws CommandFailedException {
		Node node = requests.cached(Node.class);
		Set<String> updatedMobIds = new HashSet<String>();
		// The media-indexer lookup is chosen only when the request asks for it and the node is not
		// an archive node. Otherwise the database lookup is used.
		StatusLookup lookup = useMediaIndexer(node) ? createMediaIndexerLookup(node) : createDatabaseLookup();
		@SuppressWarnings("deprecation")
		Command<?> cmd = CommandAccessor.getInstance().updateMobStatusCommand(
				lookup, updateMetrics(), ignoreMobIds(), updatedMobIds);
		NodeVisitor usv = CommandAccessor.getInstance().updateMobVisitor(ResponseHandler.NULL_RESPONSE_HANDLER, cmd);
		try {
			// The visitor runs the command over the node and its contents. Results reach the
			// caller only through the updatedMobIds set.
			node.accept(usv);
		} catch (OperationVetoException e) {
			// A veto is not expected here, so it is rethrown as an AssertionError rather than as a
			// CommandFailedException.
			throw new AssertionError(e);
		}
		return new AbUpdateClipStatusResponse(updatedMobIds);
	}
	

	private boolean useMediaIndexer(Node node) throws CommandFailedException {
		// The request's own media-indexer flag is combined with an archive-node check, so archive
		// nodes always fall back to the database lookup.
		return useMediaIndexer() && !AvUtil.isArchiveNode(node);
	}

	private StatusLookup createDatabaseLookup() {
		return new DatabaseStatusLookup();
	}

	private StatusLookup createMediaIndexerLookup(Node node) throws CommandFailedException {
		// This opens or obtains a media indexer connection for the node, so it can throw
		// CommandFailedException while the lookup is being chosen.
		return new QualityManagerLookup(DefaultMediaIndexerConnection.getConnection(node));
	}
}
