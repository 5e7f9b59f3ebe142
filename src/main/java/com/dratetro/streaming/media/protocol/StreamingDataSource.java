package com.dratetro.streaming.media.protocol;

import com.dratetro.streaming.media.content.engine.PlayerSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.media.MediaLocator;
import javax.media.Time;

/**
 * The data of streamed (rtsp) media for a JMF player: a data source of JMF's RTSP support, so that
 * JMF's RTSP player streams the first source's media; its duration is the one of that source's
 * span.
 */
public class StreamingDataSource extends com.sun.media.protocol.rtsp.DataSource {

	private final List<PlayerSource> sources;

	public StreamingDataSource(List<PlayerSource> sources) {
		if (sources.isEmpty()) throw new IllegalArgumentException("no sources");
		this.sources = Collections.unmodifiableList(new ArrayList<PlayerSource>(sources));
		// The locator is always the first source's uri.
		setLocator(new MediaLocator(sources.get(0).getUri().toString()));
	}

	@Override
	public Time getDuration() {
		PlayerSource source = sources.get(0);
		// Without a span or a positive frame rate, the duration is unknown.
		if (source.getSpan() == null || source.getFrameRate() <= 0) {
			return DURATION_UNKNOWN;
		}
		// Span length in frames over the frame rate: 1500 frames at 25 fps give 60 s.
		return new Time(source.getSpan().getDuration() / (double) source.getFrameRate());
	}
}
