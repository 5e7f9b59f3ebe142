/*
 * Defines a command packet type that gives its constant PACKET_ID to the NxNTPCommandPacket
 * constructor.
 */
package net.lorrerel.console.mdk.packets;

import net.lorrerel.io.nxntp.NxNTPCommandPacket;

public class MDKNotificationPacket extends NxNTPCommandPacket {
	public static final long PACKET_ID=2367078468292790837L;
	public MDKNotificationPacket() { super(PACKET_ID); }
}
