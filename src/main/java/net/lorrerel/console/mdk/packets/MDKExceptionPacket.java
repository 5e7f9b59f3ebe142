/*
 * Defines a command packet type that hands its constant PACKET_ID to the NxNTPCommandPacket
 * constructor.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandPacket;

public class MDKExceptionPacket extends NxNTPCommandPacket {
	public static final long PACKET_ID=-3629409135070197316L;
	public MDKExceptionPacket() { super(PACKET_ID); }
}
