/*
 * Opens and keeps one plain-HTTP socket per host and port, hands out buffered streams over it, and
 * returns it to the keep alive cache for reuse. A caller gets a client from New, which either
 * reuses a cached client or connects a new one. The caller writes through getOutputStream and
 * reads through getInputStream, then calls finished to recycle the client or close to drop it.
 * Reads pass through a watched stream. A shared daemon timer spots reads blocked past the watchdog
 * timeout and, if a test connect to the same address fails, closes the socket's channel so the
 * stuck reader fails instead of hanging.
 */
package net.lorrerel.io.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * A reusable HTTP socket connection to a single host, kept in the
 * keep alive cache between uses. This class is not thread safe!
 */
class HttpClient {
	
	private static final Logger LOG = Logger.getLogger(HttpClient.class.getName());
	
	/**
	 * With the default of Integer.MAX_VALUE, finished does not in practice count down to zero, so
	 * the client goes back to the cache every time unless setReuseCount lowers the count.
	 */
	private static final int DEFAULT_REUSE_COUNT = Configuration.getInstance().getInt(
		"net.lorrerel.JXDK.http.HttpClient.defaultReuseCount", Integer.MAX_VALUE);
	
	private  static final long DEFAULT_TIMEOUT = Configuration.getInstance().getLong(
		"net.lorrerel.JXDK.http.HttpClient.defaultSessionTimeout", 5000);

	private static final int DEFAULT_SOCKET_CONNECT_TIMEOUT = Configuration.getInstance().getInt(
		"net.lorrerel.JXDK.http.HttpClient.defaultConnectTimeout", 7500);

	/**
	 * With the defaults, a read that starts blocking at time 0 is first caught on a check between
	 * 60 and 65 seconds, because checks run every 5000 ms against this 60000 ms limit.
	 */
	private static final int DEFAULT_SOCKET_WATCHDOG_TIMEOUT = Configuration.getInstance().getInt(
		"net.lorrerel.JXDK.http.HttpClient.defaultWatchdogTimeout", 60000);

	/**
	 * A socket timeout of zero makes reads block with no limit, which is why the watchdog is
	 * needed to break hung reads.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = Configuration.getInstance().getInt(
		"net.lorrerel.JXDK.http.HttpClient.defaultSoTimeout", 0);

	private static final int WATCHDOG_CHECK_INTERVAL = Configuration.getInstance().getInt(
		"net.lorrerel.JXDK.http.HttpClient.watchdogCheckInterval", 5000);

	protected final URL url;
	private OutputStream httpOut = null;
	private InputStream httpIn = null;
	private Socket httpSocket = null;

	private int reuseCount = DEFAULT_REUSE_COUNT;
	private long timeout = DEFAULT_TIMEOUT;

	protected HttpClient(URL url) throws IOException {
		if(url == null) throw new NullPointerException("url");
		this.url = url;
	}
	
	/**
	 * A cache hit returns the client without calling open again; only a miss connects. Clients
	 * enter the cache only through finished, and any IOException from resolving or connecting here
	 * propagates to the caller.
	 */
	public static HttpClient New(URL url) throws IOException {
		HttpCacheKey cacheKey = new HttpCacheKey(url);
		HttpClient httpClient =  KeepAliveCache.getInstance().get(cacheKey);
		if(httpClient == null) {
			LOG.log(Level.FINEST, "Creating new HTTP client to connect to {0}", url);
			httpClient = new HttpClient(url);
			httpClient.open();
		} else {
			LOG.log(Level.FINEST, "Got HTTP client for {0} from keep alive cache", url);
		}
		return httpClient;
	}

	protected final void open() throws IOException {

		// Makes open idempotent: a second call leaves the existing socket and streams untouched.
		if (httpSocket != null) {
			LOG.log(Level.FINEST, "open call on already open client");
			return;
		}
		httpSocket = createSocket(url);
		httpSocket.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);
		// Disables Nagle's algorithm so small writes are sent at once instead of waiting to be
		// merged.
		httpSocket.setTcpNoDelay(true);
		httpOut = new BufferedOutputStream(httpSocket.getOutputStream());
		// The buffer sits above WatchedInputStream, so a watched, timed read happens only when the
		// buffer has to be refilled from the socket.
		httpIn = new BufferedInputStream(new WatchedInputStream(httpSocket));
	}

	public boolean getTcpNoDelay() throws SocketException {
		// Like the other socket accessors, this throws IllegalStateException once close has nulled
		// the socket.
		if (httpSocket == null) throw new IllegalStateException("Already closed");
		return httpSocket.getTcpNoDelay();
	}

	public void setTcpNoDelay(boolean on) throws SocketException {
		if (httpSocket == null) throw new IllegalStateException("Already closed");
		httpSocket.setTcpNoDelay(on);
	}
	
	public int getSocketTimeout() throws SocketException {
		if (httpSocket == null) throw new IllegalStateException("Already closed");
		return httpSocket.getSoTimeout();
	}

	public void setSocketTimeout(int timeout) throws SocketException {
		if (httpSocket == null) throw new IllegalStateException("Already closed");
		httpSocket.setSoTimeout(timeout);
	}
	
	public void finished() throws IOException {
		// Each use costs one from reuseCount. For example, after setReuseCount(2) the first
		// finished caches the client and the second closes it.
		reuseCount--;
		if (reuseCount <= 0) close();
		else putIntoCache();
	}

	protected void putIntoCache() {
		// The key is built again from url, so it equals the key that New builds for any URL with
		// the same lower-cased host and port.
		KeepAliveCache.getInstance().put(this, new HttpCacheKey(url));
	}

	public InputStream getInputStream() {
		if (httpIn == null) throw new IllegalStateException("Already closed");
		return httpIn;
	}

	public OutputStream getOutputStream() {
		if (httpOut == null) throw new IllegalStateException("Already closed");
		return httpOut;
	}

	public void close() throws IOException {
		try {
			// Output is closed first so BufferedOutputStream flushes pending bytes. Closing the
			// input then reaches WatchedInputStream.close, which cancels this client's watchdog
			// task. If one close throws, the later closes are skipped.
			if (httpOut != null) httpOut.close();
			if (httpIn != null) httpIn.close();
			if (httpSocket != null) httpSocket.close();
		} finally {
			// make sure that the streams are null when the streams cannot be
			// closed
			// so that we can not write to a half written stream, or reuse a
			// broken
			// stream
			httpOut = null;
			httpIn = null;
			httpSocket = null;
		}

	}

	public boolean isClosed() {
		// Also true when the socket was closed without this client knowing, for example when the
		// watchdog closed its channel.
		return httpSocket == null || httpSocket.isClosed();
	}

	protected int getConnectTimeout() {
		return DEFAULT_SOCKET_CONNECT_TIMEOUT;
	}

	protected Socket createSocket(URL serverURL) throws IOException {
		if (serverURL.getProtocol().equalsIgnoreCase("http")) {
			// find server address
			InetAddress serverAddress = InetAddress.getByName(serverURL.getHost());
			// determine port number, if none specified use default port HTTP
			int portNumber = (serverURL.getPort() != -1) ? serverURL.getPort() : HttpConstants.DEFAULT_HTTP_PORT;
			// connect with timeout
			InetSocketAddress socketAddress = new InetSocketAddress(serverAddress, portNumber);
			// The socket is taken from a SocketChannel because WatchedInputStream rejects sockets
			// with no channel; the watchdog closes that channel to end a blocked read.
			SocketChannel socketChannel = SocketChannel.open();
			try {
				socketChannel.socket().connect(socketAddress, getConnectTimeout());
			} catch (IOException e) {
				// Closing the channel on a failed connect releases it before the exception is
				// rethrown.
				socketChannel.close();
				throw e;
			}
			return socketChannel.socket();
		}
		// Any scheme other than http, including https, ends here.
		throw new IOException("Invalid protocol " + serverURL.getProtocol());
	}

	public void setReuseCount(int reuseCount) {
		this.reuseCount = reuseCount;
	}

	public int getReuseCount() {
		return reuseCount;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
			.append("timeout", timeout)
			.append("reuseCount", reuseCount)
			.append("socket", httpSocket)
			.toString();
	}

	/**
	 * One daemon timer thread runs the watchdog tasks of every client and does not keep the JVM
	 * alive.
	 */
	private static final Timer timer = new Timer("Socket connection watchdog", true);

	class WatchedInputStream extends InputStream {

		private final Socket s;

		private final InputStream in;

		private final TimerTask timerTask;

		/**
		 * Start time of the read in progress, or 0 when no read is running; guarded by this
		 * object's monitor because the timer thread reads and resets it.
		 */
		private long timestamp;

		WatchedInputStream(Socket s) throws IOException {
			this.s = s;
			// The channel is needed because the watchdog ends a blocked read by closing
			// s.getChannel().
			if (s.getChannel() == null) {
				throw new IllegalArgumentException("Socket " + s + " was not created with a channel");
			}
			in = s.getInputStream();
			timerTask = new WatchdogTimerTask();
			// The first check runs after one interval and then repeats every interval, until close
			// cancels it or run finds the socket closed.
			HttpClient.timer.schedule(timerTask, WATCHDOG_CHECK_INTERVAL, WATCHDOG_CHECK_INTERVAL);
		}

		@Override
		public int read(byte b[], int off, int len) throws IOException {
			// The stamp is set before blocking and cleared in finally, so the watchdog counts a
			// read as in progress only while in.read is running, even when it throws.
			synchronized (this) {
				timestamp = System.currentTimeMillis();
			}
			try {
				return in.read(b, off, len);
			} finally {
				synchronized (this) {
					timestamp = 0;
				}
			}

		}

		@Override
		public int read() throws IOException {
			synchronized (this) {
				timestamp = System.currentTimeMillis();
			}
			try {
				return in.read();
			} finally {
				synchronized (this) {
					timestamp = 0;
				}
			}
		}

		@Override
		public void close() throws IOException {
			synchronized (this) {
				timestamp = 0;
			}
			in.close();
			timerTask.cancel();
		}

		private class WatchdogTimerTask extends TimerTask {

			/**
			 * Captured when the task is created, from the already connected socket, so the test
			 * connect targets the same remote host and port.
			 */
			private final InetSocketAddress address = new InetSocketAddress(s.getInetAddress(), s.getPort());

			private final String name = "WatchDogTimerTask(" + s + ")";

			/**
			 * Non-null while a test connect runs, which makes run return early, so only one test
			 * runs at a time for each stream.
			 */
			private volatile Thread connectionTestThread = null;

			@Override
			public void run() {

				// socket was closed, nothing left to do.
				if (s.isClosed()) {
					LOG.log(Level.FINEST, "Socket {0} was closed. Terminating watchdog.", s);
					cancel();
					return;
				}

				// we are already testing for connection
				if (connectionTestThread != null) return;

				synchronized (WatchedInputStream.this) {
					// no read in progress
					if (timestamp == 0) return;
					// deadline not reached yet
					long now = System.currentTimeMillis();
					// Example: a read stamped at 10000 is still blocked at 70000, and 70000 -
					// 10000 = 60000 is not below the limit, so a test starts. Resetting the stamp
					// to now means a read that stays blocked is tested again only after another
					// full timeout.
					if ((now - timestamp) < DEFAULT_SOCKET_WATCHDOG_TIMEOUT) return;
					// reset timestamp
					timestamp = now;
				}

				if (connectionTestThread == null) {

					connectionTestThread = new Thread() {

						@Override
						public void run() {

							LOG.log(Level.FINEST, WatchdogTimerTask.this.toString() + ": testing connection ...");

							// create test socket
							try {
								Socket testSocket = new Socket();
								// Uses the same connect timeout as normal connects, so the test
								// waits no longer than getConnectTimeout milliseconds for the
								// server.
								testSocket.connect(address, getConnectTimeout());
								testSocket.close();
								// A successful connect only shows that the server accepts
								// connections; the blocked read is left alone and gets tested
								// again after another full timeout.
								LOG.log(Level.FINEST, WatchdogTimerTask.this.toString() + ": test socket connect OK!");
							} catch (IOException e) {

								LOG.log(Level.FINE, WatchdogTimerTask.this.toString() + ": test socket connect FAILED", e);

								// the server did not accept our connect, we can
								// safely assume that the previous connection
								// (that still waits on reading) is gone too

								cancel(); // stop watchdog

								// close the underlying channel and thus wake up
								// the
								// thread that is still blocked on reading
								try {
									s.getChannel().close();
									// make sure that HttpClient is really
									// closed too (should be done by the
									// channel-closing in the first place, but be
									// aggressive)
									HttpClient.this.close();
								} catch (Exception cl) {
									LOG.log(Level.WARNING, "Closing blocked socket failed", cl);
								}

							} finally {
								// Clearing the field in finally lets a later timer run start a new
								// test, whether this test passed or failed.
								connectionTestThread = null;
							}

						}
					};
					connectionTestThread.setPriority(Thread.MAX_PRIORITY);
					connectionTestThread.start();
				}

			}

			@Override
			public String toString() {
				return name;
			}

		}

	}

	private static class HttpCacheKey implements KeepAliveCache.CacheKey<HttpClient> {

		private final String host;

		private final int port;

		public HttpCacheKey(URL url) {
			// Locale.ENGLISH keeps lower-casing independent of the default locale, so the same
			// host always gives the same key.
			this.host = url.getHost().toLowerCase(Locale.ENGLISH);
			this.port = url.getPort();
		}

		public Class<HttpClient> getType() {
			return HttpClient.class;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			HttpCacheKey cacheKey = (HttpCacheKey) o;

			if (port != cacheKey.port) return false;
			if (!host.equals(cacheKey.host)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Combines the same two fields that equals compares, which keeps hashCode consistent
			// with equals.
			int result = host.hashCode();
			result = 31 * result + port;
			return result;
		}

		@Override
		public String toString() {
			return new ToStringHelper(this)
				.append("host", host)
				.append("port", port).toString();
		}
	}

}
