/*
 * Defines a command-response packet type whose constructor passes its fixed PACKET_ID to
 * NxNTPCommandResponsePacket.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandResponsePacket;

public class MDKExceptionReplyPacket extends NxNTPCommandResponsePacket {
	public static final long PACKET_ID=5108761416766541503L;
	public MDKExceptionReplyPacket() { super(PACKET_ID); }
}
