/*
 * Stands in for the workgroup server's command endpoint: takes the command lists a client posts
 * (HPP/1.0 or XML/1.0), keeps the session named by the JSESSIONID cookie, runs each command through
 * the opcode table and answers with a command list in the same format.
 */
package workgroupserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.lorrerel.JXDK.connection.CommandInfo;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListReaderServer;
import net.lorrerel.JXDK.connection.hpp.HPPCommandListWriterServer;

final class CommandHandler implements HttpHandler {

	private final Store store;
	private final Ops ops;

	CommandHandler(Store store, Ops ops) {
		this.store = store;
		this.ops = ops;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length == 0) {
				// The client's probe before it uses the protocol: an empty post, answered empty.
				ex.sendResponseHeaders(200, -1);
				return;
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			boolean hpp = type != null && type.startsWith("application/nxnhpp");
			CommandList in = hpp ? new HPPCommandListReaderServer(new ByteArrayInputStream(body)).readCommandList()
					: Xml.read(new ByteArrayInputStream(body));
			String id = cookie(ex);
			Store.Session session = id == null ? null : store.sessions.get(id);
			if (session == null && "true".equals(ex.getRequestHeaders().getFirst("session-open"))) {
				session = new Store.Session();
				store.sessions.put(session.id, session);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id);
			}
			CommandList out = run(session, in, ex);
			if (session != null && "true".equals(ex.getRequestHeaders().getFirst("session-close"))) {
				store.sessions.remove(session.id);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (hpp) {
				HPPCommandListWriterServer w = new HPPCommandListWriterServer(buf);
				w.write(out);
				w.flush();
				w.close();
				ex.getResponseHeaders().set("Content-Type", "application/nxnhpp");
			} else {
				Xml.write(out, buf);
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			}
			ex.sendResponseHeaders(200, buf.size());
			try (OutputStream os = ex.getResponseBody()) {
				buf.writeTo(os);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Runs every command; the list fails with the first failing command's error. */
	private CommandList run(Store.Session session, CommandList in, HttpExchange ex) {
		CommandInfo[] results = new CommandInfo[in.length()];
		Ops.Fail first = null;
		for (int i = 0; i < in.length(); i++) {
			CommandInfo cmd = in.get(i);
			try {
				if (session == null) {
					throw new Ops.Fail(Ops.E_SESSION, "No valid session");
				}
				synchronized (store) {
					results[i] = new CommandInfo(cmd.getOpCode(), ops.run(session, cmd.getOpCode(), cmd.getParams(), base(ex)));
				}
			} catch (Ops.Fail f) {
				results[i] = new CommandInfo(f.getMessage(), f.code, f.out);
				first = first == null ? f : first;
			} catch (Exception e) {
				e.printStackTrace();
				Ops.Fail f = new Ops.Fail(Ops.E_FAIL, cmd.getOpCode() + ": " + e);
				results[i] = new CommandInfo(f.getMessage(), f.code, new ParamList());
				first = first == null ? f : first;
			}
		}
		CommandList out = first == null ? new CommandList(results.length)
				: new CommandList(results.length, CommandList.Success.FAILED, first.getMessage(), first.code);
		for (CommandInfo r : results) {
			out.add(r);
		}
		return out;
	}

	/** The address the client reached this server under, for the URLs handed back to it. */
	private static String base(HttpExchange ex) {
		return "http://" + ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
	}

	static String cookie(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				String p = part.trim();
				if (p.startsWith("JSESSIONID=")) {
					return p.substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}
}
