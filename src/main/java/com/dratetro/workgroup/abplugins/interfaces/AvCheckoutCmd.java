/*
 * Setters configure one check-out; executeCheckOut then finds the clip, derives the output path
 * and sends a single check-out request through a visitor on the clip. A moniker takes precedence
 * over the mob id, and the type picks a head frame or a binary. The derived path is stored back in
 * the field, so getOutputFile reports it afterwards, and later runs on the same instance reuse it.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.io.File;
import java.util.List;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.requests.CheckOutMobResponse;

/**
 * Checks a clip out of a project, given by moniker or mob id, into a file for an editor: its AAF
 * binary, or with type "jpg" its head frame. Without an output file the file is named after the
 * mob id in the output folder.
 */
public class AvCheckoutCmd implements Command<DbNode>
{
	private static final String HEADFRAME_TYPE = "jpg";

	private String moniker;
	private String id;
	private String type = "aaf";
	private String outputFile;
	private String outputDir;
	private boolean mergeDRM;

	public static AvCheckoutCmd create()
	{
		return new AvCheckoutCmd();
	}

	public void setMoniker(String moniker)
	{
		this.moniker = moniker;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/** "jpg" checks the head frame out. */
	public void setType(String type)
	{
		this.type = type;
	}

	public void setOutputFile(String outputFile)
	{
		this.outputFile = outputFile;
	}

	public void setOutputDir(String outputDir)
	{
		this.outputDir = outputDir;
	}

	public void setMergeDRM(boolean mergeDRM)
	{
		this.mergeDRM = mergeDRM;
	}

	/** The file written by the last check-out. */
	public String getOutputFile()
	{
		return outputFile;
	}

	/**
	 * When a moniker is set, the id is ignored; when several clips share one mob id, the first in
	 * the lookup's order is used.
	 */
	private DbNode findClip(ProjectNode project) throws CommandFailedException
	{
		if (moniker != null)
		{
			Node node = AvUtil.getNodeFromMoniker(project, moniker);
			if (node instanceof DbNode)
				return (DbNode) node;
			throw new CommandFailedException("No clip for moniker " + moniker);
		}
		List<AbstractAssetFileNode> clips = AvUtil.fastMobIDLookup(project, id);
		if (clips.isEmpty())
			throw new CommandFailedException("No clip with mob id " + id);
		return clips.get(0);
	}

	public DbNode executeCheckOut(ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException
	{
		final DbNode clip = findClip(project);
		// Example: dir "/tmp", clip name "M1" and type "aaf" give "/tmp/M1.aaf"; with neither a
		// file nor a dir set, outputFile stays null and is passed on as null.
		if (outputFile == null && outputDir != null)
			outputFile = new File(outputDir, clip.getName() + "." + type).getPath();
		// The type match ignores case, so "JPG" also selects the head frame; mergeDRM applies only
		// to the binary check-out.
		final boolean headframe = HEADFRAME_TYPE.equalsIgnoreCase(type);
		CheckOutMobResponse response = new AbstractVisitorCommand<CheckOutMobResponse>()
		{
			@Override
			public void visitDbItem(DbNode node) throws CommandFailedException
			{
				setResult(headframe ? getNodeAccessor().requests(node).checkOutMob().headframeFile(outputFile).execute()
					: getNodeAccessor().requests(node).checkOutMob().binaryFile(outputFile).mergeDRM(mergeDRM).execute());
			}
		}.execute(handler, clip);
		// A null response means the visitor never set a result; both that and a response that did
		// not succeed become a CommandFailedException.
		if (response == null || !response.succeeded())
			throw new CommandFailedException("Check-out of " + clip.getName() + " to " + outputFile + " failed");
		return clip;
	}

	/**
	 * The node must be a project; any other node fails the cast.
	 */
	public DbNode execute(ResponseHandler handler, Node project) throws CommandFailedException, OperationVetoException
	{
		return executeCheckOut(handler, (ProjectNode) project);
	}
}
