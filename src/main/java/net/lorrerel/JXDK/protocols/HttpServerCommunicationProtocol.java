/*
 * Sends command lists to a server over HTTP, using a new URLConnection for each request. The body
 * format comes from the "formats" parameter and is chosen once in the constructor. The writer
 * class is then called by reflection, and the response reader is chosen from the response content
 * type. The first command response sets the session id from its JSESSIONID cookie. That id is kept
 * under LOCK and sent as a cookie on later requests, and close() sends a session-close request.
 * test() probes whether the server takes chunked request bodies.
 */
package net.lorrerel.JXDK.protocols;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.CommandListReader;
import net.lorrerel.JXDK.connection.CommandListWriter;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListReader;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListWriter;
import net.lorrerel.JXDK.connection.xml.XMLCommandListReader;
import net.lorrerel.JXDK.connection.xml.XMLCommandListWriter;
import net.lorrerel.JXDK.services.FileTransferService;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.io.http.HttpURLConnectionEx;
import net.lorrerel.io.http.HttpUtilities;

/**
 * The HTTP implementation
 */
class HttpServerCommunicationProtocol implements ServerCommunicationProtocol {
	private static final Logger LOG = Logger.getLogger(HttpServerCommunicationProtocol.class.getName());

	private static final String ENCODING = "utf-8";

	private static final String XML_FORMAT_1_0_NAME = "XML/1.0";

	private static final String HPP_FORMAT_1_0_NAME = "HPP/1.0";

	private static final String COOKIE_NAME = "JSESSIONID";

	public static final String HTTPPROTOCOLNAME = "http";

	/**
	 * Static, so the connection type check and its log message run once for all instances, not
	 * once per server.
	 */
	private static boolean testedConnectionType = false;

	private final InetAddress serverAddress;

	/**
	 * Null until the first command response sets it, and null again after close(). Reads and
	 * writes are done under LOCK.
	 */
	private String sessionId;

	private final String baseURL;

	private final String previewURL;

	/**
	 * Starts as true and becomes false for this instance once test() sees a LENGTH_REQUIRED reply.
	 */
	private boolean useChunkedOutput = true;

	protected FileTransferService fileTransferService = null;

	/**
	 * The class must have a public static createWriter(URLConnection, String) method, because
	 * createWriter finds and calls it by reflection.
	 */
	protected Class<? extends CommandListWriter> writerClass;

	protected final Object LOCK = new Object();

	public HttpServerCommunicationProtocol(String serverName, InetAddress serverAddress, Map<String,String> params)
	 throws net.lorrerel.JXDK.CommandFailedException {

		this.serverAddress = serverAddress;

		// The "uri" parameter is the path every command request is posted to, and it has no
		// default.
		baseURL = params.get("uri");
		if (baseURL == null) {
			throw new IllegalArgumentException("Missing base URL parameter");
		}

		// The "previewuri" parameter takes precedence, and the configured service URI is used only
		// when it is absent.
		previewURL = getPreviewURL(params);

		initPreferredWriter(params.get("formats"));

		// This can only be null when a formats list was given and none of its tokens matched a
		// known name.
		if (writerClass == null) {
			Object [] objects = new Object[] {
					HttpServerCommunicationProtocol.XML_FORMAT_1_0_NAME
					  + ", " + HttpServerCommunicationProtocol.HPP_FORMAT_1_0_NAME, serverName};
			throw net.lorrerel.JXDK.CommandFailedException.format(AbLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.ProtocolsNotSupported", objects);
		}

		LOG.log(Level.FINE, "Using writer " + writerClass + " to communicate with server " + serverName);
	}

	private static String getPreviewURL(Map<String, String> params) {
		String uri = params.get("previewuri");
		if (uri != null) return uri;

		Configuration conf = Configuration.getInstance();
		return conf.getString("net.lorrerel.JXDK.HttpPreviewService.serviceURI");
	}

	private void initPreferredWriter(String formats) {
		if (formats != null) {
			// Tokens are split on whitespace and commas and compared ignoring case, and the first
			// known one wins. For "foo, hpp/1.0 XML/1.0", "foo" is skipped and the HPP writer is
			// chosen.
			StringTokenizer st = new StringTokenizer(formats, " \t\n\r\f,");
			writerClass = null;
			while (st.hasMoreTokens()) {
				String name = st.nextToken();

				if (name.equalsIgnoreCase(HttpServerCommunicationProtocol.XML_FORMAT_1_0_NAME)) {
					writerClass = XMLCommandListWriter.class;
					break;
				}

				if (name.equalsIgnoreCase(HttpServerCommunicationProtocol.HPP_FORMAT_1_0_NAME)) {
					writerClass = HPPCommandListWriter.class;
					break;
				}
			}
		} else {
			// If no formats parameter is given, XML is used.
			writerClass = XMLCommandListWriter.class;
		}
	}

	/**
	 * Determines whether a path already was registered as file transfer path
	 *
	 * @param path the path to access
	 * @return <code>true</code> if the file transfer may be used on the specified path
	 * @throws net.lorrerel.JXDK.CommandFailedException if the server request fails
	 * @throws IOException         if an I/O error occurs
	 */
	public boolean isRegisteredFileTransferPath(String path) throws net.lorrerel.JXDK.CommandFailedException, IOException {
		// Needs an open session. A reply of 200 means the path may be used and 403 means it may
		// not, and any other code is an error.
		URL url = createPathAccessChecker(path);
		HttpURLConnection conn = (HttpURLConnection) createConnection(url);

		int responseCode = conn.getResponseCode();

		if (responseCode == HttpURLConnection.HTTP_OK)
			return true;
		if (responseCode == HttpURLConnection.HTTP_FORBIDDEN)
			return false;

		throw new net.lorrerel.JXDK.CommandFailedException("Unexpected response code: " + responseCode);
	}

	private URL createPathAccessChecker(String path) throws net.lorrerel.JXDK.CommandFailedException, IOException {
		// The path is URL-encoded as UTF-8. The URL uses the server's IP address and the
		// protocol's default port, with the session id as a query parameter.
		String encodedFilename = URLEncoder.encode(path, HttpServerCommunicationProtocol.ENCODING);
		synchronized (LOCK) {
			if (sessionId == null) {
				throw new net.lorrerel.JXDK.connection.ConnectionNotOpenException();
			} else {
				return new URL(getProtocol(), getServerAddress().getHostAddress(), "/nxn/workgroup/filetransfer/checkaccess?NXNSESSIONID=" + sessionId + "&path=" + encodedFilename);
			}
		}
	}

	public URL convertToURL(String path) throws net.lorrerel.JXDK.CommandFailedException, IOException {
		String encodedFilename = URLEncoder.encode(path, HttpServerCommunicationProtocol.ENCODING);
		synchronized (LOCK) {
			if (sessionId == null) {
				throw new net.lorrerel.JXDK.connection.ConnectionNotOpenException();
			} else {
				return new URL(getProtocol(), getServerAddress().getHostAddress(), "/nxn/workgroup/filetransfer?NXNSESSIONID=" + sessionId + "&path=" + encodedFilename);
			}
		}
	}

	protected String getProtocol() {
		return HTTPPROTOCOLNAME;
	}

	/**
	 * Sends server commands over an <code>HTTP</code> connection.
	 *
	 * @param commandList the command list
	 * @return a list containing the commands to perform
	 * @throws net.lorrerel.JXDK.CommandFailedException if the server request fails
	 * @throws IOException         if an I/O error occurs
	 */
	public CommandList runServerCommand(CommandList commandList) throws net.lorrerel.JXDK.CommandFailedException, IOException {
		// The request is written and its status checked before the response body is read.
		URLConnection conn = internal_runServerCommand(commandList);
		return readResponseData(conn);
	}

	/**
	 * Nothing happens here; the session starts with the first command response.
	 */
	public void open() {
		return;
	}

	public void close() {
		// A failed session-close request is only logged, and the local session id is cleared
		// either way.
		synchronized (LOCK) {
			if (sessionId != null) {
				try {
					closeSession();
					LOG.log(Level.FINE, "Closed session with session id " + sessionId);
				} catch (IOException e) {
					LOG.log(Level.FINE, "Close session failed", e);
				}
			}

			sessionId = null;
		}
	}

	public URL getPreviewServiceURL() {
		try {
			// previewURL is a path on the same host, so a malformed URL is treated as impossible.
			return new URL(getProtocol(), serverAddress.getHostAddress(), previewURL);
		} catch (MalformedURLException e) {
			throw new AssertionError(e);
		}
	}

	private URLConnection createConnection() throws IOException {
		// Without a session, the session-open header asks the server to start one. With a session,
		// the id is sent back as the JSESSIONID cookie.
		URLConnection conn = createConnection(new URL(getProtocol(), serverAddress.getHostAddress(), baseURL));
		synchronized (LOCK) {
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", HttpServerCommunicationProtocol.COOKIE_NAME + "=" + sessionId + ";");
			} else {
				conn.setRequestProperty("session-open", "true");
			}
		}
		return conn;
	}

	private URLConnection createConnection(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		// The check only writes a log message; a connection of another type is still used.
		if (!testedConnectionType) {
			if (!(conn instanceof HttpURLConnectionEx)) {
				LOG.log(Level.FINE, new StringBuilder()
				  .append("openConnection() returned instance of ").append(conn.getClass())
				  .append(" and not of the NxN implementation.\n")
				  .append("Please set the system property 'java.protocol.handler.pkgs' to '").append(HttpURLConnectionEx.class.getPackage().getName())
				  .append("'")
				  .toString());
			}
			testedConnectionType = true;
		}

		conn.setAllowUserInteraction(false);
		conn.setUseCaches(false);

		// This must be set before the connection is made. A chunk length of 0 lets
		// HttpURLConnection pick its default chunk size.
		if (useChunkedOutput) {
			((HttpURLConnection) conn).setChunkedStreamingMode(0);
		}

		return conn;
	}

	private void closeSession() throws IOException {
		// close() calls this while holding LOCK, so the session id is still set and
		// createConnection adds the cookie. An empty command list is posted and the reply is
		// discarded.
		URLConnection conn = createConnection();
		conn.setRequestProperty("session-close", "true");
		internal_runServerCommand(conn, new CommandList(0));
		InputStream in = conn.getInputStream();
		StreamUtilities.discardInput(in);
		in.close();
	}

	private URLConnection internal_runServerCommand(CommandList commandList) throws IOException {

		URLConnection conn = createConnection();

		internal_runServerCommand(conn, commandList);

		return conn;
	}

	private void internal_runServerCommand(URLConnection conn, CommandList commandList) throws IOException {

		// Output must be enabled before the writer asks the connection for its output stream.
		conn.setDoOutput(true);

		writeRequestData(conn, commandList);

		// Reading the response code completes the request. Any code of 300 or more becomes an
		// IOException, and the response body is left for readResponseData.
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection http = (HttpURLConnection) conn;

			try {
				int responseCode = http.getResponseCode();
				String responseMessage = http.getResponseMessage();

				if (responseCode >= 300) {

					if (responseMessage != null) {
						throw new IOException("Server response: " + responseCode + " " + responseMessage);
					} else {
						throw new IOException("Server response: " + responseCode);
					}
				}
			}

			// Workaround for UDEV00214023
			catch (ClassCastException ex) {
				// A ClassCastException raised while reading the status is logged, then rethrown as
				// an IOException with that exception as its cause.
				LOG.log(Level.FINE, "Workaround for UDEV00214023", ex);

				IOException ioe = new IOException("Connection error.");
				ioe.initCause(ex);
				throw ioe;
			}
		}
	}

	private void writeRequestData(URLConnection conn, CommandList commandList) throws IOException {
		// Closing the writer ends the request body; the XML writer closes the connection's output
		// stream.
		CommandListWriter out = createWriter(conn);

		out.write(commandList);

		out.close();
	}

	private CommandList readResponseData(URLConnection conn) throws IOException, net.lorrerel.JXDK.CommandFailedException {
		CommandListReader in = createReader(conn);

		// Read the commands to perform
		CommandList commandList = in.readCommandList();

		// Only the first response of a session is parsed for the cookie. For "JSESSIONID=abc;
		// HttpOnly", the first field matches, the session id becomes "abc" and the loop stops, so
		// "HttpOnly" is never read. A field before the match that has no '=' fails the whole
		// parse.
		synchronized (LOCK) {
			if (sessionId == null) {
				String name = HttpServerCommunicationProtocol.COOKIE_NAME;
				String cookie = conn.getHeaderField("Set-Cookie");
				if (cookie == null)
					throw new InvalidSessionIdException();

				StringTokenizer tokenizer = new StringTokenizer(cookie, ";");
				while (tokenizer.hasMoreElements()) {
					String field = tokenizer.nextToken();
					int equalSign = field.indexOf("=");

					if (equalSign < 0)
						throw new InvalidSessionIdException();

					String key = field.substring(0, equalSign);
					String value = field.substring(equalSign + 1, field.length());

					if (key.equals(name)) {
						sessionId = value;
						break;
					}
				}

				if (sessionId == null) {
					throw new InvalidSessionIdException();
				}

				LOG.log(Level.FINE, "New session with session id " + sessionId);
			}
		}

		// The reader is closed only after the command list and the cookie have both been read.
		in.close();

		return commandList;
	}

	/**
	 * Posts an empty body to the command URL, then reads and discards the reply.
	 */
	public void test() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) createConnection();

		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.close();

		// A server without chunked streaming support answers with
		// LENGTH_REQUIRED; retry without chunked output then.
		int responseCode = conn.getResponseCode();
		LOG.log(Level.FINEST, "Server returned response code {0}", responseCode);
		if (responseCode == HttpURLConnection.HTTP_LENGTH_REQUIRED) {
			LOG.log(Level.FINE, "Server returned LENGTH_REQUIRED response code. Retry without using chunked output.");
			// This setting applies to every later connection from this instance, and the retry is
			// made only once.
			useChunkedOutput = false;
			conn = (HttpURLConnection) createConnection();
			conn.setDoOutput(true);
			out = conn.getOutputStream();
			out.close();
		}

		// Read and discard the response data.
		InputStream in = conn.getInputStream();
		try {
			StreamUtilities.discardInput(in);
		}
		finally {
			in.close();
		}
	}

	/**
	 * Has no body; calling it only makes sure the class is loaded and initialized.
	 */
	public static void init() {}

	public boolean isSecure() {
		return false;
	}

	private CommandListWriter createWriter(URLConnection conn) throws IOException {

		// For the XML writer, the static factory sets the ProtocolVersion and Content-Type headers
		// before it opens the output stream. The charset is always UTF-8.
		try {
			Method m =
			  writerClass.getMethod("createWriter",
				new Class[] {URLConnection.class, String.class});

			return (CommandListWriter) m.invoke(null, new Object[] {conn, ENCODING});
		} catch (InvocationTargetException ex) {
			// An IOException or unchecked exception thrown inside createWriter is rethrown as it
			// is, and anything else is treated as impossible.
			ExceptionUtilities.forwardCauseOfType(ex, IOException.class);
			ExceptionUtilities.forwardUncheckedCause(ex);
			throw new AssertionError(ex);
		}
		catch (NoSuchMethodException ex) {
			throw new AssertionError(ex);
		} catch (IllegalAccessException ex) {
			throw new AssertionError(ex);
		}
	}

	private CommandListReader createReader(URLConnection conn) throws IOException, net.lorrerel.JXDK.CommandFailedException {
		// "text/xml" gets the XML reader unless the ProtocolVersion header is 2, and the header
		// counts as 1 when it is absent. "application/nxnhpp" gets the HPP reader, and any other
		// or missing type is an error.
		String contentType = HttpUtilities.getContentType(conn);

		if (contentType != null) {

			if (contentType.startsWith("text/xml")) {
				int version = conn.getHeaderFieldInt("ProtocolVersion", 1);
				if (version == 2)
					throw new IOException("Server returned XML/2.0 data. No longer supported.");
				else
					return XMLCommandListReader.createReader(conn);
			} else if (contentType.startsWith("application/nxnhpp")) {
				return HPPCommandListReader.createReader(conn);
			}
		}

		throw new MalformedDataException("Invalid response type: " + (contentType != null ? contentType : "Content type is empty"));
	}

	public String getName() {
		return HTTPPROTOCOLNAME;
	}

	public InetAddress getServerAddress() {
		return serverAddress;
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
		  .append("serverAddress", serverAddress)
		  .append("sessionId", sessionId)
		  .append("uri", baseURL)
		  .toString();
	}
}
