/*
 * Answers a children request by wrapping a new AbChildrenNodeCollection, built from the request
 * factory, in an AbChildrenResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.AbChildrenNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.ChildrenRequest;
import net.lorrerel.JXDK.connection.requests.ChildrenResponse;

public class AbChildrenRequest extends ChildrenRequest
{
    private final AbRequestFactory parent;
    
    public AbChildrenRequest(AbRequestFactory parent)
    {
        this.parent = parent;
    }
    
    @Override
    public ChildrenResponse execute() throws CommandFailedException
    {
        // Nothing is kept between calls; each execute call builds a new collection from the
        // factory.
        return new AbChildrenResponse(new AbChildrenNodeCollection(parent));
    }

}
