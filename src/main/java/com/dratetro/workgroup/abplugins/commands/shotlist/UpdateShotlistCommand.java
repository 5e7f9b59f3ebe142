package com.dratetro.workgroup.abplugins.commands.shotlist;

import java.util.Collection;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.SetAnnotationsCommand;

/**
 * Stores changed annotations of a shot list, provided it was not modified since the update token;
 * otherwise the policy decides: fail, or ask the user whether to overwrite.
 */
public class UpdateShotlistCommand
{
	/** What happens when the shot list changed since it was read. */
	public enum Policy
	{
		FAIL, ASK_USER, OVERWRITE
	}

	private final Collection<AnnotationInfo> annotations;
	private final UpdateToken token;
	/**
	 * FAIL by default, so a command whose policy is never set does not overwrite another change.
	 */
	private Policy policy = Policy.FAIL;

	public static UpdateShotlistCommand create(Collection<AnnotationInfo> annotations, UpdateToken token)
	{
		return new UpdateShotlistCommand(annotations, token);
	}

	private UpdateShotlistCommand(Collection<AnnotationInfo> annotations, UpdateToken token)
	{
		this.annotations = annotations;
		this.token = token;
	}

	public void setPolicy(Policy policy)
	{
		this.policy = policy;
	}

	/** Whether the update may be written over the shot list's current state. */
	boolean mayOverwrite(UpdateToken current, ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException
	{
		// An unchanged shot list may always be written, whatever the policy.
		if (current.equals(token) || policy == Policy.OVERWRITE)
			return true;
		if (policy == Policy.FAIL)
			throw new CommandFailedException(InterplayLegacyLocalization.getInstance().formatMessage(
				"com.dratetro.workgroup.abplugins.commands.shotlist.UpdateShotlistCommand.modified", new Object[] {node.getDisplayName()}));
		// Overwrite is option 0 and Cancel is option 1, and only an answer of 0 allows the write.
		String[] options = {InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.commands.shotlist.UpdateShotlistCommand.overwrite"),
			InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.options.Cancel")};
		return handler.fireUserEvent(node, InterplayLegacyLocalization.getInstance().formatMessage(
			"com.dratetro.workgroup.abplugins.commands.shotlist.UpdateShotlistCommand.modified", new Object[] {node.getDisplayName()}),
			"UpdateShotlistCommand.Modified", options, 1) == 0;
	}

	/** @return the token of the updated shot list */
	public Object execute(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException
	{
		DbNode target = AvUtil.resolveNode(node);
		if (target == null)
			throw new NotAShotlistException("Not a clip: " + node);
		// A refusal by the user ends the command with a veto rather than a failure. The token is
		// read from the resolved node, while the message shows the given node's name.
		if (!mayOverwrite(CreateShotListCommand.token(target), handler, node))
			throw new OperationVetoException();
		SetAnnotationsCommand.create(annotations).execute(handler, target);
		// A fresh token taken after the write, for the next update to start from.
		return CreateShotListCommand.token(target);
	}
}
