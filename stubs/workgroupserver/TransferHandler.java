/*
 * Stands in for the workgroup server's file transfer paths /nxn/workgroup/filetransfer (GET to
 * download, PUT to upload) and /nxn/workgroup/filetransfer/checkaccess, both taking NXNSESSIONID
 * and path parameters, against the store's local content folder and imported files (and, for
 * checkaccess, the project database folder).
 */
package workgroupserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class TransferHandler implements HttpHandler {

	private final Store store;

	TransferHandler(Store store) {
		this.store = store;
	}

	/** The decoded parameters of the request's query. */
	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex);
			String sessionId = q.get("NXNSESSIONID");
			Store.Session s = sessionId == null ? null : store.sessions.get(sessionId);
			String path = q.get("path");
			if (s == null || s.user == null || path == null) {
				ex.sendResponseHeaders(403, -1);
				return;
			}
			File f = new File(path).getCanonicalFile();
			boolean upload = inContentDir(f);
			// Project databases may be added from the server's project database folder (or made in it).
			String projects = store.serverProps.get("_DefaultProjectDatabaseLocation").toLowerCase();
			boolean known = upload || isAssetContent(f) || path.toLowerCase().startsWith(projects + "\\") || path.equalsIgnoreCase(projects);
			if (ex.getRequestURI().getPath().endsWith("/checkaccess")) {
				ex.sendResponseHeaders(known ? 200 : 403, -1);
			} else if (ex.getRequestMethod().equals("PUT") && upload) {
				try (InputStream in = ex.getRequestBody()) {
					Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				ex.sendResponseHeaders(200, -1);
			} else if (ex.getRequestMethod().equals("GET") && known && f.isFile()) {
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, f.length());
				try (OutputStream out = ex.getResponseBody()) {
					Files.copy(f.toPath(), out);
				}
			} else {
				ex.sendResponseHeaders(f.exists() || !known ? 403 : 404, -1);
			}
		} finally {
			ex.close();
		}
	}

	private boolean inContentDir(File f) throws IOException {
		return f.toPath().startsWith(store.contentDir.getCanonicalFile().toPath());
	}

	private boolean isAssetContent(File f) throws IOException {
		for (Store.Obj o : store.objects.values()) {
			for (Store.Obj v : o.versions) {
				if (v.content.getCanonicalFile().equals(f)) {
					return true;
				}
			}
			if (o.content != null && o.content.getCanonicalFile().equals(f)) {
				return true;
			}
		}
		return false;
	}
}
