/*
 * Carries the folder node created by AbAddSyncedProjectRequest and hands it unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.connection.requests.AddSyncedProjectResponse;

public class AbAddSyncedProjectResponse extends AddSyncedProjectResponse
{

    public AbAddSyncedProjectResponse(FolderNode item)
    {
        super(item);
    }

}
