package net.lorrerel.JXDK.commands;

import java.util.Collections;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.connection.CapabilityType;

/**
 * Gets the associations of an asset file or MOB
 */
public class GetAssociationsCommand extends AbstractCommand<NodeCollection>
{
	/**
	 * Creates a new <code>GetAssociationsCommand</code> instance.
	 * @return the new <code>GetAssociationsCommand</code> instance created
	 */
	public static GetAssociationsCommand create()
	{
		// Unlike the other commands, this one is built directly rather than through the command
		// factory.
		return new GetAssociationsCommand();
	}
	
// -------------------------------------------------------------------------------------------------------
// Constructors

	/**
	 * Instance constructor. You created a new <code>GetAssociationsCommand</code> instance, 
	 * use the {@link #create()} factory method.
	 */
	protected GetAssociationsCommand()
	{
	}
	
// -------------------------------------------------------------------------------------------------------
// Instance variables

	private boolean realLinksOnly = false;

// -------------------------------------------------------------------------------------------------------
// Public methods
	
	/**
	 * Gets an indication as to whether only real active links are reported
	 * @return <code>true</code> if only real active links are reported;
	 *         <code>false</code> otherwise
	 */
	public boolean isRealLinksOnly()
	{
		return realLinksOnly;
	}

	/**
	 * Sets an indication as to whether only real active links should be reported
	 * @param realLinksOnly <code>true</code> if only real active links should be reported;
	 *                      <code>false</code> otherwise
	 */
	public void setRealLinksOnly( boolean realLinksOnly )
	{
		this.realLinksOnly = realLinksOnly;
	}
	
	/**
	 * Determines whether or not a node is supported by this command. A node is supported if it has the 
	 * {@link CapabilityType#EMULATE_REFERENCED_ASSETS_CAPABLE} capability.
	 * @param node the node
	 * @return <code>true</code> if the node supports this command; <code>false</code> othewise
	 * @throws CommandFailedException if an error occurred
	 */
	public static boolean isSupported( DbNode node ) throws CommandFailedException
	{
		return node.hasCapability( CapabilityType.EMULATE_REFERENCED_ASSETS_CAPABLE );
	}
	
// -------------------------------------------------------------------------------------------------------
// Internal methods

	@Override
	protected AbstractVisitorCommand<NodeCollection> internalCommand()
	{
		return new AbstractVisitorCommand<NodeCollection>()
		{
			@Override
			public void visitLink( LinkNode node ) throws CommandFailedException, OperationVetoException
			{
				// Links are resolved to their target, so associations are those of the target
				// node, not of the link itself.
				node.acceptOnTarget( this );
			}
			
			@Override
			public void visitAbstractAssetFile( AbstractAssetFileNode node )throws CommandFailedException, OperationVetoException
			{
				// A node with no MIME type gets "", which never matches the rendered-effect type
				// and so takes the real-links-only path.
				String mimeType = node.properties().getString( PropertyKey.MIMETYPE_DIRECT, "" );
				// Only rendered-effect files can report links other than real ones, and only when
				// the caller left realLinksOnly false; every other MIME type forces it to true.
				boolean realLinksOnly = !InterplayMimeType.RENDEREDEFFECT.toString().equals( mimeType )
					|| GetAssociationsCommand.this.isRealLinksOnly();
				setResult( getNodeAccessor().requests( node ).mobAssociations()
					.realLinksOnly( realLinksOnly )
					.execute().collection() );
			}
			
			@Override
			public void visitDbItem( DbNode node )throws CommandFailedException, OperationVetoException
			{
				// Any other database item reports its parent as its only association, giving a
				// collection of exactly one node.
				setResult( new NodeListNodeCollection(
					Collections.singleton( (DbNode) node.getParent() ).toArray( new DbNode[ 1 ] )
				));
			}
		};
	}
}
