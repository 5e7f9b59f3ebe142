/*
 * Carries the PublishedMediaInfo built by GetPublishedMediaInfoRequest; the empty result for an
 * unpublished clip comes back through this same holder.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.commands.refmedia.PublishedMediaInfo;
import net.lorrerel.JXDK.connection.Response;

public class GetPublishedMediaInfoResponse implements Response
{

	private PublishedMediaInfo publishedMediaInfo;
	
	public GetPublishedMediaInfoResponse(PublishedMediaInfo publishedMediaInfo)
	{
		this.publishedMediaInfo = publishedMediaInfo;
	}
	
	public PublishedMediaInfo publishedMediaInfo()
	{
		return publishedMediaInfo;
	}

}
