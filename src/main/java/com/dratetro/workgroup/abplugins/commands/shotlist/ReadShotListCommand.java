/*
 * Reads a shot list back from a sequence node. It resolves the node, checks the shot list flag and
 * the stored XML, and parses the XML. It then looks up each segment's clip by mob id in the node's
 * project and gathers the annotations, the time code offset and a fresh update token.
 * UpdateShotlistCommand later compares that token against the current one.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Reads a stored shot list: its segments (with their clips), annotations, time code offset and
 * update token.
 */
public class ReadShotListCommand
{
	/**
	 * Passed on to GetAnnotationsCommand; it stays false unless setRetrieveThumbnails is called.
	 */
	private boolean retrieveThumbnails;

	public static ReadShotListCommand create()
	{
		return new ReadShotListCommand();
	}

	private ReadShotListCommand()
	{
	}

	public ReadShotListCommand setRetrieveThumbnails(boolean retrieveThumbnails)
	{
		this.retrieveThumbnails = retrieveThumbnails;
		return this;
	}

	/**
	 * @throws NotAShotlistException if the sequence is no shot list (with a cause when it holds a
	 *             shot list but lacks the flag)
	 */
	public ShotlistInfo execute(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException
	{
		DbNode target = AvUtil.resolveNode(node);
		if (target == null)
			throw new NotAShotlistException("Not a clip: " + node);
		target.properties().flushAll(java.util.Arrays.asList(ShotlistFormat.IS_SHOTLIST));
		boolean flagged = "1".equals(target.properties().getString(ShotlistFormat.IS_SHOTLIST, null));
		String xml = read(target);
		// There are four cases. Flag and XML together read the shot list, and a flag without XML
		// fails with CommandFailedException. XML without the flag throws NotAShotlistException
		// with a cause that carries the XML. Neither flag nor XML throws NotAShotlistException
		// with no cause.
		if (!flagged)
		{
			if (xml == null)
				throw new NotAShotlistException("Sequence " + target.getName() + " is no shot list");
			throw new NotAShotlistException("Sequence " + target.getName() + " lacks the shot list flag", new CommandFailedException(xml));
		}
		if (xml == null)
			throw new CommandFailedException("Shot list " + target.getName() + " has no segments");
		ShotlistFormat format = ShotlistFormat.fromXML(xml);
		List<Segment> segments = new ArrayList<Segment>();
		for (ShotlistFormat.Entry entry : format.entries)
		{
			// Each mob id must match at least one clip in the project; when several match, the
			// first one returned is used.
			List<AbstractAssetFileNode> clips = AvUtil.fastMobIDLookup(JXDKUtilities.getProjectNode(target), entry.mobId);
			if (clips.isEmpty())
				throw new CommandFailedException("Clip " + entry.mobId + " of shot list " + target.getName() + " not found");
			segments.add(new Segment(clips.get(0), entry.offset, entry.duration));
		}
		// The stored offset in frames becomes a TimeCode at the shot list's frame rate, with drop
		// frame chosen from that rate.
		TimeCode offset = TimeCode.valueOf(format.fps, TimeCode.isDropFrameFromFPS(format.fps), format.timeCodeOffset);
		return new ShotlistInfo(segments, GetAnnotationsCommand.create().setRetrieveThumbnails(retrieveThumbnails).execute(handler, target).values(),
			offset, CreateShotListCommand.token(target));
	}

	/** The stored segments, or null if the node has none. */
	private static String read(DbNode target) throws CommandFailedException
	{
		// A missing stream and an empty stream both give null, so execute treats them alike as a
		// sequence with no segments.
		InputStream stream = target.properties().getInputStream(ShotlistFormat.CONTENT);
		if (stream == null)
			return null;
		try (InputStream in = stream)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			return bytes.size() == 0 ? null : new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}
}
