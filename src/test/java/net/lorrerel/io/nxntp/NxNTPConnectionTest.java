/*
 * Checks, over a real loopback socket pair, that a packet sent on an NxNTPConnection and then
 * closed reaches the peer, by reading it back through the stream constructor.
 */
package net.lorrerel.io.nxntp;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class NxNTPConnectionTest {
    @Test
    public void closingASocketConnectionSendsThePacketsStillInItsBuffer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of one suffices for the single
        // client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            Socket peer = server.accept();
            try {
                NxNTPConnection connection = new NxNTPConnection(client);
                connection.sendPacket(new NxNTPPacket(7));
                // No flush precedes close, so the read below passes only if close delivers pending
                // packets.
                connection.close();

                assertEquals(7, new NxNTPPacket(peer.getInputStream()).getPacketId());
            } finally {
                peer.close();
                client.close();
            }
        } finally {
            server.close();
        }
    }
}
