/*
 * Defines a command packet type, not a response subclass, built with its fixed PACKET_ID.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandPacket;

public class MDKResponsePacket extends NxNTPCommandPacket {
	public static final long PACKET_ID=8114323054603947604L;
	public MDKResponsePacket() { super(PACKET_ID); }
}
