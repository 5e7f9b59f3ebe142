/*
 * Defines a command packet type whose only constructor passes its fixed PACKET_ID upward.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandPacket;

public class MDKShutdownPacket extends NxNTPCommandPacket {
	public static final long PACKET_ID=6277440832875875628L;
	public MDKShutdownPacket() { super(PACKET_ID); }
}
