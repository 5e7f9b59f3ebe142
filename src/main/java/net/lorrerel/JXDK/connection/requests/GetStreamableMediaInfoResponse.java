/*
 * Mutable holder filled through a chaining setter. The info stays null until
 * setStreamableMediaInfo is called, and GetPublishedMediaInfoRequest reads it right after execute,
 * so it must be set before then.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.commands.refmedia.StreamableMediaInfo;
import net.lorrerel.JXDK.connection.Response;

public class GetStreamableMediaInfoResponse implements Response
{
	
	private StreamableMediaInfo streamableMediaInfo;
	
	public StreamableMediaInfo getStreamableMediaInfo()
	{
		return streamableMediaInfo;
	}
	
	public GetStreamableMediaInfoResponse setStreamableMediaInfo(StreamableMediaInfo streamableMediaInfo)
	{
		this.streamableMediaInfo = streamableMediaInfo;
		return this;
	}
	
}
