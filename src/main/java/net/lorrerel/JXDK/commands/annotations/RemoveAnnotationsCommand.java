package net.lorrerel.JXDK.commands.annotations;

import com.dratetro.workgroup.media.util.UMID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

/**
 * <p>
 * This command removes a list of annotation from a particular movie, as 
 * specified by the client application.
 * </p>
 *
 */
public class RemoveAnnotationsCommand extends AbstractCommand<Void>
{
	/**
	 * Creates a command.
	 */
	protected RemoveAnnotationsCommand()
	{
	}

	/**
	 * Creates a command with a UID list to be removed.
	 * @param ids UIDs of annotations.
	 * @return A new command. Not null.
	 */
	public static RemoveAnnotationsCommand create(Collection<UMID> ids)
	{
		final RemoveAnnotationsCommand cmd = new RemoveAnnotationsCommand();
		cmd.setIds(ids);
		return cmd;
	}

	public Collection<UMID> getIds()
	{
		return ids;
	}
	public void setIds(Collection<UMID> ids)
	{
		// A snapshot is taken, so later changes to the caller's collection do not affect the
		// command. A null collection fails here.
		this.ids = Collections.unmodifiableList(new ArrayList<UMID>(ids));
	}
	private Collection<UMID> ids;

	@Override
	protected AbstractVisitorCommand<Void> internalCommand()
	{
		return new AbstractVisitorCommand<Void>()
		{
			@Override
			public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException
			{
				// Links are resolved to their target asset before removing.
				node.acceptOnTarget(this);
			}

			@Override
			public void visitAbstractAssetFile(AbstractAssetFileNode node) throws CommandFailedException, OperationVetoException
			{
				// The command's handler is passed on to the request.
				getNodeAccessor().requests(node)
					.removeAnnotations()
						.setIds(ids)
						.setHandler(getHandler())
						.execute();
			}
		};
	}
}
