package com.dratetro.streaming.media.content;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Talks RTSP to streaming servers.
 */
public final class NativeRtspProcessor {

	/** No RTSP server answered. */
	public static final int SERVER_NONE = 0;
	/** An RTSP server answered, so media can be streamed from it directly. */
	public static final int SERVER_RTSP = 1;

	private static final int RTSP_PORT = 554;
	private static final int TIMEOUT = 3000;

	private NativeRtspProcessor() {
	}

	/**
	 * Asks the server (host or host:port) for its RTSP options: {@link #SERVER_RTSP} when it
	 * answers with RTSP status 200, {@link #SERVER_NONE} when it cannot be reached or answers
	 * otherwise.
	 */
	public static int getServerType(String server) {
		String host = server;
		int port = RTSP_PORT;
		// A port is split off only for exactly one colon that is not the first character, so an
		// IPv6 address stays whole; "media:8554" gives host media and port 8554.
		int colon = server.lastIndexOf(':');
		if (colon > 0 && server.indexOf(':') == colon) {
			host = server.substring(0, colon);
			// A port that is not a number throws NumberFormatException instead of giving
			// SERVER_NONE.
			port = Integer.parseInt(server.substring(colon + 1));
		}
		Socket socket = new Socket();
		try {
			// Three seconds to connect, and three more to wait for the answer.
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(("OPTIONS rtsp://" + host + ":" + port + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			// Only the status line is read, such as "RTSP/1.0 200 OK".
			String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
			return status != null && status.startsWith("RTSP/") && status.contains(" 200") ? SERVER_RTSP : SERVER_NONE;
		} catch (IOException e) {
			return SERVER_NONE;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to free
			}
		}
	}
}
