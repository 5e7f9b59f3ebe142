package net.lorrerel.JXDK;

import net.lorrerel.JXDK.appdata.AppDataAttribute;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;

/**
 * 
 * A node in the tree representing a favorited item, as represented by the Favorite category.
 * 
 */
public final class FavoriteNode 
    extends VirtualNode
	{
	/**
	 * The object that is targeted by the favorite.
	 */
	private DbNode target;

	/**
	 * The object that represents the favorites entry itself
	 */
	private DbNode favorite;

	/** Creates a new instance of FavoriteNode */
	public FavoriteNode(final Node parent, final DbNode favorite)
		{
		// The superclass receives parent before the null check on favorite runs.
		super(parent);

		if(favorite == null)
			throw new NullPointerException("favorite");

		this.favorite = favorite;
		}

	/**
	 * Tells if the target of the favorite falls under public favorites
	 * @return true if the favorite is public
	 * @throws net.lorrerel.JXDK.CommandFailedException 
	 */
	public boolean isPublicResource()
	    throws net.lorrerel.JXDK.CommandFailedException
		{
		// Reads the public state from the favorite entry, not from the target.
		return AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.get(favorite);
		}

    /** {@inheritDoc} */
	@Override
	public NodeProperties properties()
	    {
        // A broken favorite has no target, so it falls back to its own virtual node properties.
        if(isBroken())
            return super.properties();

        return getTarget().properties();
        }

	/**
	 * Returns the node that holds favorite data for this FavoriteNode
	 * @return Favorite node
	 */
	public DbNode getFavorite()
		{
		return favorite;
		}

	/**
	 * Returns the node that this favorite points to
	 * @return target node
	 */
	public DbNode getTarget()
		{
		// Null until resolveTarget or setTarget succeeds.
		return target;
		}

	/**
	 * Sets the target node for this favorite
	 * @param node target node
	 */
	public void setTarget(final DbNode node)
		{
        // Reference comparison, so events fire only when a different object is set.
        if(target != node)
            {
            target = node;
            // notify listeners that this node has changed
            NodeEventModel.getInstance().fireNodeUpdatedEvent(this, NodeEvent.CONTENT_UPDATED);
            }
		}

	/**
	 * Resolves the favorite to obtain the current target node
	 * @throws net.lorrerel.JXDK.CommandFailedException 
	 */
	public void resolveTarget()
	    throws net.lorrerel.JXDK.CommandFailedException
		{
        // The cast below fails if the resolved target is not a DbNode; a null target marks the
        // favorite as broken.
        Node target =  favorite.requests().resolveFavorite().execute().target();
		setTarget((DbNode) target);
		}

	/**
	 * Tells if resolveTarget was not able to resolve the target of the favorite
	 * @return true if the target is broken
	 */
	public boolean isBroken()
		{
		return target == null;
		}

	/** {@inheritDoc} */
	@Override
	public Children children()
	    {
		return Children.EMPTY_CHILDREN;
	    }

	/** {@inheritDoc} */
	@Override
	public String getDisplayName()
        throws net.lorrerel.JXDK.CommandFailedException
	    {
	    // The name is taken from the favorite entry, so it shows even when the target is broken.
	    return DisplayNameAttribute.getInstance().get(favorite);
	    }

    public String getName()
        throws net.lorrerel.JXDK.CommandFailedException
        {
        return favorite.getName();
        }
	}
