/*
 * Stores the request's head-frame file as a streamed property of the cached node under the
 * head-frame forward-to-target key, then returns an empty response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.SetHeadFrameRequest;
import net.lorrerel.JXDK.connection.requests.SetHeadFrameResponse;

public class AbSetHeadFrameRequest extends SetHeadFrameRequest
{
	private final AbRequestFactory requests;
	
	public AbSetHeadFrameRequest(final AbRequestFactory requests)
	{
		this.requests = requests;
	}
	
	@Override
	public SetHeadFrameResponse execute()
			throws CommandFailedException
	{
		final DbNode node = AbRequestUtilities.getNodeFromNodeCache(requests);
		AbRequestUtilities.setStreamedProperty(node, headframeFile().toFile(),
			AvPropertyKeys.HEADFRAME_FORWARD_TO_TARGET);
		return new AbSetHeadFrameResponse();
	}
}
