/*
 * Defines a command packet type whose constructor passes its fixed PACKET_ID to
 * NxNTPCommandPacket.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandPacket;

public class MDKConnectPacket extends NxNTPCommandPacket {
	public static final long PACKET_ID=-3546893746723337963L;
	public MDKConnectPacket() { super(PACKET_ID); }
}
