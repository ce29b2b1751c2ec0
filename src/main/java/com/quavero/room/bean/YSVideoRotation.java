/*
 * Four rotation constants, each carrying its angle in degrees (0, 90, 180, 270) as an int value.
 */
package com.quavero.room.bean;

public enum YSVideoRotation {
    RTCVideoRotation_0 (0),
    RTCVideoRotation_90 (90),
    RTCVideoRotation_180 (180),
    RTCVideoRotation_270 (270);

    public final int value;

    private YSVideoRotation(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

}
