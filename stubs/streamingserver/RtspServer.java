/*
 * Stands in for the media streaming server the editor plays server clips from: a small RTSP/1.0
 * server that streams the media files under a root folder as RTP to rtsp://host:port/<path of the
 * file relative to the root>. A JMF Processor (ContentDescriptor.RAW_RTP) turns the tracks of a
 * file into RTP formats (PCM audio as ULAW/rtp, JPEG video as JPEG/rtp) that JMF's RTPManager
 * sends to the UDP ports the client names in SETUP. DESCRIBE answers an SDP of the tracks with the
 * duration as a=range:npt=0-<seconds>; PLAY seeks to the start of its Range. Pure Java: no native
 * JMF code is used.
 */
package streamingserver;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.media.Buffer;
import javax.media.ControllerErrorEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.Time;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.SessionAddress;

import com.sun.media.protocol.BasicPushBufferDataSource;

public final class RtspServer {

	/** The RTP formats sent, in order of preference: JMF encoding, static payload type, SDP rtpmap. */
	private static final String[][] PAYLOADS = {
		{AudioFormat.ULAW_RTP, "0", "PCMU/8000"},
		{"jpeg/rtp", "26", "JPEG/90000"},
	};
	/** The longest wait for a processor to be configured or realized (ms). */
	private static final long TIMEOUT = 20000;

	static {
		// JMF gives every processor a debugging AWT panel unless AWT has no toolkit; headless, that
		// panel can't be made and no processor could be, so it is switched off there.
		if (GraphicsEnvironment.isHeadless()) {
			try {
				Field debug = Class.forName("com.sun.media.PlaybackEngine").getDeclaredField("DEBUG");
				debug.setAccessible(true);
				debug.setBoolean(null, false);
			} catch (ReflectiveOperationException | RuntimeException e) {
				// left on: files can't be streamed
			}
		}
	}

	private final File root;
	private final int port;
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	private final AtomicLong ids = new AtomicLong(System.nanoTime() & 0xffffffL);
	private ServerSocket server;

	public RtspServer(File root, int port) {
		this.root = root;
		this.port = port;
	}

	public void start() throws IOException {
		server = new ServerSocket(port);
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					connections.add(socket);
					daemon(() -> serve(socket), "rtsp " + socket.getRemoteSocketAddress());
				} catch (IOException e) {
					// closed by stop(), or a failed accept: the loop condition decides
				}
			}
		}, "rtsp server " + getPort());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
			for (Socket socket : connections) {
				socket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : sessions.values()) {
			s.close();
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** Answers the requests of one connection; the sessions set up on it end with it. */
	private void serve(Socket socket) {
		List<Session> own = new ArrayList<>();
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				if (line.isEmpty()) {
					continue;
				}
				Map<String, String> headers = new HashMap<>();
				for (String h; (h = in.readLine()) != null && !h.isEmpty();) {
					int colon = h.indexOf(':');
					if (colon > 0) {
						headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
					}
				}
				in.skip(Long.parseLong(headers.getOrDefault("content-length", "0")));
				// the URI may hold spaces: it is all between the method and the version
				int sp = line.indexOf(' ');
				int last = line.lastIndexOf(' ');
				String method = sp > 0 ? line.substring(0, sp) : line;
				String uri = sp > 0 && last > sp ? line.substring(sp + 1, last) : "";
				StringBuilder answer = new StringBuilder();
				String body = null;
				String status = "200 OK";
				Session session = sessions.get(headers.getOrDefault("session", "").split(";")[0]);
				try {
					switch (method) {
					case "OPTIONS":
						answer.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN\r\n");
						break;
					case "DESCRIBE":
						Session described = new Session(file(path(uri)));
						body = described.sdp(s.getLocalAddress());
						described.close();
						answer.append("Content-Base: ").append(uri.endsWith("/") ? uri : uri + "/").append("\r\n");
						answer.append("Content-Type: application/sdp\r\n");
						break;
					case "SETUP":
						String path = path(uri);
						int at = path.lastIndexOf("/trackID=");
						if (at < 0) {
							throw new RtspException("459 Aggregate Operation Not Allowed");
						}
						if (session == null) {
							session = new Session(file(path.substring(0, at)));
							session.id = Long.toString(ids.incrementAndGet());
							sessions.put(session.id, session);
							own.add(session);
						}
						String transport = headers.getOrDefault("transport", "");
						int serverPort = session.setup(Integer.parseInt(path.substring(at + 9)), s.getInetAddress(), transport);
						answer.append("Transport: ").append(transport).append(";server_port=").append(serverPort).append('-').append(serverPort + 1).append("\r\n");
						break;
					case "PLAY":
						// no Range in the answer: JMF's client reads its start as a whole number
						live(session).play(headers.get("range"));
						break;
					case "PAUSE":
						live(session).pause();
						break;
					case "TEARDOWN":
						live(session).close();
						sessions.remove(session.id);
						own.remove(session);
						break;
					default:
						throw new RtspException("501 Not Implemented");
					}
				} catch (Exception e) {
					status = e instanceof RtspException ? e.getMessage() : "400 Bad Request";
				}
				StringBuilder reply = new StringBuilder("RTSP/1.0 ").append(status).append("\r\nCSeq: ").append(headers.getOrDefault("cseq", "0")).append("\r\n");
				byte[] content = new byte[0];
				if (status.startsWith("200")) {
					reply.append(answer);
					if (session != null && sessions.containsKey(session.id)) {
						reply.append("Session: ").append(session.id).append("\r\n");
					}
					if (body != null) {
						content = body.getBytes(StandardCharsets.ISO_8859_1);
					}
				}
				reply.append("Content-Length: ").append(content.length).append("\r\n\r\n");
				out.write(reply.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.write(content);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			connections.remove(socket);
			for (Session session : own) {
				session.close();
				sessions.remove(session.id);
			}
		}
	}

	private static Session live(Session session) throws RtspException {
		if (session == null) {
			throw new RtspException("454 Session Not Found");
		}
		return session;
	}

	/** The path of an rtsp URI (rtsp://host[:port]/path), URL-decoded. */
	private static String path(String uri) {
		int start = uri.indexOf("://");
		start = uri.indexOf('/', start < 0 ? 0 : start + 3);
		String path = start < 0 ? "" : uri.substring(start + 1);
		return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** The file of a path under the root; 404 for a missing one or one outside the root. */
	private File file(String path) throws IOException, RtspException {
		File dir = root.getCanonicalFile();
		File f = new File(dir, path).getCanonicalFile();
		if (!f.toPath().startsWith(dir.toPath()) || !f.isFile()) {
			throw new RtspException("404 Not Found");
		}
		return f;
	}

	private static final class RtspException extends Exception {
		RtspException(String status) {
			super(status);
		}
	}

	/** The streaming of one file: its processor and, per track, an RTP session to the client. */
	private static final class Session {

		final File file;
		String id;
		Processor processor;
		Restamped output;
		RTPManager[] managers;
		SendStream[] sends;
		private volatile boolean failed;

		Session(File file) throws RtspException {
			this.file = file;
			try {
				processor = Manager.createProcessor(new MediaLocator("file:" + file.getPath()));
				processor.addControllerListener(e -> failed |= e instanceof ControllerErrorEvent);
				processor.configure();
				reach(Processor.Configured);
				processor.setContentDescriptor(new ContentDescriptor(ContentDescriptor.RAW_RTP));
				for (TrackControl track : processor.getTrackControls()) {
					Format chosen = null;
					for (String[] p : PAYLOADS) {
						for (Format f : track.isEnabled() ? track.getSupportedFormats() : new Format[0]) {
							if (chosen == null && f.getEncoding().equalsIgnoreCase(p[0])) {
								chosen = f;
							}
						}
					}
					if (chosen == null || track.setFormat(chosen) == null) {
						track.setEnabled(false);
					}
				}
				processor.realize();
				reach(Processor.Realized);
				output = new Restamped((PushBufferDataSource) processor.getDataOutput());
				if (output.streams.length == 0) {
					throw new IOException("No track can be sent");
				}
			} catch (Exception e) {
				close();
				throw new RtspException("415 Unsupported Media Type");
			}
			managers = new RTPManager[output.streams.length];
			sends = new SendStream[managers.length];
		}

		private void reach(int state) throws IOException, InterruptedException {
			for (long end = System.currentTimeMillis() + TIMEOUT; processor.getState() < state; Thread.sleep(20)) {
				if (failed || System.currentTimeMillis() > end) {
					throw new IOException("The processor fails to reach state " + state);
				}
			}
		}

		String sdp(InetAddress local) {
			double duration = processor.getDuration().getSeconds();
			StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.currentTimeMillis()).append(" 1 IN IP4 ")
					.append(local.getHostAddress()).append("\r\ns=").append(file.getName()).append("\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n")
					.append("a=range:npt=0-").append(duration > 0 && duration < 1e9 ? duration : 0).append("\r\n");
			for (int i = 0; i < output.streams.length; i++) {
				Format f = output.streams[i].getFormat();
				for (String[] p : PAYLOADS) {
					if (f.getEncoding().equalsIgnoreCase(p[0])) {
						sdp.append("m=").append(f instanceof AudioFormat ? "audio" : "video").append(" 0 RTP/AVP ").append(p[1]).append("\r\n")
								.append("a=rtpmap:").append(p[1]).append(' ').append(p[2]).append("\r\na=control:trackID=").append(i).append("\r\n");
					}
				}
			}
			return sdp.toString();
		}

		/**
		 * Opens the RTP session of a track towards the client's port; answers the server's RTP port.
		 * The session is bound to this host's address (JMF refuses any other as local), whatever
		 * address (--host) the RTSP request came in at.
		 */
		synchronized int setup(int track, InetAddress client, String transport) throws Exception {
			int at = transport.indexOf("client_port=");
			if (at < 0 || track < 0 || track >= managers.length) {
				throw new RtspException(at < 0 ? "461 Unsupported Transport" : "404 Not Found");
			}
			int clientPort = Integer.parseInt(transport.substring(at + 12).split("[-;]")[0].trim());
			close(track);
			int port = freePorts();
			managers[track] = RTPManager.newInstance();
			managers[track].initialize(new SessionAddress(InetAddress.getLocalHost(), port));
			managers[track].addTarget(new SessionAddress(client, clientPort));
			sends[track] = managers[track].createSendStream(output, track);
			return port;
		}

		/** A free UDP port (for RTP) whose next port (for RTCP) is free too. */
		private static int freePorts() throws IOException {
			for (int i = 0;; i++) {
				try (DatagramSocket data = new DatagramSocket(0); DatagramSocket control = new DatagramSocket(data.getLocalPort() + 1)) {
					return data.getLocalPort();
				} catch (IOException e) {
					if (i == 20) {
						throw e;
					}
				}
			}
		}

		/** Starts sending, from the start of the range (npt=<seconds>-) if it gives one. */
		synchronized void play(String range) throws IOException {
			if (range != null && range.startsWith("npt=")) {
				int dash = range.indexOf('-');
				try {
					double start = Double.parseDouble(range.substring(4, dash < 0 ? range.length() : dash).trim());
					processor.stop();
					processor.setMediaTime(new Time(start));
				} catch (NumberFormatException e) {
					// npt=now-: plays on from where it is
				}
			}
			output.restart();
			for (SendStream send : sends) {
				if (send != null) {
					send.start();
				}
			}
			processor.start();
		}

		synchronized void pause() throws IOException {
			processor.stop();
			for (SendStream send : sends) {
				if (send != null) {
					send.stop();
				}
			}
		}

		synchronized void close() {
			if (processor != null) {
				processor.stop();
				processor.close();
			}
			for (int i = 0; managers != null && i < managers.length; i++) {
				close(i);
			}
		}

		/** Ends the RTP session of a track, if it has one. */
		private void close(int track) {
			if (managers[track] != null) {
				if (sends[track] != null) {
					sends[track].close();
					sends[track] = null;
				}
				managers[track].removeTargets("teardown");
				managers[track].dispose();
				managers[track] = null;
			}
		}
	}

	/**
	 * The processor's output with the time stamps of each stream counted from the first buffer after
	 * a (re)start: JMF's client starts the clock of its tracks at zero on every PLAY, and would wait
	 * for buffers stamped later. Its streams pass all calls on to the processor's.
	 */
	private static final class Restamped extends BasicPushBufferDataSource {

		final PushBufferDataSource source;
		final PushBufferStream[] streams;
		final long[] bases;

		Restamped(PushBufferDataSource source) {
			this.source = source;
			contentType = source.getContentType();
			controls = source.getControls();
			duration = source.getDuration();
			PushBufferStream[] in = source.getStreams();
			streams = new PushBufferStream[in.length];
			bases = new long[in.length];
			for (int i = 0; i < in.length; i++) {
				int n = i;
				streams[i] = (PushBufferStream) Proxy.newProxyInstance(RtspServer.class.getClassLoader(), new Class<?>[] {PushBufferStream.class}, (proxy, m, args) -> {
					if (m.getName().equals("equals")) {
						return proxy == args[0];
					}
					if (m.getName().equals("setTransferHandler") && args[0] != null) {
						BufferTransferHandler handler = (BufferTransferHandler) args[0];
						args = new Object[] {(BufferTransferHandler) s -> handler.transferData((PushBufferStream) proxy)};
					}
					try {
						Object result = m.invoke(in[n], args);
						if (m.getName().equals("read")) {
							restamp((Buffer) args[0], n);
						}
						return result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
			}
			restart();
		}

		void restart() {
			Arrays.fill(bases, -1);
		}

		private synchronized void restamp(Buffer buffer, int stream) {
			long t = buffer.getTimeStamp();
			if (t >= 0 && !buffer.isDiscard()) {
				if (bases[stream] < 0) {
					bases[stream] = t;
				}
				buffer.setTimeStamp(Math.max(0, t - bases[stream]));
			}
		}

		public PushBufferStream[] getStreams() {
			return streams;
		}

		public void start() throws IOException {
			source.start();
		}

		public void stop() throws IOException {
			source.stop();
		}
	}
}
