/*
 * Holds four tuning numbers for a server broadcast: a minimum read time, how many packets to send,
 * the interval between packets, and a socket read timeout. The constructor fills defaults through
 * the setters. None of the setters checks its input, so zero or negative values are stored as
 * given.
 */
package net.lorrerel.JXDK.params;

import net.lorrerel.common.ToStringHelper;

public class ServerBroadcastParam implements Param {
    private long minimumReadTime;
    private int packetCount;
    private long packetInterval;
    private int socketReadTimout;

    public ServerBroadcastParam() {
        // Defaults are minimum read time 4000, 15 packets, interval 1500 and read timeout 2000.
        // The code here attaches no units to these numbers.
        setMinimumReadTime(4000);
        setPacketCount(15);
        setPacketInterval(1500);
        setSocketReadTimout(2000);
    }

    public void setMinimumReadTime(long minimumReadTime) {
        this.minimumReadTime = minimumReadTime;
    }

    public long getMinimumReadTime() {
        return minimumReadTime;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public void setPacketInterval(long packetInterval) {
        this.packetInterval = packetInterval;
    }

    public long getPacketInterval() {
        return packetInterval;
    }

    public void setSocketReadTimout(int socketReadTimout) {
        this.socketReadTimout = socketReadTimout;
    }

    public int getSocketReadTimout() {
        return socketReadTimout;
    }

    /**
     * All fields are primitives, so the shallow copy shares no state with the original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public String toString() {
        ToStringHelper s = new ToStringHelper(this);
        s.append("minimumReadTime", getMinimumReadTime());
        s.append("packetCount", getPacketCount());
        s.append("packetInterval", getPacketInterval());
        s.append("socketReadTimout", getSocketReadTimout());
 
        return s.toString();
    }
}
