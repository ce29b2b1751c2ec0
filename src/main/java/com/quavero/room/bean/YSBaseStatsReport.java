/*
 * Holds four long counters (bits per second, lost packets, total packets, current delay) together
 * with network quality grade constants. clear zeroes the counters so one instance can be reused
 * between reports, and toString prints them.
 */
package com.quavero.room.bean;

public class YSBaseStatsReport {
    /**
     * The grades are numbered 1 to 6 in steps of one, one constant per grade.
     */
    public static final int YS_NET_QUALITY_EXCELLENT  = 1;
    public static final int YS_NET_QUALITY_GOOD       = 2;
    public static final int YS_NET_QUALITY_ACCEPTED   = 3;
    public static final int YS_NET_QUALITY_BAD        = 4;
    public static final int YS_NET_QUALITY_VERYBAD    = 5;
    public static final int YS_NET_QUALITY_DOWN       = 6;

    public long bitsPerSecond;
    public long packetsLost;
    public long totalPackets;
    public long currentDelay;

    public void clear(){
        bitsPerSecond = 0;
        packetsLost = 0;
        totalPackets = 0;
        currentDelay = 0;
    }

    @Override
    public String toString() {
        // Renders the counters as comma-separated name = value pairs, e.g. bitsPerSecond =
        // 0,packetsLost = 0,totalPackets = 0,currentDelay = 0 right after clear.
        StringBuffer sb = new StringBuffer();
        sb.append("bitsPerSecond = ").append(bitsPerSecond).append(",")
                .append("packetsLost = ").append(packetsLost).append(",")
                .append("totalPackets = ").append(totalPackets).append(",")
                .append("currentDelay = ").append(currentDelay);

        return sb.toString();
    }
}
