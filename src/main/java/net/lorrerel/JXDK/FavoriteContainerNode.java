package net.lorrerel.JXDK;

import net.lorrerel.JXDK.cache.StructureCache;

/**
 * 
 * A virtual node in the node tree under a ProjectNode that is used to represent the collection of Favorites
 * 
 */
public abstract class FavoriteContainerNode 
    extends VirtualNode
	{
	/**
	 * Set by subclasses; stays null until setStructureCache is called.
	 */
	private StructureCache structureCache;

    /**
     * The name of this container node
     */
    public static final String NAME = "FavoriteRoot";

    /**
     * The name of this container node as represented to the user
     */
	private static final String DISPLAY_NAME = "FavoriteRoot";

	/** Creates a new instance of FavoriteContainerNode */
	protected FavoriteContainerNode(final ProjectNode project) 
		{
		// The project becomes the parent, which getProject relies on when it casts.
		super(project);
		}

    /**
     * The ProjectNode which contains this node.
     * @return the above ProjectNode
     */
    public ProjectNode getProject()
        {
        // Only valid because the constructor takes a ProjectNode as the parent.
        return (ProjectNode) getParent();
        }

	/** {@inheritDoc} */
	@Override
	public Children children() 
		{
		// the children are the favorites held in this container's structure cache
		return JXDKUtilities.children(getStructureCache());
		}

	/** {@inheritDoc} */
	public String getName()
        throws net.lorrerel.JXDK.CommandFailedException
	    {
	    return NAME;
	    }

	/** {@inheritDoc} */
	public String getDisplayName() 
		throws net.lorrerel.JXDK.CommandFailedException 
		{
		// Not localized; it is the same string as NAME.
		return DISPLAY_NAME;
		}

    protected void setStructureCache(final StructureCache structureCache)
        {
        this.structureCache = structureCache;
        }

    /**
     * May return null if no subclass has set it, and children() passes that value on.
     */
    protected StructureCache getStructureCache()
        {
        return structureCache;
        }
	}
