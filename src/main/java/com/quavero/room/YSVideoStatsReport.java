/*
 * Video statistics report that adds frame rate, frame size, PLI and FIR counts and a network level
 * to the base report fields.
 */
package com.quavero.room;

import com.quavero.room.bean.YSBaseStatsReport;

public class YSVideoStatsReport extends YSBaseStatsReport {

    public long googPlisCount;//, 接收到的 图像丢失帧数 (PLI) 计数
    public long googFirsCount;//, 接收到的 完整帧请求 (FIR) 计数
    public long frameRate;//(fps)frame/s
    public long farmeWidth;//(width)像素
    public long farmeHeight;//(height)像素
    public int video_net_level;

    @Override
    public void clear() {
        // Clears the base fields first, then only frame rate, size and network level; the PLI and
        // FIR counts keep their values and are also left out of toString.
        super.clear();

        frameRate = 0;
        farmeWidth = 0;
        farmeHeight = 0;

        video_net_level = 0;
    }

    @Override
    public String toString() {
        return super.toString()
                        + ",frameRate = " + frameRate
                        + ",farmeWidth = " + farmeWidth
                        + ",farmeHeight = " + farmeHeight
                        + ",video_net_level = " + video_net_level;
    }
}
