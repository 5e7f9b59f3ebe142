/*
 * Wraps the children collection from AbChildrenRequest in the generic children response and adds
 * no state.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.ChildrenResponse;

public class AbChildrenResponse extends ChildrenResponse
{
    public AbChildrenResponse(NodeCollection childrenNodeCollection)
    {
        super(childrenNodeCollection);
    }
    

}
