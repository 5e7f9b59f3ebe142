package net.lorrerel.GUI.search.model;

public class IsStreamableMediaCondition   implements  SearchModelElement
{
    private boolean streamable;
    private final String id;

    /**
     * Only the id is checked for null; the flag is stored as given.
     */
    public IsStreamableMediaCondition (final boolean enabled, final String id)
    {
        if (null==id) {
            throw new NullPointerException("id");
        }

        // Not final, but nothing in this class changes it after construction.
        streamable = enabled;
        this.id = id;
    }

    public  <T> T accept (SearchModelElementVisitor<T> visitor)
    {
        return (visitor.visitIsStreamableMediaCondition (this));
    }

    public  boolean isStreamable ()
    {
        return streamable;
    }

    /**
     * Gets the identifier that can be used to uniquely identify this search model element.
     * 
     * @return  the identifier that can be used to uniquely identify this search model element
     */

    public String getIdentifier ()
    {
       return (this.id);
    }



    public boolean isDisplayOnlyCondition ()
    {
        return (false);
    }
}
