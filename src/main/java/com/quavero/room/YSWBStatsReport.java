/*
 * Plain public fields with no logic; each kind of report has its own double timestamp.
 */
package com.quavero.room;

/** The latest audio and video statistics of one stream, kept for the upload. */
public class YSWBStatsReport {
    public String streamId;
    public YSAudioStatsReport audioStatsReport;
    public YSVideoStatsReport videoStatsReport;
    public double audiotimestamp;
    public double videotimestamp;
}
