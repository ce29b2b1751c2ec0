/*
 * Adds one level field to the base report. clear() calls the base clear and then sets the level to
 * 0, outside the 1 to 6 range. toString appends the level.
 */
package com.quavero.room;

import com.quavero.room.bean.YSBaseStatsReport;

/** Statistics of one audio stream, with its network level (1 excellent to 6 down). */
public class YSAudioStatsReport extends YSBaseStatsReport {
    public int audio_net_level;

    @Override
    public void clear() {
        super.clear();
        audio_net_level = 0;
    }

    @Override
    public String toString() {
        return super.toString() + ",audio_net_level = " + audio_net_level;
    }
}
