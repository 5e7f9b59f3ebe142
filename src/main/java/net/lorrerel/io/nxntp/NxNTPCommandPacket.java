/*
 * A packet whose packet id header is preset to this class's PACKET_ID, or to an id the caller
 * supplies.
 */
package net.lorrerel.io.nxntp;

public class NxNTPCommandPacket extends NxNTPPacket {
    public static final long PACKET_ID = -6623812610396567054L;

    public NxNTPCommandPacket() {
        super(PACKET_ID);
    }

    public NxNTPCommandPacket(long packetId) {
        super(packetId);
    }
}
