/*
 * Stands in for the workgroup server's answer to the clients' server browser
 * (net.lorrerel.JXDK.collections.ServerGenerator): a UDP datagram on the browser port is answered
 * with the server's status, version and machine name, so the stand-in shows up in server lists. The
 * answer leaves from the server's own address, which the client takes as the server's.
 */
package workgroupserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

final class BrowserResponder extends Thread {

	private final DatagramSocket socket;
	private final DatagramSocket answers;
	private final String machine;

	BrowserResponder(int port, InetAddress host) throws IOException {
		super("workgroupserver.BrowserResponder");
		socket = new DatagramSocket(port);
		answers = new DatagramSocket(0, host);
		this.machine = host.getHostAddress();
		setDaemon(true);
	}

	@Override
	public void run() {
		byte[] reply = ("ServerStatus=1\u00feServerVersion=" + Ops.VERSION + "\u00feMachineName=" + machine + "\u00ff").getBytes(StandardCharsets.ISO_8859_1);
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buf, buf.length);
				socket.receive(query);
				answers.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
			} catch (IOException e) {
				System.err.println("Server browser answer failed: " + e);
			}
		}
	}
}
