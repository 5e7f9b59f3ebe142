/*
 * Carries the root folder found by AbGetRootFolderRequest, possibly null, to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.connection.requests.GetRootFolderResponse;

public class AbGetRootFolderResponse extends GetRootFolderResponse
{
    public AbGetRootFolderResponse(FolderNode item)
    {
        super(item);
    }
}
