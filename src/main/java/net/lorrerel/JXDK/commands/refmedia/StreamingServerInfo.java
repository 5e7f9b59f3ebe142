package net.lorrerel.JXDK.commands.refmedia;

import java.util.Arrays;
import java.util.Collection;

/**
 * This describes the share and streaming server for media servers.
 */
public final class StreamingServerInfo {
	/**
	 * Derives the share path from the streaming server name.
	 * @param streamingServer the streaming server ip or host name.
	 */
	public static StreamingServerInfo valueOf(String streamingServer) {
		// E.g. "host" gives share "\\host\wg_streams$".
		String sharePath = "\\\\" + streamingServer + "\\wg_streams$";
		return valueOf(sharePath, streamingServer);
	}
	
	/**
	 * Uses the first server of the list as streaming server.
	 */
	public static StreamingServerInfo valueOf(String sharePath, Collection<String> serverList) {
		if(sharePath == null) {
			throw new NullPointerException("sharePath");
		}
		if(serverList == null) {
			throw new NullPointerException("streamingServer");
		}
		// An empty list throws NullPointerException, the same type as a null list.
		if(serverList.isEmpty()) {
			throw new NullPointerException("streamingServer");
		}
		
		return new StreamingServerInfo(sharePath, serverList.iterator().next());
	}

	/**
	 * @param sharePath the share path.
	 * @param streamingServer device server for streaming.
	 */
	public static StreamingServerInfo valueOf(String sharePath, String streamingServer) {
		return new StreamingServerInfo(sharePath, streamingServer);
	}
	
	private final String sharePath;
	private final String streamingServer;
	
	/* package */ StreamingServerInfo(String sharePath, String streamingServer) {
		if(sharePath == null) {
			throw new NullPointerException("sharePath");
		}
		if(streamingServer == null) {
			throw new NullPointerException("streamingServer");
		}
		
		this.sharePath = sharePath;
		this.streamingServer = streamingServer;
	}

	public String getSharePath() {
		return sharePath;
	}
	
	public String getStreamingServer() {
		return streamingServer;
	}
	
	/**
	 * Always a single-element list, since only one server is stored.
	 */
	public Collection<String> getServerList() {
		return Arrays.asList(streamingServer);
	}

	/**
	 * Equality and hashCode both use exactly sharePath and streamingServer, so instances work as
	 * map keys; comparison is case-sensitive.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StreamingServerInfo that = (StreamingServerInfo) o;

		if (!sharePath.equals(that.sharePath)) return false;
		if (!streamingServer.equals(that.streamingServer)) return false;

		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(streamingServer).append(": ").append(sharePath);
		return builder.toString();
	}

	@Override
	public int hashCode() {
		int result = streamingServer.hashCode();
		result = 31 * result + sharePath.hashCode();
		return result;
	}
}
