/*
 * Fetches the attachments of a message node as a NodeCollection. It issues a messageAttachments
 * request configured with the command's ResolveParam. The visitor overrides visitMessage only, so
 * message nodes are the only ones it handles.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.params.ResolveParam;

public class GetMessageAttachmentsCommand extends AbstractCommand<NodeCollection>
{
	private ResolveParam resolveParam;

	protected GetMessageAttachmentsCommand()
	{
        resolveParam = new ResolveParam();
    }
	
	public static GetMessageAttachmentsCommand create()
	{
		return CommandFactory.getInstance().createParam(GetMessageAttachmentsCommand.class);
	}
	
	public void setResolveParam( ResolveParam resolveParam )
	{
		// Stores a copy so later changes to the caller's object do not affect this command.
		// Passing null fails with a NullPointerException from the clone call.
		this.resolveParam = (ResolveParam) resolveParam.clone();
	}
	
	public ResolveParam getResolveParam()
	{
		// Returns a copy so callers cannot change the command's parameter in place.
		return (ResolveParam) resolveParam.clone();
	}
	
	public NodeCollection executeGetMessageAttachments(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(handler, node);
	}

	@Override
	protected AbstractVisitorCommand<NodeCollection> internalCommand()
	{
		return new AbstractVisitorCommand<NodeCollection>()
		{
			@Override
			public void visitMessage(MessageNode node) throws CommandFailedException
			{
				// Uses the command's own ResolveParam directly; no copy is needed because the
				// getter and setter never expose it.
				setResult(getNodeAccessor().requests(node).messageAttachments().resolveParam(GetMessageAttachmentsCommand.this.resolveParam).execute().collection());
			}
		};
	}
}
