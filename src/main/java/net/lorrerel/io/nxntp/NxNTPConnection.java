/*
 * Wraps a pair of streams, or a socket's streams, in buffers and exchanges NxNTPPacket objects
 * over them. sendPacket serialises a packet into the buffered output, and receivePacket parses one
 * packet from the buffered input.
 */
package net.lorrerel.io.nxntp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NxNTPConnection {

    private OutputStream socketOut;

    private InputStream socketIn;

    public NxNTPConnection(Socket socket) throws IOException {
        this(socket.getInputStream(), socket.getOutputStream());
    }

    public NxNTPConnection(InputStream in, OutputStream out) {
        socketIn = new BufferedInputStream(in);
        socketOut = new BufferedOutputStream(out);
    }

    public NxNTPPacket receivePacket() throws IOException {
        return new NxNTPPacket(getInputStream());
    }

    /**
     * Closes output before input, so buffered output is flushed before the streams are released.
     */
    public void close() throws IOException {
        socketOut.close();
        socketIn.close();
    }

    /**
     * Probes the connection by flushing pending output: any IOException counts as closed. As a
     * side effect, buffered packets are pushed to the underlying stream.
     */
    public boolean isClosed() throws IOException {
        try {
            socketOut.flush();
            return false;
        } catch (IOException ex) {
            return true;
        }
    }

    /**
     * No flush here, so the bytes may stay in the buffer until it fills, isClosed flushes it, or
     * close is called.
     */
    public void sendPacket(NxNTPPacket packet) throws IOException {
        packet.write(getOutputStream());
    }

    public InputStream getInputStream() throws IOException {
        return socketIn;
    }

    public OutputStream getOutputStream() throws IOException {
        return socketOut;
    }

}
