/*
 * Gathers what is needed to publish a reference movie: the movie File and a set of MediaInfo
 * entries. Setters chain, and getters use get-prefixed names. Both fields stay null until set, and
 * the set is stored by reference, not copied.
 */
package net.lorrerel.JXDK.connection.requests;

import java.io.File;
import java.util.Set;

import net.lorrerel.JXDK.commands.refmedia.PublishReferenceMovieParam;
import net.lorrerel.JXDK.connection.Request;

public abstract class PublishReferenceMovieRequest implements Request<PublishReferenceMovieResponse>{
	
	private File referenceMovie;
	private Set<PublishReferenceMovieParam.MediaInfo> mediaInfos;
	
	public PublishReferenceMovieRequest referenceMovie(File f) {
		this.referenceMovie = f;
		return this;
	}
	
	public PublishReferenceMovieRequest publishedMediaInfo(Set<PublishReferenceMovieParam.MediaInfo> mediaInfos) {
		this.mediaInfos = mediaInfos;
		return this;
	}
	
	public File getReferenceMovie() {
		return referenceMovie;
	}
	
	public Set<PublishReferenceMovieParam.MediaInfo> getMediaInfos() {
		return mediaInfos;
	}
			
}
