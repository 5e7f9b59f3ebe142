/*
 * Creates a shot list in a folder in three stages. First it creates a new sequence master mob
 * through the bulk master mob update, carrying the display name, the shot list flag, the frame
 * rate and one dependency per distinct segment clip. Then it streams the segments as XML, and an
 * optional head frame, into properties of the resolved target node. Last it stores any
 * annotations. The setters must be called before execute. The returned token records the target's
 * modification time, which UpdateShotlistCommand compares to detect later changes.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoSet;
import com.dratetro.workgroup.abplugins.commands.SetMasterMobInfoBulkCommand;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.SetAnnotationsCommand;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Instant;

/**
 * Stores a new shot list in a folder: a sequence (with the segment clips as its dependencies)
 * flagged as shot list, holding the segments and time code offset, the annotations and a head frame.
 */
public class CreateShotListCommand
{
	/**
	 * The list is copied in the constructor, so later changes to the caller's list do not reach
	 * the command.
	 */
	private final List<Segment> segments;
	private final String name;
	private URI headFrame;
	/**
	 * Empty by default, so execute skips storing annotations unless setAnnotations supplied some.
	 */
	private Collection<AnnotationInfo> annotations = Collections.emptyList();
	private int timeCodeOffset;

	/** The stored shot list: its link in the folder and the token of updates. */
	public static class Result
	{
		private final DbNode node;
		private final UpdateToken updateToken;

		Result(DbNode node, UpdateToken updateToken)
		{
			this.node = node;
			this.updateToken = updateToken;
		}

		public DbNode getNode()
		{
			return node;
		}

		public UpdateToken getUpdateToken()
		{
			return updateToken;
		}
	}

	public static CreateShotListCommand create(List<Segment> segments, String name)
	{
		return new CreateShotListCommand(segments, name);
	}

	private CreateShotListCommand(List<Segment> segments, String name)
	{
		this.segments = new ArrayList<Segment>(segments);
		this.name = name;
	}

	public void setHeadFrame(URI headFrame)
	{
		this.headFrame = headFrame;
	}

	public void setAnnotations(Collection<AnnotationInfo> annotations)
	{
		this.annotations = annotations;
	}

	/** The time code of the first frame, in frames. */
	public void setTimeCodeOffset(int timeCodeOffset)
	{
		this.timeCodeOffset = timeCodeOffset;
	}

	/** The stored form of the segments; the frame rate is that of the first segment's clip. */
	ShotlistFormat toFormat() throws CommandFailedException
	{
		List<ShotlistFormat.Entry> entries = new ArrayList<ShotlistFormat.Entry>();
		for (Segment segment : segments)
			entries.add(new ShotlistFormat.Entry(segment.getClip().getName(), segment.getOffset(), segment.getDuration()));
		// The frame rate is read as text from the first segment's clip. execute rejects an empty
		// segment list before calling this method, which get(0) needs.
		float fps = Float.parseFloat(segments.get(0).getClip().properties().getString(AvPropertyKeys.FPS));
		return new ShotlistFormat(fps, timeCodeOffset, entries);
	}

	static void write(DbNode node, PropertyKey key, InputStream in) throws CommandFailedException
	{
		// Both streams are closed on leaving, including the caller's input stream, so write takes
		// ownership of in.
		try (InputStream source = in; OutputStream out = node.properties().getOutputStream(key))
		{
			byte[] buffer = new byte[65536];
			for (int n; (n = source.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
		catch (IOException e)
		{
			throw new CommandFailedException(e);
		}
	}

	static UpdateToken token(DbNode target) throws CommandFailedException
	{
		target.properties().flush(PropertyKey.SMOT_DIRECT);
		// When no modification time is present, the token falls back to Instant.EPOCH, so a token
		// is still built.
		return new UpdateToken(target.getName(), target.properties().getInstant(PropertyKey.SMOT_DIRECT, Instant.EPOCH));
	}

	public Result execute(ResponseHandler handler, FolderNode folder) throws CommandFailedException, OperationVetoException
	{
		if (segments.isEmpty())
			throw new CommandFailedException("Empty shotlist");
		ShotlistFormat format = toFormat();
		// A fresh random UMID becomes the new sequence's mob id. It is also the key used to look
		// up this sequence in the bulk results below.
		String mobId = JXDKUtilities.randomUMID().toString();
		MasterMobInfoSet info = new MasterMobInfoSet(folder, mobId, AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
		PropertyList properties = new PropertyList();
		properties.put(PropertyKey.DISPLAY_NAME_FORWARD, name);
		properties.put(ShotlistFormat.IS_SHOTLIST, "1");
		properties.put(AvPropertyKeys.FPS, Float.toString(format.fps));
		info.setPropertyUpdateList(properties);
		// LinkedHashSet drops repeated clips while keeping their first order. For example,
		// segments from clips A, B, A give the dependencies A, B.
		Set<String> clips = new LinkedHashSet<String>();
		for (ShotlistFormat.Entry entry : format.entries)
			clips.add(entry.mobId);
		info.setDependencyUpdateIds(new ArrayList<String>(clips));
		DbNode link = SetMasterMobInfoBulkCommand.create(Collections.singletonList(info)).executeSetMasterMobInfoBulk(handler, folder)
			.getResults().get(mobId).getReturnNode();
		// The content is written to the node the link resolves to, not to the link itself. The
		// returned Result still holds the link.
		DbNode target = AvUtil.resolveNode(link);
		write(target, ShotlistFormat.CONTENT, new java.io.ByteArrayInputStream(format.toXML().getBytes(StandardCharsets.UTF_8)));
		if (headFrame != null)
		{
			try
			{
				// The URI must name a file for new File to accept it. An IOException from opening
				// the file is wrapped in CommandFailedException, just like write's own failures.
				write(target, AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET, new FileInputStream(new File(headFrame)));
			}
			catch (IOException e)
			{
				throw new CommandFailedException(e);
			}
		}
		if (!annotations.isEmpty())
			SetAnnotationsCommand.create(annotations).execute(handler, target);
		// The token is taken after all writes, so it matches the state this command left.
		return new Result(link, token(target));
	}
}
