/*
 * A VersionsResponse built around a ready node collection of versions.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.VersionsResponse;

public class AbVersionsResponse extends VersionsResponse {
	public AbVersionsResponse(NodeCollection versionNodeCollection) {
		super(versionNodeCollection);
	}
}
