package com.dratetro.workgroup.abplugins.commands;

import java.util.Arrays;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.RecursiveFlushPropertiesCommand;

/**
 * The RemoveContainerReservationCommand command removes a reservation on a given Interplay container.
 * The command includes the possibility to remove the reservation on a specific user.
 *
 */
public class RemoveContainerReservationCommand extends AbstractCommand
{
	private UserNode reserver;
	private boolean recursive = false;


	protected RemoveContainerReservationCommand()
	{

	}

	/**
	 * Creates the command instance to remove a reservation on a given user
	 * 
	 * @param reserver
	 *            the reserver
	 * @see CommandFactory#createParam(Class)
	 */
	public static RemoveContainerReservationCommand create(final UserNode reserver)
	{
		// Removal for one user is not recursive by default.
		return create(reserver, false);
	}

	/**
	 * Creates the command instance for all reserver
	 * The reserver field is set to null (all users). 
	 * 
	 * @param recursive
	 *             remove reservations recursively
	 * @see CommandFactory#createParam(Class)
	 */
	public static RemoveContainerReservationCommand create(boolean recursive)
	{
		// A null reserver here means reservations of all users are removed.
		return create(null, recursive);
	}	
	
	/**
	 * Creates the command instance
	 * 
	 * @param reserver
	 *             the reserver
	 * @param recursive
	 *             remove reservations recursively
	 * @see CommandFactory#createParam(Class)
	 */
	public static RemoveContainerReservationCommand create(final UserNode reserver, boolean recursive)
	{
		CommandFactory factory = CommandFactory.getInstance();
		RemoveContainerReservationCommand cmd = factory.createParam(RemoveContainerReservationCommand.class);
		cmd.setReserver(reserver);
		cmd.setRecursive(recursive);
		return cmd;
	}



	/**
	 * Sets the user who holds the reservation to remove.
	 * 
	 * @param reserver
	 *            The reserver to set.
	 */
	public void setReserver(UserNode reserver)
	{
		this.reserver = reserver;
	}



	/**
	 * Returns the user who holds the reservation to be removed.
	 * 
	 * @return Returns the reserver.
	 */
	public UserNode getReserver()
	{
		return reserver;
	}



	/**
	 * Returns the status of the recursive deletion.
	 * 
	 * @return true if the command is recursive
	 */
	public boolean isRecursive()
	{
		return recursive;
	}



	/**
	 * Sets the command process to recursive.
	 * 
	 * @param recursive
	 *             true if the command is recursive
	 */
	public void setRecursive(boolean recursive)
	{
		this.recursive = recursive;
	}



	/**
	 * Removes the reservation of the given node.
	 * 
	 * @param responseHandler
	 *             the response handler
	 * @param node
	 *             the node
	 * @throws CommandFailedException
	 *             Command failed
	 * @throws OperationVetoException
	 *             The command failed because of a veto in the request parameters. This is usually
	 *             caused by insufficient rights for a specific operation, e.g. when someone tries to
	 *             reserve a node without having the right credentials.
	 */
	public void executeRemoveContainerReservation(ResponseHandler responseHandler, final Node node) throws CommandFailedException, OperationVetoException
	{
		execute(responseHandler, node);
	}



	/**
	 * @see AbstractCommand#internalCommand()
	 */
	protected AbstractVisitorCommand internalCommand()
	{

		return new AbstractVisitorCommand<Void>()
		{

			public void visitVersionControlFolder(final VersionControlFolderNode node) throws CommandFailedException, OperationVetoException
			{
				// The outer catch ensures the reservation properties are flushed even if removal
				// fails part-way, because some reservations may already be gone and cached values
				// would be stale.
				try
				{
					try
					{
						getNodeAccessor().requests(node).removeReservations().setReserver(RemoveContainerReservationCommand.this.getReserver()).setHandler(getHandler()).setRecursive(RemoveContainerReservationCommand.this.isRecursive()).execute();
					}
					catch (CommandFailedException ex)
					{
						// The inner catch only rethrows; any exception, including unchecked ones,
						// reaches the outer handler.
						throw ex;
					}
				}
				catch (Throwable ex)
				{
					// refresh the reservation properties even when the removal failed
					RecursiveFlushPropertiesCommand flushCmd = RecursiveFlushPropertiesCommand.create(true);
					List<PropertyKey> keys = Arrays.asList(PropertyKey.RESERVED_PROPERTY_INHERIT, PropertyKey.RESERVATION_EXPIRATION_AGGREGATE);
					flushCmd.setKeys(keys);

					try
					{
						// If this flush is vetoed, the resulting CommandFailedException replaces
						// the original removal error.
						flushCmd.executeRecursiveFlushProperties(getHandler(), node);
					}
					catch (OperationVetoException flushEx)
					{
						throw new CommandFailedException(flushEx);
					}
					// The original removal error is rethrown after the flush so the caller still
					// sees why removal failed.
					throw ex;
				}
				// refresh the reservation properties of the folder tree
				RecursiveFlushPropertiesCommand flushCmd = RecursiveFlushPropertiesCommand.create(true);
				List<PropertyKey> keys = Arrays.asList(PropertyKey.RESERVED_PROPERTY_INHERIT, PropertyKey.RESERVATION_EXPIRATION_AGGREGATE);
				flushCmd.setKeys(keys);

				try
				{
					flushCmd.executeRecursiveFlushProperties(getHandler(), node);
				}
				catch (OperationVetoException e)
				{
					throw new CommandFailedException(e);
				}
			}
		};
	}
}
