package com.dratetro.workgroup.abplugins.commands;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetReservationsResponse;

/**
 * Retrieves the reservations on a given container
 *
 */
public class EnumContainerReservationsCommand extends AbstractCommand<List<ContainerReservation>>
{

	private boolean inherited;

	/**
	 * Creates the command instance
	 * 
	 * @see CommandFactory#createParam(Class)
	 */
	public static EnumContainerReservationsCommand create()
	{
		CommandFactory factory = CommandFactory.getInstance();
		return factory.createParam(EnumContainerReservationsCommand.class);
	}

	protected EnumContainerReservationsCommand()
	{
		// Inherited reservations are included by default; callers wanting only those set directly
		// on the container must turn this off.
		this.inherited = true;
	}

	public void setInherited(boolean inherited)
	{
		this.inherited = inherited;
	}

	public boolean isInherited()
	{
		return inherited;
	}

	/**
	 * Retrieves the reservations for the given container.
	 * 
	 * @param responseHandler
	 *             the response handler
	 * @param node
	 *             the node
	 * @throws CommandFailedException
	 *             Command failed
	 * @return the retrieved reservations
	 * @throws OperationVetoException
	 *             The command failed because of a veto in the request parameters. This is usually
	 *             caused by insufficient rights for a specific operation, e.g. when someone tries to
	 *             reserve a node without having the right credentials.
	 */
	public List<ContainerReservation> executeEnumContainerReservations(ResponseHandler responseHandler, final Node node) throws CommandFailedException, OperationVetoException
	{
		return execute(responseHandler, node);
	}



	/**
	 * @see AbstractCommand#internalCommand()
	 */
	protected AbstractVisitorCommand<List<ContainerReservation>> internalCommand()
	{
		return new AbstractVisitorCommand<List<ContainerReservation>>()
		{
			public void visitVersionControlFolder(final VersionControlFolderNode node) throws CommandFailedException, OperationVetoException
			{
				// The response is cast to GetReservationsResponse; the result list is handed back
				// as returned by the response.
				GetReservationsResponse response = getNodeAccessor().requests(node).getReservations().setHandler(getHandler()).setInherited(EnumContainerReservationsCommand.this.isInherited()).execute();
				List<ContainerReservation> resultList = response.getReservations();
				setResult(resultList);
			}
		};
	}
}
