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
import net.lorrerel.common.Instant;

/**
 * The CreateContainerReservationCommand creates reservations to a given Interplay
 * asset.
 *
 */
public class CreateContainerReservationCommand extends AbstractCommand<Void>
{
	private UserNode  reserver;
	private Instant   expirationDate;


	/**
	 * Creates the command instance. Sets the reserver field.
	 * 
	 * @see CommandFactory#createParam(Class)
	 */
	public static CreateContainerReservationCommand create(final UserNode reserver)
	{
		CommandFactory factory = CommandFactory.getInstance();
		// Instances come from the factory rather than the protected constructor.
		CreateContainerReservationCommand cmd = factory.createParam(CreateContainerReservationCommand.class);
		// setReserver rejects null, so a command built here always has a reserver.
		cmd.setReserver(reserver);
		return cmd;
	}



	protected CreateContainerReservationCommand()
	{
	}



	/**
	 * Sets the date on which the reservation expires.
	 * 
	 * @param expirationDate
	 *            The expirationDate to set. Can be null if the reservation is
	 *            terminated manually.
	 */
	public void setExpirationDate(Instant expirationDate)
	{
		this.expirationDate = expirationDate;
	}



	/**
	 * Returns the date on which the reservation expires.
	 * Can be null if the reservation is terminated manually
	 * 
	 * @return Returns the expirationDate.
	 */
	public Instant getExpirationDate()
	{
		return expirationDate;
	}



	/**
	 * Sets the user who holds the reservation.
	 * 
	 * @param reserver
	 *            The reserver to set.
	 * @throws NullPointerException
	 *          if reserver is null
	 */
	public void setReserver(UserNode reserver)
	{
		if (reserver == null)
			throw new NullPointerException("reserver");
		this.reserver = reserver;
	}



	/**
	 * Returns the user who holds the reservation.
	 * 
	 * @return Returns the reserver.
	 */
	public UserNode getReserver()
	{
		return reserver;
	}



	/**
	 * Creates reservations for the given container.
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
	public void executeCreateContainerReservation(ResponseHandler responseHandler, final Node node) throws CommandFailedException, OperationVetoException
	{
		execute(responseHandler, node);
	}



	/**
	 * @see AbstractCommand#internalCommand()
	 */
	protected AbstractVisitorCommand<Void> internalCommand()
	{
		return new AbstractVisitorCommand<Void>()
		{
			public void visitVersionControlFolder(final VersionControlFolderNode node) throws CommandFailedException, OperationVetoException
			{
				// Expiration may be null, which passes "no expiry" through to the request.
				getNodeAccessor().requests(node).createReservations().setReserver(CreateContainerReservationCommand.this.getReserver()).setHandler(getHandler()).setExpiration(CreateContainerReservationCommand.this.getExpirationDate()).execute();

				// refresh the reservation properties of the folder tree
				RecursiveFlushPropertiesCommand flushCmd = RecursiveFlushPropertiesCommand.create(true);
				// Only the inherited-reservation and aggregate-expiration properties are flushed,
				// because creating a reservation on a folder changes what its subtree reports for
				// them.
				List<PropertyKey> keys = Arrays.asList(PropertyKey.RESERVED_PROPERTY_INHERIT, PropertyKey.RESERVATION_EXPIRATION_AGGREGATE);
				flushCmd.setKeys(keys);

				// A veto while flushing is rethrown as a failure, since the reservation itself was
				// already created and the caller cannot retry it as a rights problem.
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
