/*
 * Defines a command-response packet type whose constructor passes its constant PACKET_ID to
 * NxNTPCommandResponsePacket.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandResponsePacket;

public class MDKValueReplyPacket extends NxNTPCommandResponsePacket {
	public static final long PACKET_ID=-6777015565132216495L;
	public MDKValueReplyPacket() { super(PACKET_ID); }
}
