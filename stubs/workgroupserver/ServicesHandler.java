/*
 * Stands in for the workgroup server's service description page /nxn/services.xml, which tells a
 * client (net.lorrerel.JXDK.connection.AbConnectionFactory.getProtocols) the protocols it speaks:
 * http, with the uri of its command endpoint and the command list formats it reads.
 */
package workgroupserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.lorrerel.common.Configuration;

final class ServicesHandler implements HttpHandler {

	static final String COMMAND_URI = "/nxn/workgroup/command";

	public void handle(HttpExchange ex) throws IOException {
		byte[] page = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<services>\n <service name=\"" + serviceName() + "\">\n"
				+ "  <protocol scheme=\"http\">\n   <param name=\"uri\">" + COMMAND_URI + "</param>\n"
				+ "   <param name=\"formats\">HPP/1.0, XML/1.0</param>\n   <param name=\"previewuri\">/nxn/preview</param>\n  </protocol>\n </service>\n</services>\n")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, page.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(page);
		}
	}

	/** The service the clients look for, named by the same setting they read. */
	private static String serviceName() {
		try {
			String name = Configuration.getInstance().getString("net.lorrerel.JXDK.ConnectionManager.defaultService", "workgroup");
			return name == null ? "workgroup" : name;
		} catch (RuntimeException e) {
			return "workgroup";
		}
	}
}
