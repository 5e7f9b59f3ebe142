/*
 * Stands in for the workgroup server the editor, the admin client and the console bridge talk to
 * through net.lorrerel.JXDK: an HTTP server on 127.0.0.1 (port 80, where the clients look) that
 * serves the service description, the command endpoint and the file transfer paths from an
 * in-memory workgroup. Usage: java -cp ... workgroupserver.Main [--port N] [folder]; the files of
 * the folder are imported as assets of the project "Workgroup". The user Administrator has an
 * empty password.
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

public final class Main {

	private Main() {
	}

	public static void main(String[] args) throws IOException {
		// The stand-in reads file parameters only as paths; it needs no native file support.
		System.getProperties().putIfAbsent("net.lorrerel.platform.PlatformManager.allowNative", "false");
		JXDKUtilities.initConfiguration();
		int port = 80;
		File folder = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port") && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else {
				folder = new File(args[i]);
			}
		}
		HttpServer server = start(port, folder);
		try {
			new BrowserResponder(Configuration.getInstance().getInt("net.lorrerel.JXDK.ConnectionManager.serverBrowserPort", 6999)).start();
		} catch (IOException | RuntimeException e) {
			System.err.println("Not answering the server browser: " + e);
		}
		System.out.println("Workgroup server stand-in listening on http://127.0.0.1:" + server.getAddress().getPort()
				+ (folder != null ? ", serving " + folder.getAbsolutePath() : ""));
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port), importing folder if given. */
	public static HttpServer start(int port, File folder) throws IOException {
		Store store = new Store(Files.createTempDirectory("workgroupserver").toFile());
		if (folder != null) {
			if (!folder.isDirectory()) {
				throw new IOException("Not a folder: " + folder);
			}
			store.importFolder(folder, store.projects.get(Store.PROJECT));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/nxn/services.xml", new ServicesHandler());
		server.createContext(ServicesHandler.COMMAND_URI, new CommandHandler(store, new Ops(store)));
		server.createContext("/nxn/workgroup/filetransfer", new TransferHandler(store));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}
}
