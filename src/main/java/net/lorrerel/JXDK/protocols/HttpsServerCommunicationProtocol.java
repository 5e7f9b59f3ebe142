/*
 * The same command protocol as the HTTP one, but its URLs use the "https" scheme and it reports
 * itself as secure. Sessions, writers and readers all come from the parent class.
 */
package net.lorrerel.JXDK.protocols;

import java.net.InetAddress;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;

class HttpsServerCommunicationProtocol extends HttpServerCommunicationProtocol {
	public static final String HTTPSPROTOCOLNAME = "https";

	public HttpsServerCommunicationProtocol(String serverName, InetAddress serverAddress, Map<String,String> params)
	 throws CommandFailedException {
		super(serverName, serverAddress, params);
	}

	@Override
	protected String getProtocol() {
		return HTTPSPROTOCOLNAME;
	}

	/**
	 * This hides the parent's static init and does nothing.
	 */
	public static void init() {}

	@Override
	public boolean isSecure() {
		return true;
	}

	@Override
	public String getName() {
		return HTTPSPROTOCOLNAME;
	}
}
