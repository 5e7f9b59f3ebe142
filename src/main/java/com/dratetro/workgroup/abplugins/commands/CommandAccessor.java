package com.dratetro.workgroup.abplugins.commands;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.MediaCoverage;
import com.dratetro.workgroup.abplugins.util.StatusLookup;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.UpdateMetrics;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;

/**
 * Gives the requests of the connection layer the commands that update the media status of clips.
 */
public final class CommandAccessor
{
	private static final CommandAccessor INSTANCE = new CommandAccessor();

	private CommandAccessor()
	{
	}

	public static CommandAccessor getInstance()
	{
		return INSTANCE;
	}

	/** The media status for the online states of a clip's media files: all, none or some of them online. */
	static MediaCoverage coverage(Collection<Boolean> online)
	{
		// No files, or none online, gives OFFLINE. For example, {true, false} gives PARTIAL and
		// {true, true} gives ONLINE. Null states count as neither, so {true, null} gives ONLINE.
		if (online.isEmpty() || !online.contains(Boolean.TRUE))
			return MediaCoverage.OFFLINE;
		return online.contains(Boolean.FALSE) ? MediaCoverage.PARTIAL : MediaCoverage.ONLINE;
	}

	/**
	 * A command that sets the media status of a clip from the lookup, skipping the given mob ids
	 * and adding the ids of the clips whose status changed.
	 *
	 * @deprecated reached through the update clip status request only
	 */
	@Deprecated
	public Command<Void> updateMobStatusCommand(final StatusLookup lookup, final UpdateMetrics metrics, final Set<String> ignoreMobIds,
		final Set<String> updatedMobIds)
	{
		return new Command<Void>()
		{
			public Void execute(final ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
			{
				final DbNode clip = InterplayUtil.resolveNode(node);
				// Clips that do not resolve, or whose mob id is ignored, are skipped. ignoreMobIds
				// may be null, but updatedMobIds must not be.
				if (clip == null || (ignoreMobIds != null && ignoreMobIds.contains(clip.getName())))
					return null;
				Callable<Map<String, Boolean>> lookupCall = new Callable<Map<String, Boolean>>()
				{
					public Map<String, Boolean> call() throws Exception
					{
						return lookup.getFileMobsOnline(handler, clip);
					}
				};
				// The metrics are optional. With metrics, the lookup is timed under "lookup".
				Map<String, Boolean> online = metrics != null ? metrics.timeOperation("lookup", lookupCall) : lookup.getFileMobsOnline(handler, clip);
				String status = coverage(online.values()).getServerValue();
				// The stored status is flushed before it is read, so the comparison uses a fresh
				// value.
				clip.properties().flush(AvPropertyKeys.MEDIA_STATUS);
				// The status is only written when it differs. A clip without a status gets one
				// written, because equals(null) is false.
				if (!status.equals(clip.properties().getString(AvPropertyKeys.MEDIA_STATUS, null)))
				{
					clip.properties().set(AvPropertyKeys.MEDIA_STATUS, status);
					// updatedMobIds must allow additions.
					updatedMobIds.add(clip.getName());
				}
				return null;
			}
		};
	}

	/**
	 * A visitor that runs the command on each clip in or below the node it visits; file mobs are
	 * left out.
	 */
	public NodeVisitor updateMobVisitor(final ResponseHandler handler, final Command<?> command)
	{
		return new DefaultNodeVisitor()
		{
			@Override
			public void visitFolder(FolderNode folder) throws CommandFailedException, OperationVetoException
			{
				// Folders are walked all the way down; each child takes this same visitor.
				for (Node child : net.lorrerel.JXDK.collections.Algorithms.toCollection(folder.children()))
					child.accept(this);
			}

			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
			{
				String mimeType = node.properties().getString(PropertyKey.MIMETYPE_FORWARD, "");
				// File mobs are matched ignoring case, but the MIME type must appear exactly in
				// the list; other items are skipped.
				if (!AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB.equalsIgnoreCase(mimeType) && InterplayUtil.getAvidMimeTypes().contains(mimeType))
					command.execute(handler, node);
			}
		};
	}
}
