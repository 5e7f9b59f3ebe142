/*
 * Stands in for the workgroup server the editor, the admin client and the console bridge talk to
 * through net.lorrerel.JXDK: an HTTP server on 127.0.0.1 (port 80, where the clients look) that
 * serves the service description, the command endpoint, the file transfer paths and the preview
 * service from an in-memory workgroup, with the streaming server that plays the media of published
 * master clips.
 * Usage: java -cp ... workgroupserver.Main [--host ADDR] [--port N] [--rtsp-port N] [--archive]
 * [folder]; the files of the folder are imported as assets of the project "Workgroup". The server
 * listens on ADDR (127.0.0.1 by default), the streaming server on the RTSP port (554 by default, 0
 * for any free one); --archive makes it an archive server. The user Administrator has an empty
 * password.
 */
package workgroupserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.Configuration;

import streamingserver.RtspServer;

public final class Main {

	private Main() {
	}

	public static void main(String[] args) throws IOException {
		// The stand-in reads file parameters only as paths; it needs no native file support.
		System.getProperties().putIfAbsent("net.lorrerel.platform.PlatformManager.allowNative", "false");
		JXDKUtilities.initConfiguration();
		int port = 80, rtspPort = 554;
		InetAddress host = InetAddress.getLoopbackAddress();
		boolean archive = false;
		File folder = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port") && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--rtsp-port") && i + 1 < args.length) {
				rtspPort = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--host") && i + 1 < args.length) {
				host = InetAddress.getByName(args[++i]);
			} else if (args[i].equals("--archive")) {
				archive = true;
			} else {
				folder = new File(args[i]);
			}
		}
		HttpServer server = start(host, port, folder, rtspPort, archive);
		try {
			new BrowserResponder(Configuration.getInstance().getInt("net.lorrerel.JXDK.ConnectionManager.serverBrowserPort", 6999), host).start();
		} catch (IOException | RuntimeException e) {
			System.err.println("Not answering the server browser: " + e);
		}
		System.out.println("Workgroup server stand-in listening on http://" + host.getHostAddress() + ":" + server.getAddress().getPort()
				+ (folder != null ? ", serving " + folder.getAbsolutePath() : ""));
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port), importing folder if given, its streaming server on a free port. */
	public static HttpServer start(int port, File folder) throws IOException {
		return start(InetAddress.getLoopbackAddress(), port, folder, 0, false);
	}

	static HttpServer start(InetAddress host, int port, File folder, int rtspPort, boolean archive) throws IOException {
		Store store = new Store(Files.createTempDirectory("workgroupserver").toFile());
		if (archive) {
			// An archive server says so in its server property.
			store.serverProps.put("_IsArchiveManager", "1");
		}
		if (folder != null) {
			if (!folder.isDirectory()) {
				throw new IOException("Not a folder: " + folder);
			}
			store.importFolder(folder, store.projects.get(Store.PROJECT));
		}
		RtspServer streaming = new RtspServer(store.streams, rtspPort);
		streaming.start();
		store.rtspPort = streaming.getPort();
		System.out.println("Streaming the published media of " + store.streams + " on rtsp port " + store.rtspPort);
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		store.address = server.getAddress().toString();
		server.createContext("/nxn/services.xml", new ServicesHandler());
		server.createContext(ServicesHandler.COMMAND_URI, new CommandHandler(store, new Ops(store)));
		server.createContext("/nxn/workgroup/filetransfer", new TransferHandler(store));
		server.createContext("/nxn/preview", new PreviewHandler(store));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}
}
