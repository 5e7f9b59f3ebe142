/*
 * Streams a property value to the server over a URL connection and registers it on close. Writes
 * go straight to the connection's output stream until close. Close finishes the upload and checks
 * it: it checks HTTP status for HTTP connections and drains the response for other kinds. It then
 * disconnects HTTP. Finally it sends SetPropertyStream with the property key and the connection
 * URL. After that it flushes the cached node's properties. The out field is the stream's
 * open/closed state, and it is shared by every method.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.AbConnectionFactory;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.common.ToStringHelper;

class PropertyOutputStream extends OutputStream {
	private final AbRequestFactory node;
	private final PropertyKey key;
	private final URLConnection connection;
	/**
	 * Non-null while open. It is set to null once the upload stream has closed, and ensureOpen and
	 * close both test it.
	 */
	private OutputStream out;

	/**
	 * The output stream is opened at construction, so an HTTP connection must already be
	 * configured for output before it is passed in.
	 */
	public PropertyOutputStream(AbRequestFactory node, PropertyKey key, URLConnection connection) throws IOException {
		if (node == null || key == null || connection == null)
			throw new NullPointerException();

		this.node = node;
		this.key = key;
		this.connection = connection;
		this.out = connection.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		// A second close returns at once, so the server command is not sent twice.
		if (out == null)
			return;

		try {
			out.close();
			// Cleared right after a successful close, so writes fail with "Already closed" even if
			// the later checks throw.
			out = null;
			if (connection instanceof HttpURLConnection) {
				try {
					AbConnectionFactory.checkHttpTransferSuccess((HttpURLConnection) connection);
				} catch (MalformedDataException ex) {
					IOException ioe = new IOException(ex.getMessage());
					ioe.initCause(ex);
					throw ioe;
				}
			} else {
				// For non-HTTP connections, reading and discarding the response completes the
				// exchange before the server is told about the upload.
				InputStream in = connection.getInputStream();
				try {
					StreamUtilities.discardInput(in);
				} finally {
					in.close();
				}
			}
		} finally {
			// Runs whether or not the transfer check passed, so the HTTP connection is released on
			// both paths.
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection) connection).disconnect();
		}

		// Runs only after the upload has been closed and checked, so the command refers to data
		// already sent to the handover URL.
		try {
			ParamList inParams = PropertyStreamUtilities.createStreamedPropertyParams(key);
			inParams.add("HandoverURL", connection.getURL());

			node.connection().runCommand(node.handle(), "SetPropertyStream", inParams);

			// Only a node already in the cache is flushed. If the handle is not cached, nothing is
			// loaded.
			Node n = node.connection().getNodeCache().get(node.handle());
			if (n != null)
				n.properties().flushAll();
		} catch (ServerCommandFailedException cfe) {
			// The server error code is appended in hex, so code 255 yields "(0xff)".
			IOException ioe = new IOException("SetPropertyStream failed: " + cfe.getMessage() +
					" (0x" + Integer.toHexString(cfe.getErrorCode()) + ")");
			ioe.initCause(cfe);
			throw ioe;
		} catch (CommandFailedException cfe) {
			IOException ioe = new IOException("SetPropertyStream failed: " + cfe.getMessage());
			ioe.initCause(cfe);
			throw ioe;
		}
	}

	@Override
	public void flush() throws IOException {
		ensureOpen();
		out.flush();
	}

	@Override
	public void write(int b) throws IOException {
		ensureOpen();
		out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		ensureOpen();
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		ensureOpen();
		out.write(b, off, len);
	}

	/**
	 * Used by every write and flush so that use after close gives an IOException instead of a
	 * NullPointerException.
	 */
	private void ensureOpen() throws IOException {
		if (out == null)
			throw new IOException("Already closed");
	}

	@Override
	public String toString() {
		return new ToStringHelper(this)
				.append("key", key)
				.append("url", connection.getURL())
				.toString();
	}
}
