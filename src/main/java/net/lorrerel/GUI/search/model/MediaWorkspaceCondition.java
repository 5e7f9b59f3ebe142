package net.lorrerel.GUI.search.model;

import java.util.Collection;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Search condition that can search by user permissions to Media Workspace.
 */
public class MediaWorkspaceCondition implements SearchModelElement
{

    //~ Instance fields --------------------------------------------------------

    /** The identifier. */
    private final String id;

    /** The workspace restriction type. */
    private boolean anyWorkspace;

    /** workspace names. * */
    private Collection<String> workspaces;

    //~ Constructors -----------------------------------------------------------

    /**
     * Instantiates a new media workspace condition.
     *
     * @param anyWorkspace the any workspace
     * @param workspaces   the workspaces
     * @param id           the id
     */
    public MediaWorkspaceCondition (final boolean anyWorkspace, final
    Collection<String> workspaces, String id)
    {
        super ();
        if (id==null)
        {
            throw new NullPointerException("id");
        }
        // Null workspaces are rejected; an empty collection is accepted.
        if (workspaces==null )
        {
            throw new NullPointerException("workspaces");
        }
        this.id = id;
        this.anyWorkspace = anyWorkspace;
        // The collection is stored by reference as given, and getWorkspaces returns the same
        // reference.
        this.workspaces = workspaces;
    }

    //~ Methods ----------------------------------------------------------------

    /* (non-Javadoc)
     * @see SearchModelElement#accept(SearchModelElementVisitor)
     */
    @Override
    public <T> T accept (final SearchModelElementVisitor<T> visitor)
    {
        return (visitor.visitMediaWorkspaceCondition (this));
    }

    /* (non-Javadoc)
     * @see SearchModelElement#getIdentifier()
     */
    @Override
    public String getIdentifier ()
    {
        return (this.id);
    }

    /**
     * Gets the workspace Names.
     *
     * @return the workspaces
     */
    public  Collection<String> getWorkspaces ()
    {
        return (this.workspaces);
    }

    /**
     * Checks if is any workspace.
     *
     * @return true, if is any workspace
     */
    public boolean isAnyWorkspace ()
    {
        return (this.anyWorkspace);
    }

    /* (non-Javadoc)
     * @see SearchModelElement#isDisplayOnlyCondition()
     */
    @Override
    public boolean isDisplayOnlyCondition ()
    {
        return (false);
    }

    /**
     * Return the DisplayName of the Condition.
     *
     * @return the display name
     */
    public  String getDisplayName ()
    {
        // When anyWorkspace is set, a fixed label is shown and the workspace names are ignored for
        // display.
        return isAnyWorkspace () ?
                GuiLocalization.getInstance().getString(MediaWorkspaceCondition.class.getName() + ".AnyWorkspace") :
                GuiLocalization.getInstance().getString(MediaWorkspaceCondition.class.getName() + ".SelectWorkspace");

    }
}
