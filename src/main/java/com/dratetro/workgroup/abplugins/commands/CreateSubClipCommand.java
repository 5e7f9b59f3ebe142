/*
 * Creates a subclip of a master clip as a new master mob in a folder. create fixes the master,
 * name, offset and duration; setHeadFrame and setAnnotations are optional and take effect only if
 * called before execute. execute reads the master's frame rate and start, then creates the mob
 * with a random mob id, the subclip mime type, time-code properties and a dependency on the
 * master. It then writes the head frame and annotations to the resolved target.
 */
package com.dratetro.workgroup.abplugins.commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;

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
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Stores a new subclip of a master clip in a folder: a part (offset and duration in frames) of
 * the master clip, with its own start time code, annotations and head frame.
 */
public class CreateSubClipCommand
{
	private final DbNode masterClip;
	private final String name;
	private final long offset;
	private final long duration;
	private URI headFrame;
	/**
	 * Defaults to an empty list, so execute sets no annotations unless setAnnotations is called.
	 */
	private Collection<AnnotationInfo> annotations = Collections.emptyList();

	public static CreateSubClipCommand create(DbNode masterClip, String name, long offset, long duration)
	{
		return new CreateSubClipCommand(masterClip, name, offset, duration);
	}

	private CreateSubClipCommand(DbNode masterClip, String name, long offset, long duration)
	{
		this.masterClip = masterClip;
		this.name = name;
		this.offset = offset;
		this.duration = duration;
	}

	public void setHeadFrame(URI headFrame)
	{
		this.headFrame = headFrame;
	}

	public void setAnnotations(Collection<AnnotationInfo> annotations)
	{
		this.annotations = annotations;
	}

	/** The properties of the subclip: name, the master's frame rate, start (master start plus offset) and duration as time codes. */
	PropertyList createProperties(float fps, String masterStart) throws CommandFailedException
	{
		try
		{
			// The subclip's start and duration keep the master's drop-frame setting.
			boolean dropFrame = TimeCode.isDropFrame(masterStart);
			// The offset is narrowed to int and added in frames, so a master start of 1000 frames
			// plus an offset of 50 gives a start of 1050.
			int start = TimeCode.valueOf(fps, masterStart).toFrames() + (int) offset;
			PropertyList properties = new PropertyList();
			properties.put(PropertyKey.DISPLAY_NAME_FORWARD, name);
			properties.put(AvPropertyKeys.FPS, Float.toString(fps));
			properties.put(AvPropertyKeys.START, TimeCode.valueOf(fps, dropFrame, start).toString());
			properties.put(AvPropertyKeys.DURATION, TimeCode.valueOf(fps, dropFrame, (int) duration).toString());
			return properties;
		}
		catch (ParseException e)
		{
			// A master start that TimeCode cannot parse ends the command before anything is
			// created.
			throw new CommandFailedException(e);
		}
	}

	public Object execute(ResponseHandler handler, FolderNode folder) throws CommandFailedException, OperationVetoException
	{
		DbNode master = AvUtil.resolveNode(masterClip);
		// FPS is read without a default, so parseFloat throws if the master lacks the property or
		// it is not a number.
		float fps = Float.parseFloat(master.properties().getString(AvPropertyKeys.FPS));
		String mobId = JXDKUtilities.randomUMID().toString();
		MasterMobInfoSet info = new MasterMobInfoSet(folder, mobId, AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP);
		// A master without a start time code counts from "00:00:00:00".
		info.setPropertyUpdateList(createProperties(fps, master.properties().getString(AvPropertyKeys.START, "00:00:00:00")));
		info.setDependencyUpdateIds(Collections.singletonList(master.getName()));
		// The result is looked up by the new mob id, and its return node is the link in the folder
		// that execute returns.
		DbNode link = SetMasterMobInfoBulkCommand.create(Collections.singletonList(info)).executeSetMasterMobInfoBulk(handler, folder)
			.getResults().get(mobId).getReturnNode();
		// The head frame and annotations go to the resolved target, not to the link.
		DbNode target = AvUtil.resolveNode(link);
		if (headFrame != null)
		{
			// new File(URI) accepts only file URIs, and try-with-resources closes both streams
			// even when the copy fails.
			try (InputStream in = new FileInputStream(new File(headFrame));
				OutputStream out = target.properties().getOutputStream(AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET))
			{
				byte[] buffer = new byte[65536];
				// Copies in 64 KiB chunks until read returns -1 at end of file.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			}
			catch (IOException e)
			{
				throw new CommandFailedException(e);
			}
		}
		if (!annotations.isEmpty())
			SetAnnotationsCommand.create(annotations).execute(handler, target);
		return link;
	}
}
