/*
 * Empty response marking that a storage workspace request has completed.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.CreateStorageWorkspaceResponse;

public class AbCreateStorageWorkspaceResponse extends CreateStorageWorkspaceResponse
{
}
