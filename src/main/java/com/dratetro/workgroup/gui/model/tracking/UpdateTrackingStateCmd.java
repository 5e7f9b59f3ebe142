/*
 * Computes a tracking state for every mob id in a tracking graph and writes it onto that mob's
 * asset nodes. The toolkit-less entry points first resolve the graph with ResolveTrackingGraphCmd
 * using the stored param, then hand the toolkit to the main overload. For each mob id, one
 * TrackingState is built from entries grouped by host type in ORDERED_TYPES order. It is
 * serialized to XML into the TRACKING_STATE property of each node from getNodesBy, and a link
 * update then runs on that node. The toolkit is returned so callers can reuse it.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvUpdateLinksCommand;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.MediaCoverage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

public class UpdateTrackingStateCmd implements Command<TrackingToolkit> {

	private final TrackingGraphParam param;
	/**
	 * Sets the order of entries in every state: all ONLINE entries come first, then all ARCHIVE
	 * entries.
	 */
	private final static List<HostType> ORDERED_TYPES = Arrays
			.asList(HostType.ONLINE, HostType.ARCHIVE);

	public UpdateTrackingStateCmd(TrackingGraphParam param) {
		this.param = param;
	}

	public final TrackingToolkit execute(ResponseHandler responseHandler)
			throws CommandFailedException, OperationVetoException {
		// The Node argument is never read by the overload it passes to.
		return execute(responseHandler, (Node) null);
	}

	public final TrackingToolkit execute(ResponseHandler responseHandler, Node nullNode)
			throws CommandFailedException, OperationVetoException {

		ResolveTrackingGraphCmd resolve = new ResolveTrackingGraphCmd(param);
		TrackingToolkit toolkit = resolve.execute(responseHandler);
		return execute(responseHandler, toolkit);
	}

	public TrackingToolkit execute(ResponseHandler responseHandler, TrackingToolkit toolkit)
			throws CommandFailedException, OperationVetoException {

		Collection<String> mobIds = toolkit.getMobIds();
		for (String mobId : mobIds) {
			// The state is computed once per mob id and the same XML is written to all of that
			// mob's nodes.
			TrackingState state = createTrackingState(responseHandler, toolkit, mobId);
			Collection<AbstractAssetFileNode> nodes = toolkit.getNodesBy(mobId);
			for (AbstractAssetFileNode orginalAssest : nodes) {
				orginalAssest.properties().set(AvPropertyKeys.TRACKING_STATE,
						TrackingState.toXML(state));
				updateLinks(responseHandler, orginalAssest);
			}
		}
		return toolkit;
	}

	private TrackingState createTrackingState(ResponseHandler responseHandler,
			TrackingToolkit toolkit, String mobId) throws CommandFailedException,
			OperationVetoException {
		List<TrackingStateEntry> entries = new ArrayList<TrackingStateEntry>();
		for (HostType hostType : ORDERED_TYPES) {
			List<ProjectNode> projects = toolkit.getProjectsBy(hostType);
			// With no project of this type, a single placeholder entry is added (empty server
			// name, empty GUID, UNKNOWN), so every host type stays represented. For example, two
			// online projects and no archive project give three entries: online, online, UNKNOWN
			// archive.
			if (projects.isEmpty()) {
				MediaCoverage state = MediaCoverage.UNKNOWN;
				entries.add(new TrackingStateEntry("", new ProjectGUID(""), state, hostType));
			} else {
				for (ProjectNode project : projects) {
					Node mobNode = toolkit.getNodeBy(project, mobId);
					ProjectGUID guid = project.getGUID();
					MediaCoverage state = getOnlineState(responseHandler, mobNode);
					entries.add(new TrackingStateEntry(project.getServerName(), guid, state,
							hostType));

				}
			}
		}

		return TrackingState.createFromEntries(entries);
	}

	private void updateLinks(ResponseHandler responseHandler, AbstractAssetFileNode orginalAssest)
			throws CommandFailedException, OperationVetoException {
		AvUpdateLinksCommand cmd = new AvUpdateLinksCommand();
		cmd.setFlags(3);
		// Runs right after the property is set, once for each asset node.
		cmd.execute(responseHandler, orginalAssest);
	}

	private MediaCoverage getOnlineState(ResponseHandler responseHandler, Node node)
			throws OperationVetoException, CommandFailedException {

		// A project that has no node for the mob id counts as OFFLINE.
		if (node == null) {
			return MediaCoverage.OFFLINE;
		}

		UpdateClipStatusCommand command = UpdateClipStatusCommand.create();
		// Refreshes the node's clip status first, so the MEDIA_STATUS read next is current; if
		// that property is absent, the result is OFFLINE.
		command.execute(responseHandler, node);
		String mediaStatus = node.properties().getString(AvPropertyKeys.MEDIA_STATUS, null);
		return mediaStatus != null ? MediaCoverage.fromServerValue(mediaStatus)
				: MediaCoverage.OFFLINE;

	}
}
