/*
 * A packet whose packet id header is preset to this class's own PACKET_ID constant, or to an id
 * the caller supplies.
 */
package net.lorrerel.io.nxntp;

public class NxNTPCommandResponsePacket extends NxNTPPacket {

    public static final long PACKET_ID = -6623812610396567055L;

    public NxNTPCommandResponsePacket() {
        super(PACKET_ID);
    }

    public NxNTPCommandResponsePacket(long packetId) {
        super(packetId);
    }
}
