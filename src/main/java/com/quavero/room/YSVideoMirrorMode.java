package com.quavero.room;

/**
 * 远端视频的镜像模式。
 */
public enum YSVideoMirrorMode {
    /**
     * 0: SDK 根据 Camera 种类选择镜像模式。
     * 1: SDK 启用远端视频镜像。
     * 2: SDK 关闭远端视频镜像。
     */
    YSVideoMirrorModeAuto, YSVideoMirrorModeEnable, YSVideoMirrorModeDisabled
}
