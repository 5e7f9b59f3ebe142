/*
 * Wraps the node produced by a copy in the CopyResponse type that AbCopyRequest returns.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.requests.CopyResponse;

public class AbCopyResponse extends CopyResponse
{
    public AbCopyResponse(DbNode copiedNode)
    {
        super(copiedNode);
    }


}
