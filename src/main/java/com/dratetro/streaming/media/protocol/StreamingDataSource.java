package com.dratetro.streaming.media.protocol;

import com.dratetro.streaming.media.content.engine.PlayerSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoDataSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * The data of streamed (rtsp) media for a JMF player. Connecting opens the stream of the first
 * source through the RTSP support of JMF; the player gets that stream's data, while the duration
 * is the one of the source's span.
 */
public class StreamingDataSource extends PushBufferDataSource {

	private final List<PlayerSource> sources;
	private PushBufferDataSource stream;

	public StreamingDataSource(List<PlayerSource> sources) {
		if (sources.isEmpty()) throw new IllegalArgumentException("no sources");
		this.sources = Collections.unmodifiableList(new ArrayList<PlayerSource>(sources));
		setLocator(new MediaLocator(sources.get(0).getUri().toString()));
	}

	public List<PlayerSource> getSources() {
		return sources;
	}

	@Override
	public void connect() throws IOException {
		if (stream != null) {
			return;
		}
		DataSource ds;
		try {
			ds = Manager.createDataSource(getLocator());
		} catch (NoDataSourceException e) {
			throw new IOException("Cannot open stream " + getLocator(), e);
		}
		if (!(ds instanceof PushBufferDataSource)) {
			ds.disconnect();
			throw new IOException("Unsupported stream " + getLocator() + ": " + ds.getContentType());
		}
		stream = (PushBufferDataSource) ds;
		stream.connect();
	}

	private PushBufferDataSource stream() {
		if (stream == null) throw new IllegalStateException("not connected");
		return stream;
	}

	@Override
	public String getContentType() {
		return stream().getContentType();
	}

	@Override
	public PushBufferStream[] getStreams() {
		return stream().getStreams();
	}

	@Override
	public void disconnect() {
		if (stream != null) {
			stream.disconnect();
			stream = null;
		}
	}

	@Override
	public void start() throws IOException {
		stream().start();
	}

	@Override
	public void stop() throws IOException {
		stream().stop();
	}

	@Override
	public Object getControl(String type) {
		return stream == null ? null : stream.getControl(type);
	}

	@Override
	public Object[] getControls() {
		return stream == null ? new Object[0] : stream.getControls();
	}

	@Override
	public Time getDuration() {
		PlayerSource source = sources.get(0);
		if (source.getSpan() == null || source.getFrameRate() <= 0) {
			return DURATION_UNKNOWN;
		}
		return new Time(source.getSpan().getDuration() / (double) source.getFrameRate());
	}
}
