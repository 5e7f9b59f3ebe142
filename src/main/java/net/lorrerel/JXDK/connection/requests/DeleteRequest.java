/*
 * Abstract file workflow request, answered by DeleteResponse, carrying an optional comment and an
 * administrator override flag, both set through chained setters that return this.
 */
package net.lorrerel.JXDK.connection.requests;

public abstract class DeleteRequest
    implements FileWorkflowRequest<DeleteResponse>
{
    public boolean administratorOverride()
    {
        return administratorOverride;
    }

    public DeleteRequest administratorOverride(boolean administratorOverride)
    {
        this.administratorOverride = administratorOverride;
        return this;
    }

    public String comment()
    {
        return comment;
    }

    public DeleteRequest comment(String comment)
    {
        this.comment = comment;
        return this;
    }

    private String comment;
    /**
     * Defaults to false until it is set.
     */
    private boolean administratorOverride;
}
