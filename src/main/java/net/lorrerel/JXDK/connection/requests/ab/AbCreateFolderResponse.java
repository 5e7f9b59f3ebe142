/*
 * Carries the FolderNode created by AbCreateFolderRequest up to the CreateFolderResponse base.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.connection.requests.CreateFolderResponse;

public class AbCreateFolderResponse extends CreateFolderResponse
{
    public AbCreateFolderResponse(FolderNode item)
    {
        super(item);
    }
}
