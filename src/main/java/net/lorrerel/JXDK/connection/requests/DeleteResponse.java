/*
 * Abstract file workflow response recording a newParent Handle, set through a chained setter and
 * null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Handle;

public abstract class DeleteResponse
    implements FileWorkflowResponse
{

    public Handle newParent()
    {
        return newParent;
    }

    public DeleteResponse newParent(Handle newParent)
    {
        this.newParent = newParent;
        return this;
    }

    private Handle newParent;
}
