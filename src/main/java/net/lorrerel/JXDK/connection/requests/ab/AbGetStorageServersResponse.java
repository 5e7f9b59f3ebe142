/*
 * Carries the storage server names found by AbGetStorageServersRequest to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Set;

import net.lorrerel.JXDK.connection.requests.GetStorageServersResponse;

public class AbGetStorageServersResponse extends GetStorageServersResponse
{
    public AbGetStorageServersResponse(Set<String> storageServers)
    {
        super(storageServers);
    }
}
