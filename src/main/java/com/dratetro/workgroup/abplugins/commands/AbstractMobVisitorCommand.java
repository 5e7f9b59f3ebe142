package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;

/**
 * Walks the mob tree of a clip: for each mob it is told on the way down (pushDown), then walks the
 * mobs the clip consists of, then is told on the way up (popUp); file mobs are visited instead.
 */
public abstract class AbstractMobVisitorCommand implements Command<Void>
{
	protected abstract void pushDown(ResponseHandler handler, Node node) throws CommandFailedException;

	protected abstract void popUp(ResponseHandler handler, Node node) throws CommandFailedException;

	protected abstract void visitFileMob(ResponseHandler handler, Node node) throws CommandFailedException;

	private static final class Accessor extends NodeAccessor
	{
		static final Accessor INSTANCE = new Accessor();
	}

	/** The mobs the master mob consists of, by default its mob relations. */
	protected NodeCollection getMasterMobChildren(DbNode node) throws CommandFailedException, OperationVetoException
	{
		// Subclasses may override this to walk other children. The default asks for relations with
		// backwards off.
		return Accessor.INSTANCE.requests(node).mobRelations().backwards(false).execute().getRelations();
	}

	public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		// Links resolve to their asset here. A node that resolves to nothing ends the visit with
		// no callback at all.
		DbNode mob = InterplayUtil.resolveNode(node);
		if (mob == null)
			return null;
		// The mime type is compared ignoring case. A node without one reads as not a file mob and
		// is walked like a clip.
		if (AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB.equalsIgnoreCase(mob.properties().getString(PropertyKey.MIMETYPE_FORWARD, "")))
		{
			// File mobs are leaves: they get neither pushDown nor popUp, and their relations are
			// not walked.
			visitFileMob(handler, mob);
			return null;
		}
		// Order is fixed: pushDown, then every child's whole subtree, then popUp. Each child
		// passes through execute again, so it is resolved and checked for being a file mob.
		pushDown(handler, mob);
		for (Node child : Algorithms.toCollection(getMasterMobChildren(mob)))
			execute(handler, child);
		popUp(handler, mob);
		return null;
	}
}
