/*
 * Defines a command packet type built with its fixed PACKET_ID; getPacket creates a new, separate
 * MDKValuePacket on each call.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandPacket;
import net.lorrerel.io.nxntp.NxNTPPacket;

public class MDKValuePacket extends NxNTPCommandPacket {
	public static final long PACKET_ID=-4397097659994846363L;
	public MDKValuePacket() { super(PACKET_ID); }
	public NxNTPPacket getPacket() { return new MDKValuePacket(); }
}
