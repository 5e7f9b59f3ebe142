package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.ContentFrozenAttribute;
import net.lorrerel.JXDK.attributes.LocationFrozenAttribute;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.ToStringHelper;

/**
 * Freezes or unfreezes the location and/or content of a folder node.
 */
public class FreezeCommand extends AbstractCommand<Void>
{
	
// -------------------------------------------------------------------------------------------------------------------
// Static functions

	/**
	 * Creates a new <code>FreezeCommand</code> instance. 
	 * @return a new <code>FreezeCommand</code> instance
	 */
	public static FreezeCommand create()
	{
		CommandFactory factory = CommandFactory.getInstance();
		return factory.createParam(FreezeCommand.class);
	}

// -------------------------------------------------------------------------------------------------------------------
// Instance constructors
	
	/**
	 * The sole constructor, which is protected. To create a new <code>FreezeCommand</code> instance, use this class's
	 * {@link #create()} method.
	 */
	protected FreezeCommand()
	{
	}

// -------------------------------------------------------------------------------------------------------------------
// Variables
	
	private Boolean locationFrozen = null;
	/**
	 * Both fields start as null, so a command whose setters are never called asks the server to
	 * change nothing.
	 */
	private Boolean contentFrozen  = null;

// -------------------------------------------------------------------------------------------------------------------
// public methods
	
	/**
	 * Gets an indication as to whether or not content is frozen on the node. 
	 * @return <code>true</code> if the content is being frozen;
	 *         <code>false</code> if the content is being unfrozen;
	 *         <code>null</code> if the content status is not being changed.
	 */
	public Boolean getContentFrozen()
	{
		return contentFrozen;
	}
	
	/**
	 * Sets an indication as to whether or not content is frozen on the node. 
	 * @param contentFrozen <code>true</code> to indicate that the content is to be frozen;
	 *                      <code>false</code> if the content is to be unfrozen;
	 *                      <code>null</code> if the content status is not to be changed.
	 */
	public void setContentFrozen(Boolean contentFrozen)
	{
		this.contentFrozen = contentFrozen;
	}

	/**
	 * Gets an indication as to whether or not the location of the node is frozen.
	 * @return <code>true</code> if the location is being frozen;
	 *         <code>false</code> if the location is being unfrozen;
	 *         <code>null</code> if the location status is not being changed.
	 */
	public Boolean getLocationFrozen()
	{
		return locationFrozen;
	}
	
	/**
	 * Sets an indication as to whether or not the location of the node is frozen.
	 * @param locationFrozen <code>true</code> to indicate that the location is to be frozen;
	 *                       <code>false</code> if the location is to be unfrozen;
	 *                       <code>null</code> if the location status is not to be changed.
	 */
	public void setLocationFrozen(Boolean locationFrozen)
	{
		this.locationFrozen = locationFrozen;
	}

	@Override
	public String toString()
	{
		return new ToStringHelper(this)
			.appendSuper(super.toString())
			.append("locationFrozen", locationFrozen)
			.append("contentFrozen",  contentFrozen)
			.toString();
	}

	/**
	 * Executes this command.
	 * @param responseHandler the response handler
	 * @param node the node on which to operate
	 * @throws CommandFailedException if an error occurred executing the command
	 * @throws OperationVetoException if the operation was vetoed
	 */
	public void executeFreeze(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException
	{
		// The result type is Void, so the return value of execute() is discarded.
		execute(responseHandler, node);
	}


// -------------------------------------------------------------------------------------------------------------------
// Internal methods
	
	
	/**
	 * Gets the internal command implementation.
	 * @see AbstractCommand#internalCommand()
	 */
	@Override
	protected AbstractVisitorCommand<Void> internalCommand()
	{
		return new AbstractVisitorCommand<Void>()
		{
			@Override
			public void visitFolder( FolderNode node ) throws CommandFailedException, OperationVetoException
			{
				// Each setting is passed as given, including null, so a null leaves that status
				// unchanged on the server and one request can change location, content or both.
				FreezeCommand.this.accessor().requests( node ).freezeFolder()
					.freezeLocation( locationFrozen )
					.freezeContent( contentFrozen )
					.execute();
				// The cache is updated only after execute() returns; if the request throws, the
				// cached frozen flags are left as they were.
				updateCache( node );
			}
			
			private void updateCache( DbNode node ) throws CommandFailedException
			{
				PropertyList props = new PropertyList();
				// Only the direct flags are written, and only for settings that are not null, so a
				// status that was not changed keeps its cached value.
				putBoolean( props, LocationFrozenAttribute.ISLOCATIONFROZEN_DIRECT, locationFrozen );
				putBoolean( props, ContentFrozenAttribute.ISCONTENTFROZEN_DIRECT, contentFrozen );
				// The key set of the list built above limits the cache update to the keys actually
				// put; when both settings are null, no keys are added.
				FreezeCommand.this.accessor().addPropertiesToCache( node, props.keySet(), props );
			}
			
			private void putBoolean( PropertyList props, PropertyKey key, Boolean value )
			{
				// Null means "leave unchanged", so no key is written and no false is cached by
				// mistake.
				if (value != null)
				{
					props.put( key, value.booleanValue() );
				}
			}
		};
	}
}
